package account;

import android.util.SparseArray;

class ImageCacheCallback implements Runnable
{
    final ImageCacheTask task;
    final String result;
    final SparseArray images;

    ImageCacheCallback(ImageCacheTask imagecachetask, String body, SparseArray sparsearray)
    {
        task = imagecachetask;
        result = body;
        images = sparsearray;
    }

    @Override
    public void run()
    {
        // The body is stored before the images, and notifyChanged fires only once both are saved.
        task.owner.contentStore.saveBody(task.folderId, result);
        task.owner.contentStore.saveImages(task.folderId, task.entries, images);
        task.owner.contentStore.notifyChanged(task.folderId);
    }
}
