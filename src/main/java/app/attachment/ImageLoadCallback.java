/*
 * Receives image load results for compose attachment thumbnails and shows a drawable for each
 * through the adapter's applyAttachmentViews. An error shows the destroyed-image icon, a memory
 * miss shows the not-downloaded icon, and a finished load shows the bitmap. A result is applied
 * only while the adapter is alive and the row holder passed as tag still shows the same attachment
 * URI.
 */
package app.attachment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syvafen.mail.R;

import java.lang.ref.WeakReference;
import java.net.URI;

import app.imageload.ImageLoadOptions;
import app.imageload.LoadCallback;
import app.attachment2.AttachmentInfo;
import app.theme.ThemeManager;

class ImageLoadCallback implements LoadCallback {
    /**
     * Weak, so a pending load does not keep the adapter and its activity in memory. Results are
     * dropped once get() returns null.
     */
    WeakReference<MessageComposeAdapter> holderRef;

    public ImageLoadCallback(MessageComposeAdapter holder) {
        // 弱引用
        this.holderRef = new WeakReference<>(holder);
    }

    public void onError(Object tag, int errorId, URI url, ImageLoadOptions option) {

        applyDrawable(tag,
                url,
                ThemeManager.getInstance().getDrawable(R.drawable.listitem_msg_compose_attachment_ic_image_destroyed_theme_l),
                false);
    }

    public void onLoaded(Object tag, Bitmap bitmap, URI url, ImageLoadOptions option) {
        MessageComposeAdapter holder = holderRef.get();

        if (holder != null) {
            applyDrawable(tag, url,
                    new BitmapDrawable(holder.activity.getResources(),
                            bitmap), true);
        }
    }

    public void onLoadStart(Object tag, URI url, ImageLoadOptions option) {
    }

    public void onMemoryMiss(Object tag, URI url, ImageLoadOptions option) {

        applyDrawable(tag,
                url,
                ThemeManager.getInstance().getDrawable(R.drawable.listitem_msg_compose_attachment_ic_image_not_downloaded_theme_l),
                false);
    }

    private void applyDrawable(Object tag, URI url, Drawable drawable,
            boolean bitmapLoaded) {
        String fileName;
        long fileSize;

        MessageComposeAdapter holder = holderRef.get();

        if (holder != null) {
            ContentViewHolder contentHolder = (ContentViewHolder) tag;

            // 只处理仍在使用中的holder
            if (holder.boundHolders.contains(contentHolder)) {
                // A holder with a null attachment or uri is skipped.
                if (contentHolder.attachment != null
                        && contentHolder.uri != null) {
                    // Holders are reused for other attachments. A URL that no longer matches the
                    // holder's uri belongs to an earlier binding and is ignored.
                    if (contentHolder.uri.equals(url)) {
                        // Remote attachments take their name from the message info subject. Their
                        // size comes from attachmentCache when an entry exists, otherwise from the
                        // message info.
                        if (MessageComposeAdapter.ATTACHMENT_KIND_REMOTE == contentHolder.attachment.type) {
                            fileName = contentHolder.attachment.info
                                    .getFileName();
                            // 优先使用attachmentCache里的大小
                            AttachmentInfo info = holder.attachmentCache.getFileInfo(
                                    contentHolder.attachment.info.getMsgId(),
                                    contentHolder.attachment.info
                                            .getIdInMail());
                            if (null == info) {
                                fileSize = contentHolder.attachment.info
                                        .getSize();
                            } else {
                                fileSize = info.size;
                            }

                        } else {
                            fileName = contentHolder.attachment.name;
                            fileSize = contentHolder.attachment.size;
                        }

                        // The last argument is true only when called from onLoaded; the two
                        // placeholder icons pass false.
                        holder.applyAttachmentViews(contentHolder, drawable,
                                fileName, fileSize, contentHolder.imageWidth,
                                contentHolder.imageHeight, true, bitmapLoaded);
                    }
                }
            }
        }
    }
}
