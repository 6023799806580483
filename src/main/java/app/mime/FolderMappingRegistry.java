package app.mime;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Manages folder mapping configurations from the folder_mapping_providers resource.
 * Singleton pattern to load configuration once and reuse
 */
public class FolderMappingRegistry {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process, so the
     * resource is parsed only once.
     */
    private static FolderMappingRegistry sInstance;
    /**
     * Keys are the imap_server_address attributes exactly as written in the resource. Lookups
     * lowercase and trim the query, so only keys written in lowercase without surrounding spaces
     * can ever match.
     */
    private HashMap<String, ProviderFolderConfig> mProviders = new HashMap<String, ProviderFolderConfig>();
    
    private FolderMappingRegistry() {
        loadProviders();
    }
    
    /**
     * Synchronized so that concurrent first calls create a single instance and load the resource
     * only once.
     */
    public static synchronized FolderMappingRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new FolderMappingRegistry();
        }
        return sInstance;
    }

    /**
     * Retrieves the folder configuration for a specified IMAP server.
     *
     * @param imapServerAddress The IMAP server address to retrieve the configuration for.
     *                        The provided address is case-insensitive and will be normalized
     *                        to lowercase.
     * @return The `ProviderFolderConfig` associated with the given server address,
     *         or the default configuration if no configuration is found for the server.
     */
    public ProviderFolderConfig getConfigForServer(String imapServerAddress) {
        // A null address throws here. Example: " IMAP.Example.com " is looked up as
        // "imap.example.com".
        imapServerAddress = imapServerAddress.toLowerCase(Locale.US).trim();
        ProviderFolderConfig config = mProviders.get(imapServerAddress);
        // An unknown server gets DEFAULT, so callers never receive null.
        if (config == null) {
            config = ProviderFolderConfig.DEFAULT;
        }
        return config;
    }
    
    /**
     * Loads the IMAP folder mapping providers configuration.
     * Parses the `folder_mapping_providers` XML resource file and populates
     * the `mProviders` map with ProviderFolderConfig instances.
     */
    private void loadProviders() {
        // Load folder mapping providers from res/raw
        InputStream inputStream = null;
        try {
            inputStream = LightMailApplication.getInstance().getResources().
                    openRawResource(R.raw.folder_mapping_providers);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = docBuilder.parse(inputStream);

            Element documentElement = document.getDocumentElement();
            NodeList providerNodes = documentElement.getElementsByTagName("provider");
            int providerCount = providerNodes.getLength();
            for (int i = 0; i < providerCount; ++i) {
                Element providerElement = (Element)providerNodes.item(i);
                String imapServerAddress = providerElement.getAttribute("imap_server_address");
                // If a provider has no dict child, this is null and the next line throws. The
                // catch below then ends loading, keeping only the providers added before it.
                Element dictElement = (Element)providerElement.getElementsByTagName("dict").item(0);
                // getAttribute returns "" for a missing attribute, and the ProviderFolderConfig
                // constructor replaces "" with the default folder name.
                String inboxFolder = dictElement.getAttribute("INBOX");
                String sentFolder = dictElement.getAttribute("Sent");
                String draftsFolder = dictElement.getAttribute("Drafts");
                String trashFolder = dictElement.getAttribute("Trash");
                String spamFolder = dictElement.getAttribute("Spam");
                String starredFolder = dictElement.getAttribute("Starred");
                String archiveFolder = dictElement.getAttribute("Archive");
                
                ProviderFolderConfig config = new ProviderFolderConfig(imapServerAddress, inboxFolder, 
                    sentFolder, draftsFolder, trashFolder, spamFolder, starredFolder, archiveFolder);

                // A repeated server address overwrites the earlier entry, so the last provider in
                // the file wins.
                mProviders.put(imapServerAddress, config);
            }
        } catch (Exception e) {
            // Any resource or parse error is only logged. The map keeps whatever was loaded,
            // possibly nothing, and unmatched lookups fall back to DEFAULT.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
