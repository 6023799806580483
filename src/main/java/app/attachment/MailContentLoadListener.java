/*
 * Loads a message's HTML into the detail web view when the body arrives. Both callbacks check that
 * the account matches the adapter's and that the message key equals the web view's tag, so a view
 * that now belongs to another message keeps its content.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.helper.MailContentCallback;
import com.syvafen.mail.widget.MailContentWebView;

import java.util.List;

import app.mail.model.MessageInfo;

class MailContentLoadListener implements MailContentCallback {
   final  MailDetailAdapter owner;

   final  MailContentWebView webContent;
    final View loadingView;
    
    MailContentLoadListener( MailDetailAdapter owner ,  MailContentWebView webView ,  View view ){
        this.owner = owner;
        webContent = webView;
        loadingView = view;
        
}

    public void onContentLoaded(String htmlBody, List<MessageInfo> inlineImages, List<MessageInfo> fileAttachments, long accountId, long uid, String messageKey) {
        if (accountId == owner.accountId && messageKey.equals(webContent.getTag())) {
            loadHtmlContent(htmlBody);
        }
    }

    public void onBodyReady(String htmlBody, List<MessageInfo> attachments, long accountId, long uid, String messageKey) {
        if (accountId == owner.accountId){
        	if (messageKey.equals(webContent.getTag())) {
                loadHtmlContent(htmlBody);
            }
        }
    }

    private void loadHtmlContent(String htmlBody) {
        webContent.loadDataWithBaseURL("http://", htmlBody, "text/html", "utf-8", null);
        webContent.setLoadingView(loadingView);
    }
}
