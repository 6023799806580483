/*
 * Caches the download-all card's views, its derived state and its last applied theme id.
 */
package app.attachment;

import android.widget.FrameLayout;
import android.widget.ImageView;

class DownloadAllViewHolder {
	FrameLayout container;
	ImageView progressView;
	DownloadState state;
	int themeId = -1;
}
