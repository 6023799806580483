package im.lightmail.simple.ui.view.FilePicker;

import java.util.List;

/**
 * Reloads the folder list for the picker's file type; results are dropped once the top bar title
 * differs from fileName.
 */
class GalleryLoader implements FileLoader {

	final FilePickerView pickerView;
	final String fileName;

	GalleryLoader(FilePickerView pickerView, String fileName) {
		this.pickerView = pickerView;
		this.fileName = fileName;
	}

	@Override
	public void deliver(List<FileEntry2> items) {
		if (pickerView.titleView.getText().equals(fileName)) {
			pickerView.updateGridItems(items);
		}
	}

	@Override
	public List<FileEntry2> load() {
		
		List<FileEntry2> list = FilePickerUtils.listFolders(pickerView.context, pickerView.fileType);
		return list;
	}
}
