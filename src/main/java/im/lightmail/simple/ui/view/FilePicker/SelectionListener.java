package im.lightmail.simple.ui.view.FilePicker;

/**
 * A callback the click listeners invoke after a path is added to or removed from the picker's
 * selectedItems.
 */
public interface SelectionListener {

	void onItemSelected(String path);

	void onItemDeselected(String path);

}
