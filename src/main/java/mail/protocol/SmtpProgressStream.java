/*
 * Bridges the message writer's progress reporting to the caller's ProgressListener for one SMTP
 * send. sendMessage creates it only when a listener is given, with the counting stream that wraps
 * the socket.
 */
package mail.protocol;

import app.mime.ProgressReporter;

import org.apache.commons.io.output.CountingOutputStream;

import app.mail.parser.ProgressListener;

class SmtpProgressStream extends ProgressReporter {
    final SmtpClient smtpClient;
    final ProgressListener progressListener;

    SmtpProgressStream(SmtpClient client, long totalCount,
                       CountingOutputStream stream,
                       ProgressListener listener) {
        super(totalCount, stream);
        this.smtpClient = client;
        this.progressListener = listener;
    }

    @Override
    public void onProgress(float progress) {
        // Logs through the owning client before forwarding the value to the listener.
        smtpClient.log("Sending progress updated: " + progress);
        progressListener.onProgress(progress);
    }

    @Override
    public boolean isCancelled() {
        smtpClient.log("Is cancelled " + Thread.currentThread().isInterrupted());
        // Thread.interrupted clears the interrupt flag, so a second check returns false unless the
        // thread is interrupted again; the log line above reads the flag with isInterrupted, which
        // leaves it set.
        return Thread.interrupted();
    }
}
