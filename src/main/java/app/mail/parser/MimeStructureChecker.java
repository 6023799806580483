/*
 * A mime4j content handler that checks callback order and parses header lines. A stack of
 * MessagePart states enforces the nesting: MESSAGE at the bottom, MULTIPART for a multipart body,
 * BODYPART for each child, and HEADER while header lines are read. An out-of-order callback throws
 * IllegalStateException. Each header line goes through mime4j's Field parser and becomes
 * LabeledStrings labelled content_type, transfer_encoding, content_disposition or content_id, or
 * EMPTY. The result goes to the abstract onHeaderField, so subclasses see parsed values. Preamble
 * and epilogue are drained, and raw mode is refused.
 */
package app.mail.parser;

import android.text.TextUtils;

import app.codec.BodyDecoder;
import org.apache.james.mime4j.descriptor.BodyDescriptor;
import org.apache.james.mime4j.parser.ContentHandler;

import org.apache.james.mime4j.field.ContentTransferEncodingField;
import org.apache.james.mime4j.field.ContentTypeField;
import org.apache.james.mime4j.field.Field;
import org.apache.james.mime4j.field.UnstructuredField;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import static app.mail.parser.MessagePart.BODYPART;
import static app.mail.parser.MessagePart.HEADER;
import static app.mail.parser.MessagePart.MESSAGE;
import static app.mail.parser.MessagePart.MULTIPART;

/**
 * Checks the order of parser callbacks with a state stack and turns header lines into labeled values.
 */
public abstract class MimeStructureChecker implements ContentHandler {
	/**
	 * MESSAGE sits at the bottom. startMultipart pushes MULTIPART, startBodyPart pushes BODYPART
	 * inside it, and startHeader pushes HEADER while header lines are read.
	 */
	private Stack<MessagePart> stateStack = new Stack<>();

	/**
	 * Shorthand for the case where exactly one state is allowed on top.
	 */
	private void expectState(MessagePart expected) {
		expectState(expected, null);
	}
	
	/**
	 * Passes when the top equals either expected state; a null second state allows only the first.
	 * On an empty stack, peek throws EmptyStackException, for example endMessage before
	 * startMessage.
	 */
	private void expectState(MessagePart expected1, MessagePart expected2) {
		MessagePart s1 = stateStack.peek();
		if (!s1.equals(expected1) && !(expected2 != null && s1.equals(expected2))) {
			throw new IllegalStateException("Internal stack error: Expected '" + expected1 + "' found '" + stateStack.peek() + "'");
		}
	}

	/**
	 * Called once per header line while HEADER is on top, with the parsed value or EMPTY, never
	 * null.
	 */
	public abstract void onHeaderField(LabeledStrings fields);

	/**
	 * Requires an empty stack, so one instance handles one message at a time and can start again
	 * only after endMessage popped MESSAGE.
	 */
	@Override
	public void startMessage() {
		if (!stateStack.isEmpty()) {
			throw new RuntimeException("Before startMessage() the checker should be empty");
		}
		stateStack.push(MESSAGE);
	}

	@Override
	public void endMessage() {
		expectState(MESSAGE);
		stateStack.pop();
	}

	/**
	 * Opens a child part directly under a multipart; endBodyPart must close it before the next one
	 * can open.
	 */
	@Override
	public void startBodyPart() {
		expectState(MULTIPART);
		stateStack.push(BODYPART);
	}

	@Override
	public void endBodyPart() {
		expectState(BODYPART);
		stateStack.pop();
	}

	/**
	 * Pushes HEADER without checking the top; the matching endHeader then requires MESSAGE or
	 * BODYPART underneath.
	 */
	@Override
	public void startHeader() {
		stateStack.push(HEADER);
	}

	@Override
	public void field(String line) {
		expectState(HEADER);
		onHeaderField(parseHeaderField(line));
	}

	@Override
	public void endHeader() {
		expectState(HEADER);
		stateStack.pop();
		// After HEADER is popped, the header must belong to a message or body part, so a header
		// opened directly inside a multipart fails here.
		expectState(MESSAGE, BODYPART);
	}

	@Override
	public void preamble(InputStream in) throws IOException {
		expectState(MULTIPART);
		// Reads the preamble to its end so parsing can continue; the returned count is not used.
		countBytes(in);
	}

	@Override
	public void epilogue(InputStream in) throws IOException {
		expectState(MULTIPART);
		countBytes(in);
	}

	@Override
	public void startMultipart(BodyDescriptor parent) {
		// A multipart may only be the body of a message or of a body part, never nested straight
		// inside another multipart.
		expectState(MESSAGE, BODYPART);
		stateStack.push(MULTIPART);
	}

	@Override
	public void endMultipart() {
		expectState(MULTIPART);
		stateStack.pop();
	}

	@Override
	public void body(BodyDescriptor part, InputStream data) throws IOException {
		// Only the state is checked; the data stream is not read here, so consuming it is left to
		// subclasses.
		expectState(MESSAGE, BODYPART);
	}

	@Override
	public void raw(InputStream in) {
		// Raw mode is refused outright, so a parser configured for it fails on the first raw
		// callback.
		throw new RuntimeException("Not supported Raw");
	}

	/**
	 * Reads one byte at a time until -1 and returns how many were read, leaving the stream
	 * exhausted.
	 */
	public int countBytes(InputStream in) throws IOException {
		int count = 0;
		while (in.read() != -1) {
			count += 1;
		}
		return count;
	}

	private static LabeledStrings parseHeaderField(String headerLine) {
		LabeledStrings fields;
		Field m;
		try {
			// A RuntimeException from mime4j is treated like a null result, so a malformed line
			// yields EMPTY instead of aborting the parse.
			m = Field.parse(headerLine);
		} catch (RuntimeException e) {
			m = null;
		}
        if (m == null) {
			fields = LabeledStrings.EMPTY;
        } else {
        	fields = null;
        	if (m instanceof ContentTypeField) {
        		ContentTypeField type = (ContentTypeField) m;
				// slots: 0 type, 1 subtype, 2 decoded name parameter, 3 charset
				fields = new LabeledStrings("content_type", 4);
				// mime4j gives "type/subtype"
				String[] mimeType = type.getMimeType().split("/", 2);
				// With limit 2, "text/plain" splits into "text" and "plain"; a bare "text" leaves
				// the subtype "".
				fields.values[0] = mimeType[0];
				fields.values[1] = mimeType.length > 1 ? mimeType[1] : "";
				fields.values[3] = type.getCharset();
				// The name slot stays null when the parameter is absent or empty.
				if (!TextUtils.isEmpty(type.getParameter("NAME"))) {
					fields.values[2] = BodyDecoder.decode(type.getParameter("NAME"));
				}
        	} else if (m instanceof ContentTransferEncodingField) {
        		ContentTransferEncodingField encoding = (ContentTransferEncodingField) m;
				fields = new LabeledStrings("transfer_encoding", 1);
				fields.values[0] = encoding.getEncoding();
			} else if (m instanceof UnstructuredField) {
				UnstructuredField textHeader = (UnstructuredField) m;
				String name = textHeader.getName();
				String value = textHeader.getValue();

				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
					return LabeledStrings.EMPTY;
				}

				if ("Content-Disposition".equalsIgnoreCase(name)) {
					// For `attachment; filename="a.txt"`, slot 0 becomes "attachment" and the
					// filename parameter, stripped of its quotes, is decoded into slot 1.
					String[] values = value.split(";");
					if (values != null & values.length > 0) {
						// slots: 0 disposition type, 1 decoded file name
						fields = new LabeledStrings("content_disposition", 2);
						fields.values[0] = values[0].trim();

						for (int i = 1; i < values.length; i++) {
							String param = values[i].trim();
							int index = param.indexOf("=");
							// Requires at least one character after '=', so "filename=" is skipped
							// and slot 1 stays null.
							if (index != -1 && index < param.length() - 1) {
								String key = param.substring(0, index).trim();
								if ("FILENAME".equalsIgnoreCase(key)) {
									String fileName = param.substring(index + 1, param.length()).trim();
									fileName = fileName.replaceAll("^\"|\"$", "");
									if (!TextUtils.isEmpty(fileName)) {
										fields.values[1] = BodyDecoder.decode(fileName);
									}
								}
							}
						}
					}
				} else if ("Content-ID".equalsIgnoreCase(name)) {
					fields = new LabeledStrings("content_id", 1);
					// Angle brackets are stripped to match the BODYSTRUCTURE path, so "<id@host>"
					// becomes "id@host".
					fields.values[0] = value.trim().replaceAll("^<|>$", "");
				}
			}
			// Field types with no branch here also end as EMPTY, which keeps onHeaderField free of
			// nulls.
			fields = fields == null ? LabeledStrings.EMPTY : fields;
        }
        return fields;
    }
}
