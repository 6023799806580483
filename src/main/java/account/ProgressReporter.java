package account;

import android.util.Pair;

import app.mail.model.RelativeMessage;
import app.mail.parser.ProgressListener;

/**
 * Turns fractional progress for one pending message into type 4 handler messages that carry the
 * message and a whole percent, and sends at most one per 400 ms. A message is sent only when the
 * percent has risen.
 */
final class ProgressReporter implements ProgressListener {
    final AccountMailCache manager;
    final RelativeMessage task;

    /**
     * Both start at 0, so the first call passes the time check, but a reading that rounds down to
     * 0 percent is never sent.
     */
    private long lastTime;
    private int lastPercent;
    
    Thread thread = null;
    int count = 0;
    boolean running = false;
    
    ProgressReporter(AccountMailCache manager, RelativeMessage task) {
        this.manager = manager;
        this.lastTime = 0L;
        this.lastPercent = 0;
        this.task = task;
    }

    @Override
    public void onProgress(float progress) {
        long now = System.currentTimeMillis();
        // Truncates rather than rounds: progress 0.257 gives 25.
        int percent = (int) (progress * 100.0F);
        // Report at most every 400 ms, and only when the percentage has grown.
        if (now - this.lastTime > 400L && percent > this.lastPercent) {
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(4,
                new Pair(task, Integer.valueOf(percent))));
            // Updated only when a message is sent, so dropped calls do not move the window: 30
            // percent sent at t, then 40 percent at t+300 is dropped while 40 percent at t+450 is
            // sent.
            this.lastTime = now;
            this.lastPercent = percent;
        }
    }
}
