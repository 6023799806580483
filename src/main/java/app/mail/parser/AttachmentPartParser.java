/*
 * Streams the body of the MIME part chosen by ImapMessageFetchHelper.matchesAttachment into a
 * ContentSink while the parser walks the message. Header callbacks collect each part's name, type,
 * charset, content ID and transfer encoding, and body uses them to test the part. Matching parts
 * are recorded in parsedParts, and also in abortedParts when the sink wasn't ready or stopped
 * accepting data; other parts go to countBytes.
 */
package app.mail.parser;

import android.text.TextUtils;

import org.apache.james.mime4j.descriptor.BodyDescriptor;
import app.mail.model.MessageInfo;
import org.apache.james.mime4j.decoder.QuotedPrintableInputStream;
import org.apache.james.mime4j.decoder.Base64InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

final class AttachmentPartParser extends MimeStructureChecker {
	final HashSet parsedParts;
	final ContentSink sink;
	final HashSet abortedParts;
	final MessageInfo account;
	final int bufferSize;
	String contentId;
	String transferEncoding;
	String charset;
	String mimeType;
	String fileName;

	AttachmentPartParser(MessageInfo account, HashSet parsedParts, ContentSink sink, HashSet abortedParts, int bufferSize) {
		this.account = account;
		this.parsedParts = parsedParts;
		this.sink = sink;
		this.abortedParts = abortedParts;
		this.bufferSize = bufferSize;
	}

	@Override
	public void startHeader() {
		super.startHeader();
		// Reset per part so names and encodings from the previous part don't carry over.
		this.fileName = "";
		this.mimeType = "";
		this.charset = "";
		this.contentId = "";
		this.transferEncoding = "";
	}

	@Override
	public void body(BodyDescriptor part, InputStream in) throws IOException {
		super.body(part, in);
		if ( ImapMessageFetchHelper.matchesAttachment(this.account, this.fileName, this.mimeType, this.charset, this.contentId)) {
			this.parsedParts.add(this);
			// Base64 and quoted-printable bodies are decoded before writing; any other encoding is
			// written as received.
			if ("BASE64".equalsIgnoreCase(this.transferEncoding)) {
				in = new Base64InputStream(in);
			} else if ("QUOTED-PRINTABLE".equalsIgnoreCase(this.transferEncoding)) {
				in = new QuotedPrintableInputStream(in);
			}
			if ( this.sink.isReady()) {
				// bufferSize must be positive: a zero-length read returns 0, which ends the copy
				// with nothing written.
				byte[] buff = new byte[this.bufferSize];
				int bytes;
				do {
					bytes = in.read(buff);
					// read returns -1 at end of stream; reaching it is the only way a matching
					// part avoids abortedParts.
					if (bytes <= 0) {
						// whole part was written to the sink
						this.sink.finish();
						return;
					}
				} while (this.sink.write(buff, 0, bytes, 0.0F));
				this.sink.finish();
			} else {
				this.sink.finish();
			}
			// Reached when the sink wasn't ready or a write returned false.
			this.abortedParts.add(this);
		} else {
			countBytes(in);
		}
	}

	@Override
	public void onHeaderField(LabeledStrings hdr) {
		if (hdr.label.equals("content_type")) {
			this.mimeType = hdr.get(0);
			this.charset = hdr.get(1);
			// The content-type name only fills an empty file name, so a content-disposition
			// filename wins in either header order.
			if ((TextUtils.isEmpty(this.fileName)) && (!TextUtils.isEmpty(hdr.get(2)))) {
				this.fileName = hdr.get(2);
			}
		} else if (hdr.label.equals("content_disposition")) {
			if (!TextUtils.isEmpty(hdr.get(1))) {
				this.fileName = hdr.get(1);
			}
		} else if (hdr.label.equals("transfer_encoding")) {
			this.transferEncoding = hdr.get(0);
		} else if (hdr.label.equals("content_id")) {
			this.contentId = hdr.get(0);
		}
	}
}
