/*
 * Applies a content height reported by the JS bridge to the compose web view's layout, on the UI
 * thread.
 */
package app.attachment;

import android.widget.LinearLayout;

import com.syvafen.mail.util.MailUiHelper;

class HeightUpdater implements Runnable {
   final  MailJsBridge bridge;
    final ComposeViewHolder holder;
    final   int height;


	HeightUpdater(  MailJsBridge bridge ,  ComposeViewHolder holder ,  int height ){
	    this.bridge = bridge;
	    this.holder = holder;
	    this.height = height;
	}
	public void run()
	{
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.webView
				.getLayoutParams();
		// Converts to pixels and rounds to the nearest pixel: density 1.5 and height 101 give
		// 151.5 + 0.5 = 152.
		int px = (int) ( MailUiHelper.screenDensity * height + 0.5f );
		lp.height = px;
		holder.webView.requestLayout();
	}
}
