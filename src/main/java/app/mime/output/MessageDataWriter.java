package app.mime.output;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a message as SMTP and IMAP want it: every line ends with CRLF, so a lone LF becomes CRLF
 * and an existing CRLF stays as it is.
 */
public class MessageDataWriter extends FilterOutputStream {

    private int lastByte = -1;

    public MessageDataWriter(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        if (b == '\n' && lastByte != '\r') {
            out.write('\r');
        }
        out.write(b);
        lastByte = b;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        int start = offset;
        int end = offset + count;
        for (int i = offset; i < end; i++) {
            if (buffer[i] == '\n' && (i > offset ? buffer[i - 1] : lastByte) != '\r') {
                out.write(buffer, start, i - start);
                out.write('\r');
                start = i;
            }
        }
        out.write(buffer, start, end - start);
        if (count > 0) {
            lastByte = buffer[end - 1];
        }
    }
}
