/*
 * A raw Comparator that orders FileEntry objects by modifiedTime, newest first. Any other object
 * type makes the casts throw ClassCastException.
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.util.Comparator;

public class SelectableItemTimeComparator implements Comparator {
	final FilePickerView pickerView;

	public SelectableItemTimeComparator(FilePickerView pickerView) {
		this.pickerView = pickerView;
	}

	@Override
	public int compare(Object a, Object b) {
		return (compareByModifiedTime((FileEntry) a, (FileEntry) b));
	}

	public int compareByModifiedTime(FileEntry a, FileEntry b) {
		// For example, 200 against 100 returns -1, so the entry with 200 sorts first. Equal times
		// return 0.
		if (a.modifiedTime == b.modifiedTime)
			return 0;
		else if (a.modifiedTime < b.modifiedTime)
			return 1;
		else
			return -1;
	}
}
