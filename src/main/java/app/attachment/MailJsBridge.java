/*
 * Methods exposed to JavaScript in the compose web view. knowHeight finds the ComposeViewHolder in
 * the quotation view's tag and posts a HeightUpdater to its web view, because bridge calls do not
 * arrive on the UI thread.
 */
package app.attachment;

import android.webkit.JavascriptInterface;

import com.syvafen.mail.util.AppLogger;

class MailJsBridge {
   final MessageComposeAdapter owner;

    MailJsBridge( MessageComposeAdapter adapter )
	{
		owner = adapter;
	}

	@JavascriptInterface
    public void showLog(String msg, String tag)
    {
        AppLogger.logInfo(msg, tag);
	}

	@JavascriptInterface
    public void loadOk()
    {
        
    }

	@JavascriptInterface
	public void knowHeight( int height )
	{
		final ComposeViewHolder holder = (ComposeViewHolder) owner.quotationView
				.getTag();
		holder.webView.post( new HeightUpdater(this, holder, height ) );
	}

	@JavascriptInterface
	public void onReferenceClicked( final boolean state )
	{
	}
}
