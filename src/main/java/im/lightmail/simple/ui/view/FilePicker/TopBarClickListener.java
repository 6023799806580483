/*
 * Handles the top bar's OK and back buttons. Either one may finish the hosting Activity, which
 * pickerView.context must be. The ready flag records whether the selection was confirmed.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.app.Activity;
import android.view.View;


class TopBarClickListener implements View.OnClickListener {
	final FilePickerView pickerView;

	TopBarClickListener(FilePickerView pickerView) {
		this.pickerView = pickerView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fp_picker_view_top_ok) {
			// ready is reset first. For fileType 4 it becomes true only with at least one selected
			// item. File types other than 4 and 5 leave it false.
			pickerView.ready = false;
			if (pickerView.fileType == 4) {
				if (pickerView.selectedItems.size() > 0){
					pickerView.ready = true;
				} else {
					pickerView.ready = false;
				}
			} else if (pickerView.fileType == 5) {
				String finalFolder;
				// The chosen folder is the last path pushed, or the recorded root when nothing has
				// been pushed.
				if (pickerView.pathStack.size() > 0) {
					finalFolder = pickerView.pathStack.get(pickerView.pathStack.size() - 1);
				} else {
					finalFolder = pickerView.selectedFolderPath;
				}
				pickerView.selectedFolder = finalFolder;
				// The root prefix is swapped for its display name. For example, root "/r/Docs"
				// named "Docs" with final folder "/r/Docs/a" gives "Docs/a".
				pickerView.mappingSelectedFolder = finalFolder.replace(pickerView.selectedFolderPath, pickerView.selectedFolderName);
				pickerView.ready = true;
			}

			((Activity) pickerView.context).finish();
		} else if (v.getId() == R.id.fp_picker_view_top_back) {
			// When onBackPressed returns true, the picker closes as cancelled, with ready false.
			if (pickerView.onBackPressed()) {
				pickerView.ready = false;
				((Activity) pickerView.context).finish();
			}
		}
	}
}
