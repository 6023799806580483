/*
 * View references for a message row in the mail detail list: header, sender, recipients, date,
 * subject, summary, star, and the body web view with its loading view.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.AddressContainer;
import com.syvafen.mail.widget.MailContentWebView;

final class MailBodyHolder extends AttachmentHolder {
    AddressContainer ccAddresses;
    TextView dateText;
    View detailArea;
    AddressContainer toAddresses;
    MailContentWebView contentWebView;
    View divider;
    View footer;
    TextView fromText;
    View header;
    ImageView avatar;
    ImageView expandIcon;
    View loadingView;
    View root;
    TextView subjectText;
    TextView summaryText;
    ImageView starIcon;

    MailBodyHolder() {
    }
}
