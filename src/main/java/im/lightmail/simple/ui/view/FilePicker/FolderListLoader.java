/*
 * A loader that reloads the camera items off the UI thread. It hands them to the grid only when
 * the title still equals the last path segment of fileName.
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.io.File;
import java.util.List;

class FolderListLoader implements FileLoader {

	final FilePickerView pickerView;
	final String fileName;

	FolderListLoader(FilePickerView pickerView, String fileName) {
		this.pickerView = pickerView;
		this.fileName = fileName;
	}

	@Override
	public void deliver(List<FileGridEntry> items) {
		String title = fileName;
		// For example, "/x/DCIM" becomes "DCIM". A name with no separator is kept whole.
		int index = title.lastIndexOf(File.separator);
		if (index != -1) {
			title = title.substring(index + 1);
		}
		// Results for a page the user has already left are dropped.
		if (pickerView.titleView.getText().equals(title)) {
			pickerView.updateGridItems(items);
		}
	}

	@Override
	public List<FileGridEntry> load() {
		List<FileGridEntry> list = null;
		list = FilePickerUtils.getCameraItems(pickerView.context);
		return list;
	}

}
