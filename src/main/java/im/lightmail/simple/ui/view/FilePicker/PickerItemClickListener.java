/*
 * Handles taps on list rows, branching first on the picker's fileType and then on the row's type.
 * fileType 4 browses directories (type 2) inside the list and toggles selection of any other row.
 * fileType 5 picks a folder: types 2 and 3 descend and enable OK, and type 3 also records the root
 * path and name that TopBarClickListener uses for mapping. Other file types open type 0 folders in
 * the grid and toggle selection for other rows. Every descent snapshots the current page and
 * pushes the path onto pathStack.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

class PickerItemClickListener implements AdapterView.OnItemClickListener {
	final FilePickerView pickerView;

	PickerItemClickListener(FilePickerView pickerView) {
		this.pickerView = pickerView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileListItemView v = (FileListItemView) view;

		pickerView.pauseThumbnailLoading();

		if (pickerView.fileType == 4) {
			if (v.getItemType() == 2) {
				Bitmap bitmap = pickerView.getContentViewBitmap();
				pickerView.snapshotView.setImageBitmap(bitmap);

				// Pushed before the list is refilled, so back navigation can return to the parent.
				pickerView.pathStack.add(v.getItemPath());
				pickerView.gridView.setVisibility(View.GONE);
				pickerView.listView.setVisibility(View.VISIBLE);
				pickerView.folderAdapter.setItems(FilePickerUtils.listDirectoryContents(pickerView.context, v.getItemPath()));
				pickerView.folderAdapter.notifyDataSetChanged();
				pickerView.updateFolderEmptyState();
				pickerView.setTopBarTextView(v.getItemPath());
				pickerView.animatePage(1);
			} else {
				// toggle check state for regular files
				String path = v.getItemPath();
				if (pickerView.selectedItems.contains(path)) {
					pickerView.selectedItems.remove(path);
					for (SelectionListener listener : pickerView.pendingItems) {
						listener.onItemDeselected(path);
					}
				} else {
					pickerView.selectedItems.add(path);
					for (SelectionListener listener : pickerView.pendingItems) {
						listener.onItemSelected(path);
					}
				}
				// The whole list is redrawn rather than only the tapped row.
				pickerView.folderAdapter.notifyDataSetChanged();
				pickerView.updateOkButton();
			}
		} else if (pickerView.fileType == 5) {
			// In folder-pick mode, any other row type does nothing beyond the pause above.
			if (v.getItemType() == 2 || v.getItemType() == 3) {

				if (v.getItemType() == 3) {
					// Records the root folder. Later descents through type 2 rows keep it, so the
					// mapping can replace this prefix with the name.
					pickerView.selectedFolderPath = v.getItemPath();
					pickerView.selectedFolderName = v.getFileName();
				}

				Bitmap bitmap = pickerView.getContentViewBitmap();
				pickerView.snapshotView.setImageBitmap(bitmap);
				pickerView.pathStack.add(v.getItemPath());
				pickerView.gridView.setVisibility(View.GONE);
				pickerView.listView.setVisibility(View.VISIBLE);
				pickerView.folderAdapter.setItems(FilePickerUtils.listSubfolders(pickerView.context, v.getItemPath()));
				pickerView.folderAdapter.notifyDataSetChanged();
				pickerView.updateFolderEmptyState();
				// The title shows the file name here, not the full path.
				pickerView.setTopBarTextView(v.getFileName());
				pickerView.animatePage(1);

				pickerView.setTopBarOKEnable4FolderPick(true);
			}
		} else {

			if (v.getItemType() == 0) {
				Bitmap bitmap = pickerView.getContentViewBitmap();
				pickerView.snapshotView.setImageBitmap(bitmap);
				pickerView.pathStack.add(v.getItemPath());
				pickerView.gridView.setVisibility(View.VISIBLE);
				pickerView.listView.setVisibility(View.GONE);
				// Type 0 folders open in the grid on page 2. No empty-state update or background
				// refresh happens on this path.
				pickerView.gridAdapter.setItems(FilePickerUtils.listFilesInFolder(pickerView.context, pickerView.fileType, v.getItemPath()));
				pickerView.gridAdapter.notifyDataSetChanged();
				pickerView.setCurrentPage(2);
				pickerView.animatePage(1);
			} else {
				String path = v.getItemPath();
				if (pickerView.selectedItems.contains(path)) {
					pickerView.selectedItems.remove(path);
					for (SelectionListener listener : pickerView.pendingItems) {
						listener.onItemDeselected(path);
					}
				} else {
					pickerView.selectedItems.add(path);
					for (SelectionListener listener : pickerView.pendingItems) {
						listener.onItemSelected(path);
					}
				}
				pickerView.folderAdapter.notifyDataSetChanged();
				pickerView.updateOkButton();
			}
		}
	}
}
