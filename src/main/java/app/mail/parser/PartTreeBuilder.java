/*
 * Extends the structure checker to build a MimePart tree from mime4j callbacks. A stack of open
 * parts runs alongside the checker's state stack: the root sits at the bottom and each body part
 * is pushed on start and popped on end. Header fields update whichever part is on top. body
 * buffers the bytes of inline text parts and only counts the bytes of everything else. Each
 * override calls the checker first, so an ordering error throws before the tree changes.
 */
package app.mail.parser;

import android.text.TextUtils;

import org.apache.james.mime4j.descriptor.BodyDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

class PartTreeBuilder extends MimeStructureChecker {
    private Stack<MimePart> partStack = new Stack<MimePart>();
    private MimePart root;

    /**
     * The supplied node is filled in place and becomes the tree's root; null is rejected.
     */
    public PartTreeBuilder(MimePart emptyNode) {
        if (emptyNode == null) {
            throw new IllegalArgumentException("root cannot be null");
        }
        root = emptyNode;
    }

    @Override
    public void startMessage() {
        super.startMessage();
        // After a finished message the root stays on partStack, so a later startMessage reuses it
        // instead of pushing it again.
        if (partStack.isEmpty()) {
            root.setIndexInMessage("TEXT");
            partStack.push(root);
        }
    }

    @Override
    public void endMessage() {
        super.endMessage();
    }

    @Override
    public void startBodyPart() {
        super.startBodyPart();
        // Multipart callbacks push no part, so children attach to the body part, or root, whose
        // header declared the multipart.
        MimePart parentPart = partStack.peek();
        MimePart child = new MimePart();
        parentPart.addChild(child);
        child.setParent(parentPart);
        // The index comes from the child count after adding. The first child of the root is "1",
        // and the third child of part "2" is "2.3", matching BODYSTRUCTURE numbering.
        int currentChildCount = parentPart.getChildren().size();
        if ("TEXT".equals(parentPart.getIndexInMessage())) {
            child.setIndexInMessage(String.valueOf(currentChildCount));
        } else {
            child.setIndexInMessage(parentPart.getIndexInMessage() + "." + currentChildCount);
        }
        partStack.push(child);
    }

    @Override
    public void endBodyPart() {
        super.endBodyPart();
        // Popping here keeps partStack in step with the checker's BODYPART entries.
        partStack.pop();
    }

    @Override
    public void startHeader() {
        super.startHeader();
    }

    @Override
    public void onHeaderField(LabeledStrings fields) {
        if (partStack.isEmpty()) {
            throw new RuntimeException("Exception occurs during parsing message file into ImapMessagePart");
        }

        MimePart currentPart = partStack.peek();
        if (fields.label.equals("content_type")) {
            currentPart.setMimeType(fields.get(0));
            currentPart.setMimeSubType(fields.get(1));
            currentPart.setCharset(fields.get(3));
            // A content-type name only fills an empty file name. A disposition file name arriving
            // later overwrites it, so the disposition wins whatever the header order.
            if (TextUtils.isEmpty(currentPart.getFileName()) && !TextUtils.isEmpty(fields.get(2))) {
                currentPart.setFileName(fields.get(2));
            }
        } else if (fields.label.equals("content_disposition")) {
            currentPart.setDisposition(fields.get(0));
            if (!TextUtils.isEmpty(fields.get(1))) {
                currentPart.setFileName(fields.get(1));
            }
        } else if (fields.label.equals("transfer_encoding")) {
            currentPart.setTransferEncoding(fields.get(0));
        } else if (fields.label.equals("content_id")) {
            currentPart.setContentId(fields.get(0));
        }
    }

    @Override
    public void endHeader() {
        super.endHeader();
    }

    @Override
    public void startMultipart(BodyDescriptor parent) {
        super.startMultipart(parent);
    }

    @Override
    public void endMultipart() {
        super.endMultipart();
    }

    @Override
    public void body(BodyDescriptor part, InputStream data) throws IOException {
        super.body(part, data);
        MimePart currentPart = partStack.peek();
        // Only text parts with no file name and no ATTACHMENT disposition are read fully into
        // memory; size is then the buffered byte count.
        if ("TEXT".equalsIgnoreCase(currentPart.getMimeType())
                && TextUtils.isEmpty(currentPart.getFileName())
                && !"ATTACHMENT".equalsIgnoreCase(currentPart.getDisposition())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ib;
            while ((ib = data.read()) != -1) {
                out.write(ib);
            }
            byte[] bytes = out.toByteArray();
            currentPart.setRawBytes(bytes);
            currentPart.setSize(bytes.length);
        } else {
            // Other parts are drained without being stored, and only their byte count is kept as
            // the size.
            currentPart.setSize(countBytes(data));
        }
    }
}
