/*
 * Caches one attachment card's child views, its bound item, the DownloadState derived at the last
 * bind, and the last applied theme id.
 */
package app.attachment;

import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

class AttachmentViewHolder {
	AttachmentItem item;
	FrameLayoutWithCoverAndProgress container;
	ImageView thumbnail;
	TextView extensionLabel;
	TextView sizeLabel;
	DownloadState state;
	int themeId = -1;
}
