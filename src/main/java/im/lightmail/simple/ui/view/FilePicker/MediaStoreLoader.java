/*
 * Runs two MediaStore queries, one for images and one for videos. It stores both results on the
 * picker, then builds category entries from the items that match the picker's fileType. Because
 * load runs inside ScanTask's doInBackground, imageItems and videoItems are written from a
 * background thread.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.List;

class MediaStoreLoader implements FileLoader {

	final FilePickerView pickerView;
	final String fileName;

	MediaStoreLoader(FilePickerView pickerView, String fileName) {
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

		// Each cursor is read fully and closed before the next query opens.
		Cursor imageCursor = FilePickerUtils.queryImages(pickerView.getContext());
		pickerView.imageItems = FilePickerUtils.readMediaItems(imageCursor, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		imageCursor.close();

		Cursor videoCursor = FilePickerUtils.queryVideos(pickerView.getContext());
		pickerView.videoItems = FilePickerUtils.readMediaItems(videoCursor, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
		videoCursor.close();

		// Built from the lists just stored, so the categories reflect this scan.
		return FilePickerUtils.buildCategoryItems(pickerView.getItemsForType(pickerView.fileType));
	}

}
