package mail.protocol;

import app.mime.AttachmentFileException;
import app.mime.FileReadException;
import app.mime.OutputCancelledException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Defines an object that "knows" how to write data to a socket.
 * Used when the imap protocol requires data to be written to the socket.
 *
 */
public interface CommandDataCallback {

    /***
     * Writes the command data to the given stream.
     * @param out
     * @throws AttachmentFileException
     * @throws FileReadException
     * @throws OutputCancelledException
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws AttachmentFileException, FileReadException, OutputCancelledException, IOException;
}
