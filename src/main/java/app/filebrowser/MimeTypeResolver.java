package app.filebrowser;

import java.net.URLConnection;

/**
 * MIME type of a file from its name, from the JDK's table of file name extensions.
 */
public class MimeTypeResolver {

    /**
     * "type/subtype", or null when the name is null or its extension is unknown.
     */
    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return null;
        }
        return URLConnection.guessContentTypeFromName(fileName);
    }
}
