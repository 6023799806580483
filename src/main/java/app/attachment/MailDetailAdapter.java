/*
 * Backs a ListView that shows one mail conversation. Messages are sorted into `items`, and
 * `rebuildRows` turns them into `rows`. The selected message becomes an expanded row, followed by
 * one row for each of its non-embedded attachments. Every other message becomes a collapsed
 * summary row, styled by whether its sender matches the account. `getView` sends each row to one
 * of four builders by view type; each builder reuses recycled views through a holder stored as the
 * view tag. `register` and `unregister` attach and detach this adapter's listeners on the
 * account's `MailContentCache`, and `refresh` rebuilds the rows while keeping the current
 * selection. The cancel-send and resend dialogs share the single `actionDialog` field, so at most
 * one of them is referenced at a time.
 */
package app.attachment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.MailContentCallback;
import com.syvafen.mail.helper.MailContentLoader;
import com.syvafen.mail.helper.MailContentOptions;
import com.syvafen.mail.helper.MailUtils;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.widget.AddressContainer;
import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;
import com.syvafen.mail.widget.MailContentWebView;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.attachment2.AttachmentInfo;
import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.attachment2.StatusListener;
import app.imageload.CropMode;
import app.imageload.ImageLoadOptions;
import app.imageload.ImageLoader;
import app.imageload.ImageSize;
import app.imageload.LoadSource;
import app.mail.model.Account;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;
import app.theme.ThemeManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 邮件详情页 ListView 适配器，负责在“收起邮件 / 展开邮件 / 附件项”间切换。
 */
public class MailDetailAdapter extends BaseAdapter {

    /**
     * Pixel sizes are read lazily from dimension resources, and -1 means not yet read. Because the
     * fields are static, each is fetched once and then shared by every adapter instance in the
     * process.
     */
    private static int topBottomPaddingForExpandedWithAttachmentPx = -1;
    private static int topBottomPaddingForExpandedPx = -1;
    private static int leftRightMarginForExpandedContentPx = -1;
    private static int topBottomPaddingForCollapsedPx = -1;
    /**
     * This is the vertical gap between rows. The first row gets it above and below, and later rows
     * only below, so neighbouring rows are separated by a single gap.
     */
    static int itemGapPx = -1;
    private static int leftRightMarginPx = -1;
    private static int attachmentItemGapPx = -1;
    private static int topBottomPaddingForNormalAttachmentPx = -1;
    private static int topBottomPaddingForLargeAttachmentPx = -1;
    private static int extraDimensionPx = -1;
    private static int addrItemPaddingLeftRightPx = -1;
    private static int addrItemPaddingTopBottomPx = -1;
    private static int addrHintGapPx = -1;
    private static int addrItemGapPx = -1;
    private static int addrItemLineGapPx = -1;

    /**
     * Orders `items` in `setItems`. Row indices, the folder-label neighbour test and the selection
     * rule all depend on this order.
     */
    private static final Comparator<AbstractMessage> ITEM_ORDER = new MailItemComparator();

    final BaseActivity activity;
    final long accountId;
    private final FolderCache folderManager;
    /**
     * Per-account send-state lookup, keyed by a message's `getTitle()`. Its progress, cancelled
     * and failed answers choose the sending icon and the long-click actions.
     */
    final AccountMailCache sendingTracker;
    final MailContentCache mailCache;
    private final Typeface helveticaTypeface;

    private final Animation spinClockwiseAnim;
    private final Animation spinAntiClockwiseAnim;
    final Resources resources;
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    final ListView listView;
    private final String accountEmail;
    private final String accountName;
    final boolean showDetail;
    /**
     * Receives the selection at the end of every `rebuildRows`. It may be null, in which case
     * nobody is told.
     */
    private final AttachmentStateListener selectionListener;
    /**
     * The sorted messages. A `RowInfo` points into this list by `itemIndex`, so the list must not
     * change without rebuilding `rows`.
     */
    private final List<AbstractMessage> items = new ArrayList<>();
    /**
     * One entry per ListView position, filled only by `rebuildRows`. `getCount` and every builder
     * read it by position.
     */
    private final List<RowInfo> rows = new ArrayList<>();
    private final ThemeManager themeManager;
    /**
     * Both listeners are created once, so `register` and `unregister` add and remove the same
     * instances.
     */
    private final ContentListener contentListener = new MessageListListener(this);
    private final StatusListener statusListener = new AttachmentDownloadCallback(this);
    /**
     * Selection recorded by the last `rebuildRows`: the folder id and title of the expanded
     * message. They are -1 and null when no message matched.
     */
    long selectedUid = -1L;
    String selectedMessageKey = null;
    /**
     * Callback for the most recent content load. Each new load in `newExpandedMainView` overwrites
     * it.
     */
    private MailContentCallback contentLoadCallback;
    /**
     * Content width in dp from the last expanded bind. Starting at -1 makes the first bind count
     * as a width change.
     */
    private int lastContentWidth = -1;
    /**
     * The one dialog this adapter may be showing. It is dismissed before a new one is built, and
     * again in `unregister`.
     */
    Dialog actionDialog = null;

    /**
     * Loads the font asset and both spin animations once per adapter, then fetches the per-account
     * caches used while binding rows. It also stores the account's header and tail strings, which
     * `rebuildRows` compares with each sender's local part and domain.
     */
    public MailDetailAdapter(BaseActivity activity, ListView listView, long accountId,
                             boolean showDetail, AttachmentStateListener selectionListener) {
        this.activity = activity;
        this.listView = listView;
        this.accountId = accountId;
        this.resources = this.activity.getResources();
        this.showDetail = showDetail;
        this.helveticaTypeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/helvetica.ttf");

        Account account = AccountManager.getInstance().getAccountById(accountId);
        // For an unknown account both fields become empty strings, and the from-me test in
        // `rebuildRows` then compares sender parts against those.
        if (account != null) {
            this.accountEmail = account.getEmailAddrHeader();
            this.accountName = account.getEmailAddrTail();
        } else {
            this.accountEmail = "";
            this.accountName = "";
        }

        // Each of these is looked up by account id, so all rows bind against the data of the one
        // account given here.
        this.sendingTracker = AccountMailCache.forAccount(accountId);
        this.folderManager = FolderCache.getInstance(accountId);
        this.mailCache = MailContentCache.getInstance(accountId);
        this.imageLoader = ImageLoader.getInstance();
        this.themeManager = ThemeManager.getInstance();
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.spinClockwiseAnim = AnimationUtils.loadAnimation(this.activity, R.anim.progress_clockwise_rotate);
        this.spinAntiClockwiseAnim = AnimationUtils.loadAnimation(this.activity, R.anim.progress_anti_clockwise_rotate);
        this.selectionListener = selectionListener;
    }

    /**
     * Removes the messages whose getFolderId() equals the row id of one of the account's trash folders,
     * as detail mode leaves them out of the list.
     */
    public static void removeTrashed(long accountId, List<AbstractMessage> items) {
        // Collecting the trash folder row ids into a set first makes each message check a single
        // hash lookup.
        Set<Long> deletedBoxIds = new HashSet<>();
        for (MailFolder folder : FolderCache.getInstance(accountId).getFoldersByType(FolderType.TRASH)) {
            deletedBoxIds.add(folder.getRowId());
        }
        // Removing through the Iterator avoids a ConcurrentModificationException during the scan.
        // The caller's list must therefore be mutable, and it is changed in place.
        Iterator<AbstractMessage> itemIt = items.iterator();
        while (itemIt.hasNext()) {
            if (deletedBoxIds.contains(itemIt.next().getFolderId())) {
                itemIt.remove();
            }
        }
    }

    /**
     * Replaces the adapter's own copy rather than keeping the caller's list, so later changes to
     * `list` do not reach the rows. It then sorts and rebuilds with the given selection.
     */
    public void setItems(List<AbstractMessage> list, long uid, String key) {
        this.items.clear();
        this.items.addAll(list);
        // Sorting must happen before `rebuildRows`, because selection picks "the next item with
        // the same key" and folder labels compare neighbours by index.
        Collections.sort(this.items, ITEM_ORDER);
        updateSelection(uid, key);
    }

    /**
     * Rebuilds every row for a new selection without re-sorting `items`. The previously expanded
     * message collapses as a result.
     */
    public void updateSelection(long uid, String key) {
        rebuildRows(uid, key);
    }

    /**
     * Returns the position of the first expanded row that is not an attachment row, which is the
     * selected message's main row, or -1. `rebuildRows` expands at most one message, so there is
     * at most one such row.
     */
    public int indexOfSending() {
        for (int i = 0; i < this.rows.size(); i++) {
            RowInfo row = this.rows.get(i);
            if (row.expanded && row.attachment == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A pair is returned only when the folder id is non-negative and the key is non-empty. After a
     * rebuild with no match both are reset, so the result is null.
     */
    public Pair<Long, String> getSelectedPair() {
        Pair<Long, String> target = null;
        if (selectedUid >= 0L && !TextUtils.isEmpty(selectedMessageKey)) {
            target = new Pair<Long, String>(selectedUid, selectedMessageKey);
        }
        return target;
    }

    /**
     * Listeners go on first, and `refresh` then rebuilds rows from the cache state at that moment.
     * Call `unregister` to undo this.
     */
    public void register() {
        this.mailCache.addContentListener(this.contentListener);
        this.mailCache.addAttachmentListener(this.statusListener);
        refresh();
    }

    /**
     * Detaches the same listener instances added in `register`. It also dismisses any open dialog
     * so it does not stay on screen after the adapter stops listening.
     */
    public void unregister() {
        this.mailCache.removeContentListener(this.contentListener);
        this.mailCache.removeAttachmentListener(this.statusListener);
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }
    }

    /**
     * Types are 0 for a collapsed row from the account, 1 for a collapsed row from anyone else, 2
     * for the expanded main row and 3 for an expanded attachment row. An out-of-range position
     * gives -1. Valid types must stay below `getViewTypeCount()` for ListView recycling to work.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (position >= 0 && position < this.rows.size()) {
            RowInfo row = this.rows.get(position);
            if (row.expanded) {
                if (row.attachment != null) {
                    type = 3;
                } else {
                    type = 2;
                }
            } else {
                if (row.fromMe) {
                    type = 0;
                } else {
                    type = 1;
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object, so this returns null. Item ids are plain positions, which
        // shift whenever `rebuildRows` adds or drops rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A type of -1 matches no case, so an out-of-range position yields a null view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                retView = newCollapsedMineView(position, convertView, parent);
                break;
            case 1:
                retView = newCollapsedOtherView(position, convertView, parent);
                break;
            case 2:
                retView = newExpandedMainView(position, convertView, parent);
                break;
            case 3:
                retView = newExpandedAttachmentView(position, convertView, parent);
                break;
            default:
                break;
        }
        return retView;
    }

    /**
     * Builds a collapsed row for a message sent from the account. If `convertView` is null, a
     * fresh layout is inflated and its holder stored as the tag. Otherwise the tag is reused, and
     * a tag that is null or not a `CollapsedHolder` makes the loop drop the view and inflate a new
     * one.
     */
    private View newCollapsedMineView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CollapsedHolder holder = null;
        while (true) {
            if (view == null) {
                holder = new CollapsedHolder();
                view = this.inflater.inflate(R.layout.listitem_mail_detail_collapsed_from_me, null);
                view.setTag(holder);
                holder.rootView = view.findViewById(R.id.root_view);
                holder.sendingStateIcon = (ImageView) view.findViewById(R.id.sending_state_icon);
                holder.contentContainer = view.findViewById(R.id.content_container);
                holder.avatarView = (ImageView) view.findViewById(R.id.avatar_imageview);
                holder.dateText = (TextView) view.findViewById(R.id.date_textview);
                holder.attachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
                holder.markedIcon = (ImageView) view.findViewById(R.id.marked_icon);
                holder.nicknameText = (TextView) view.findViewById(R.id.nickname_textview);
                holder.contentText = (TextView) view.findViewById(R.id.mail_content_textview);
                holder.folderText = (TextView) view.findViewById(R.id.mail_folder_textview);
                break;
            }
            try {
                holder = (CollapsedHolder) view.getTag();
            } catch (ClassCastException e) {
                // recycled view of another type; a new one is inflated below
            }
            if (holder != null) {
                break;
            }
            view = null;
        }
        // The holder keeps the message and row, so listeners and later binds can see what the view
        // currently shows.
        RowInfo rowInfo = this.rows.get(position);
        AbstractMessage item = this.items.get(rowInfo.itemIndex);
        holder.item = item;
        holder.rowInfo = rowInfo;
        bindSendingIcon(holder, item);
        // Binding order does not matter here: each helper touches only its own views, and all of
        // them share `isFromMe` for their colours.
        bindRowClicks(holder, item, true); // isFromMe: true
        bindAvatar(holder, item);
        bindDate(holder, item, true);
        bindAttachmentIcon(holder, item);
        bindMarkedIcon(holder, item);
        bindNickname(holder, item, true);
        bindSummary(holder, item, true);
        bindFolder(holder, item, rowInfo, true);

        if (itemGapPx < 0) {
            itemGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_item_gap);
        }
        // The top gap is added only at position 0, so the list starts with the same spacing that
        // separates rows.
        if (position == 0) {
            holder.rootView.setPadding(0, itemGapPx, 0, itemGapPx);
        } else {
            holder.rootView.setPadding(0, 0, 0, itemGapPx);
        }

        if (topBottomPaddingForCollapsedPx < 0) {
            topBottomPaddingForCollapsedPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_padding_top_bottom);
        }
        // The same inner padding is applied on every bind, because a recycled view may carry
        // padding set by an earlier bind.
        holder.contentContainer.setPadding(0, topBottomPaddingForCollapsedPx, 0, topBottomPaddingForCollapsedPx);

        return view;
    }

    /**
     * Same flow as `newCollapsedMineView`, but with the layout for other senders and `false`
     * passed to the binders that choose colours and backgrounds.
     */
    private View newCollapsedOtherView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CollapsedHolder holder = null;
        while (true) {
            if (view == null) {
                holder = new CollapsedHolder();
                view = this.inflater.inflate(R.layout.listitem_mail_detail_collapsed_from_other, null);
                view.setTag(holder);
                holder.rootView = view.findViewById(R.id.root_view);
                holder.sendingStateIcon = (ImageView) view.findViewById(R.id.sending_state_icon);
                holder.contentContainer = view.findViewById(R.id.content_container);
                holder.avatarView = (ImageView) view.findViewById(R.id.avatar_imageview);
                holder.dateText = (TextView) view.findViewById(R.id.date_textview);
                holder.attachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
                holder.markedIcon = (ImageView) view.findViewById(R.id.marked_icon);
                holder.nicknameText = (TextView) view.findViewById(R.id.nickname_textview);
                holder.contentText = (TextView) view.findViewById(R.id.mail_content_textview);
                holder.folderText = (TextView) view.findViewById(R.id.mail_folder_textview);
                break;
            }
            try {
                holder = (CollapsedHolder) view.getTag();
            } catch (ClassCastException e) {
                // recycled view of another type; a new one is inflated below
            }
            if (holder != null) {
                break;
            }
            view = null;
        }
        RowInfo rowInfo = this.rows.get(position);
        AbstractMessage item = this.items.get(rowInfo.itemIndex);
        holder.item = item;
        holder.rowInfo = rowInfo;
        bindSendingIcon(holder, item);
        bindRowClicks(holder, item, false); // isFromMe: false
        bindAvatar(holder, item);
        bindDate(holder, item, false);
        bindAttachmentIcon(holder, item);
        bindMarkedIcon(holder, item);
        bindNickname(holder, item, false);
        bindSummary(holder, item, false);
        bindFolder(holder, item, rowInfo, false);

        if (itemGapPx < 0) {
            itemGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_item_gap);
        }
        if (position == 0) {
            holder.rootView.setPadding(0, itemGapPx, 0, itemGapPx);
        } else {
            holder.rootView.setPadding(0, 0, 0, itemGapPx);
        }

        if (topBottomPaddingForCollapsedPx < 0) {
            topBottomPaddingForCollapsedPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_padding_top_bottom);
        }
        holder.contentContainer.setPadding(0, topBottomPaddingForCollapsedPx, 0, topBottomPaddingForCollapsedPx);

        return view;
    }

    /**
     * Builds the expanded header and body of the selected message. It fills the sender,
     * recipients, subject, date and folder, then loads the message body into a WebView only when
     * the view does not already hold it. At the end it sets the background and padding depending
     * on whether attachment rows follow.
     */
    private View newExpandedMainView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ExpandedMainHolder holder = null;
        while (true) {
            if (view == null) {
                holder = new ExpandedMainHolder();
                view = this.inflater.inflate(R.layout.listitem_mail_detail_expanded_main, null);
                view.setTag(holder);
                holder.rootView = view.findViewById(R.id.root_view);
                holder.contentContainer = view.findViewById(R.id.content_container);
                holder.fromArea = (AddressContainer) view.findViewById(R.id.from_area);
                holder.noFromText = (TextView) view.findViewById(R.id.no_from_textview);
                holder.sendingStateIcon = (ImageView) view.findViewById(R.id.sending_state_icon);
                holder.markedIcon = (ImageView) view.findViewById(R.id.marked_icon_imageview);
                holder.toArea = (AddressContainer) view.findViewById(R.id.to_area);
                holder.firstSep = view.findViewById(R.id.first_sep);
                holder.secondSep = view.findViewById(R.id.second_sep);
                holder.subjectText = (TextView) view.findViewById(R.id.mail_subject_textview);
                holder.dateText = (TextView) view.findViewById(R.id.mail_date_textview);
                holder.folderText = (TextView) view.findViewById(R.id.mail_folder_textview);
                holder.contentWebView = (MailContentWebView) view.findViewById(R.id.mail_content_webview);
                holder.loadingContainer = view.findViewById(R.id.mail_content_loading_container);
                holder.loadingIconContainer = view.findViewById(R.id.mail_content_loading_icon_container);
                holder.loadingIcon = (ImageView) view.findViewById(R.id.mail_content_loading_icon_imageview);
                break;
            }
            try {
                holder = (ExpandedMainHolder) view.getTag();
            } catch (ClassCastException e) {
                // recycled view of another type; a new one is inflated below
            }
            if (holder != null) {
                break;
            }
            view = null;
        }
        
        RowInfo rowInfo = this.rows.get(position);
        AbstractMessage expandedItem = this.items.get(rowInfo.itemIndex);
        // `sameAs` is false when the recycled holder last showed a different message. It drives
        // the clearing of address lines below, so old recipients do not linger while the new ones
        // are laid out.
        boolean sameAs = expandedItem.equals(holder.item);
        holder.item = expandedItem;
        holder.rowInfo = rowInfo;

        if (addrItemPaddingLeftRightPx < 0) {
            addrItemPaddingLeftRightPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_addr_item_padding_left_right);
        }
        if (addrItemPaddingTopBottomPx < 0) {
            addrItemPaddingTopBottomPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_addr_item_padding_top_bottom);
        }
        if (addrHintGapPx < 0) {
            addrHintGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_addr_hint_gap);
        }
        if (addrItemGapPx < 0) {
            addrItemGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_addr_item_gap);
        }
        if (addrItemLineGapPx < 0) {
            addrItemLineGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_addr_item_line_gap);
        }

        // These text sizes are read on every bind, unlike the cached pixel offsets above.
        float addrHintSize = this.resources.getDimension(R.dimen.listitem_mail_detail_expanded_addr_hint_text_size);
        float addrTextSize = this.resources.getDimension(R.dimen.listitem_mail_detail_expanded_addr_item_text_size);
        if (!sameAs) {
            holder.fromArea.setLineRecipients(0, null);
        }

        // The sender line uses getFrom(), the same list used for avatar, nickname and the from-me
        // test.
        List<MailAddress> fromRecipients = expandedItem.getFrom();
        // With no sender, the address container is hidden and a plain text line takes its place.
        if (fromRecipients.isEmpty()) {
            holder.fromArea.setVisibility(View.GONE);
            holder.noFromText.setVisibility(View.VISIBLE);
            holder.noFromText.setTextColor(this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_from_text_color_theme_l));
        } else {
            holder.fromArea.setVisibility(View.VISIBLE);
            holder.fromArea.setItemSpacing(addrItemPaddingLeftRightPx, addrItemPaddingTopBottomPx, addrItemPaddingLeftRightPx, addrItemPaddingTopBottomPx,
                    addrHintGapPx, addrItemGapPx, addrItemLineGapPx);
            holder.fromArea.setLineAppearance(0, this.resources.getString(R.string.addr_container_from_hint),
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_from_text_color_theme_l), addrHintSize,
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_from_text_color_theme_l), addrTextSize,
                    R.drawable.listitem_mail_detail_expanded_addr_item_from_bg_theme_l);
            holder.fromArea.setLineRecipients(0, fromRecipients);
            holder.fromArea.setLineRecipients(1, null);
            holder.fromArea.setLineRecipients(2, null);
            holder.fromArea.setLineRecipients(3, null);
            holder.noFromText.setVisibility(View.GONE);
        }

        // The state icon appears only for messages in a folder that `MailUiHelper.isSpecialFolder`
        // accepts. Progress of 0 or more means sending, split by whether a cancel is pending.
        // Otherwise a failed send shows the failed icon with a delete action, and any other state
        // hides the icon.
        if (MailUiHelper.isSpecialFolder(expandedItem.getAccountId(), expandedItem.getFolderId())) {
            if (this.sendingTracker.getSendProgress(expandedItem.getTitle()) >= 0) {
                if (this.sendingTracker.isSendCancelled(expandedItem.getTitle())) {
                    holder.sendingStateIcon.setVisibility(View.VISIBLE);
                    holder.sendingStateIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_message_list_ic_cancelling_send_theme_l));
                    // While a cancel is pending, the listener is cleared so the icon cannot start
                    // another action.
                    holder.sendingStateIcon.setOnClickListener(null);
                } else {
                    holder.sendingStateIcon.setVisibility(View.VISIBLE);
                    holder.sendingStateIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_message_list_ic_sending_theme_l));
                    holder.sendingStateIcon.setOnClickListener(new SendingIconClickListener(this, expandedItem));
                }
            } else if (this.sendingTracker.isSendFailed(expandedItem.getTitle())) {
                holder.sendingStateIcon.setVisibility(View.VISIBLE);
                holder.sendingStateIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_message_list_ic_send_failed_theme_l));
                holder.sendingStateIcon.setOnClickListener(new MessageDeleteClickListener(this, expandedItem));
            } else {
                holder.sendingStateIcon.setVisibility(View.GONE);
                holder.sendingStateIcon.setOnClickListener(null);
            }
        } else {
            holder.sendingStateIcon.setVisibility(View.GONE);
            holder.sendingStateIcon.setOnClickListener(null);
        }

        // `setSelected` switches the state drawable between flagged and unflagged looks. The click
        // listener is rebuilt each bind so it captures the current message.
        holder.markedIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_main_marked_icon_theme_l));
        if (expandedItem.isFlagged()) {
            holder.markedIcon.setSelected(true);
        } else {
            holder.markedIcon.setSelected(false);
        }
        holder.markedIcon.setOnClickListener(new StarClickListener(this, expandedItem));

        int sepColor = this.themeManager.getColor(R.color.listitem_mail_detail_expanded_main_sep_color_theme_l);
        holder.firstSep.setBackgroundColor(sepColor);
        holder.secondSep.setBackgroundColor(sepColor);

        if (!sameAs) {
            holder.toArea.setLineRecipients(1, null);
        }

        List<MailAddress> toList = expandedItem.getTo();
        List<MailAddress> ccList = expandedItem.getCc();
        List<MailAddress> bccList = expandedItem.getBcc();
        // With no To, Cc or Bcc, the whole recipient block and its separator are hidden.
        if (toList.isEmpty() && ccList.isEmpty() && bccList.isEmpty()) {
            holder.toArea.setVisibility(View.GONE);
            holder.secondSep.setVisibility(View.GONE);
        } else {
            holder.toArea.setVisibility(View.VISIBLE);
            holder.toArea.setItemSpacing(addrItemPaddingLeftRightPx, addrItemPaddingTopBottomPx, addrItemPaddingLeftRightPx, addrItemPaddingTopBottomPx,
                    addrHintGapPx, addrItemGapPx, addrItemLineGapPx);
            holder.toArea.setLineAppearance(1, this.resources.getString(R.string.addr_container_to_hint),
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_to_text_color_theme_l), addrHintSize,
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_to_text_color_theme_l), addrTextSize,
                    R.drawable.listitem_mail_detail_expanded_addr_item_to_bg_theme_l);
            holder.toArea.setLineAppearance(2, this.resources.getString(R.string.addr_container_cc_hint),
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_cc_text_color_theme_l), addrHintSize,
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_cc_text_color_theme_l), addrTextSize,
                    R.drawable.listitem_mail_detail_expanded_addr_item_cc_bg_theme_l);
            holder.toArea.setLineAppearance(3, this.resources.getString(R.string.addr_container_bcc_hint),
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_bcc_text_color_theme_l), addrHintSize,
                    this.themeManager.getColor(R.color.listitem_mail_detail_expanded_addr_item_bcc_text_color_theme_l), addrTextSize,
                    R.drawable.listitem_mail_detail_expanded_addr_item_bcc_bg_theme_l);

            holder.toArea.setLineRecipients(0, null);
            holder.toArea.setLineRecipients(1, toList);
            holder.toArea.setLineRecipients(2, ccList);
            holder.toArea.setLineRecipients(3, bccList);
            holder.toArea.setScalable(true);
            holder.secondSep.setVisibility(View.VISIBLE);
        }
        holder.subjectText.setTextColor(this.themeManager.getColor(R.color.listitem_mail_detail_expanded_main_subject_text_color_theme_l));
        String subject = expandedItem.getSubject();
        if (TextUtils.isEmpty(subject)) {
            holder.subjectText.setText(R.string.subject_text_for_no_subject_mail);
        } else {
            holder.subjectText.setText(subject);
        }
        holder.dateText.setTextColor(this.themeManager.getColor(R.color.listitem_mail_detail_expanded_main_date_text_color_theme_l));
        // A new formatter is built per bind. Locale.US fixes the digits and separators, while the
        // time shown follows the device's default time zone.
        SimpleDateFormat expandedDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Date expandedDate = new Date(expandedItem.getDate());
        holder.dateText.setText(expandedDateFormat.format(expandedDate));

        holder.folderText.setTextColor(this.themeManager.getColor(R.color.listitem_mail_detail_expanded_main_date_text_color_theme_l));
        // If the folder is not in the cache, the label is blanked rather than hidden.
        MailFolder myFolder = this.folderManager.getFolder(expandedItem.getFolderId());
        if (myFolder == null) {
            holder.folderText.setText("");
        } else {
            holder.folderText.setText(this.resources.getString(R.string.listitem_mail_detail_mail_folder_prefix) + myFolder.getName());
        }

        if (leftRightMarginPx < 0) {
            leftRightMarginPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_left_right_margin);
        }
        if (leftRightMarginForExpandedContentPx < 0) {
            leftRightMarginForExpandedContentPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_content_left_right_margin);
        }
        // The body width is the screen width minus two outer margins and two content margins,
        // converted to dp and rounded. For example, 1080 px wide with margins of 24 px and 16 px
        // at density 3.0 gives 1080 − 48 − 32 = 1000 px, and 1000 / 3 + 0.5 = 333.8, which
        // truncates to 333 dp.
        float density = this.resources.getDisplayMetrics().density;
        int contentWidth = this.resources.getDisplayMetrics().widthPixels - leftRightMarginPx * 2 - leftRightMarginForExpandedContentPx * 2;
        contentWidth = (int) ((float) contentWidth / density + 0.5F);
        boolean widthChanged = false;
        // `lastContentWidth` is shared by all expanded rows of this adapter, so `widthChanged` is
        // true only on the first bind after the screen width changes.
        if (this.lastContentWidth != contentWidth) {
            widthChanged = true;
            this.lastContentWidth = contentWidth;
        }

        // The WebView's tag holds the message key whose body it already shows. A matching key
        // skips reloading, and only a width change is pushed to the page through a JavaScript
        // call.
        boolean sameContent = expandedItem.getTitle().equals(holder.contentWebView.getTag());
        if (sameContent) {
            if (widthChanged) {
                holder.contentWebView.loadUrl("javascript:updateDefaultViewportWidth(" + contentWidth + ")");
            }
        } else {

            // For a different message, the old load is stopped and the content reset before the
            // spinner is shown. Without this, the previous message's body could appear under the
            // new header.
            holder.contentWebView.setBackgroundColor(this.themeManager.getColor(R.color.listitem_mail_detail_expanded_main_bg_color_theme_l));
            holder.contentWebView.stopLoading();
            holder.contentWebView.resetContent();
            holder.contentWebView.setListView(this.listView);
            holder.contentWebView.setLoadingView(null);

            holder.loadingContainer.setVisibility(View.VISIBLE);
            holder.loadingContainer.setBackgroundColor(this.themeManager.getColor(R.color.listitem_mail_detail_expanded_main_bg_color_theme_l));
            holder.loadingIconContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.mail_detail_content_loading_icon_bg_theme_l));
            holder.loadingIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.mail_detail_content_loading_icon_fg_theme_l));
            holder.loadingIcon.startAnimation(this.spinClockwiseAnim);
            // `loadContent` returns null when the detail is not available yet. In that case the
            // tag stays unset, so the next bind of this row tries again while the spinner keeps
            // turning.
            MessageDetail expandedDetail = this.mailCache.loadContent(expandedItem.getTitle(), true, expandedItem.getFolderId(),
                    expandedItem.getFrom());
            if (expandedDetail != null) {
                // The tag is set before the load starts, so rebinds that arrive during loading
                // take the same-content path instead of restarting it.
                holder.contentWebView.setTag(expandedItem.getTitle());
                MailContentWebView contentWebView = holder.contentWebView;
                View loadingView = holder.loadingContainer;
                this.contentLoadCallback = new MailContentLoadListener(this, contentWebView, loadingView);
                // The options carry the dp width computed above, so the body is laid out for the
                // current screen.
                MailContentOptions option = new MailContentOptions(contentWidth);
                option.inlineImagesEnabled = true;
                MailContentLoader.create(this.accountId, expandedItem.getFolderId(), expandedItem.getTitle(),
                        expandedDetail.getQuotedHtml(), expandedDetail.getAttachments(), option, this.contentLoadCallback);
            } 
        }

        if (itemGapPx < 0) {
            itemGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_item_gap);
        }
        if (position == 0) {
            holder.rootView.setPadding(0, itemGapPx, 0, itemGapPx);
        } else {
            holder.rootView.setPadding(0, 0, 0, itemGapPx);
        }
        // Both expanded paddings are loaded together, because either one alone is never used
        // without the other.
        if (topBottomPaddingForExpandedPx < 0 || topBottomPaddingForExpandedWithAttachmentPx < 0) {
            topBottomPaddingForExpandedPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_padding_top_bottom);
            topBottomPaddingForExpandedWithAttachmentPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_padding_bottom_for_main_with_attachment);
        }
        boolean hasAttachment = false;
        // The main row counts as having attachments when the next row is an expanded attachment
        // row of the same message. It then uses the card's top background and drops its bottom
        // root padding, so the attachment rows join it as one card.
        if (position < this.rows.size() - 1) {
            RowInfo nextRow = this.rows.get(position + 1);
            if (nextRow.itemIndex == rowInfo.itemIndex  && nextRow.expanded && nextRow.attachment != null) {
                hasAttachment = true;
            }
        }
        if (hasAttachment) {
            holder.contentContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_bg_top_theme_l));
            holder.contentContainer.setPadding(0, topBottomPaddingForExpandedPx, 0, topBottomPaddingForExpandedWithAttachmentPx);
            int left = holder.rootView.getPaddingLeft();
            int top = holder.rootView.getPaddingTop();
            int right = holder.rootView.getPaddingRight();
            int bottom = 0;
            holder.rootView.setPadding(left, top, right, bottom);
        } else {
            holder.contentContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_bg_single_theme_l));
            holder.contentContainer.setPadding(0, topBottomPaddingForExpandedPx, 0, topBottomPaddingForExpandedPx);
        }
        return view;
    }

    /**
     * Builds one attachment row under the expanded message. It uses the same recycle-or-inflate
     * loop as the other builders and `bindAttachment` for its content, then picks the middle or
     * bottom card piece depending on its neighbour.
     */
    private View newExpandedAttachmentView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageAttachmentHolder holder = null;
        while (true) {
            if (view == null) {
                holder = new ImageAttachmentHolder();
                view = this.inflater.inflate(R.layout.listitem_mail_detail_expanded_attachment, null);
                view.setTag(holder);
                holder.rootView = view.findViewById(R.id.root_view);
                holder.contentContainer = view.findViewById(R.id.content_container);
                holder.normalInfoContainer = view.findViewById(R.id.normal_attachment_info_container);
                holder.iconCoverAndProgress = (FrameLayoutWithCoverAndProgress) view.findViewById(R.id.naic_icon_cover_and_progress);
                holder.iconImage = (ImageView) view.findViewById(R.id.naic_icon_imageview);
                holder.extensionText = (TextView) view.findViewById(R.id.naic_icon_extension_text_view);
                holder.rightIcon = (ImageView) view.findViewById(R.id.naic_right_icon_imageview);
                holder.fileNameText = (TextView) view.findViewById(R.id.naic_file_name_textview);
                holder.fileSizeText = (TextView) view.findViewById(R.id.naic_file_size_textview);
                holder.largeInfoContainer = view.findViewById(R.id.large_image_attachment_info_container);
                holder.largePicImage = (ImageView) view.findViewById(R.id.liaic_pic_imageview);
                holder.largePicBorder = (ImageView) view.findViewById(R.id.liaic_pic_border_imageview);
                holder.largeInfoBar = view.findViewById(R.id.liaic_info_bar);
                holder.largeFileNameText = (TextView) view.findViewById(R.id.liaic_file_name_textview);
                break;
            }
            try {
                holder = (ImageAttachmentHolder) view.getTag();
            } catch (ClassCastException e) {
                // recycled view of another type; a new one is inflated below
            }
            if (holder != null) {
                break;
            }
            view = null;
        }
        RowInfo rowInfo = this.rows.get(position);
        AbstractMessage expandedItem = this.items.get(rowInfo.itemIndex);
        holder.item = expandedItem;
        holder.rowInfo = rowInfo;
        bindAttachment(holder, expandedItem, rowInfo.attachment);
        
        // An attachment row is last unless the next row is another attachment of the same message.
        // The last row closes the card with the bottom background, inner padding and the item gap,
        // while middle rows use only the smaller attachment gap.
        boolean isLastRow = true;
        if (position < this.rows.size() - 1) {
            RowInfo nextRow = this.rows.get(position + 1);
            if (nextRow.itemIndex == rowInfo.itemIndex  && nextRow.expanded && nextRow.attachment != null) {
                isLastRow = false;
            }
        }
        
        if (itemGapPx < 0) {
            itemGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_item_gap);
        }
        if (attachmentItemGapPx < 0) {
            attachmentItemGapPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_attachment_item_gap);
        }
        if (topBottomPaddingForExpandedPx < 0 || topBottomPaddingForExpandedWithAttachmentPx < 0) {
            topBottomPaddingForExpandedPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_padding_top_bottom);
            topBottomPaddingForExpandedWithAttachmentPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_padding_bottom_for_main_with_attachment);
        }
        if (isLastRow) {
            holder.contentContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_bg_bottom_theme_l));
            holder.rootView.setPadding(0, 0, 0, itemGapPx);
            holder.contentContainer.setPadding(0, 0, 0, topBottomPaddingForExpandedPx);
        } else {
            holder.contentContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_bg_middle_theme_l));
            holder.rootView.setPadding(0, 0, 0, 0);
            holder.contentContainer.setPadding(0, 0, 0, attachmentItemGapPx);
        }
        return view;
    }
    
    /**
     * Same send-state rules as the expanded header, keyed by `getTitle()`. Here the icon spins
     * instead of changing picture: anti-clockwise while a cancel is pending and clockwise while
     * sending. INVISIBLE keeps the icon's space in the collapsed layout.
     */
    private void bindSendingIcon(CollapsedHolder holder, AbstractMessage item) {
        String sendTrackKey = item.getTitle();
        if (MailUiHelper.isSpecialFolder(item.getAccountId(), item.getFolderId())) {
            if (this.sendingTracker.getSendProgress(sendTrackKey) >= 0) {
                holder.sendingStateIcon.setVisibility(View.VISIBLE);
                holder.sendingStateIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_collapsed_sending_icon_theme_l));
                if (this.sendingTracker.isSendCancelled(sendTrackKey)) {
                    holder.sendingStateIcon.startAnimation(this.spinAntiClockwiseAnim);
                    holder.sendingStateIcon.setOnClickListener(null);
                } else {
                    holder.sendingStateIcon.startAnimation(this.spinClockwiseAnim);
                    holder.sendingStateIcon.setOnClickListener(new ItemClickListener(this, item));
                }
            } else if (this.sendingTracker.isSendFailed(sendTrackKey)) {
                holder.sendingStateIcon.setVisibility(View.VISIBLE);
                holder.sendingStateIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_collapsed_send_failed_icon_theme_l));
                // `clearAnimation` is needed because a recycled view may still be spinning from a
                // row that was sending.
                holder.sendingStateIcon.clearAnimation();
                holder.sendingStateIcon.setOnClickListener(new MessageMoveClickListener(this, item));
            } else {
                holder.sendingStateIcon.setVisibility(View.INVISIBLE);
                holder.sendingStateIcon.clearAnimation();
                holder.sendingStateIcon.setOnClickListener(null);
            }
        } else {
            holder.sendingStateIcon.setVisibility(View.INVISIBLE);
            holder.sendingStateIcon.clearAnimation();
            holder.sendingStateIcon.setOnClickListener(null);
        }
    }
    
    /**
     * Every collapsed row expands on click. A long click is offered only while sending without a
     * cancel pending, or after a failed send, and is removed in every other state, so recycled
     * views do not keep an old handler.
     */
    void bindRowClicks(CollapsedHolder holder, AbstractMessage item, boolean isFromMe) {
        if (isFromMe) {
            holder.contentContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_collapsed_from_me_bg_theme_l));
        } else {
            holder.contentContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_collapsed_from_other_bg_theme_l));
        }
        
        holder.contentContainer.setOnClickListener(new DetailItemClickListener(this, item));
        
        String sendTrackKey = item.getTitle();
        if (this.sendingTracker.getSendProgress(sendTrackKey) >= 0) {
            if (this.sendingTracker.isSendCancelled(sendTrackKey)) {
                holder.contentContainer.setOnLongClickListener(null);
            } else {
                holder.contentContainer.setOnLongClickListener(new DetailItemLongClickListener(this, item));
            }
        } else if (this.sendingTracker.isSendFailed(sendTrackKey)) {
            holder.contentContainer.setOnLongClickListener(new AttachmentLongClickListener(this, item));
        } else {
            holder.contentContainer.setOnLongClickListener(null);
        }
    }
    
    /**
     * The avatar comes from the domain of the first sender. With no sender, the domain stays an
     * empty string.
     */
    private void bindAvatar(CollapsedHolder holder, AbstractMessage item) {
        String domainName = "";
        List<MailAddress> recipients = item.getFrom();
        if (!recipients.isEmpty()) {
            MailAddress firstAddr = recipients.get(0);
            domainName = firstAddr.getDomain();
        }
        Drawable avatar = MailUiHelper.avatarForDomain(domainName);
        holder.avatarView.setImageDrawable(avatar);
    }
    
    private void bindDate(CollapsedHolder holder, AbstractMessage item, boolean isFromMe) {
        if (isFromMe) {
            holder.dateText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_me_date_text_color_theme_l));
        } else {
            holder.dateText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_other_date_text_color_theme_l));
        }
        long date = item.getDate();
        String dateString = MailUiHelper.formatMailDate(date);
        holder.dateText.setText(dateString);
    }
    
    /**
     * The clip icon shows when the cached detail lists at least one non-embedded attachment. This
     * is the same rule `rebuildRows` uses to add attachment rows. If the detail is not cached yet,
     * the icon stays hidden.
     */
    private void bindAttachmentIcon(CollapsedHolder holder, AbstractMessage item) {
        boolean picExist = false;
        MessageDetail itemDetail = this.mailCache.loadContent(item.getTitle(), true, item.getFolderId(), item.getFrom());
        if (itemDetail != null) {
            for (MessageInfo ref : itemDetail.getAttachments()) {
                if (!ref.isEmbedded()) {
                    picExist = true;
                    break;
                }
            }
        }
        if (picExist) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
            holder.attachmentIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_collapsed_attachment_icon_theme_l));
        } else {
            holder.attachmentIcon.setVisibility(View.GONE);
        }
    }
    
    private void bindMarkedIcon(CollapsedHolder holder, AbstractMessage item) {
        if (item.isFlagged()) {
            holder.markedIcon.setVisibility(View.VISIBLE);
            holder.markedIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_collapsed_marked_icon_theme_l));
        } else {
            holder.markedIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * The name falls back in order: display name, then local part, then full address of the first
     * sender. With no sender at all, a resource string is shown.
     */
    private void bindNickname(CollapsedHolder holder, AbstractMessage item, boolean isFromMe) {
        if(isFromMe) {
            holder.nicknameText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_me_nickname_text_color_theme_l));
        } else {
            holder.nicknameText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_other_nickname_text_color_theme_l));
        }
        String fromNickName = this.resources.getString(R.string.from_text_for_no_sender);
        List<MailAddress> contact = item.getFrom();
        if (!contact.isEmpty()) {
            MailAddress firstAddress = contact.get(0);
            fromNickName = firstAddress.getDisplayName();
            if (TextUtils.isEmpty(fromNickName)) {
                fromNickName = firstAddress.getLocalPart();
            }
            if (TextUtils.isEmpty(fromNickName)) {
                fromNickName = firstAddress.getAddress();
            }
        }
        holder.nicknameText.setText(fromNickName);
    }
    
    /**
     * The summary is the bold coloured subject, " - ", then the body preview. For example, subject
     * "Lunch" with preview "Let's meet at noon" gives "Lunch - Let's meet at noon". An empty
     * subject shows just the preview, and if both are empty the no-content string is shown.
     */
    private void bindSummary(CollapsedHolder holder, AbstractMessage item, boolean isFromMe) {
        if (isFromMe) {
            holder.contentText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_me_mail_content_text_color_theme_l));
        } else {
            holder.contentText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_other_mail_content_text_color_theme_l));
        }
        CharSequence subjectText = subjectSpan(item, isFromMe);
        CharSequence contentText = contentPreview(item);
        // The prefix test uses `getSubject()`, while the shown text comes from
        // `getCollapsedSubject()`. When it passes, the subject is dropped so the preview does not
        // repeat it.
        if (MailUtils.isSubjectPrefixOf(item.getSubject(), contentText.toString())) {
            subjectText = "";
        }
        SpannableStringBuilder summaryBuilder = new SpannableStringBuilder();
        if (subjectText.length() > 0) {
            summaryBuilder.append(subjectText);
            if (contentText.length() > 0) {
                summaryBuilder.append(" - ");
                summaryBuilder.append(contentText);
            }
        } else {
            if (contentText.length() > 0) {
                summaryBuilder.append(contentText);
            } else {
                summaryBuilder.append(this.resources.getString(R.string.listitem_message_list_no_content));
            }
        }
        holder.contentText.setText(summaryBuilder);
    }
    
    /**
     * The folder label appears only when `findFolderForRow` returns a folder. Otherwise the view
     * is GONE so it takes no space.
     */
    private void bindFolder(CollapsedHolder holder, AbstractMessage item, RowInfo rowInfo, boolean isFromMe) {
        MailFolder folder = findFolderForRow(rowInfo, item);
        if (folder != null) {
            holder.folderText.setVisibility(View.VISIBLE);
            if (isFromMe) {
                holder.folderText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_me_date_text_color_theme_l));
            } else {
                holder.folderText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_collapsed_from_other_date_text_color_theme_l));
            }
            holder.folderText.setText(this.resources.getString(R.string.listitem_mail_detail_mail_folder_prefix) + folder.getName());
        } else {
            holder.folderText.setVisibility(View.GONE);
        }
    }

    /**
     * Both spans cover the whole subject and are EXCLUSIVE_EXCLUSIVE, so text appended after it in
     * the summary builder, such as " - " and the preview, is neither bold nor recoloured.
     */
    private CharSequence subjectSpan(AbstractMessage item, boolean isFromMe) {
        String subject = item.getCollapsedSubject();
        Spannable span = new SpannableString(subject);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int subjectColor = 0;
        if (isFromMe) {
            subjectColor = this.themeManager.getColor(R.color.listitem_mail_detail_collapsed_from_me_mail_subject_text_color_theme_l);
        } else {
            subjectColor = this.themeManager.getColor(R.color.listitem_mail_detail_collapsed_from_other_mail_subject_text_color_theme_l);
        }
        span.setSpan(new ForegroundColorSpan(subjectColor), 0, subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Shows a loading string until the cache has the detail. After that it uses the plain text cut
     * at the quote offset. For example, "Thanks, see below. On Monday you wrote…" with offset 18
     * gives "Thanks, see below.". A negative offset keeps the whole text.
     */
    private CharSequence contentPreview(AbstractMessage item) {
        CharSequence previewContent = null;
        MessageDetail previewDetail = this.mailCache.loadContent(item.getTitle(), true, item.getFolderId(), item.getFrom());
        if (previewDetail == null) {
            previewContent = this.resources.getString(R.string.listitem_mail_detail_mail_content_is_loading);
        } else {
            String signature = previewDetail.getPlainTextNoWrap();
            int signatureCursor = previewDetail.getQuotOffsetNoWrap();
            previewContent = signatureCursor >= 0 ? signature.substring(0, signatureCursor) : signature;
        }
        return previewContent;
    }

    /**
     * A draft always shows its folder. Any other message shows its folder only when the item just
     * before or after it in the sorted list has the same title, that is, the same key appears in
     * more than one folder. A folder missing from the cache gives null.
     */
    private MailFolder findFolderForRow(RowInfo rowInfo, AbstractMessage item) {
        MailFolder retFolder = null;
        MailFolder folder = this.folderManager.getFolder(item.getFolderId());
        if (folder == null) {
            retFolder = null;
        } else if (folder.getFolderType() != FolderType.DRAFT) {
            int thisRowIndex = rowInfo.itemIndex;
            int lastRowIndex = thisRowIndex - 1;
            int nextRowIndex = thisRowIndex + 1;
            // `lastRowIndex` is checked against 0 so the first item does not read index -1. The
            // upper bound check also protects the last item's lookahead.
            if (lastRowIndex >= 0 && lastRowIndex < this.items.size() && this.items.get(lastRowIndex).getTitle().equals(item.getTitle())) {
                retFolder = folder;
            } else if (nextRowIndex >= 0 && nextRowIndex < this.items.size() && this.items.get(nextRowIndex).getTitle().equals(item.getTitle())) {
                retFolder = folder;
            }
        } else {
            retFolder = folder;
        }
        return retFolder;
    }

    /**
     * The state comes from the cache. A non-null file info means downloaded, and a status of 0 or
     * more without file info means downloading. A downloaded file with positive width and height
     * is shown as a large image. Anything else, including a downloaded file without dimensions,
     * uses the normal icon-and-name layout.
     */
    void bindAttachment(ImageAttachmentHolder holder, AbstractMessage item, MessageInfo attachment) {
        AttachmentInfo attachmentInfo = this.mailCache.getFileInfo(attachment.getMsgId(), attachment.getIdInMail());
        boolean downloadCompleted = (attachmentInfo == null) ? false : true;
        int downloadProgress = this.mailCache.getAttachmentStatus(attachment.getMsgId(), attachment.getIdInMail());
        boolean downloadInProgress = (!downloadCompleted && downloadProgress >= 0) ? true : false;
        boolean isLargeImage = false;
        boolean isNormalAttachment = false;
        if (downloadCompleted && attachmentInfo.width > 0 && attachmentInfo.height > 0) {
            isLargeImage = true;
            isNormalAttachment = false;
        } else {
            isLargeImage = false;
            isNormalAttachment = true;
        }
        if (isNormalAttachment) {
            holder.normalInfoContainer.setVisibility(View.VISIBLE);
            holder.largeInfoContainer.setVisibility(View.GONE);

            holder.normalInfoContainer.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_bg_theme_l));
            if (topBottomPaddingForNormalAttachmentPx < 0) {
                topBottomPaddingForNormalAttachmentPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_normal_attachment_info_container_padding_top_bottom);
            }
            holder.normalInfoContainer.setPadding(0, topBottomPaddingForNormalAttachmentPx, 0, topBottomPaddingForNormalAttachmentPx);
            holder.iconCoverAndProgress.setCoverDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_icon_cover_theme_l));
            if (downloadInProgress) {
                // The progress is treated as a percentage out of 100. When no download is running,
                // the indicator is switched to indeterminate.
                holder.iconCoverAndProgress.setProgressAppearance(0.8F);
                holder.iconCoverAndProgress.setProgress(downloadProgress, 100.0F);
            } else {
                holder.iconCoverAndProgress.setIndeterminate();
            }
            holder.iconImage.setAlpha(1.0F);
            holder.iconImage.setImageDrawable(attachmentIconFor(attachment.getFileName(), downloadCompleted));
            FileType ft = FileUtil.getFileType(attachment.getFileName());
            String ext = FileUtil.getFileExtension(attachment.getFileName()).toUpperCase(Locale.US);
            holder.extensionText.setTypeface(this.helveticaTypeface, Typeface.BOLD);
            holder.extensionText.setText(ext);
            holder.extensionText.setTextColor(extensionColor(ft));
            // The extension label is sized by its length, so long extensions still fit the icon.
            holder.extensionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, extensionTextSize(ext));
            
            holder.fileNameText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_expanded_attachment_nor_mode_file_name_text_color_theme_l));
            holder.fileNameText.setText(attachment.getFileName());
            holder.fileSizeText.setTextColor(this.themeManager.getColorStateList(R.color.listitem_mail_detail_expanded_attachment_nor_mode_file_size_text_color_theme_l));
            if (downloadCompleted) {
                holder.fileSizeText.setText(FileUtil.formatFileSize(attachmentInfo.size));
            } else if (downloadInProgress) {
                // Multiplying before dividing keeps precision in long arithmetic. For example, a
                // 2,000,000-byte file at 25 gives 500,000, shown as "done / total".
                long progressSize =  attachment.getSize() * downloadProgress / 100L;
                holder.fileSizeText.setText(FileUtil.formatFileSize(progressSize) + " / " + 
                        FileUtil.formatFileSize(attachment.getSize()));
            } else {
                holder.fileSizeText.setText(FileUtil.formatFileSize(attachment.getSize()));
            }
            if (downloadCompleted) {
                holder.rightIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_right_open_icon_theme_l));
            } else if (downloadInProgress) {
                holder.rightIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_right_stop_icon_theme_l));
            } else {
                holder.rightIcon.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_right_download_icon_theme_l));
            }
            // A click opens a downloaded file, acts on a running download, or starts a save,
            // matching the right-hand icon chosen just above.
            if (downloadCompleted) {
                holder.normalInfoContainer.setOnClickListener(new AttachmentClickListener(
                        this, attachmentInfo, attachment, item));
            } else if (downloadInProgress) {
                holder.normalInfoContainer.setOnClickListener(new ItemActionClickListener(this, attachment));
            } else {
                holder.normalInfoContainer.setOnClickListener(new ItemSaveClickListener(this, item, attachment));
            }
        } else if (isLargeImage) {
            holder.normalInfoContainer.setVisibility(View.GONE);
            holder.largeInfoContainer.setVisibility(View.VISIBLE);
            if (leftRightMarginPx < 0) {
                leftRightMarginPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_left_right_margin);
            }
            if (leftRightMarginForExpandedContentPx < 0) {
                leftRightMarginForExpandedContentPx = this.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_content_left_right_margin);
            }
            // The preview box matches the expanded content width in pixels, with a 16:9 height.
            // For example, 1000 px wide gives 1000 × 9 / 16 = 562 px after long division truncates
            // 562.5.
            int containerWidth = this.resources.getDisplayMetrics().widthPixels - leftRightMarginPx * 2 - leftRightMarginForExpandedContentPx * 2;
            int containerHeight = (int)(containerWidth * 9L / 16L);
            ViewGroup.LayoutParams params = holder.largePicImage.getLayoutParams();
            params.width = containerWidth;
            params.height = containerHeight;
            holder.largePicImage.setLayoutParams(params);
            holder.largePicImage.setAlpha(1.0F);
            // `MailUiHelper` picks the fill mode from the image's size. Both fill modes decode to
            // the full box, cropping from the start or from the centre, and stretch with FIT_XY.
            switch (MailUiHelper.fillModeFor(attachmentInfo.width, attachmentInfo.height)) {
                case FILL_TOP: {
                    this.imageLoader.load(holder.largePicImage, new File(attachmentInfo.fileName).toURI(),
                            new ImageLoadOptions(new ImageSize(containerWidth, containerHeight), CropMode.START, LoadSource.MEM_OR_IO),
                            new ScaleTypeImageCallback(ImageView.ScaleType.FIT_XY));
                    break;
                }
                case FILL_CENTER: {
                    this.imageLoader.load(holder.largePicImage, new File(attachmentInfo.fileName).toURI(),
                            new ImageLoadOptions(new ImageSize(containerWidth, containerHeight), CropMode.CENTER, LoadSource.MEM_OR_IO),
                            new ScaleTypeImageCallback(ImageView.ScaleType.FIT_XY));
                    break;
                }
                // Without fill, the target shrinks to the image along each side that already fits.
                // In a 1000×562 box, an 800×400 image targets 800×400, 800×900 targets 800×562,
                // 1200×300 targets 1000×300, and 1200×900 keeps 1000×562. CENTER_INSIDE then
                // centres it.
                case NO_FILL_CENTER: {
                    int w = containerWidth;
                    int h = containerHeight;
                    if (attachmentInfo.width <= w && attachmentInfo.height <= h) {
                        w = attachmentInfo.width;
                        h = attachmentInfo.height;
                    } else if (attachmentInfo.width <= w && attachmentInfo.height > h) {
                        w = attachmentInfo.width;
                    } else if (attachmentInfo.width > w && attachmentInfo.height <= h) {
                        h = attachmentInfo.height;
                    }
                    this.imageLoader.load(holder.largePicImage, new File(attachmentInfo.fileName).toURI(),
                            new ImageLoadOptions(new ImageSize(w, h), CropMode.CENTER, LoadSource.MEM_OR_IO),
                            new ScaleTypeImageCallback(ImageView.ScaleType.CENTER_INSIDE));
                    break;
                }
                default:
                    break;
            }
            
            holder.largePicBorder.setImageDrawable(this.themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_large_pic_mode_image_border_theme_l));
            
            holder.largeFileNameText.setTextColor(this.themeManager.getColor(R.color.listitem_mail_detail_expanded_attachment_large_pic_mode_file_name_text_color_theme_l));
            // The caption is the file name and the formatted size joined by "/".
            holder.largeFileNameText.setText(attachment.getFileName() + "/" + FileUtil.formatFileSize(attachmentInfo.size));
            
            holder.largePicImage.setOnClickListener(new AttachmentOpenClickListener(
                    this, attachmentInfo, attachment, item));
        } else {
            throw new RuntimeException("the showing mode is unknown for attachment!");
        }
    }

    /**
     * Rebuilds with the stored selection. The field values are passed as arguments before
     * `rebuildRows` resets the fields, so the selection survives as long as a matching item still
     * exists.
     */
    final void refresh() {
        rebuildRows(this.selectedUid, this.selectedMessageKey);
    }

    /**
     * Starts by clearing the selection, so when no item matches, nothing is expanded and the
     * listener hears -1 and null. The `selected` flag lets at most one item expand.
     */
    private void rebuildRows(long selectedUid, String selectedMsgKey) {
        this.selectedUid = -1L;
        this.selectedMessageKey = null;
        this.rows.clear();
        boolean selected = false;
        for (int i = 0; i < this.items.size(); i++) {
            AbstractMessage item = this.items.get(i);
            boolean fromMe = false;
            List<MailAddress> addrs = item.getFrom();
            for (MailAddress addr : addrs) {
                // A row counts as "from me" when any address in getFrom() has a local part equal to
                // accountEmail and a domain equal to accountName. Both parts must match exactly,
                // with no case folding.
                if (addr.getLocalPart().equals(this.accountEmail) && addr.getDomain().equals(this.accountName)) {
                    fromMe = true;
                    break;
                }
            }
            // the selected message is the one with the given uid, else the last one carrying the key
            boolean isSelected = !selected && item.getTitle().equals(selectedMsgKey)
                    && (item.getFolderId() == selectedUid
                    || !((i + 1) < this.items.size() && this.items.get(i + 1).getTitle().equals(selectedMsgKey)));
            if (!isSelected) {
                this.rows.add(new RowInfo(i, fromMe, false, null));

            } else {
                this.rows.add(new RowInfo(i, fromMe, true, null));
                this.selectedUid = item.getFolderId();
                this.selectedMessageKey = item.getTitle();

                // Attachment rows follow the main row only when the detail is already cached.
                // Otherwise the message shows as a single expanded row until a later rebuild finds
                // the detail.
                MessageDetail selectedDetail = this.mailCache.loadContent(
                        item.getTitle(), true, item.getFolderId(), item.getFrom());
                if (selectedDetail != null) {
                    for (MessageInfo referInfo : selectedDetail.getAttachments()) {
                        if(!referInfo.isEmbedded()) {
                            this.rows.add(new RowInfo(i, fromMe, true, referInfo));
                        }
                    }
                }
                selected = true;
            }
        }
        // Views are notified before the listener, so the listener sees the new selection with the
        // rows already changed.
        notifyDataSetChanged();
        if (this.selectionListener != null) {
            this.selectionListener.onStatusChanged(this.selectedUid, this.selectedMessageKey);
        }
    }

    /**
     * Picks the small icon by file type, in the downloaded variant when `exist` is true. Types
     * without their own case use the unknown icon.
     */
    private Drawable attachmentIconFor(String fileName, boolean exist) {
        Drawable d = null;

        FileType ft = FileUtil.getFileType(fileName);
        switch (ft) {
        case IMAGE:
            d = exist ? ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_exist_image_theme_l)
                    : ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_nonexist_image_theme_l);
            break;

        case VOICE:
            d = exist ? ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_exist_voice_theme_l)
                    : ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_nonexist_voice_theme_l);
            break;

        case VIDEO:
            d = exist ? ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_exist_video_theme_l)
                    : ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_nonexist_video_theme_l);
            break;

        case TEXT:
            d = exist ? ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_exist_text_theme_l)
                    : ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_nonexist_text_theme_l);
            break;

        case COMPRESS:
            d = exist ? ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_exist_compress_theme_l)
                    : ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_nonexist_compress_theme_l);
            break;

        default:
            d = exist ? ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_exist_unknown_theme_l)
                    : ThemeManager.getInstance().getDrawable(R.drawable.attachment_icon_small_nonexist_unknown_theme_l);
            break;
        }

        return d;
    }

    /**
     * Picks the extension label's colour by file type. Types not listed use the "others" colour.
     */
    private int extensionColor(FileType fileType) {
        int textColor = 0;
        switch (fileType) {
            case IMAGE: {
                break;
            }
            case VIDEO: {
                textColor = this.themeManager.getColor(R.color.video_attachment_extension_text_color_theme_l);
                break;
            }
            case VOICE: {
                textColor = this.themeManager.getColor(R.color.voice_attachment_extension_text_color_theme_l);
                break;
            }
            case TEXT: {
                textColor = this.themeManager.getColor(R.color.text_attachment_extension_text_color_theme_l);
                break;
            }
            case COMPRESS: {
                textColor = this.themeManager.getColor(R.color.compress_attachment_extension_text_color_theme_l);
                break;
            }
            default: {
                textColor = this.themeManager.getColor(R.color.others_attachment_extension_text_color_theme_l);
                break;
            }
        }
        return textColor;
    }

    /**
     * A null extension counts as empty. Lengths of 1 or less share the one-character size and 5 or
     * more share the long size. For example, "DOCX" uses the four-character size.
     */
    private float extensionTextSize(String extension) {
        int len = (extension == null ? "" : extension).length();
        if (len >= 5) {
            return this.resources.getDimension(R.dimen.listitem_mail_detail_icon_attachment_extension_length_too_long_text_size);
        } else if (len == 4) {
            return this.resources.getDimension(R.dimen.listitem_mail_detail_icon_attachment_extension_length_four_text_size);
        } else if (len == 3) {
            return this.resources.getDimension(R.dimen.listitem_mail_detail_icon_attachment_extension_length_three_text_size);
        } else if (len == 2) {
            return this.resources.getDimension(R.dimen.listitem_mail_detail_icon_attachment_extension_length_two_text_size);
        } else {
            return this.resources.getDimension(R.dimen.listitem_mail_detail_icon_attachment_extension_length_one_text_size);
        }
    }

    /**
     * Shows a one-button dialog that cancels sending for the given key. Any earlier dialog is
     * dismissed first, so `actionDialog` never loses track of one that is still open.
     */
    final void showCancelSendDialog(String selectedMsgKey) {
        View dialogView = this.activity.getLayoutInflater().inflate(
                R.layout.dialog_cancel_sending_and_resend_for_mail_detail, null);

        TextView actionBtn = (TextView) dialogView.findViewById(R.id.btn);
        actionBtn.setBackgroundDrawable(this.themeManager
                .getDrawable(R.drawable.menu_dialog_single_bg_theme_l));
        actionBtn.setTextColor(this.themeManager
                .getColor(R.color.menu_dialog_text_color_theme_l));
        actionBtn.setText(R.string.cancel_send);
        actionBtn.setOnClickListener(new CancelSendClickListener(this, selectedMsgKey));

        if (this.actionDialog != null) {
            this.actionDialog.dismiss();
            this.actionDialog = null;
        }
        this.actionDialog = new Dialog(this.activity);
        this.actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.actionDialog.setContentView(dialogView);
        this.actionDialog.setCancelable(true);
        this.actionDialog.setCanceledOnTouchOutside(true);
        this.actionDialog.setOnCancelListener(new DialogCancelListener(this));
        Window window = this.actionDialog.getWindow();
        // A transparent window background leaves only the layout's own button drawable visible,
        // centred by the gravity set below.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.actionDialog.show();
    }

    /**
     * Same dialog layout and window setup as `showCancelSendDialog`, but the button resends the
     * message identified by `uid` and `msgKey`, and cancelling is handled by
     * `CancelDialogListener`.
     */
    void showResendDialog(long uid, String msgKey) {
        View dialogView = this.activity.getLayoutInflater().inflate(
                R.layout.dialog_cancel_sending_and_resend_for_mail_detail, null);

        TextView actionBtn = (TextView) dialogView.findViewById(R.id.btn);
        actionBtn.setBackgroundDrawable(this.themeManager
                .getDrawable(R.drawable.menu_dialog_single_bg_theme_l));
        actionBtn.setTextColor(this.themeManager
                .getColor(R.color.menu_dialog_text_color_theme_l));
        actionBtn.setText(R.string.resend);
        actionBtn.setOnClickListener(new ConfirmSendClickListener(this, uid, msgKey));

        if (this.actionDialog != null) {
            this.actionDialog.dismiss();
            this.actionDialog = null;
        }
        this.actionDialog = new Dialog(this.activity);
        this.actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.actionDialog.setContentView(dialogView);
        this.actionDialog.setCancelable(true);
        this.actionDialog.setCanceledOnTouchOutside(true);
        this.actionDialog.setOnCancelListener(new CancelDialogListener(this));
        Window window = this.actionDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.actionDialog.show();
    }
}
