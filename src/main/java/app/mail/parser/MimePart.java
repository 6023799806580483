/*
 * A node in a tree of MIME parts, built in one of two ways. fromBodyStructure walks an IMAP
 * BODYSTRUCTURE response recursively, while fromStream feeds a raw message through mime4j with a
 * PartTreeBuilder filling the nodes. Each node carries its section index: "TEXT" for the root and
 * "1" or "1.2" for descendants. It also holds type, encoding, size, disposition, file name,
 * charset and content id, plus parent and child links. getBodyFetchItem turns the section index
 * into an IMAP fetch item for that part.
 */
package app.mail.parser;

import android.text.TextUtils;

import app.codec.BodyDecoder;
import org.apache.james.mime4j.parser.MimeStreamParser;
import mail.protocol.response.ImapResponseItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MimePart {
    private String indexInMessage;
    private String mimeType;
    private String mimeSubType;
    private String transferEncoding;
    private int size;
    private String disposition;
    private String fileName;
    private String charset;
    private byte[] rawBytes;
    private MimePart parent;
    private String contentId;
    private List<MimePart> children = new ArrayList<MimePart>();

    /**
     * Package-private, so nodes come from the factories or the tree builder. Every string field
     * starts as "" rather than null and size starts at 0; rawBytes and parent stay null until set.
     */
    MimePart() {
        indexInMessage = "";
        mimeType = "";
        mimeSubType = "";
        transferEncoding = "";
        size = 0;
        disposition = "";
        fileName = "";
        charset = "";
        contentId = "";
    }


    public String getIndexInMessage() {
        return indexInMessage;
    }
    public void setIndexInMessage(String indexInMessage) {
        this.indexInMessage = indexInMessage;
    }

    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeSubType() {
        return mimeSubType;
    }
    public void setMimeSubType(String mimeSubType) {
        this.mimeSubType = mimeSubType;
    }

    public String getTransferEncoding() {
        return transferEncoding;
    }
    public void setTransferEncoding(String transferEncoding) {
        this.transferEncoding = transferEncoding;
    }

    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
    }

    public String getDisposition() {
        return disposition;
    }
    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCharset() {
        return charset;
    }
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it changes this node's children
     * directly.
     */
    public List<MimePart> getChildren() {
        return children;
    }
    public void addChild(MimePart child) {
        this.children.add(child);
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }
    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    public MimePart getParent() {
        return parent;
    }
    public void setParent(MimePart parent) {
        this.parent = parent;
    }

    public String getContentId() {
        return contentId;
    }
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public boolean hasChildren() {
        return children.size() > 0;
    }

    /**
     * Index "1.2" gives "BODY.PEEK[1.2]" and the root gives "BODY.PEEK[TEXT]"; an empty index
     * yields "" rather than a malformed item.
     */
    public String getBodyFetchItem() {
        return TextUtils.isEmpty(indexInMessage) ? "" : "BODY.PEEK[" + indexInMessage + "]";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" IndexInMessage: ").append(indexInMessage)
                .append(" parentIndex: ").append(parent == null ? "Without Parent" : parent.getIndexInMessage())
                .append(" MimeType: ").append(mimeType)
                .append(" MimeSubType: ").append(mimeSubType)
                .append(" TransferEncode: ").append(transferEncoding)
                .append(" Size: ").append(size)
                .append(" Disposition: ").append(disposition)
                .append(" FileName: ").append(fileName)
                .append(" Charset: ").append(charset)
                .append(" ContentId: ").append(contentId)
                .append("\n");
        // Each child's text gets a single leading tab. A grandchild is tabbed only by its own
        // parent's loop, so indentation does not grow with depth.
        for (MimePart child : children) {
            sb.append("\t").append(child.toString());
        }
        return sb.toString();
    }

    /**
     * The root always gets index "TEXT", which populatePart uses to give its children bare
     * numbers.
     */
    public static MimePart fromBodyStructure(ImapResponseItem root) {
        MimePart part = new MimePart();
        populatePart(part, root, "TEXT");
        return part;
    }

    private static void populatePart(MimePart part, ImapResponseItem structure, String indexInMessage) {
        // In a BODYSTRUCTURE, a multipart starts with a nested list (its first child), while a
        // single part starts with its type string.
        boolean isMultipart = structure.getElement(0).isList();
        part.setIndexInMessage(indexInMessage);
        // Top-level children are numbered "1", "2", and so on. Deeper ones add to the parent's
        // index, so the second child of "1" becomes "1.2".
        String childIndexPrefix = "TEXT".equalsIgnoreCase(indexInMessage) ? "" : indexInMessage + ".";
        if (isMultipart) {
            int i = 0;
            // Children are read while the elements are lists; i stops at the first non-list
            // element. For ((...)(...) "ALTERNATIVE") this gives two children and i = 2.
            for (int childCount = structure.size(); i < childCount && structure.getElement(i) instanceof ImapResponseItem; i++) {
                MimePart child = new MimePart();
                populatePart(child, (ImapResponseItem) structure.getElement(i), childIndexPrefix + (i + 1));
                child.setParent(part);
                part.addChild(child);
            }
            // the element after the child parts holds the multipart subtype
            part.setMimeType("MULTIPART");
            // The subtype is read from the element where the child loop stopped, index i.
            part.setMimeSubType(structure.getStringAt(i).getString().trim());
        } else {
            // Single-part positions used here: 0 type, 1 subtype, 2 parameter list, 3 content id,
            // 5 transfer encoding, 6 size.
            String mimeType = structure.getStringAt(0).getString();
            String mimeSubType = structure.getStringAt(1).getString();
            part.setMimeType(mimeType.trim());
            part.setMimeSubType(mimeSubType.trim());
            part.setTransferEncoding(structure.getStringAt(5).getString().trim());
            part.setSize(structure.getStringAt(6).toInt());

            ImapResponseItem dispositionStructure;
            // A TEXT part's disposition is taken from element 9 when that element is a list. Every
            // other case reads element 8.
            if (mimeType.equalsIgnoreCase("TEXT") && structure.getElement(9).isList()) {
                dispositionStructure = structure.getList(9);
            } else {
                dispositionStructure = structure.getList(8);
            }
            part.setDisposition(dispositionStructure.getStringAt(0).getString().trim());
            ImapResponseItem dispositionParams = dispositionStructure.getList(1);
            String fileName = null;
            // A FILENAME from the disposition parameters takes priority; the content-type NAME
            // below is tried only when no file name has been found yet.
            if (!dispositionParams.isEmpty()) {
                fileName = dispositionParams.getKeyedValue("FILENAME").getString();
            }

            ImapResponseItem contentTypeParams = structure.getList(2);
            if (!contentTypeParams.isEmpty()) {
                part.setCharset(contentTypeParams.getKeyedValue("CHARSET").getString().trim());
                if (fileName == null) {
                    fileName = contentTypeParams.getKeyedValue("NAME").getString();
                }
            }
            if (fileName != null) {
                // The raw name may be encoded, so it is decoded before trimming; without a name,
                // fileName stays "".
                part.setFileName(BodyDecoder.decode(fileName).trim());
            }

            // Surrounding angle brackets are stripped, so "<abc@host>" is stored as "abc@host".
            part.setContentId(structure.getStringAt(3).getString().trim().replaceAll("^<|>$", ""));
        }
    }

    /**
     * Parser callbacks fill the empty root in place. An IOException is wrapped in
     * MessageParseIOException and any other exception in MessageParseException, so callers can
     * tell I/O failures apart from malformed content.
     */
    public static MimePart fromStream(InputStream in) throws MessageParseIOException, MessageParseException {
        MimePart part = new MimePart();
        MimeStreamParser parser = new MimeStreamParser();
        parser.setContentHandler(new PartTreeBuilder(part));
        try {
            parser.parse(in);
            return part;
        } catch (IOException e) {
            throw new MessageParseIOException(e);
        } catch (Exception e) {
            throw new MessageParseException(e);
        }
    }
}
