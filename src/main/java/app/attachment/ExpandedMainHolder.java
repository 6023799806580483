package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.AddressContainer;
import com.syvafen.mail.widget.MailContentWebView;

/**
 * View references for the expanded message row of mail detail (listitem_mail_detail_expanded_main):
 * addresses, subject, date, folder and the body web view with its loading cover.
 */
final class ExpandedMainHolder extends AttachmentHolder {
    View rootView;
    View contentContainer;
    AddressContainer fromArea;
    AddressContainer toArea;
    TextView noFromText;
    TextView subjectText;
    TextView dateText;
    TextView folderText;
    ImageView sendingStateIcon;
    ImageView markedIcon;
    View firstSep;
    View secondSep;
    MailContentWebView contentWebView;
    View loadingContainer;
    View loadingIconContainer;
    ImageView loadingIcon;

    ExpandedMainHolder() {
    }
}
