/*
 * Wraps a stream so that after close() every read, skip, available and reset throws
 * IOException("Stream is closed"). mark does nothing and markSupported is false after close. close
 * only drops the reference, so the wrapped stream stays open for its owner.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

public class GuardedInputStream
        extends InputStream {
    private InputStream delegate;

    public GuardedInputStream(InputStream delegate) {
        this.delegate = delegate;
    }

    public int read()
            throws IOException {
        ensureOpen();
        return delegate.read();
    }

    public int available()
            throws IOException {
        ensureOpen();
        return delegate.available();
    }

    /**
     * Repeated calls are harmless, and the wrapped stream is never closed here.
     */
    public void close() {
        this.delegate = null;
    }

    public synchronized void reset()
            throws IOException {
        ensureOpen();
        this.delegate.reset();
    }

    public boolean markSupported() {
        return this.delegate == null ? false : this.delegate.markSupported();
    }

    public synchronized void mark(int readlimit) {
        if (this.delegate != null) {
            this.delegate.mark(readlimit);
        }
    }

    public long skip(long n)
            throws IOException {
        ensureOpen();
        return delegate.skip(n);
    }

    public int read(byte[] buf)
            throws IOException {
        ensureOpen();
        return delegate.read(buf);
    }

    public int read(byte[] buf, int off, int len)
            throws IOException {
        ensureOpen();
        return delegate.read(buf, off, len);
    }

    private void ensureOpen()
            throws IOException {
        if (delegate == null)
            throw new IOException("Stream is closed");
    }
}
