/*
 * Reloads the files of one folder for the picker's fileType. It delivers them only while the title
 * still shows the full folderPath, the same text MainGridClickListener sets when a folder is
 * opened.
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.util.List;

class FolderPathLoader implements FileLoader {
	final FilePickerView pickerView;
	final String folderPath;

	FolderPathLoader(FilePickerView pickerView, String folderPath) {
		this.pickerView = pickerView;
		this.folderPath = folderPath;
	}

	@Override
	public void deliver(List<FileGridEntry> items) {
		if (pickerView.titleView.getText().equals(folderPath)) {
			pickerView.updateGridItems(items);
		}
	}

	@Override
	public List<FileGridEntry> load() {
		List<FileGridEntry> list = null;
		list = FilePickerUtils.listFilesInFolder(pickerView.context, pickerView.fileType, folderPath);
		return list;
	}

	
}
