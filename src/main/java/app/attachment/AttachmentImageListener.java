/*
 * Receives image-loader callbacks for attachment thumbnails and updates the ImageView that arrives
 * as the receiver. The adapter passed in supplies the theme used to pick placeholder drawables. A
 * loaded bitmap is shown dimmed to the theme's disabled alpha. A memory-cache miss shows the
 * undownloaded-image drawable, an error shows the undecodable-image drawable, and the start
 * callback does nothing.
 */
package app.attachment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.imageload.ImageLoadOptions;
import app.imageload.LoadCallback;
import app.theme.ThemeManager;
import com.syvafen.mail.R;

import lombok.val;

import java.net.URI;

class AttachmentImageListener implements LoadCallback {
	/**
	 * Read only for its theme field, which is package-private for this reason.
	 */
	final AttachmentListAdapter adapter;
	AttachmentImageListener(AttachmentListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onLoadStart(Object receiver, URI uri, ImageLoadOptions options) {
	}

	@Override
	public void onLoaded(Object receiver, Bitmap image, URI uri,
			ImageLoadOptions options) {
		// The adapter starts loads with holder.thumbnail as the receiver, so this cast holds for
		// every load it requests.
		val view = (ImageView) receiver;
		// updateThumbnail resets alpha to 1.0 before each new load, so this dimming lasts only
		// until the view is bound again.
		view.setAlpha(ThemeManager.getInstance().getDisabledAlpha());
		view.setImageBitmap(image);
	}

	@Override
	public void onMemoryMiss(Object receiver, URI uri, ImageLoadOptions options) {
		val view = (ImageView) receiver;
		// Shows the same undownloaded-image drawable that updateThumbnail uses for images with no
		// cached file info.
		view.setImageDrawable(
				adapter.theme.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_image_undownloaded_theme_l));
	}

	@Override
	public void onError(Object receiver, int error, URI uri, ImageLoadOptions options) {
		val view = (ImageView) receiver;
		view.setImageDrawable(adapter.theme
				.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_image_undecodable_theme_l));	
	}
}
