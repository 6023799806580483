package app.imageload;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * onLoadStart and onMemoryMiss run from execute on the ui thread. onError, like onLoaded, is
 * called only for the target's current task.
 */
public interface LoadCallback {
    void onLoadStart(Object target, URI imageUri, ImageLoadOptions options);

    // when the target is still valid, call the method in ui thread.
    void onLoaded(Object target, Bitmap bitmap, URI imageUri, ImageLoadOptions options);

    void onError(Object target, int errorCode, URI imageUri, ImageLoadOptions options);

    void onMemoryMiss(Object target, URI imageUri, ImageLoadOptions options);
}
