/*
 * Drives the compose-mail ListView. The rows always come in a fixed order: an address row, an
 * editor row, an optional quoted-text row, and then attachment rows that each hold up to two
 * attachments. Callers must add rows in that order through the add methods. The adapter keeps the
 * row list and a flat attachment list in step, and re-pairs attachments into rows whenever one is
 * replaced or removed. getView inflates the address, editor and quotation views once and reuses
 * them. Attachment rows are inflated per row, and their cells are tracked so that one remote
 * attachment can be redrawn when its download state changes. Getters read the live editor when it
 * exists, and the stored row models before that.
 */
package app.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.ContactActivity;
import com.syvafen.mail.activity.MessageComposeActivity;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.ImageFillMode;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.widget.AddressContainerWithBlockClick;
import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;
import com.syvafen.mail.widget.MessageContentEditor;
import com.syvafen.mail.widget.RecipientBlockType;
import com.syvafen.mail.widget.SubjectMode;

import app.attachment2.AttachmentInfo;
import app.attachment2.MailContentCache;
import app.folder.AttachmentItem;
import app.folder.AttachmentPair;
import app.folder.ComposeAddresses;
import app.folder.ComposeOptionItem;
import app.folder.ListEntry;
import app.folder.TextItem;
import app.imageload.CropMode;
import app.imageload.ImageLoadOptions;
import app.imageload.ImageLoader;
import app.imageload.ImageSize;
import app.imageload.LoadSource;
import app.mail.model.Account;
import app.mail.model.MailAddress;
import app.mail.model.MessageInfo;
import app.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 组装邮件的Adapter，通过addxxx向其中添加功能界面。
 */
public class MessageComposeAdapter extends BaseAdapter {
    /**
     * View type ids handed to the ListView recycler. They must stay within 0 to
     * ITEM_VIEW_TYPE_COUNT - 1, so getItemViewType maps the 1-based entry types down onto these
     * values.
     */
    private static final int ITEM_VIEW_TYPE_ADDRESS = 0;
    private static final int ITEM_VIEW_TYPE_EDIT = 1;
    private static final int ITEM_VIEW_TYPE_QUOTATION = 2;
    private static final int ITEM_VIEW_TYPE_ATTACHMENT = 3;
    /**
     * Must equal the number of distinct values getItemViewType can return, which is four.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 4;

    // values returned by ListEntry.getType()
    private static final int ITEM_TYPE_ADDRESS = 1;
    private static final int ITEM_TYPE_EDIT = 2;
    private static final int ITEM_TYPE_QUOTATION = 3;
    private static final int ITEM_TYPE_ATTACHMENT = 4;

    // values of AttachmentItem.kind
    static final int ATTACHMENT_KIND_LOCAL = 1;
    /**
     * Kind for an attachment of an existing message. It is looked up in MailContentCache by
     * message id and id in mail. Only cells of this kind are matched by refreshAttachmentById.
     */
    static final int ATTACHMENT_KIND_REMOTE = 2;

    /**
     * 附件扩展名字号与附件宽度的比例, 其每个值与{@link #sampleTexts} 内对应的字符串一一对应 ,
     * 其中{@link #sampleTexts}有多少个元素, 本数组就有多少个元素
     */
    private static final float[] fontSizeRatios = new float[] {
            0.2875f, 0.5875f, 0.7562f, 0.8479f, 0.8854f, 0.8958f
    };
    /**
     * Reference strings of one to six capital W characters. fitTextToWidth measures the one whose
     * length equals the extension length and scales the font so that it spans the matching ratio
     * of the tile width.
     */
    private static final String[] sampleTexts = new String[] {
            "W", "WW", "WWW", "WWWW", "WWWWW", "WWWWWW"
    };
    /**
     * Ratio used for extensions longer than six characters, paired with fallbackSampleText,
     * because such extensions are cut to six letters plus three dots.
     */
    private static final float fallbackSizeRatio = 0.80833f;
    private static final String fallbackSampleText = "WWWWWW...";
    /**
     * Top margin of the extension label as a fraction of the tile width, applied in
     * setExtensionText.
     */
    private static final float topMarginRatio = 0.1875f;
    /**
     * Shared measuring paint, created lazily in fitTextToWidth. Its text size and typeface are set
     * again on every call, so earlier settings do not carry over.
     */
    private static Paint measurePaint;

    private final LayoutInflater inflater;
    /**
     * Row models in display order: index 0 is the address row, index 1 the editor, an optional
     * index 2 the quotation, and AttachmentPair rows after those.
     */
    List<ListEntry> items = new ArrayList<ListEntry>();
    /**
     * Flat, ordered attachment list that rebuildItems treats as the source of truth. Pair row k
     * holds attachments 2k and 2k+1 counted from the first attachment.
     */
    List<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
    MessageComposeActivity activity;
    ListView listView;
    ThemeManager themeManager;
    private ImageLoader imageLoader;
    /**
     * Last pair row while it holds only a first attachment. The next addAttachment fills its
     * second slot instead of appending a row. It is null when every pair row is full.
     */
    private AttachmentPair pendingAttachmentsItem;
    /**
     * Translation for the edit-button icon, computed on the first bindEditButton call and reused
     * for every edit button afterwards.
     */
    private Matrix editMatrix;
    /**
     * Translation for the delete-button icon, computed on the first bindDeleteButton call and
     * reused for every delete button afterwards.
     */
    private Matrix deleteMatrix;
    private AttachmentClickHandler attachmentClickListener;
    private AttachmentRemoveClickListener deleteClickListener;
    private DrawPenClickListener editClickListener;
    /**
     * Editor taken from the single edit-area view when it is first inflated. While it is null,
     * getSubject, getContent and getEditMode read the stored ComposeOptionItem instead.
     */
    private MessageContentEditor contentEditor;
    /**
     * Single inflated edit-row view. getView hands it back whenever the edit row is requested
     * without a convertView, so typed text lives in one view for the adapter's lifetime.
     */
    private View editAreaView;
    /**
     * Single inflated quotation view, reused like the edit view so that the loaded web page is not
     * rebuilt. setQuotationText rebinds through it directly.
     */
    View quotationView;
    /**
     * Single inflated address view, reused the same way as the edit and quotation views.
     */
    View addressView;
    private long accountId;
    /**
     * -1 until addEditItem runs, then 1, because the edit row must be the second row added.
     */
    private int editItemIndex = -1;
    /**
     * -1 until addQuotationItem runs, then 2.
     */
    private int quotationItemIndex = -1;
    /**
     * -1 until addAddressItem runs, then 0. selectFromAccount reads the address row through this
     * index.
     */
    int addressItemIndex = -1;
    /**
     * Tile width in pixels, computed once by getAttachmentWidth. The value -1 means it has not
     * been computed yet.
     */
    private int cachedItemWidth = -1;
    /**
     * Per-account cache queried for the downloaded file info and download progress of remote
     * attachments. Binding methods take a parameter with the same name, so they reach this field
     * through this.attachmentCache.
     */
    MailContentCache attachmentCache;
    /**
     * Attachment cells bound since the last notifyDataSetChanged. getView adds each cell it binds,
     * refreshAttachmentById searches the set, and notifyDataSetChanged empties it.
     */
    HashSet<ContentViewHolder> boundHolders = new HashSet<ContentViewHolder>();
    /**
     * Click listeners for the To, Cc and Bcc blocks and for the sender selector. Each is created
     * once with this adapter and attached on every address-row bind.
     */
    private TitleBarClickListener toClickListener = new TitleBarClickListener(this);
    private CcRecipientClickListener ccClickListener = new CcRecipientClickListener(this);
    private ToRecipientClickListener bccClickListener = new ToRecipientClickListener(this);
    private AccountPopupClickListener fromClickListener = new AccountPopupClickListener(this);
    /**
     * Typeface used for the file-extension label drawn over non-image attachment icons.
     */
    private Typeface typeface;
    //草稿ID
    long draftId;

    /**
     * 构造方法,做一些初始化工作,在此通过传入的Activity获取父ListView,布局填充器,父Activity,
     * 图片获取等的实例
     */
    public MessageComposeAdapter(MessageComposeActivity activity, long accountId,
            long draftId, ListView listView) {
        this.draftId = draftId;
        this.activity = activity;
        this.listView = listView;
        // The inflater comes from the activity passed in, so rows are inflated with the activity's
        // context and theme.
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.themeManager = ThemeManager.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        // The cache is bound to the account id given here. Choosing another sender in
        // selectFromAccount does not change it.
        this.attachmentCache = MailContentCache.getInstance(accountId);
        this.accountId = accountId;
        // The font asset is loaded once per adapter and reused by setExtensionText for every tile.
        this.typeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/helvetica.ttf");
    }

    /**
     * Constructor for a compose screen with no draft. draftId becomes -1.
     */
    public MessageComposeAdapter(MessageComposeActivity activity, long accountId,
            ListView listView) {
        this(activity, accountId, -1, listView);
    }

    /**
     * Does nothing until getView has created the edit row and captured its editor.
     */
    public void focusEditor() {
        if (contentEditor != null) {
            contentEditor.requestFocus();
        }
    }

    /**
     * Returns -1 before addEditItem and 1 afterwards.
     */
    public int getEditItemIndex() {
        return editItemIndex;
    }

    /**
     * Replaces the quoted HTML in the quotation row model. If the quotation view already exists,
     * it clears webLoaded so that bindQuotation reloads the WebView now instead of keeping the old
     * page. addQuotationItem must have run first; with the index still -1, items.get throws
     * IndexOutOfBoundsException.
     */
    public void setQuotationText(String quotationText) {
        // Null becomes an empty string, which bindQuotation treats as having no quotation and
        // hides the wrapper.
        if (quotationText == null) {
            quotationText = "";
        }
        // The cast relies on addQuotationItem having stored a TextItem at this index.
        TextItem quotationItem = (TextItem) items.get(quotationItemIndex);
        quotationItem.setText(quotationText);
        if (quotationView != null) {
            // Any kept row view carries its holder as a tag, set in getView.
            ComposeViewHolder holder = (ComposeViewHolder) quotationView.getTag();
            holder.webLoaded = false;
            bindQuotation(holder, quotationItem);
        }
    }

    /**
     * Returns a new list holding one recipient list from the address model, so adding to or
     * removing from it does not change the model. Before the address row exists the result is an
     * empty list. Any other type, including null, throws IllegalArgumentException.
     */
    public ArrayList<MailAddress> getRecipients(RecipientType recipientType) {
        if (items.size() <= 0) {
            return new ArrayList<MailAddress>();
        } else {
            // Index 0 is always the address model, because addAddressItem only accepts it into an
            // empty list.
            ComposeAddresses addressAreaItem = (ComposeAddresses) items.get(0);
            if (RecipientType.TO.equals(recipientType)) {
                return new ArrayList<MailAddress>(addressAreaItem.getTo());
            } else if (RecipientType.CC.equals(recipientType)) {
                return new ArrayList<MailAddress>(addressAreaItem.getCc());
            } else if (RecipientType.BCC.equals(recipientType)) {
                return new ArrayList<MailAddress>(addressAreaItem.getBcc());
            } else {
                throw new IllegalArgumentException("Wrong type.");
            }
        }
    }

    /**
     * Returns the sending account currently selected in the address model, or null before the
     * address row has been added.
     */
    public Account getFromAddress() {
        if (items.size() <= 0) {
            return null;
        } else {
            ComposeAddresses addressAreaItem = (ComposeAddresses) items.get(0);
            return addressAreaItem.getCurrentSendAccount();
        }
    }

    /**
     * Replaces one recipient list on the address model, with null turned into an empty list. When
     * no rows exist the call returns without checking the type. This method does not call
     * notifyDataSetChanged, so the shown blocks change the next time getView binds the address
     * row.
     */
    public void setRecipients(ArrayList<MailAddress> recipients, RecipientType recipientType) {
        if (recipients == null) {
            recipients = new ArrayList<MailAddress>();
        }
        if (items.size() > 0) {
            ComposeAddresses addressAreaItem = (ComposeAddresses) items.get(0);
            if (RecipientType.TO.equals(recipientType)) {
                addressAreaItem.setTo(recipients);
            } else if (RecipientType.CC.equals(recipientType)) {
                addressAreaItem.setCc(recipients);
            } else if (RecipientType.BCC.equals(recipientType)){
                addressAreaItem.setBcc(recipients);
            } else {
                throw new IllegalArgumentException("Wrong type.");
            }
        }
    }

    /**
     * Reads the live editor once it exists. Before that it reads the subject stored in the
     * ComposeOptionItem passed to addEditItem.
     */
    public String getSubject() {
        if (contentEditor == null) {
            ComposeOptionItem option = (ComposeOptionItem) items.get(editItemIndex);
            return option == null ? "" : option.subject;
        } else {
            return contentEditor.getSubject();
        }
    }

    /**
     * Same source rule as getSubject: the live editor if present, else the stored content.
     */
    public String getContent() {
        if (contentEditor == null) {
            ComposeOptionItem option = (ComposeOptionItem) items.get(editItemIndex);
            return option == null ? "" : option.content;
        } else {
            return contentEditor.getContent();
        }
    }

    /**
     * Same source rule as getSubject. The stored mode may be null when the model was built without
     * one.
     */
    public SubjectMode getEditMode() {
        if (contentEditor == null) {
            ComposeOptionItem option = (ComposeOptionItem) items.get(editItemIndex);
            return option == null ? null : option.mode;
        } else {
            return contentEditor.getCurEditMode();
        }
    }

    /**
     * Gives the cursor's vertical offset within the edit row: the editor's top-margin dimension
     * plus the cursor position inside the editor. For example, a 16 px margin and a cursor at 120
     * px give 136. It returns 0 while no editor exists.
     */
    public int getCursorY() {
        if (contentEditor == null) {
            return 0;
        } else {
            return activity.getResources().getDimensionPixelOffset(R.dimen.listitem_msg_compose_edit_area_margin_top)
                    + contentEditor.getCurCursorVerticalPosition();
        }
    }

    /**
     * True only while the edit row is attached to the list and the whole cursor line lies strictly
     * inside the list's height. Each position adds the cursor offset in the editor, the editor's
     * top in the row, and the row's top in the list, which goes negative when scrolled up. For
     * example, row top -200, editor top 20 and cursor 150 give -30, so the result is false.
     */
    public boolean isCursorVisible() {
        // A negative indexOfChild means the kept edit view is not currently one of the list's
        // children, so its coordinates say nothing about the screen.
        if (editAreaView == null || listView.indexOfChild(editAreaView) < 0) {
            return false;
        }
        // Reaching here implies contentEditor is set, because editAreaView and contentEditor are
        // assigned together in getView.
        int cursorY = contentEditor.getCurCursorVerticalPosition();
        int cursorBottom = cursorY + contentEditor.getCurCursorLineHeight();
        return cursorY + contentEditor.getTop() + editAreaView.getTop() > 0 &&
                contentEditor.getTop() + cursorBottom + editAreaView.getTop() < listView.getHeight();
    }

    /**
     * Returns a new list, so callers cannot reorder the list the adapter pairs into rows.
     */
    public ArrayList<AttachmentItem> getAttachments() {
        return new ArrayList<AttachmentItem>(attachments);
    }

    /**
     * 添加地址栏
     * 注意：在addEditItem(ComposeOptionItem editAreaItem)之前调用。
     * @param addressAreaItem 说明需要地址栏的哪些部分。
     * @see app.folder.ComposeAddresses
     */
    public void addAddressItem(ComposeAddresses addressAreaItem) {
        if (addressAreaItem == null) {
            throw new IllegalArgumentException("addressAreaItem cannot be null.");
        }
        // Accepting the address row only into an empty list keeps it at index 0, where
        // getRecipients, setRecipients and getFromAddress read it without checking.
        if (!items.isEmpty()) {
            throw new IllegalStateException("AddressAreaItem should be the first added element and can be added only once.");
        } else {
            items.add(addressAreaItem);
            addressItemIndex = items.size() - 1;
        }
    }

    /**
     * 添加编辑区
     * @see app.folder.ComposeOptionItem
     * @param editAreaItem 编辑区相关信息
     */
    public void addEditItem(ComposeOptionItem editAreaItem) {
        if (editAreaItem == null) {
            throw new IllegalArgumentException("editAreaItem cannot be null.");
        }
        // Requires exactly the address row to be present, so the editor always lands at index 1
        // and is never added twice.
        if (items.size() != 1 || ITEM_TYPE_ADDRESS != items.get(0).getType()) {
            throw new IllegalStateException("EditAreaItem should be the second added element and can be added only once.");
        } else {
            items.add(editAreaItem);
            editItemIndex = items.size() - 1;
        }
    }

    /**
     * 添加引用区（目前为webview)。
     * @param quotationAreaItem 引用文字的内容。
     */
    public void addQuotationItem(TextItem quotationAreaItem) {
        if (quotationAreaItem == null) {
            throw new IllegalArgumentException("quotationAreaItem cannot be null.");
        }
        // The quotation must come directly after the editor. Once any attachment has been added
        // the list has more than two rows, so a quotation can no longer be added.
        if (items.size() != 2 || ITEM_TYPE_ADDRESS != items.get(0).getType()
                || ITEM_TYPE_EDIT != items.get(1).getType()) {
            throw new IllegalStateException("QuotationAreaItem should be the third added element and can be added only once.");
        } else {
            items.add(quotationAreaItem);
            quotationItemIndex = items.size() - 1;
        }
    }

    /**
     * Appends to the flat list and packs attachments two per pair row. Null and already-contained
     * attachments, judged by equals, are ignored. For example, adding A, B and C gives rows [A,B]
     * and [C,null], with pendingAttachmentsItem pointing at the second row. No
     * notifyDataSetChanged is issued here.
     */
    public void addAttachment(AttachmentItem attachment) {
        if (attachment == null || attachments.contains(attachment)) {
            return;
        }
        // Only the first two rows are checked, so attachments may follow either the editor or the
        // quotation row.
        if (items.size() < 2 || ITEM_TYPE_ADDRESS != items.get(0).getType()
                || ITEM_TYPE_EDIT != items.get(1).getType()) {
            throw new IllegalStateException("AttachmentItem should be the last added element");
        } else {
            attachments.add(attachment);
            // No half-filled row is waiting, so this attachment opens a new row whose second slot
            // stays null for now.
            if (pendingAttachmentsItem == null) {
                pendingAttachmentsItem = new AttachmentPair(attachment, null);
                items.add(pendingAttachmentsItem);
            } else {
                // Filling the second slot completes the row, so the next attachment starts a new
                // one.
                pendingAttachmentsItem.setSecond(attachment);
                pendingAttachmentsItem = null;
            }
        }
    }

    /**
     * Swaps the first element equal to oldAttachment in place, keeping its position, then re-pairs
     * the rows. If nothing matches, the list is unchanged but the rows are still re-paired. A null
     * replacement throws before anything changes.
     */
    public void replaceAttachment(AttachmentItem oldAttachment, AttachmentItem newAttachment) {
        if (newAttachment == null) {
            throw new IllegalArgumentException("Param error. (newItem == null)");
        }
        ListIterator<AttachmentItem> iterator = attachments.listIterator();
        while (iterator.hasNext()) {
            AttachmentItem item = iterator.next();
            if (item.equals(oldAttachment)) {
                iterator.set(newAttachment);
                break;
            }
        }
        rebuildItems();
    }

    /**
     * Removes the first equal attachment and re-pairs the rows, so every later attachment moves
     * forward one slot.
     */
    void removeAttachment(AttachmentItem attachment) {
        attachments.remove(attachment);
        rebuildItems();
    }

    /**
     * Walks the rows in order and refills each existing AttachmentPair from the flat list, two at
     * a time. The first row that receives one attachment becomes the pending row, and walking
     * stops there. A row that receives none is deleted and no row is pending. Every row after the
     * stopping point is deleted. For example, rows [A,B][C,D] with B removed become [A,C][D,null].
     */
    private void rebuildItems() {
        Iterator<ListEntry> itemsIterator = items.iterator();
        Iterator<AttachmentItem> attachmentsIterator = attachments.iterator();
        boolean shouldReturn = false;
        AttachmentItem lastValidAttachment = null;
        while (itemsIterator.hasNext()) {
            ListEntry item = itemsIterator.next();
            // After the stopping point only attachment rows can follow, because the fixed rows are
            // always added first, so every later entry is dropped.
            if (shouldReturn) {
                itemsIterator.remove();
                continue;
            }
            // Address, edit and quotation rows are passed over unchanged.
            switch (item.getType()) {
                case ITEM_TYPE_ATTACHMENT:
                    AttachmentPair attachmentsItem = (AttachmentPair) item;
                    if (attachmentsIterator.hasNext()) {
                        AttachmentItem first = lastValidAttachment = attachmentsIterator
                                .next();
                        attachmentsItem.setFirst(first);
                        // Both slots can be filled, so the row stays complete and walking
                        // continues with the next row.
                        if (attachmentsIterator.hasNext()) {
                            AttachmentItem second = lastValidAttachment = attachmentsIterator
                                    .next();
                            attachmentsItem.setSecond(second);
                        } else {
                            attachmentsItem.setSecond(null);
                            pendingAttachmentsItem = attachmentsItem;
                            shouldReturn = true;
                        }
                    } else {
                        // No attachments are left for this row. It is removed, nothing is pending,
                        // and the next addAttachment starts a fresh row.
                        pendingAttachmentsItem = null;
                        itemsIterator.remove();
                        shouldReturn = true;
                    }
                    break;

                default:
                    break;
            }
        }
        int lastValidAttachmentIndex = attachments.indexOf(lastValidAttachment);
        for (int i = lastValidAttachmentIndex + 1, attachmentCount = attachments.size();
                i < attachmentCount; i++) {
            addAttachment(attachments.get(i));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id names a slot rather than a particular
        // attachment.
        return position;
    }

    /**
     * Maps entry types 1 to 4 onto view types 0 to 3. An unknown entry type throws
     * IllegalStateException.
     */
    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).getType()) {
            case ITEM_TYPE_ADDRESS:
                return 0;
            case ITEM_TYPE_EDIT:
                return 1;
            case ITEM_TYPE_QUOTATION:
                return 2;
            case ITEM_TYPE_ATTACHMENT:
                return 3;
            default:
                throw new IllegalStateException("Unknow itemType.");
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    /**
     * Clears the bound-cell set first. getView registers each attachment cell again as it binds
     * it, so cells from the old layout are not matched by refreshAttachmentById.
     */
    @Override
    public void notifyDataSetChanged() {
        boundHolders.clear();
        super.notifyDataSetChanged();
    };

    /**
     * Builds or reuses a view for the row's type, then binds the row model into it. The address,
     * edit and quotation rows each keep a single view in a field; when no convertView is offered,
     * that kept view and its holder are returned again rather than inflating a new one. Attachment
     * rows inflate a two-cell layout and capture each cell in its own ContentViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ComposeViewHolder viewHolder = null;
        // A fresh holder is created here, but the branches that reuse a kept view replace it with
        // that view's existing tag.
        if (convertView == null) {
            viewHolder = new ComposeViewHolder();
            switch (viewType) {
                case ITEM_VIEW_TYPE_ADDRESS:
                    if (addressView == null) {
                        convertView = inflater.inflate(R.layout.listitem_msg_compose_address_area_with_info, null);
                        addressView = convertView;
                        viewHolder.addressContainer = (AddressContainerWithBlockClick) convertView
                                .findViewById(R.id.listitem_msg_compose_address_with_info_receiver_container);
                        viewHolder.headerView = convertView
                                .findViewById(R.id.listitem_msg_compose_address_with_info_from_area);
                        viewHolder.titleView = (TextView) convertView
                                .findViewById(R.id.listitem_msg_compose_address_with_info_from_label);
                        viewHolder.subtitleView = (TextView) convertView
                                .findViewById(R.id.listitem_msg_compose_address_with_info_from_content);
                        viewHolder.avatarView = (ImageView) convertView
                                .findViewById(R.id.listitem_msg_compose_address_with_info_from_expand_btn);
                        viewHolder.dividerView = convertView.findViewById(
                                R.id.listitem_msg_compose_address_with_info_divider1);
                        viewHolder.bottomBarView = convertView.findViewById(
                                R.id.listitem_msg_compose_address_with_info_divider2);
                    } else {
                        convertView = addressView;
                        viewHolder = (ComposeViewHolder) addressView.getTag();
                    }
                    break;
                case ITEM_VIEW_TYPE_EDIT:
                    if (editAreaView == null) {
                        convertView = inflater.inflate(R.layout.listitem_msg_compose_edit_area,
                                null);
                        editAreaView = convertView;
                        viewHolder.contentEditor = (MessageContentEditor) editAreaView
                                .findViewById(R.id.listitem_msg_compose_content_editor);
                        contentEditor = viewHolder.contentEditor;
                    } else {
                        convertView = editAreaView;
                        viewHolder = (ComposeViewHolder) editAreaView.getTag();
                    }
                    break;
                case ITEM_VIEW_TYPE_QUOTATION:
                    if (quotationView == null) {
                        convertView = inflater.inflate(R.layout.listitem_msg_compose_quotation_area,
                                null);
                        quotationView = convertView;
                        viewHolder.webView = (WebView) quotationView
                                .findViewById(R.id.listitem_msg_compose_quotation_webview);
                        viewHolder.footerView = quotationView
                                .findViewById(R.id.listitem_msg_compose_quotation_webview_wrapper);
                    } else {
                        convertView = quotationView;
                        viewHolder = (ComposeViewHolder) quotationView.getTag();
                    }
                    break;
                case ITEM_VIEW_TYPE_ATTACHMENT:
                    convertView = inflater.inflate(R.layout.listitem_msg_compose_attachment_area,
                            null);
                    // The left cell of the pair row. Both cells share child ids and are told apart
                    // only by their root containers.
                    viewHolder.primaryCache.root = convertView.findViewById(
                            R.id.listitem_msg_compose_attachment_1);
                    viewHolder.primaryCache.frame = (FrameLayoutWithCoverAndProgress) viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_area);
                    viewHolder.primaryCache.iconB = (ImageView) viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_edit_btn);
                    viewHolder.primaryCache.icon = (ImageView) viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_del_btn);
                    viewHolder.primaryCache.titleText = (TextView) viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_name);
                    viewHolder.primaryCache.iconA = (ImageView) viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_thumb);
                    viewHolder.primaryCache.sizeText = (TextView) viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_size);
                    viewHolder.primaryCache.divider = viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_info_area);
                    viewHolder.primaryCache.stateText = (TextView) viewHolder.primaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_file_extension);
                    // Marks the left cell. bindAttachment reads this flag to choose
                    // layoutLocalAttachment, which uses the outer screen margin, over
                    // layoutRemoteAttachment, which uses the gap between tiles.
                    viewHolder.primaryCache.loaded = true;
                    viewHolder.secondaryCache.root = convertView.findViewById(
                            R.id.listitem_msg_compose_attachment_2);
                    viewHolder.secondaryCache.frame = (FrameLayoutWithCoverAndProgress) viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_area);
                    viewHolder.secondaryCache.iconB = (ImageView) viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_edit_btn);
                    viewHolder.secondaryCache.icon = (ImageView) viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_del_btn);
                    viewHolder.secondaryCache.titleText = (TextView) viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_name);
                    viewHolder.secondaryCache.iconA = (ImageView) viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_thumb);
                    viewHolder.secondaryCache.sizeText = (TextView) viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_size);
                    viewHolder.secondaryCache.divider = viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_info_area);
                    viewHolder.secondaryCache.stateText = (TextView) viewHolder.secondaryCache.root
                            .findViewById(R.id.listitem_msg_compose_attachment_file_extension);
                    // The right cell is marked false so that it takes the gap margin between the
                    // two tiles.
                    viewHolder.secondaryCache.loaded = false;
                    break;
            }
            // Storing the holder as the tag lets later calls with this convertView, and the
            // kept-view branches above, recover it.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ComposeViewHolder) convertView.getTag();
        }
        ListEntry item = items.get(position);
        switch (item.getType()) {
            case ITEM_TYPE_ADDRESS:
                bindAddressArea(viewHolder, (ComposeAddresses) item);
                break;
            case ITEM_TYPE_EDIT:
                bindEditArea(viewHolder, (ComposeOptionItem) item);
                break;
            case ITEM_TYPE_QUOTATION:
                bindQuotation(viewHolder, (TextItem) item);
                break;
            case ITEM_TYPE_ATTACHMENT:
                AttachmentPair attachmentsItem = (AttachmentPair) item;
                // The second attachment is null for a trailing odd attachment. bindAttachments
                // then hides that cell.
                viewHolder.primaryCache.attachment = attachmentsItem.getFirst();
                viewHolder.secondaryCache.attachment = attachmentsItem.getSecond();
                // Registering both cells lets refreshAttachmentById find them until the next
                // notifyDataSetChanged.
                boundHolders.add(viewHolder.primaryCache);
                boundHolders.add(viewHolder.secondaryCache);
                bindAttachments(viewHolder);
                break;
        }
        return convertView;
    }

    /**
     * Redraws the first bound remote cell whose attachment's id in mail equals id, for example
     * after download progress has changed. Only the id in mail is compared, not the message id.
     * Local attachments and cells not bound since the last notifyDataSetChanged are never matched.
     */
    public void refreshAttachmentById(int id) {
        for (ContentViewHolder holder : boundHolders) {
            if (holder.attachment != null
                    && ATTACHMENT_KIND_REMOTE == holder.attachment.kind
                    && holder.attachment.messageInfo.getIdInMail() == id) {
                bindAttachment(holder);
                break;
            }
        }
    }

    /**
     * The left cell is always bound. An empty right cell is made INVISIBLE rather than GONE, so it
     * keeps its space and the left tile keeps its half-width position.
     */
    private void bindAttachments(ComposeViewHolder viewHolder) {
        bindAttachment(viewHolder.primaryCache);
        if (viewHolder.secondaryCache.attachment == null) {
            viewHolder.secondaryCache.root.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.secondaryCache.root.setVisibility(View.VISIBLE);
            bindAttachment(viewHolder.secondaryCache);
        }
    }

    /**
     * Sizes the tile and its info area, tags the frame with its attachment, sets the click
     * listener and the rounded cover, and then dispatches on kind. An attachment whose kind is
     * neither constant gets layout and click handling but no content.
     */
    @SuppressWarnings("deprecation")
	private void bindAttachment(ContentViewHolder attachmentCache) {
        AttachmentItem attachment = attachmentCache.attachment;
        boolean isAttachmentExist = attachmentCache.loaded;
        // Compares by identity with the first two attachments, so it is true only for cells in the
        // first pair row.
        boolean isFirstRow = attachments.get(0) == attachment
                || (attachments.size() > 1 && attachments.get(1) == attachment);
        LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) attachmentCache.frame
                .getLayoutParams();
        // If the cell has no layout params yet, square params of tile width are built instead.
        if (frameLayoutParams == null) {
            frameLayoutParams = new LinearLayout.LayoutParams(getAttachmentWidth(),
                    getAttachmentWidth());
        }
        LinearLayout.LayoutParams divLayoutParams = (LinearLayout.LayoutParams) attachmentCache.divider
                .getLayoutParams();
        if (divLayoutParams == null) {
            divLayoutParams = new LinearLayout.LayoutParams(getAttachmentWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (isAttachmentExist) {
            layoutLocalAttachment(frameLayoutParams, divLayoutParams, isFirstRow);
        } else {
            layoutRemoteAttachment(frameLayoutParams, divLayoutParams, isFirstRow);
        }
        // The frame's tag carries the attachment shown. The shared click listener is created on
        // the first bind.
        attachmentCache.frame.setTag(attachment);
        if (attachmentClickListener == null) {
            attachmentClickListener = new AttachmentClickHandler(this);
        }
        attachmentCache.frame.setOnClickListener(attachmentClickListener);
        attachmentCache.frame.setCoverDrawable(
                themeManager.getDrawable(R.drawable.listitem_msg_compose_attachment_round_corner_theme_l));
        // Remote attachments are resolved through the per-account cache. Local ones go straight to
        // the thumbnail loader.
        if (ATTACHMENT_KIND_REMOTE == attachment.kind) {
            bindRemoteAttachment(attachmentCache);
        } else if (ATTACHMENT_KIND_LOCAL == attachment.kind) {
            bindLocalAttachment(attachmentCache);
        }
    }

    /**
     * Shows indeterminate progress on the frame, then starts the thumbnail load from the local
     * path. loadAttachmentThumbnail decides between an image thumbnail and a typed icon.
     */
    private void bindLocalAttachment(ContentViewHolder attachmentCache) {
        AttachmentItem attachment = attachmentCache.attachment;
        attachmentCache.frame.setIndeterminate();
        attachmentCache.frame.invalidate();
        loadAttachmentThumbnail(attachmentCache, attachment.path, attachment.name,
                attachment.size, attachment.width, attachment.height);
    }

    /**
     * With no file info in the cache the attachment is not downloaded: a negative status shows
     * indeterminate progress, otherwise the status is drawn as a percentage of 100, and the tile
     * shows a placeholder from the file name. Once file info exists, the cached path and
     * dimensions are loaded like a local file, but with the message's file name.
     */
    private void bindRemoteAttachment(ContentViewHolder attachmentCache) {
        MessageInfo attachment = attachmentCache.attachment.messageInfo;
        AttachmentInfo fileInfo = this.attachmentCache.getFileInfo(attachment.getMsgId(),
                attachment.getIdInMail());
        if (fileInfo == null) {
            int status = this.attachmentCache.getAttachmentStatus(attachment.getMsgId(),
                    attachment.getIdInMail());
            if (status < 0) {
                attachmentCache.frame.setIndeterminate();
                attachmentCache.frame.invalidate();
            } else {
                // For example, a status of 40 draws 40 out of 100.
                attachmentCache.frame.setProgress(status, 100.0f);
                attachmentCache.frame.invalidate();
            }
            bindFileAttachment(attachmentCache, attachment.getFileName(),
                    attachment.getSize());
        } else {
            attachmentCache.frame.setIndeterminate();
            attachmentCache.frame.invalidate();
            loadAttachmentThumbnail(attachmentCache, fileInfo.fileName,
                    attachment.getFileName(), fileInfo.size,
                    fileInfo.width, fileInfo.height);
        }
    }

    /**
     * Clears the uri and image size on the holder so that nothing from a previous attachment in
     * this reused cell remains. An image gets the not-downloaded image placeholder with the edit
     * button hidden. Any other type gets its typed icon with remote set to false, which selects
     * the not-downloaded icon.
     */
    private void bindFileAttachment(ContentViewHolder attachmentCache, String name,
            long size) {
        FileType fileType = FileUtil.getFileType(name);
        attachmentCache.uri = null;
        attachmentCache.imageWidth = -1;
        attachmentCache.imageHeight = -1;
        if (fileType.equals(FileType.IMAGE)) {
            applyAttachmentViews(attachmentCache, themeManager.getDrawable(
                    R.drawable.listitem_msg_compose_attachment_ic_image_not_downloaded_theme_l), name,
                    size, -1, -1, false, false);
        } else {
            bindAttachmentInfo(attachmentCache, false, name, size);
        }
    }

    /**
     * Records the uri and dimensions on the holder, then either loads a thumbnail or falls back to
     * the typed icon. A file counts as an image when its path has image type or when a positive
     * width and height are known. The fill mode picks the crop anchor; under NO_FILL_CENTER small
     * images are not enlarged. With a 300 px tile: 200x500 becomes 200x300, 120x80 stays 120x80,
     * and 500x200 becomes 300x200.
     */
    private void loadAttachmentThumbnail(ContentViewHolder attachmentCache, String path,
            String name, long size, int width, int height) {
        FileType fileType = FileUtil.getFileType(path);
        attachmentCache.uri = new File(path).toURI();
        attachmentCache.imageWidth = width;
        attachmentCache.imageHeight = height;
        // Positive dimensions alone are enough to try the image path, even when the extension is
        // not an image type.
        if (fileType.equals(FileType.IMAGE) || (width > 0 && height > 0)) {
            int size1 = getAttachmentWidth();
            int targetWidth = size1;
            int targetHeight = size1;
            CropMode cropMode = CropMode.CENTER;
            if (width > 0 && height > 0) {
                ImageFillMode fillMode = MailUiHelper.fillModeFor(width, height);
                if (ImageFillMode.FILL_CENTER.equals(fillMode)) {
                    targetHeight = size1;
                    cropMode = CropMode.CENTER;
                } else if (ImageFillMode.FILL_TOP.equals(fillMode)) {
                    targetHeight = size1;
                    cropMode = CropMode.START;
                } else if (ImageFillMode.NO_FILL_CENTER.equals(fillMode)) {
                    cropMode = CropMode.CENTER;
                    if (width <= size1 && height <= size1) {
                        targetWidth = width;
                        targetHeight = height;
                    } else if (width <= size1 && height > size1) {
                        targetHeight = size1;
                        targetWidth = width;
                    } else if (width > size1 && height <= size1) {
                        targetHeight = height;
                    }
                }
            }
            // Loads from memory or from disk at the computed target size. The holder is the load
            // target, and an ImageLoadCallback bound to this adapter receives the result.
            ImageLoadOptions options = new ImageLoadOptions(new ImageSize(targetWidth, targetHeight),
                    cropMode, LoadSource.MEM_OR_IO);
            imageLoader.load(attachmentCache, attachmentCache.uri, options,
                    new ImageLoadCallback(this));
        } else {
            // For a non-image file, remote is set to true, which picks the downloaded variant of
            // the typed icon.
            bindAttachmentInfo(attachmentCache, true, name, size);
        }
    }

    /**
     * Fills an image tile with its delete button, picture, name and size, and hides the extension
     * label. With showEditBtn true, the picture is dimmed to the theme's disabled alpha and the
     * edit button is shown. Its scale type then comes from the fill mode: FIT_XY for both fill
     * modes, CENTER_INSIDE for NO_FILL_CENTER, CENTER_CROP when the size is unknown. Otherwise the
     * picture uses FIT_XY and the edit button is INVISIBLE.
     */
    @SuppressWarnings("deprecation")
	final void applyAttachmentViews(ContentViewHolder attachmentCache, Drawable drawable,
            String name, long size, int width, int height, boolean loaded, boolean showEditBtn) {
        bindDeleteButton(attachmentCache.icon, attachmentCache.attachment);
        // Alpha is reset first because a reused cell may have been dimmed by an earlier bind.
        attachmentCache.iconA.setAlpha(1.0f);
        if (showEditBtn) {
            attachmentCache.iconA.setAlpha(ThemeManager.getInstance().getDisabledAlpha());
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
            if (width > 0 && height > 0) {
                ImageFillMode fillMode = MailUiHelper.fillModeFor(width, height);
                if (ImageFillMode.FILL_CENTER.equals(fillMode)) {
                    scaleType = ImageView.ScaleType.FIT_XY;
                } else if (ImageFillMode.FILL_TOP.equals(fillMode)) {
                    scaleType = ImageView.ScaleType.FIT_XY;
                } else if (ImageFillMode.NO_FILL_CENTER.equals(fillMode)) {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE;
                }
            }
            attachmentCache.iconA.setScaleType(scaleType);
            attachmentCache.iconB.setVisibility(View.VISIBLE);
            bindEditButton(attachmentCache.iconB, attachmentCache.attachment);
        } else {
            attachmentCache.iconA.setScaleType(ImageView.ScaleType.FIT_XY);
            attachmentCache.iconB.setVisibility(View.INVISIBLE);
        }
        // The name and size text share one theme colour for image tiles.
        int textColor = themeManager.getColor(R.color.image_attachment_size_text_color_theme_l);
        attachmentCache.iconA.setImageDrawable(drawable);
        attachmentCache.stateText.setVisibility(View.INVISIBLE);
        attachmentCache.sizeText.setTextColor(textColor);
        attachmentCache.titleText.setTextColor(textColor);
        setAttachmentNameAndSize(attachmentCache.titleText, attachmentCache.sizeText, name, size);
    }

    /**
     * Fills a non-image tile. The file type (voice, video, text, compress, or anything else) picks
     * the icon and the extension colour, and remote picks the downloaded or not-downloaded icon
     * variant. The extension is drawn over the icon and the name and size below it. The edit
     * button is hidden.
     */
    private void bindAttachmentInfo(ContentViewHolder attachmentCache, boolean remote,
            String name, long size) {
        bindDeleteButton(attachmentCache.icon, attachmentCache.attachment);
        attachmentCache.iconB.setVisibility(View.INVISIBLE);
        FileType type = FileUtil.getFileType(name);
        int extensionTextColor;
        Drawable drawable;
        int textColor;
        // Scale type and alpha are reset because applyAttachmentViews may have changed them on
        // this reused cell.
        attachmentCache.iconA.setScaleType(ImageView.ScaleType.FIT_XY);
        attachmentCache.iconA.setAlpha(1.0f);
        if (type.equals(FileType.VOICE)) {
            drawable = remote ? themeManager.getDrawable(
                    R.drawable.listitem_msg_compose_attachment_ic_audio_downloaded_theme_l)
                    : themeManager.getDrawable(
                            R.drawable.listitem_msg_compose_attachment_ic_audio_not_downloaded_theme_l);
            extensionTextColor = themeManager.getColor(
                    R.color.voice_attachment_extension_text_color_theme_l);
        } else if (type.equals(FileType.VIDEO)) {
            drawable = remote ? themeManager.getDrawable(
                    R.drawable.listitem_msg_compose_attachment_ic_video_downloaded_theme_l)
                    : themeManager.getDrawable(
                            R.drawable.listitem_msg_compose_attachment_ic_video_not_downloaded_theme_l);
            extensionTextColor = themeManager.getColor(
                    R.color.video_attachment_extension_text_color_theme_l);
        } else if (type.equals(FileType.TEXT)) {
            drawable = remote ? themeManager.getDrawable(
                    R.drawable.listitem_msg_compose_attachment_ic_doc_downloaded_theme_l)
                    : themeManager.getDrawable(
                            R.drawable.listitem_msg_compose_attachment_ic_doc_not_downloaded_theme_l);
            extensionTextColor = themeManager.getColor(
                    R.color.text_attachment_extension_text_color_theme_l);
        } else if (type.equals(FileType.COMPRESS)) {
            drawable = remote ? themeManager.getDrawable(
                    R.drawable.listitem_msg_compose_attachment_ic_archive_downloaded_theme_l)
                    : themeManager.getDrawable(
                            R.drawable.listitem_msg_compose_attachment_ic_archive_not_downloaded_theme_l);
            extensionTextColor = themeManager.getColor(
                    R.color.compress_attachment_extension_text_color_theme_l);
        } else {
            drawable = remote ? themeManager.getDrawable(
                    R.drawable.listitem_msg_compose_attachment_ic_other_downloaded_theme_l)
                    : themeManager.getDrawable(
                            R.drawable.listitem_msg_compose_attachment_ic_other_not_downloaded_theme_l);
            extensionTextColor = themeManager.getColor(
                    R.color.others_attachment_extension_text_color_theme_l);
        }
        textColor = themeManager.getColor(R.color.image_attachment_size_text_color_theme_l);
        attachmentCache.titleText.setTextColor(textColor);
        attachmentCache.sizeText.setTextColor(textColor);
        attachmentCache.stateText.setTextColor(extensionTextColor);
        attachmentCache.iconA.setImageDrawable(drawable);
        setExtensionText(attachmentCache.stateText, name);
        setAttachmentNameAndSize(attachmentCache.titleText, attachmentCache.sizeText, name, size);
    }

    /**
     * Sizes the extension label to fit the tile through fitTextToWidth and pushes it down by
     * topMarginRatio of the tile width. For example, a 300 px tile gives a top margin of 56 px
     * (56.25 truncated).
     */
    private void setExtensionText(TextView stateText, String name) {
        stateText.setVisibility(View.VISIBLE);
        int width = getAttachmentWidth();
        Pair<Float, String> display = fitTextToWidth(FileUtil.getFileExtension(name),
                width, typeface);
        stateText.setTypeface(typeface);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, display.first);
        stateText.setText(display.second);
        // The cast assumes the label sits inside a FrameLayout in the attachment layout; any other
        // parent type would throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stateText.getLayoutParams();
        params.topMargin = (int) (getAttachmentWidth() * topMarginRatio);
        stateText.setLayoutParams(params);
    }

    /**
     * The size gets a leading slash when a name is present, so the two read as "name/size". The
     * name's maximum width is whatever is left after the size text and padding. The extension is
     * cut at the last dot: "report.pdf" shows "report", a name without a dot stays whole, and
     * ".bashrc" shows nothing.
     */
    private void setAttachmentNameAndSize(TextView titleText, TextView sizeText, String name,
            long size) {
        if (name == null) name = "";
        String sizeString;
        if (!TextUtils.isEmpty(name)) {
            sizeString = "/" + FileUtil.formatFileSize(size);
        } else {
            sizeString = FileUtil.formatFileSize(size);
        }
        // The size string is measured with the size view's own paint, so the reserved width
        // matches how it will be drawn.
        titleText.setMaxWidth(calcInfoWidth(sizeText.getPaint(), sizeString));
        int spotIndex = name.lastIndexOf('.');
        if (spotIndex >= 0)
            name = name.substring(0, spotIndex);
        titleText.setText(name);
        sizeText.setText(sizeString);
    }

    /**
     * Returns the tile width minus the measured size text minus horizontal padding on both sides.
     * For example, a 300 px tile, 60 px of size text and 8 px padding leave 216 px.
     */
    private int calcInfoWidth(Paint paint, String sizeString) {
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.listitem_msg_compose_attachment_info_area_horizontal_padding);
        float sizeWidth = paint.measureText(sizeString);
        return (int) (getAttachmentWidth() - sizeWidth - padding * 2);
    }

    /**
     * Places the edit icon at the top right of the button area by translating it through a matrix:
     * x is the button size minus the edge margin minus the icon width, and y is the edge margin.
     * For example, a 48 px button, 6 px margin and 24 px icon give (18, 6). The tag tells the
     * shared listener which attachment to edit.
     */
    @SuppressWarnings("deprecation")
	private void bindEditButton(ImageView editButton, AttachmentItem attachment) {
        Resources res = activity.getResources();
        int top = res.getDimensionPixelSize(
                R.dimen.listitem_msg_compose_attachment_btn_edge_margin);
        int right = res.getDimensionPixelSize(
                R.dimen.listitem_msg_compose_attachment_btn_edge_margin);
        int btnSize = res.getDimensionPixelSize(
                R.dimen.listitem_msg_compose_attachment_edit_btn_size);
        Drawable drawable = themeManager.getDrawable(
                R.drawable.listitem_msg_compose_attachment_edit_btn_theme_l);
        int intrWidth = drawable.getIntrinsicWidth();
        if (editMatrix == null) {
            editMatrix = new Matrix();
            editMatrix.postTranslate(btnSize - right - intrWidth, top);
        }
        editButton.setScaleType(ImageView.ScaleType.MATRIX);
        editButton.setImageMatrix(editMatrix);
        editButton.setImageDrawable(drawable);

        if (editClickListener == null) {
            editClickListener = new DrawPenClickListener(this);
        }
        editButton.setTag(attachment);
        editButton.setOnClickListener(editClickListener);
    }

    /**
     * Places the delete icon at the bottom right. x matches the edit icon; y is the button size
     * minus (bottom margin minus info-area height) minus the icon height. For example, 48, 40, 30
     * and a 20 px icon give y = 48 - 10 - 20 = 18. The tag tells the shared listener which
     * attachment to remove.
     */
    @SuppressWarnings("deprecation")
	private void bindDeleteButton(ImageView deleteButton, AttachmentItem attachment) {
        Resources res = activity.getResources();
        int right = res.getDimensionPixelSize(
                R.dimen.listitem_msg_compose_attachment_btn_edge_margin);
        int infoAreaHeight = res.getDimensionPixelSize(
                R.dimen.listitem_msg_compose_attachment_info_area_height);
        int bottom = res.getDimensionPixelSize(
                R.dimen.listitem_msg_compose_attachment_delete_btn_bottom_margin);
        int btnSize = res.getDimensionPixelSize(
                R.dimen.listitem_msg_compose_attachment_edit_btn_size);
        Drawable drawable = themeManager.getDrawable(
                R.drawable.listitem_msg_compose_attachment_delete_btn_theme_l);
        int intrWidth = drawable.getIntrinsicWidth();
        int intrHeight = drawable.getIntrinsicHeight();
        if (deleteMatrix == null) {
            deleteMatrix = new Matrix();
            deleteMatrix.postTranslate(
                    btnSize - right - intrWidth, btnSize - (bottom - infoAreaHeight) - intrHeight);
        }
        deleteButton.setScaleType(ImageView.ScaleType.MATRIX);
        deleteButton.setImageMatrix(deleteMatrix);
        deleteButton.setImageDrawable(drawable);

        if (deleteClickListener == null) {
            deleteClickListener = new AttachmentRemoveClickListener(this);
        }
        deleteButton.setTag(attachment);
        deleteButton.setOnClickListener(deleteClickListener);
    }

    /**
     * Used for the left cell: a square tile whose left margin is the outer screen margin, with the
     * info area below matching its width and margin.
     */
    private void layoutLocalAttachment(LinearLayout.LayoutParams frameLayoutParams,
            LinearLayout.LayoutParams divLayoutParams, boolean isFirstRow) {
        Resources res = activity.getResources();
        frameLayoutParams.width = getAttachmentWidth();
        frameLayoutParams.height = getAttachmentWidth();
        frameLayoutParams.leftMargin = res.getDimensionPixelSize(
                R.dimen.activity_msg_compose_child_horizontal_margin);
        divLayoutParams.width = frameLayoutParams.width;
        divLayoutParams.leftMargin = frameLayoutParams.leftMargin;
    }

    /**
     * Used for the right cell: the same square tile, but with the gap between tiles as its left
     * margin, so two tiles and the margins fill the screen width.
     */
    private void layoutRemoteAttachment(LinearLayout.LayoutParams frameLayoutParams,
            LinearLayout.LayoutParams divLayoutParams, boolean isFirstRow) {
        Resources res = activity.getResources();
        frameLayoutParams.width = getAttachmentWidth();
        frameLayoutParams.height = getAttachmentWidth();
        frameLayoutParams.leftMargin = res.getDimensionPixelSize(
                R.dimen.activity_msg_compose_attachment_mutal_margin_horizontal);

        divLayoutParams.width = frameLayoutParams.width;
        divLayoutParams.leftMargin = frameLayoutParams.leftMargin;
    }

    /**
     * Half of what remains after two outer margins and one gap are taken from the screen width. It
     * is computed on the first call and never recomputed. For example, 1080 px, a 32 px margin and
     * a 24 px gap give (1080 - 64 - 24) / 2 = 496.
     */
    private int getAttachmentWidth() {
        if (cachedItemWidth == -1) {
            cachedItemWidth = (int) (
                    (MailUiHelper.screenWidth
                    - activity.getResources().getDimension(
                            R.dimen.activity_msg_compose_child_horizontal_margin) * 2
                    - activity.getResources().getDimension(
                            R.dimen.activity_msg_compose_attachment_mutal_margin_horizontal))
                    / 2.0f);
        }
        return cachedItemWidth;
    }

    /**
     * Empty or null text hides the wrapper. Otherwise the WebView is configured and loaded only
     * while webLoaded is false, so scrolling and rebinding do not reload the page;
     * setQuotationText clears the flag to force one reload.
     */
    private void bindQuotation(ComposeViewHolder viewHolder, TextItem quotationAreaItem) {
        if (TextUtils.isEmpty(quotationAreaItem.getText())) {
            viewHolder.footerView.setVisibility(View.GONE);
        } else {
            viewHolder.footerView.setVisibility(View.VISIBLE);
            if (!viewHolder.webLoaded) {
                Resources res = activity.getResources();
                // Dividing the pixel dimension by the screen density turns it into a dp-scale
                // value for the WebView. For example, 42 px at density 3 gives 14.
                int defaultFontSize = Math.round(
                        res.getDimension(R.dimen.listitem_msg_compose_quotation_default_text_size)
                        / MailUiHelper.screenDensity);
                WebSettings settings = viewHolder.webView.getSettings();
                settings.setDefaultFontSize(defaultFontSize);
                settings.setMinimumFontSize(defaultFontSize);
                settings.setLoadsImagesAutomatically(true);
                settings.setJavaScriptEnabled(true);

                // others
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setLightTouchEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                // The bridge object is registered under the name "Android" before the page loads,
                // so it exists when the page's scripts run.
                viewHolder.webView.addJavascriptInterface(new MailJsBridge(this), "Android");
                viewHolder.webView.loadDataWithBaseURL("email://",
                        quotationAreaItem.getText(), "text/html", "utf-8", null);
                viewHolder.webLoaded = true;
            }
        }
    }

    /**
     * The theme is applied on every bind. The model is copied into the editor only once per
     * holder, guarded by the expanded flag, so later rebinds do not overwrite what the user typed.
     * A null or automatic subject mode clears the subject. A subject-enter listener is installed,
     * and a focus request runs on the editor's queue 500 ms later.
     */
    private void bindEditArea(ComposeViewHolder viewHolder, ComposeOptionItem editAreaItem) {
        viewHolder.contentEditor.applyTheme();
        if (viewHolder.expanded) {
            return;
        }
        viewHolder.contentEditor.setMode(editAreaItem.mode);
        if (editAreaItem.mode == null || SubjectMode.AUTO_SUBJECT_MODE.equals(editAreaItem.mode)) {
            viewHolder.contentEditor.setSubject("");
        } else {
            viewHolder.contentEditor.setSubject(editAreaItem.subject);
        }
        viewHolder.contentEditor.setContentText(editAreaItem.content, editAreaItem.moveToBegin);
        viewHolder.contentEditor.setOnEnterPressedInSubjectListener(new ListScrollCallback(this));
        viewHolder.contentEditor.postDelayed(new FocusRequester(this, viewHolder), 500);
        viewHolder.expanded = true;
    }

    /**
     * Styles the To, Cc and Bcc blocks with theme colours, backgrounds and paddings, then sets
     * their recipient lists and click listeners, colours both dividers, and binds the sender row.
     * This runs on every bind, so lists changed through setRecipients appear once the address row
     * is bound again.
     */
    @SuppressWarnings("deprecation")
	private void bindAddressArea(final ComposeViewHolder viewHolder, ComposeAddresses addressAreaItem) {
        Resources res = activity.getResources();
        int lineHeight = res.getDimensionPixelOffset(
                R.dimen.listitem_msg_compose_address_vertical_padding);
        int padding = res.getDimensionPixelOffset(
                R.dimen.activity_msg_compose_child_horizontal_margin);
        // set paddings of the text views
        int horizontalPadding = activity.getResources().getDimensionPixelSize(
                R.dimen.listitem_msg_compose_address_text_horizontal_padding);
        int verticalPadding = activity.getResources().getDimensionPixelSize(
                R.dimen.listitem_msg_compose_address_text_vertical_padding);
        // Horizontal content padding comes from the screen child margin, and vertical padding from
        // the address vertical-padding dimension.
        viewHolder.addressContainer.setContentPadding(padding, lineHeight, padding, lineHeight);
        // set blocks appearances
        viewHolder.addressContainer.setBlockStyle(RecipientBlockType.TO_BLOCK,
                themeManager.getColor(R.color.listitem_msg_compose_address_color_to_theme_l),
                themeManager.getColor(R.color.listitem_msg_compose_edit_hint_text_color_theme_l),
                themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_addr_item_to_bg_theme_l),
                horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        viewHolder.addressContainer.setBlockStyle(RecipientBlockType.CC_BLOCK,
                themeManager.getColor(R.color.listitem_msg_compose_address_color_cc_theme_l),
                themeManager.getColor(R.color.listitem_msg_compose_edit_hint_text_color_theme_l),
                themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_addr_item_cc_bg_theme_l),
                horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        viewHolder.addressContainer.setBlockStyle(RecipientBlockType.BCC_BLOCK,
                themeManager.getColor(R.color.listitem_msg_compose_address_color_bcc_theme_l),
                themeManager.getColor(R.color.listitem_msg_compose_edit_hint_text_color_theme_l),
                themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_addr_item_bcc_bg_theme_l),
                horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        viewHolder.addressContainer.setTextSizes(
                res.getDimension(R.dimen.listitem_mail_detail_expanded_addr_hint_text_size),
                res.getDimension(R.dimen.listitem_mail_detail_expanded_addr_item_text_size));
        viewHolder.addressContainer.setBlockRecipients(addressAreaItem.getTo(),
                RecipientBlockType.TO_BLOCK);
        viewHolder.addressContainer.setBlockRecipients(addressAreaItem.getCc(),
                RecipientBlockType.CC_BLOCK);
        viewHolder.addressContainer.setBlockRecipients(addressAreaItem.getBcc(),
                RecipientBlockType.BCC_BLOCK);
        viewHolder.addressContainer.setBlockClickListener(toClickListener,
                RecipientBlockType.TO_BLOCK);
        viewHolder.addressContainer.setBlockClickListener(ccClickListener,
                RecipientBlockType.CC_BLOCK);
        viewHolder.addressContainer.setBlockClickListener(bccClickListener,
                RecipientBlockType.BCC_BLOCK);
        viewHolder.dividerView.setBackgroundColor(themeManager.getColor(
                R.color.listitem_msg_compose_address_area_divider_color_theme_l));
        viewHolder.bottomBarView.setBackgroundColor(themeManager.getColor(
                R.color.listitem_msg_compose_address_area_divider_color_theme_l));

        bindFromAddress(viewHolder, addressAreaItem);
    }

    /**
     * Shows the current sender as header@tail, so the address model must have a non-null current
     * send account. With more than one possible sender account, the header and divider are shown
     * and taps on the address, header and expand button go to fromClickListener. Otherwise the
     * header and divider are GONE.
     */
    @SuppressWarnings("deprecation")

	private void bindFromAddress(ComposeViewHolder viewHolder,
            ComposeAddresses addressAreaItem) {
        int horizontalPadding = activity.getResources().getDimensionPixelSize(
                R.dimen.listitem_msg_compose_address_text_horizontal_padding);
        int verticalPadding = activity.getResources().getDimensionPixelSize(
                R.dimen.listitem_msg_compose_address_text_vertical_padding);

        Account currentSendAccount = addressAreaItem.getCurrentSendAccount();

        viewHolder.subtitleView.setText(currentSendAccount.getEmailAddrHeader()
                + "@" + currentSendAccount.getEmailAddrTail());
        viewHolder.titleView.setTextColor(themeManager.getColor(
                R.color.listitem_msg_compose_address_color_from_theme_l));
        viewHolder.subtitleView.setTextColor(themeManager.getColor(
                R.color.listitem_msg_compose_address_color_from_theme_l));
        viewHolder.subtitleView.setBackgroundDrawable(themeManager.getDrawable(
                R.drawable.listitem_mail_detail_expanded_addr_item_from_bg_theme_l));
        viewHolder.subtitleView.setPadding(
                horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        if (addressAreaItem.getPossibleSendAccounts().size() > 1) {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.headerView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.setImageDrawable(themeManager.getDrawable(
                    R.drawable.listitem_msg_compose_address_from_expand_btn_theme_l));
            viewHolder.subtitleView.setOnClickListener(fromClickListener);
            viewHolder.headerView.setOnClickListener(fromClickListener);
            viewHolder.avatarView.setOnClickListener(fromClickListener);
        } else {
            viewHolder.headerView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the account id of the selected sender when there is one, else the adapter's account id.
     * It passes the picker mode and new lists of all three recipient types to ContactActivity.
     */
    void openContactPicker(int recipientMode) {
        long accountId = this.accountId;
        if (getFromAddress() != null) {
            accountId = getFromAddress().getAccountId();
        }
        ContactActivity.start(activity, accountId, recipientMode,
                getRecipients(RecipientType.TO), getRecipients(RecipientType.CC), getRecipients(RecipientType.BCC),
                1);
    }

    /**
     * Inflates a fresh, unattached popup row and measures it at no more than the screen width with
     * unlimited height. It returns the measured height, and the view itself is discarded.
     */
    final int measureAccountPopupHeight() {
        View view = inflater.inflate(R.layout.listitem_popup_window_send_accounts_choose, null);
        
        view.measure(View.MeasureSpec.makeMeasureSpec(MailUiHelper.screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Finds the given account among the possible senders by account id, selects that index, and
     * redraws through notifyDataSetChanged. An account not in the list changes nothing. The
     * address row must have been added, otherwise the -1 index throws.
     */
    void selectFromAccount(Account account) {
        ComposeAddresses addressAreaItem = (ComposeAddresses) items.get(addressItemIndex);
        int index = -1;
        List<Account> accounts = addressAreaItem.getPossibleSendAccounts();
        for (int i = 0, count = accounts.size(); i < count; i++) {
            if (accounts.get(i).getAccountId() == account.getAccountId()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            addressAreaItem.setCurrentSendAccountIndex(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Uppercases the extension. One to six characters use the per-length ratio and sample; longer
     * extensions are cut to six characters plus three dots and use the fallback. The sample is
     * measured at 100 px and the size is scaled linearly to ratio times width. For example, "pdf"
     * on a 300 px tile targets 226.86 px; if "WWW" measures 280 at 100 px, the size is about 81
     * px. Empty input gives size 0 and no text.
     */
    private static Pair<Float, String> fitTextToWidth(String source, int width, Typeface typeface) {
        String sourceUpper = source.toUpperCase();
        if (TextUtils.isEmpty(sourceUpper)) {
            return Pair.create(0.0f, "");
        }
        // The index is the length minus one, so it selects the ratio and sample for exactly that
        // many characters.
        int index = sourceUpper.length() - 1;
        float ratio;
        String sample;
        if (index < fontSizeRatios.length) {
            ratio = fontSizeRatios[index];
            sample = sampleTexts[index];
        } else {
            ratio = fallbackSizeRatio;
            sourceUpper = sourceUpper.substring(0, fontSizeRatios.length) + "...";
            sample = fallbackSampleText;
        }
        float finalWidth = ratio * width;
        if (measurePaint == null) {
            measurePaint = new Paint();
        }
        // The paint is shared, so size and typeface are set again before every measurement.
        measurePaint.setTextSize(100);
        measurePaint.setTypeface(typeface);
        // Text width grows linearly with text size, so a single measurement at 100 px is enough to
        // solve for the fitting size.
        float resultSize = 100 * (finalWidth / measurePaint.measureText(sample));
        return Pair.create(resultSize, sourceUpper);
    }
}
