/*
 * Reloads the screenshot items off the UI thread. They reach the grid only if the title still
 * equals fileName when the scan finishes.
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.util.List;

class ScreenshotLoader implements FileLoader {

	final FilePickerView pickerView;
	final String fileName;

	ScreenshotLoader(FilePickerView pickerView, String fileName) {
		this.pickerView = pickerView;
		this.fileName = fileName;
	}

	@Override
	public void deliver(List<FileGridEntry> items) {
		if (pickerView.titleView.getText().equals(fileName)) {
			pickerView.updateGridItems(items);
		}
	}

	@Override
	public List<FileGridEntry> load() {
		List<FileGridEntry> list = FilePickerUtils.getScreenshotItems(pickerView.context);
		return list;
	}

}
