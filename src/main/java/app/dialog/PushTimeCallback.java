package app.dialog;

/**
 * Receives the pressed button index and the chosen item id, or -1 for none.
 */
public interface PushTimeCallback {
    public void onItemSelected(PushTimeDialog dialog, int button, long selected);
}
