/*
 * Holds the views of one compose row, including the header, web view, title, avatar, footer,
 * bottom bar, divider, address container and content editor. It also keeps expanded and web-loaded
 * flags and two ContentViewHolder caches.
 */
package app.attachment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.AddressContainerWithBlockClick;
import com.syvafen.mail.widget.MessageContentEditor;

class ComposeViewHolder {

    View headerView;
    WebView webView;
    TextView titleView;
    TextView subtitleView;
    ImageView avatarView;

    View footerView;
    boolean expanded;
    View bottomBarView;

    View dividerView;
    AddressContainerWithBlockClick addressContainer;
    MessageContentEditor contentEditor;
    boolean webLoaded;

    ContentViewHolder primaryCache = new ContentViewHolder();
    ContentViewHolder secondaryCache = new ContentViewHolder();
}
