package app.dialog;

/**
 * One row of the weekday dialog: its label (a string resource), its weekday, and whether it is
 * selected; only the selected flag can change.
 */
public class ReceivedDateFormat {
    private final int label;
    private final Weekday weekday;
    private boolean selected;

    public ReceivedDateFormat(int label, Weekday weekday, boolean selected) {
        this.label = label;
        this.weekday = weekday;
        this.selected = selected;
    }

    public int getLabel() {
        return label;
    }

    public Weekday getWeekday() {
        return weekday;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
