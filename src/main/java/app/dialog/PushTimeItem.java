/*
 * Holds one push-time choice: a fixed id and label plus a selected flag that the dialog and its
 * listener change. The id is what the callback reports and what the listener compares.
 */
package app.dialog;

public class PushTimeItem {
    private final long id;
    private final String label;
    private boolean selected;

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public PushTimeItem(long id, String label, boolean selected) {
		super();
		this.id = id;
		this.label = label;
		this.selected = selected;
	}
}
