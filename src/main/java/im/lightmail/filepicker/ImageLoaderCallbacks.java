/*
 * Supplies the image cursor loader for FilePickerActivity and passes each finished cursor to its
 * FilePickerView. FilePickerActivity registers it with loader id 1, only when the pick type is 4.
 */
package im.lightmail.filepicker;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final FilePickerActivity activity;

    ImageLoaderCallbacks(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers data as Object, so it is cast to Cursor first.
        Cursor cursor = (Cursor) data;
        this.applyCursor(loader, cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args. pickerView is assigned in onCreate before initLoader can reach
        // this.
        return activity.pickerView.createImageLoader();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void applyCursor(Loader<Cursor> loader, Cursor data) {
        activity.pickerView.onImageCursorLoaded(data);
    }
}
