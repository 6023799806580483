/*
 * Base for send-progress callbacks: subclasses decide whether to cancel and receive progress,
 * while the writer calls checkCancelled and reportProgress between steps. Progress is the number
 * of bytes counted so far by the supplied stream divided by the expected message length.
 */
package app.mime;

import org.apache.commons.io.output.CountingOutputStream;

abstract public class ProgressReporter {
    private long messageLength;
    private CountingOutputStream countingStream;

    /**
     * Rejects a non-positive length, which keeps the ratio finite, and a null stream, which
     * reportProgress reads.
     */
    public ProgressReporter(long messageLength, CountingOutputStream countingOutputStream) {
        if (messageLength <= 0) {
            throw new IllegalArgumentException("Message length must be greater than 0");
        }
        if (countingOutputStream == null) {
            throw new IllegalArgumentException("countingOutputStream should not be null. It is used to caculate sent progress");
        }
        this.messageLength = messageLength;
        this.countingStream = countingOutputStream;
    }

    final void reportProgress() {
        long sent = countingStream.getByteCount();
        // The value passed on is a ratio, not a percentage: 512 bytes sent of 2048 gives 0.25.
        float progress = (sent * 1.0f) / (messageLength * 1.0f);
        onProgress(progress);
    }

    final void checkCancelled() throws OutputCancelledException {
        if (isCancelled()) {
            throw new OutputCancelledException();
        }
    }

    public abstract void onProgress(float percent);

    public abstract boolean isCancelled();
}
