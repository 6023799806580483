/*
 * Reads one part of a MIME multipart body. Bytes pass through until a CR LF followed by "--" plus
 * the boundary, where read returns -1. readBoundary consumes that delimiter line and records
 * whether a closing "--" ends the parts and whether the source ran out. A partial match is pushed
 * back, so those bytes are returned as data.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class BoundaryInputStream extends InputStream {
    private PushbackInputStream pushback = null;
    private byte[] boundary = null;
    private boolean atStart = true;
    private boolean finished = false;
    private boolean endOfStream = false;
    private boolean moreParts = true;

    public BoundaryInputStream(InputStream in, String boundary) throws IOException {
        // Pushback room for a partial "--" plus boundary match plus the byte read ahead by read().
        this.pushback = new PushbackInputStream(in, boundary.length() + 4);
        String boundaryValue = "--" + boundary;
        this.boundary = new byte[boundaryValue.length()];
        for (int i = 0; i < this.boundary.length; i++) {
            // Each char is cast to a byte, so the boundary must be single-byte text.
            this.boundary[i] = ((byte) boundaryValue.charAt(i));
        }
        // Reading and unreading one byte runs the start-of-part boundary check inside the
        // constructor.
        int ch = read();
        if (ch != -1) {
            this.pushback.unread(ch);
        }
    }


    public void close() throws IOException {
        this.pushback.close();
    }

    public boolean hasMoreParts() {
        return this.moreParts;
    }

    public boolean isAtEnd() {
        return this.endOfStream;
    }

    public void skipToEnd() throws IOException {
        while (read() != -1)
            ;
    }


    public int read() throws IOException {
        if (this.finished) {
            return -1;
        }
        if (this.atStart) {
            this.atStart = false;
            if (readBoundary()) {
                return -1;
            }
        }
        int ret = this.pushback.read();
        int ch = this.pushback.read();
        // 13 and 10 are CR and LF; a boundary counts only right after a line break, and that CR LF
        // is swallowed.
        if ((ret == 13) && (ch == 10) && (readBoundary())) {
            return -1;
        }
        if (ch != -1)
            this.pushback.unread(ch);
        boolean bool2;
        if (ret == -1)
            bool2 = true;
        else
            bool2 = false;
        // End of the source marks both this part and the whole stream as finished.
        this.finished = (this.endOfStream = bool2);
        return ret;
    }

    private boolean readBoundary() throws IOException {
        int checked = 0;
        for (checked = 0; checked < this.boundary.length; checked++) {
            int ch = this.pushback.read();
            if (ch == this.boundary[checked])
                continue;
            if (ch != -1)
                this.pushback.unread(ch);
            checked--;
            while (checked >= 0) {
                this.pushback.unread(this.boundary[checked]);
                checked--;
            }
            return false;
        }
        int ch1 = this.pushback.read();
        int ch2 = this.pushback.read();
        // 45 is '-'; a "--" right after the boundary marks the closing delimiter.
        this.moreParts = ((ch1 != 45) || (ch2 != 45));

        // Discards the rest of the delimiter line up to its CR LF.
        while ((ch2 != 10) || (ch1 != 13)) {
            ch1 = ch2;
            ch2 = this.pushback.read();
            if (ch2 == -1)
                break;
        }
        if (ch2 == -1) {
            this.moreParts = false;
            this.endOfStream = true;
        }

        this.finished = true;

        return true;
    }
}
