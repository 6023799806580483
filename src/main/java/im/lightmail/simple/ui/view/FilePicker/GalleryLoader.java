/*
 * Reloads the picker's folder list for its fileType. The result is discarded unless the title
 * still equals fileName, so a finished scan cannot overwrite a page the user has left.
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.util.List;

class GalleryLoader implements FileLoader {

	final FilePickerView pickerView;
	final String fileName;

	GalleryLoader(FilePickerView pickerView, String fileName) {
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
		
		List<FileGridEntry> list = FilePickerUtils.listFolders(pickerView.context, pickerView.fileType);
		return list;
	}
}
