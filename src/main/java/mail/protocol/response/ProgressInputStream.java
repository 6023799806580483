package mail.protocol.response;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of one literal, read straight from the connection. It ends after {@link #getLength()}
 * bytes; {@link #getPosition()} tells how many have been read. Closing it leaves the connection
 * open.
 */
public class ProgressInputStream extends InputStream {

    private final InputStream in;
    private final long length;
    private long position;

    ProgressInputStream(InputStream in, long length) {
        this.in = in;
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public int read() throws IOException {
        if (position >= length) {
            return -1;
        }
        int b = in.read();
        if (b == -1) {
            throw new ResponseReadException("Connection closed inside a literal");
        }
        position++;
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (count == 0) {
            return 0;
        }
        if (position >= length) {
            return -1;
        }
        int n = in.read(buffer, offset, (int) Math.min(count, length - position));
        if (n == -1) {
            throw new ResponseReadException("Connection closed inside a literal");
        }
        position += n;
        return n;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), length - position);
    }

    /**
     * Reads what is left of the literal, so that the response can be read on.
     */
    void skipRest() throws IOException {
        byte[] buffer = new byte[4096];
        while (read(buffer, 0, buffer.length) > 0) {
        }
    }

    @Override
    public void close() {
    }
}
