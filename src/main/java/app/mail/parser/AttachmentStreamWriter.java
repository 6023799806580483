/*
 * Streams one fetched IMAP body section to a ContentSink, undoing base64 or quoted-printable
 * transfer encoding along the way, and passes a progress fraction with each chunk. writeBody adds
 * this object to the shared set, checks the sink, copies decoded chunks until end of stream or a
 * refusal, then drains the raw stream and finishes the sink.
 */
package app.mail.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import mail.protocol.response.FetchCallback;
import org.apache.james.mime4j.decoder.QuotedPrintableInputStream;
import app.mail.model.MessageInfo;
import org.apache.james.mime4j.decoder.Base64InputStream;
import mail.protocol.response.ProgressInputStream;

/**
 * Fetch callback for one section. It decodes using the transfer encoding, getTransferEncoding(), and
 * streams the decoded bytes with a progress fraction.
 */
final class AttachmentStreamWriter implements FetchCallback
{

    @Override
    public void writeBody(ProgressInputStream inputStream)
            throws IOException, ExternalProcessException
    {
        InputStream inputStream1;
        int i;
        // Recording the call lets the caller tell a delivered section apart from a FETCH reply
        // without one, even when the copy is later aborted.
        fetchedSet.add(this);
        String s = attachment.getTransferEncoding();
        // Any other encoding, null included, passes the raw bytes through unchanged.
        if ("BASE64".equalsIgnoreCase(s)) {
            inputStream1 = new Base64InputStream(inputStream);
        } else {
            if ("QUOTED-PRINTABLE".equalsIgnoreCase(s))
                inputStream1 = new QuotedPrintableInputStream(inputStream);
            else
                inputStream1 = inputStream;
        }

        // A sink that is not ready is still finished before the abort, as on the other exit paths.
        if (!progressCallback.isReady()) {
            progressCallback.finish();
            throw new ExternalProcessException();
        }

        // With a bufferSize of 0, read returns 0 and the loop stops at once.
        byte bytes[] = new byte[bufferSize];
        try {
        do {
            i = inputStream1.read(bytes);

            if (i <= 0) {
                break;
            }

            // Progress is measured on the raw stream, not the decoded one
            float fb = 1.0F;
            // Example: 3000 raw bytes read of a 12000-byte literal gives 0.25, while a length of 0
            // or less leaves 1.0.
            if (inputStream.getLength() > 0) {
                fb = (float) inputStream.getPosition() * 1.0F / (float) inputStream.getLength();
            }
            // A false return means the sink refused the chunk, so it is finished and
            // ExternalProcessException ends the fetch.
            if (!progressCallback.write(bytes, 0, i, fb)) {
                progressCallback.finish();
                throw new ExternalProcessException();
            }
        } while (true);
        // Drain whatever the decoder left unread
        do {
            if (inputStream.read() == -1)
            {
                break;
            }
        } while (true);
        } catch (IOException e) {
            // Finishing before rethrowing means the sink is not left open when reading or decoding
            // fails.
            progressCallback.finish();
            throw e;
        }
        progressCallback.finish();
    }

    final HashSet fetchedSet;
    final MessageInfo attachment;
    final ContentSink progressCallback;
    final int bufferSize;


    AttachmentStreamWriter(HashSet set, MessageInfo attachmentInfo, ContentSink contentSink, final int i)
    {
        fetchedSet = set;
        attachment = attachmentInfo;
        progressCallback = contentSink;
        bufferSize = i;
    }
}
