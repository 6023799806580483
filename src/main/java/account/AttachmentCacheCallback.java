package account;

import android.util.SparseArray;

class AttachmentCacheCallback implements Runnable
{
    final AttachmentCacheTask task;
    final String result;
    final SparseArray images;

    AttachmentCacheCallback(AttachmentCacheTask attachmentcachetask, String body, SparseArray sparsearray)
    {
        task = attachmentcachetask;
        result = body;
        images = sparsearray;
    }

    @Override
    public void run()
    {
        // The body is stored before the images, and notifyChanged fires only after both are saved
        // under folderId.
        task.owner.contentStore.saveBody(task.folderId, result);
        task.owner.contentStore.saveImages(task.folderId, task.entries, images);
        task.owner.contentStore.notifyChanged(task.folderId);
    }
}
