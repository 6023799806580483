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
        // The body is stored before the images, and removePendingContent runs only after both are saved
        // under folderId.
        task.owner.attachmentLoader.setPendingHtml(task.folderId, result);
        task.owner.attachmentLoader.setPendingAttachments(task.folderId, task.entries, images);
        task.owner.attachmentLoader.removePendingContent(task.folderId);
    }
}
