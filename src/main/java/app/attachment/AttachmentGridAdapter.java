/*
 * Lays out each attachment group in a ListView as rows of up to three square thumbnail cells.
 * addItemRows splits a group into row entries: type 2 for three cells, and types 1 and 0 for two
 * or one cell, which only ever end a group. getAttachmentView picks one of three row layouts by
 * view type, and the row binders fill each cell through bindItemView and bindAttachment. Each row
 * view carries a RowHolder tag with its row index and cell holders, and each cell holder records
 * the keys of the attachment it shows. onAttachmentUpdated uses those keys to refresh one visible
 * cell when a download changes state.
 */
package app.attachment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

import app.attachment2.MailContentCache;
import app.folder.EmailAddressItem;
import app.imageload.CropMode;
import app.imageload.ImageSize;
import app.mail.model.AttachmentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttachmentGridAdapter extends GroupedAttachmentAdapter {
    /**
     * Square cell size shared by every thumbnail frame, file-name label width and image-load
     * request; it is computed once, from the screen width.
     */
    private final ImageSize imageSize;
    private final int paddingTop;
    private final int paddingBottom;
    /**
     * Horizontal gap in pixels between cells and at the row edges; bindItemView splits it across
     * the cells' paddings.
     */
    private final float margin;

    public AttachmentGridAdapter(BaseActivity activity, ListView listView, List<Long> messageRowIds,
                                 boolean isLargeMode) {
        super(activity, listView, messageRowIds, isLargeMode);

        int screenWidth = MailUiHelper.screenWidth;
        int widthPx;
        // Three cells and four gaps fill the width: with a 1080 px screen and a 30 px margin,
        // (1080 - 120) / 3 gives 320 px cells. The non-large layout also subtracts its horizontal
        // border on both sides.
        if (isLargeMode) {
            margin = resources.getDimension(R.dimen.listitem_attach_icon_margin_horizontal_single);
            widthPx = (int) ((screenWidth - margin * 4) / 3);
        } else {
            margin = resources.getDimension(R.dimen.listitem_attach_icon_margin_horizontal_all);
            float horizontalBorder = resources.getDimension(R.dimen.attachment_managemengt_horizontal_padding_all);
            widthPx = (int) ((screenWidth - margin * 4 - horizontalBorder * 2) / 3);
        }
        imageSize = new ImageSize(widthPx, widthPx);

        paddingTop = Math.round(resources.getDimension(R.dimen.listitem_attach_icon_padding_top));
        paddingBottom = Math.round(resources.getDimension(R.dimen.listitem_attach_icon_padding_bottom));
    }

    @Override
    protected void addItemRows(List<AttachmentInfo> contacts, int index) {
        int size = contacts.size();
        // An empty group adds no rows.
        if (size > 0) {
            // The loop emits full three-cell rows for all but the last chunk. Using (size - 1) / 3
            // keeps the last row out of the loop even when size is a multiple of 3, so the switch
            // below adds exactly one tail row. For 7 items this gives rows at 0 and 3, then a
            // one-cell row at 6; for 6 items, a row at 0 and then the three-cell tail at 3.
            for (int i = 0; i < (size - 1) / 3; i++) {
                int position = 3 * i;
                rows.add(new ListRow(2, index, position));
            }
            switch (size % 3) {
                case 0:
                    rows.add(new ListRow(2, index, size - 3));
                    break;
                case 1:
                    rows.add(new ListRow(0, index, size - 1));
                    break;
                case 2:
                    rows.add(new ListRow(1, index, size - 2));
                    break;
            }
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // One view type for each row layout: one, two or three cells.
        return 3;
    }

    @Override
    public View getAttachmentView(int pos, View sectionView, ViewGroup parent) {
        View view = null;
        // Types 0, 1 and 2 select the one-, two- and three-cell layouts; any other type leaves the
        // result null.
        int viewType = getItemViewType(pos);
        switch (viewType) {
            case 0:
                view = getHeaderView(pos, sectionView);
                break;
            case 1:
                view = getTwoPicView(pos, sectionView);
                break;
            case 2:
                view = getThreePicView(pos, sectionView);
                break;
        }

        return view;
    }

    @Override
    protected void onAttachmentUpdated(long messageId, String messageIdInMail, int index) {
        Object tag;
        ContactSectionFooter twoPicHolder;
        ContactSectionHeader threePicHolder;
        OnePicHolder onePicHolder;
        // Only list children that are currently attached are scanned, found by the holder tag each
        // row view carries; rows off screen pick up the change when they are bound again. The last
        // argument to matchAndSelect is the highest cell index in that row layout, and the scan
        // stops at the first matching cell.
        for (int i = 0; i < listView.getChildCount(); i++) {
            tag = listView.getChildAt(i).getTag();
            if (tag instanceof OnePicHolder) {
                onePicHolder = (OnePicHolder) tag;
                if (matchAndSelect(messageId, messageIdInMail, index, onePicHolder, 0)) {
                    return;
                }
            } else if (tag instanceof ContactSectionFooter) {
                tag = listView.getChildAt(i).getTag();
                twoPicHolder = (ContactSectionFooter) tag;
                if (matchAndSelect(messageId, messageIdInMail, index, twoPicHolder, 1)) {
                    return;
                }
            } else if (tag instanceof ContactSectionHeader) {
                tag = listView.getChildAt(i).getTag();
                threePicHolder = (ContactSectionHeader) tag;
                if (matchAndSelect(messageId, messageIdInMail, index, threePicHolder, 2)) {
                    return;
                }
            }
        }
    }

    /**
     * Reloads the items for the holder's bound row and compares the stored keys of cells 0 through
     * count with the updated attachment's keys. On a match, only that cell's attachment content is
     * rebound; padding and selection stay as they are. Returning true ends the caller's scan.
     */
    private boolean matchAndSelect(long messageRowId, String messageId, int index, RowHolder holder, int count) {
        int position = holder.position;
        List<AttachmentInfo> contacts = getRowItems(position);
        ItemHolder itemHolder;
        AttachmentInfo contact;
        for (int i = 0; i <= count; i++) {
            itemHolder = holder.itemHolders.get(i);
            if (itemHolder.messageId == messageRowId && itemHolder.contentId.equals(messageId)
                    && itemHolder.partIndex == index) {
                contact = contacts.get(i);
                bindAttachment(itemHolder, contact);
                return true;
            }
        }

        return false;
    }

    /**
     * Caches one cell's views from the subtree with the given id (left, middle or right) so later
     * binds skip the lookups; the extension label gets the adapter's typeface in bold.
     */
    private ItemHolder findHolderViews(View section, int id) {
        ItemHolder itemHolder;
        itemHolder = new ItemHolder();
        itemHolder.itemRoot = section.findViewById(id);
        itemHolder.iconImage = (ImageView) itemHolder.itemRoot.findViewById(R.id.icon_image_view);
        itemHolder.extensionText = (TextView) itemHolder.itemRoot.findViewById(R.id.icon_extension_text_view);
        itemHolder.fileNameText = (TextView) itemHolder.itemRoot.findViewById(R.id.file_name);
        itemHolder.fileSizeText = (TextView) itemHolder.itemRoot.findViewById(R.id.file_size);
        itemHolder.coverProgressLayout = (FrameLayoutWithCoverAndProgress) itemHolder.itemRoot
                .findViewById(R.id.icon_cover_and_progress);
        itemHolder.selectedIcon = (ImageView) itemHolder.itemRoot.findViewById(R.id.selected_icon);

        itemHolder.extensionText.setTypeface(typeface, Typeface.BOLD);

        return itemHolder;
    }

    /**
     * Fully binds one cell: padding by column, frame and label widths, attachment content, the
     * edit-mode selection icon and click handling. position is the column, 0 to 2; any other value
     * throws.
     */
    private void bindItemView(ItemHolder itemView, AttachmentInfo contact, int rowIndex, int position) {
        // The outer cells get margin on their edge side and about margin / 3 inside, and the
        // middle cell gets the remainder on both sides, so every gap equals margin. With margin 30
        // the paddings are 30, 10 and 20, giving gaps of 30, 10 + 20, 20 + 10 and 30. Each cell
        // spends 40, matching the 4 * margin used in the constructor.
        int leftPadding = Math.round(margin);
        int rightPadding = Math.round(margin / 3f);
        int otherPadding = leftPadding - rightPadding;

        if (position == 0) {
            itemView.itemRoot.setPadding(leftPadding, paddingTop, rightPadding, paddingBottom);
        } else if (position == 1) {
            itemView.itemRoot.setPadding(otherPadding, paddingTop, otherPadding, paddingBottom);
        } else if (position == 2) {
            itemView.itemRoot.setPadding(rightPadding, paddingTop, leftPadding, paddingBottom);
        } else {
            throw new RuntimeException("never should be here, pass wrong param!");
        }

        // The frame and the file-name label are set to the computed cell width so the three cells
        // line up; the casts assume their parents are LinearLayouts.
        LayoutParams params = (LayoutParams) itemView.coverProgressLayout.getLayoutParams();
        params.width = imageSize.width;
        params.height = imageSize.height;
        itemView.coverProgressLayout.setLayoutParams(params);

        bindAttachment(itemView, contact);

        // label layout
        params = (LayoutParams) itemView.fileNameText.getLayoutParams();

        params.width = imageSize.width;
        itemView.fileNameText.setLayoutParams(params);

        // select icon
        itemView.selectedIcon.setImageDrawable(themeResources.getDrawable(R.drawable.listitem_attach_pic_mode_select_icon_theme_l));

        // The selection icon shows only in edit mode, checked when this attachment is in
        // selectedItems.
        if (editMode) {
            itemView.selectedIcon.setVisibility(View.VISIBLE);
            if (selectedItems.contains(contact)) {
                itemView.selectedIcon.setSelected(true);
            } else {
                itemView.selectedIcon.setSelected(false);
            }
        } else {
            itemView.selectedIcon.setVisibility(View.GONE);
        }

        // Here rowIndex carries the group index that the row binders pass in.
        bindItemClicks(itemView.itemRoot, contact, rowIndex);
    }

    /**
     * Binds what depends on download state. It looks up the cached file info, shows a progress
     * cover while a download runs and picks the icon or thumbnail. It then fills in name,
     * extension and size, and records the attachment's keys for matchAndSelect.
     */
    private void bindAttachment(ItemHolder itemHolder, AttachmentInfo contact) {
        MailContentCache mailContentCache = MailContentCache.getInstance(contact.getAccountId());
        app.attachment2.AttachmentInfo fileInfo = mailContentCache.getFileInfo(contact.getMsgId(),
                contact.getIdInMail());

        FileType type = FileUtil.getFileType(contact.getFileName());

        // icon cover and progress layout
        boolean finished = isAttachmentAvailable(fileInfo);

        // A status of 0 or more is treated as download progress; the cover shows it only while the
        // file is not yet available.
        int courseOfJustDownload = mailContentCache.getAttachmentStatus(
                contact.getMsgId(),
                contact.getIdInMail());

        boolean needProgress = !finished && courseOfJustDownload >= 0;
        int coverBackground = R.drawable.listitem_attachment_management_icon_cover_theme_l;

        bindProgress(itemHolder.coverProgressLayout, coverBackground, needProgress, courseOfJustDownload);

        // A recycled view may still have a load pending for its previous attachment, so that load
        // is cancelled before the placeholder icon goes in. Alpha is reset because
        // ScaleTypeLoadListener dims loaded thumbnails.
        imageLoader.cancel(itemHolder.iconImage);
        itemHolder.iconImage.setAlpha(1f);
        itemHolder.iconImage.setImageDrawable(getFileIcon(type, finished));
        // Only downloaded images get a real thumbnail; when no dimensions are recorded, the
        // broken-image icon replaces the placeholder.
        if (type == FileType.IMAGE && finished) {
            if (fileInfo.width > 0 && fileInfo.height > 0) {
                // The fill mode chosen from the image's dimensions decides the crop: FILL_CENTER
                // and FILL_TOP crop to the full cell from the centre or from the start, then
                // stretch with FIT_XY.
                switch (MailUiHelper.fillModeFor(fileInfo.width, fileInfo.height)) {
                    case FILL_CENTER:
                        loadImage(itemHolder.iconImage, new File(fileInfo.fileName).toURI(),
                                imageSize, CropMode.CENTER, new ScaleTypeLoadListener(ImageView.ScaleType.FIT_XY));
                        break;
                    case FILL_TOP:
                        loadImage(itemHolder.iconImage, new File(fileInfo.fileName).toURI(),
                                imageSize, CropMode.START, new ScaleTypeLoadListener(ImageView.ScaleType.FIT_XY));
                        break;
                    case NO_FILL_CENTER:
                        // Smaller images are requested at no more than their own size and shown
                        // CENTER_INSIDE, so they are not enlarged. For example, a 200 x 500 image
                        // in a 320 px cell is requested at 200 x 320.
                        int width = Math.min(imageSize.width, fileInfo.width);
                        int height = Math.min(imageSize.height, fileInfo.height);
                        loadImage(itemHolder.iconImage, new File(fileInfo.fileName).toURI(),
                                new ImageSize(width, height), CropMode.CENTER,
                                new ScaleTypeLoadListener(ImageView.ScaleType.CENTER_INSIDE));
                        break;
                }
            } else {
                itemHolder.iconImage.setImageDrawable(themeResources.getDrawable(R.drawable.listitem_msg_compose_attachment_ic_image_destroyed_theme_l));
            }
        }

        itemHolder.fileNameText.setTextColor(themeResources.getColor(R.color.listitem_attach_manage_name_theme_l));
        itemHolder.fileNameText.setText(getRawItemName(contact));

        // The extension label's text size shrinks as the extension gets longer.
        itemHolder.extensionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getExtensionTextSize(formatItemName(contact)));
        itemHolder.extensionText.setTextColor(getExtensionTextColor(type));
        itemHolder.extensionText.setText(formatItemName(contact).toUpperCase(Locale.US));

        itemHolder.fileSizeText.setTextColor(getSizeTextColor(type, finished));
        // Once the file is downloaded, the cached file's size is shown; before that, the size the
        // attachment reports.
        if (finished) {
            itemHolder.fileSizeText.setText(String.valueOf(FileUtil.formatFileSize(fileInfo.size)));
        } else {
            itemHolder.fileSizeText.setText(String.valueOf(FileUtil.formatFileSize(contact
                    .getFileSize())));
        }

        // These three keys are what matchAndSelect compares against a download update.
        itemHolder.messageId = contact.getAccountId();
        itemHolder.contentId = contact.getMsgId();
        itemHolder.partIndex = contact.getIdInMail();
    }

    /**
     * Returns the row's one to three attachments, starting at the row's child index in its group,
     * with the row type giving the count. An unknown type returns an empty list, which the row
     * binders treat as nothing to bind.
     */
    private List<AttachmentInfo> getRowItems(int position) {
        List<AttachmentInfo> info =
                new ArrayList<AttachmentInfo>(3);
        ListRow viewRef = rows.get(position);
        List<AttachmentInfo> contacts = groups.get(viewRef.groupIndex).getAttachments();
        int start = viewRef.childIndex;
        switch (viewRef.type) {
            case 0:
                info.add(contacts.get(start));
                break;
            case 1:
                info.add(contacts.get(start));
                info.add(contacts.get(start + 1));
                break;
            case 2:
                info.add(contacts.get(start));
                info.add(contacts.get(start + 1));
                info.add(contacts.get(start + 2));
                break;
        }
        return info;
    }

    /**
     * Chooses the themed icon for the file type. For text, video, voice, compressed and all other
     * types, finished selects the existing-file variant over the not-downloaded one.
     */
    private Drawable getFileIcon(FileType type, boolean finished) {
        int res;
        switch (type) {
            case IMAGE:
                res = (!finished) ? R.drawable.listitem_msg_compose_attachment_ic_image_not_downloaded_theme_l
                        : R.drawable.listitem_msg_compose_attachment_ic_image_not_downloaded_theme_l;
                break;
            case TEXT:
                res = finished ? R.drawable.attachment_icon_middle_exist_text_theme_l
                        : R.drawable.attachment_icon_middle_nonexist_text_theme_l;
                break;
            case VIDEO:
                res = finished ? R.drawable.attachment_icon_middle_exist_video_theme_l
                        : R.drawable.attachment_icon_middle_nonexist_video_theme_l;
                break;
            case VOICE:
                res = finished ? R.drawable.attachment_icon_middle_exist_voice_theme_l
                        : R.drawable.attachment_icon_middle_nonexist_voice_theme_l;
                break;
            case COMPRESS:
                res = finished ? R.drawable.attachment_icon_middle_exist_compress_theme_l
                        : R.drawable.attachment_icon_middle_nonexist_compress_theme_l;
                break;
            default:
                res = finished ? R.drawable.attachment_icon_middle_exist_unknown_theme_l
                        : R.drawable.attachment_icon_middle_nonexist_unknown_theme_l;
                break;
        }

        return themeResources.getDrawable(res);
    }

    /**
     * Picks a text size by extension length, stepping from 7 or more characters down to 2. Null
     * counts as empty, so it falls to the one-character size, as a single character does; "docx",
     * for example, gets the four-character size.
     */
    private float getExtensionTextSize(String name) {
        float result;

        if (name == null) {
            name = "";
        }
        final int length = name.length();
        if (length >= 7) {
            result = resources.getDimension(R.dimen.listitem_attach_pic_mode_attachment_extension_length_too_long_text_size);
        } else if (length == 6) {
            result = resources.getDimension(R.dimen.listitem_attach_pic_mode_attachment_extension_length_six_text_size);
        } else if (length == 5) {
            result = resources.getDimension(R.dimen.listitem_attach_pic_mode_attachment_extension_length_five_text_size);
        } else if (length == 4) {
            result = resources.getDimension(R.dimen.listitem_attach_pic_mode_attachment_extension_length_four_text_size);
        } else if (length == 3) {
            result = resources.getDimension(R.dimen.listitem_attach_pic_mode_attachment_extension_length_three_text_size);
        } else if (length == 2) {
            result = resources.getDimension(R.dimen.listitem_attach_pic_mode_attachment_extension_length_two_text_size);
        } else {
            result = resources.getDimension(R.dimen.listitem_attach_pic_mode_attachment_extension_length_one_text_size);
        }

        return result;
    }

    /**
     * Reuses convertView only when its tag is a OnePicHolder, because the list mixes three row
     * layouts; otherwise a fresh one-cell row is inflated. The tag is set after binding so
     * onAttachmentUpdated can find the row.
     */
    private View getHeaderView(int position, View convertView) {
        OnePicHolder itemRow;
        // If not recycled, initialize some attributes
        if (convertView == null || !(convertView.getTag() instanceof OnePicHolder)) {
            itemRow = null;
        } else {
            itemRow = (OnePicHolder) convertView.getTag();
        }
        if (itemRow == null) {
            itemRow = new OnePicHolder();

            convertView = createOnePicView(itemRow);
        }
        bindOnePicRow(itemRow, position);
        convertView.setTag(itemRow);
        return convertView;
    }


    private View createOnePicView(OnePicHolder sectionRow) {
        View itemRootView = inflater.inflate(R.layout.listitem_attach_big_pic_mode_one_pic, null);

        sectionRow.rootView = itemRootView.findViewById(R.id.item_root);

        // The holder list is cleared so its indices line up with the cells: index 0 is the left
        // cell.
        sectionRow.itemHolders.clear();
        sectionRow.itemHolders.add(findHolderViews(itemRootView, R.id.left));

        return itemRootView;
    }

    private void bindOnePicRow(OnePicHolder itemRow, int rowIndex) {
        List<AttachmentInfo> contacts = getRowItems(rowIndex);
        // If the row has fewer items than the layout needs, the row is left showing whatever it
        // showed before.
        if (contacts.size() < 1) {
            return;
        }

        AttachmentInfo contact1 = contacts.get(0);

        applyOnePicBackground(itemRow, rowIndex);

        bindItemView(itemRow.itemHolders.get(0), contact1, rows.get(rowIndex).groupIndex, 0);

        // Recorded so matchAndSelect can reload this row's attachments later.
        itemRow.position = rowIndex;
    }

    /**
     * A one-cell row only ever ends a group. Outside grouped mode it gets the last-row background
     * and side margins; in grouped mode it gets the middle background.
     */
    private void applyOnePicBackground(OnePicHolder itemRow, int rowIndex) {
        if (isGroupedMode()) {
            itemRow.rootView.setBackgroundDrawable(themeResources.getDrawable(R.drawable.listitem_attach_pic_mode_click_section_middle_bg_theme_l));
        } else {
            itemRow.rootView
                    .setBackgroundDrawable(themeResources.getDrawable(R.drawable.listitem_attach_pic_mode_click_section_last_bg_theme_l));
            LayoutParams p = (LayoutParams) itemRow.rootView.getLayoutParams();
            p.leftMargin = resources.getDimensionPixelOffset(R.dimen.attachment_managemengt_horizontal_padding_all);
            p.rightMargin = p.leftMargin;
            itemRow.rootView.setLayoutParams(p);
        }

        applySelectedState(itemRow, rowIndex);
    }

    /**
     * Same recycling rule as getHeaderView, applied to the two-cell layout.
     */
    private View getTwoPicView(int position, View convertView) {
        ContactSectionFooter itemRow;
        // If not recycled, initialize some attributes
        if (convertView == null || !(convertView.getTag() instanceof ContactSectionFooter)) {
            itemRow = null;
        } else {
            itemRow = (ContactSectionFooter) convertView.getTag();
        }
        if (itemRow == null) {
            itemRow = new ContactSectionFooter();

            convertView = createTwoPicView(itemRow);
        }
        bindTwoPicRow(itemRow, position);
        convertView.setTag(itemRow);
        return convertView;
    }

    private View createTwoPicView(ContactSectionFooter sectionRow) {
        View itemRootView = inflater.inflate(R.layout.listitem_attach_big_pic_mode_two_pic, null);

        sectionRow.rootView = itemRootView.findViewById(R.id.item_root);

        sectionRow.itemHolders.clear();
        sectionRow.itemHolders.add(findHolderViews(itemRootView, R.id.left));
        sectionRow.itemHolders.add(findHolderViews(itemRootView, R.id.middle));

        return itemRootView;
    }

    private void bindTwoPicRow(ContactSectionFooter itemRow, int rowIndex) {
        List<AttachmentInfo> contacts = getRowItems(rowIndex);
        if (contacts.size() < 2) {
            return;
        }

        AttachmentInfo contact1 = contacts.get(0);

        AttachmentInfo contact2 = contacts.get(1);

        applyTwoPicBackground(itemRow, rowIndex);

        bindItemView(itemRow.itemHolders.get(0), contact1, rows.get(rowIndex).groupIndex, 0);

        bindItemView(itemRow.itemHolders.get(1), contact2, rows.get(rowIndex).groupIndex, 1);

        itemRow.position = rowIndex;
    }

    /**
     * Two-cell rows also only end a group, so the rule for the one-cell background applies here
     * too.
     */
    private void applyTwoPicBackground(ContactSectionFooter itemRow, int rowIndex) {
        if (isGroupedMode()) {
            itemRow.rootView.setBackgroundDrawable(themeResources.getDrawable(R.drawable.listitem_attach_pic_mode_click_section_middle_bg_theme_l));
        } else {
            itemRow.rootView
                    .setBackgroundDrawable(themeResources.getDrawable(R.drawable.listitem_attach_pic_mode_click_section_last_bg_theme_l));
            LayoutParams p = (LayoutParams) itemRow.rootView.getLayoutParams();
            p.leftMargin = resources.getDimensionPixelOffset(R.dimen.attachment_managemengt_horizontal_padding_all);
            p.rightMargin = p.leftMargin;
            itemRow.rootView.setLayoutParams(p);
        }

        applySelectedState(itemRow, rowIndex);
    }

    /**
     * Same recycling rule as getHeaderView, applied to the three-cell layout.
     */
    private View getThreePicView(int position, View convertView) {
        ContactSectionHeader itemRow;
        // If not recycled, initialize some attributes
        if (convertView == null || !(convertView.getTag() instanceof ContactSectionHeader)) {
            itemRow = null;
        } else {
            itemRow = (ContactSectionHeader) convertView.getTag();
        }
        if (itemRow == null) {
            itemRow = new ContactSectionHeader();

            convertView = createThreePicView(itemRow);
        }
        bindThreePicRow(itemRow, position);
        convertView.setTag(itemRow);
        return convertView;
    }

    private View createThreePicView(ContactSectionHeader sectionRow) {
        View itemRootView = inflater.inflate(R.layout.listitem_attach_big_pic_mode_three_pic, null);

        sectionRow.rootView = itemRootView.findViewById(R.id.item_root);

        sectionRow.itemHolders.clear();
        sectionRow.itemHolders.add(findHolderViews(itemRootView, R.id.left));
        sectionRow.itemHolders.add(findHolderViews(itemRootView, R.id.middle));
        sectionRow.itemHolders.add(findHolderViews(itemRootView, R.id.right));

        return itemRootView;
    }

    private void bindThreePicRow(ContactSectionHeader itemRow, int rowIndex) {
        List<AttachmentInfo> contacts = getRowItems(rowIndex);
        if (contacts.size() < 3) {
            return;
        }

        AttachmentInfo contact1 = contacts.get(0);

        AttachmentInfo contact2 = contacts.get(1);

        AttachmentInfo contact3 = contacts.get(2);

        applyThreePicBackground(itemRow, rowIndex);

        bindItemView(itemRow.itemHolders.get(0), contact1, rows.get(rowIndex).groupIndex, 0);

        bindItemView(itemRow.itemHolders.get(1), contact2, rows.get(rowIndex).groupIndex, 1);

        bindItemView(itemRow.itemHolders.get(2), contact3, rows.get(rowIndex).groupIndex, 2);

        itemRow.position = rowIndex;
    }

    private void applyThreePicBackground(ContactSectionHeader itemRow, int rowIndex) {
        ListRow ref = rows.get(rowIndex);
        int groupIndex = ref.groupIndex;
        int itemIndex = ref.childIndex;
        List<AttachmentInfo> contacts = groups.get(groupIndex).getAttachments();
        // Three-cell rows can sit inside a group, so the last-row background is used only outside
        // grouped mode and when no items follow. With 6 items, the row at 0 has 0 + 3 < 6 and gets
        // the middle background, while the row at 3 gets the last-row one.
        boolean background = (isGroupedMode() || (itemIndex + 3 < contacts.size()));
        if (background) {
            itemRow.rootView.setBackgroundDrawable(themeResources.getDrawable(R.drawable.listitem_attach_pic_mode_click_section_middle_bg_theme_l));
        } else {
            itemRow.rootView
                    .setBackgroundDrawable(themeResources.getDrawable(R.drawable.listitem_attach_pic_mode_click_section_last_bg_theme_l));
        }

        // The side margins depend only on the mode, not on whether this is the group's last row.
        if (!isGroupedMode()) {
            LayoutParams p = (LayoutParams) itemRow.rootView.getLayoutParams();
            p.leftMargin = resources.getDimensionPixelOffset(R.dimen.attachment_managemengt_horizontal_padding_all);
            p.rightMargin = p.leftMargin;
            itemRow.rootView.setLayoutParams(p);
        }

        applySelectedState(itemRow, rowIndex);
    }

    /**
     * In edit mode the whole row shows as selected when every attachment in its group is selected;
     * a group with no count entry counts as not selected. Outside edit mode the state is cleared
     * so recycled rows don't keep it.
     */
    private void applySelectedState(RowHolder sectionRow, int rowIndex) {
        boolean allSelected;
        if (editMode) {
            ListRow ref = rows.get(rowIndex);
            int groupIndex = ref.groupIndex;
            EmailAddressItem group = groups.get(groupIndex);
            allSelected = (selectedCountByGroup.get(group) != null)
                    && (selectedCountByGroup.get(group) == group.getAttachments()
                    .size());
            sectionRow.rootView.setSelected(allSelected);
        } else {
            sectionRow.rootView.setSelected(false);
        }
    }
}
