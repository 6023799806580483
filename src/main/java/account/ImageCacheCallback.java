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
        // The body is stored before the images, and removePendingContent runs only once both are saved.
        task.owner.attachmentLoader.setPendingHtml(task.folderId, result);
        task.owner.attachmentLoader.setPendingAttachments(task.folderId, task.entries, images);
        task.owner.attachmentLoader.removePendingContent(task.folderId);
    }
}
