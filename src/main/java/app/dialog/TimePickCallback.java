package app.dialog;

/**
 * Receives the pressed button and the picked hour, minute and time, which are -1 for button 0.
 */
public interface TimePickCallback {
    public void onTimeSet(TimePickDialog dialog, int button, int hour, int minute, long time);
}
