/*
 * Handles taps on grid cells, branching on the type recorded in the tapped cell. Category tiles
 * load their items synchronously, switch the page and ask for a background refresh through
 * requestPickerData. Type 5 acts as back. Type 4 folders are pushed onto pathStack and their
 * contents opened. Any other type toggles selection and notifies each SelectionListener. Thumbnail
 * loading is paused before any branch runs.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;


import java.util.List;

class MainGridClickListener implements AdapterView.OnItemClickListener {
	final FilePickerView pickerView;

	MainGridClickListener(FilePickerView pickerView) {
		this.pickerView = pickerView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FilePickerGridItem v = (FilePickerGridItem) view;
		pickerView.pauseThumbnailLoading();
		if (v.getItemType() == 0) {
			// Taken before the grid content is replaced, so snapshotView holds the page as it
			// looked before the tap for the animatePage transition.
			Bitmap bitmap = pickerView.getContentViewBitmap();
			pickerView.snapshotView.setImageBitmap(bitmap);

			switch (v.getCategoryItemType()) {
			case 0: {

				String title = pickerView.context.getResources().getString(R.string.fp_gallery_item_gallery);
				pickerView.setTopBarTextView(title);
				List<FileGridEntry> gridItems = FilePickerUtils.listFolders(pickerView.context, pickerView.fileType);
				pickerView.gridAdapter.setItems(gridItems);
				// Needed because setItems does not notify the grid by itself.
				pickerView.gridAdapter.notifyDataSetChanged();
				pickerView.setCurrentPage(3);
				pickerView.updateGridEmptyState();
				// Passes the case code, the items just shown and the title, so a later refresh can
				// be matched against the current title.
				pickerView.requestPickerData(0, gridItems, title);
				break;
			}
			case 1: {

				String title = pickerView.context.getResources().getString(R.string.fp_gallery_item_camera);
				pickerView.setTopBarTextView(title);
				List<FileGridEntry> gridItems = FilePickerUtils.getCameraItems(pickerView.context);
				
				pickerView.gridAdapter.setItems(gridItems);
				pickerView.gridAdapter.notifyDataSetChanged();
				pickerView.setCurrentPage(3);
				pickerView.updateGridEmptyState();
				pickerView.requestPickerData(1, gridItems, title);
				break;
			}
			case 2: {
				
				String title = pickerView.context.getResources().getString(R.string.fp_gallery_item_screenshot);
				pickerView.setTopBarTextView(title);
				List<FileGridEntry> gridItems = FilePickerUtils.getScreenshotItems(pickerView.context);
				pickerView.gridAdapter.setItems(gridItems);
				pickerView.gridAdapter.notifyDataSetChanged();
				pickerView.setCurrentPage(3);
				pickerView.updateGridEmptyState();
				pickerView.requestPickerData(2, gridItems, title);
				break;
			}
			// The storage tile switches to the list view backed by folderAdapter. fileType 4 lists
			// all storage contents and sets the title; other file types list folder summaries and
			// keep the current title. No background refresh is requested here.
			case 3: {
				if (pickerView.fileType == 4) {
					pickerView.folderAdapter.setItems(FilePickerUtils.listAllStorageContents(pickerView.context));
					pickerView.setTopBarTextView(pickerView.context.getResources().getString(R.string.fp_gallery_item_sd));
				} else {
					pickerView.folderAdapter.setItems(FilePickerUtils.listFolderSummaries(pickerView.context, pickerView.fileType));
				}
				pickerView.updateFolderEmptyState();
				pickerView.folderAdapter.notifyDataSetChanged();
				pickerView.gridView.setVisibility(View.GONE);
				pickerView.listView.setVisibility(View.VISIBLE);
				pickerView.setCurrentPage(1);
				break;
			}
			default:
				break;

			}

			// In viewMode 2 the picker slides to translationY 0 over 200 ms and is marked
			// expanded.
			if (pickerView.viewMode == 2) {
				pickerView.pickerView.animate().translationY(0).setDuration(200).setListener(null);
				pickerView.expanded = true;
			}
			pickerView.animatePage(1);
		} else if (v.getItemType() == 5) {
			pickerView.onBackPressed();
		} else if (v.getItemType() == 4) {
			Bitmap bitmap = pickerView.getContentViewBitmap();
			pickerView.snapshotView.setImageBitmap(bitmap);
			// pathStack grows by one entry per folder entered, and TopBarClickListener reads its
			// last element.
			pickerView.pathStack.add(v.getItemPath());
			pickerView.gridView.setVisibility(View.VISIBLE);
			pickerView.listView.setVisibility(View.GONE);
			List<FileGridEntry> gridItems = FilePickerUtils.listFilesInFolder(pickerView.context, pickerView.fileType, v.getItemPath());
			pickerView.gridAdapter.setItems(gridItems);
			pickerView.gridAdapter.notifyDataSetChanged();
			pickerView.updateGridEmptyState();
			pickerView.animatePage(1);
			// The full path becomes the title, which FolderPathLoader compares against before
			// delivering.
			pickerView.setTopBarTextView(v.getItemPath());
			pickerView.requestPickerData(4, gridItems, v.getItemPath());
		} else {
			String path = v.getItemPath();
			// Membership in selectedItems decides the direction of the toggle. Listeners are
			// notified after the set changes, and the OK button is refreshed last.
			if (pickerView.selectedItems.contains(path)) {
				pickerView.selectedItems.remove(path);
				v.selectView.setVisibility(View.INVISIBLE);
				for (SelectionListener listener : pickerView.pendingItems) {
					listener.onItemDeselected(path);
				}
			} else {
				pickerView.selectedItems.add(path);
				v.selectView.setVisibility(View.VISIBLE);
				for (SelectionListener listener : pickerView.pendingItems) {
					listener.onItemSelected(path);
				}
			}
			pickerView.updateOkButton();
		}
	}
}
