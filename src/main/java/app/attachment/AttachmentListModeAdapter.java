/*
 * Builds one flat list row per attachment, with no separate header rows, and binds each row's
 * icon, extension, name, size, progress, right-hand action icon and selection state. The data
 * comes from the attachment model and the per-account content cache. getAttachmentView inflates or
 * reuses a row through a ViewHolder stored as the view tag. bindItem fills the whole row, and
 * bindFileInfo refreshes only the parts that depend on the local file. When an attachment is
 * reported updated, onAttachmentUpdated scans the visible children for the holder with matching
 * ids and rebinds just that row. Image thumbnails load asynchronously into the icon view through
 * one shared callback.
 */
package app.attachment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

import app.imageload.CropMode;
import app.imageload.ImageSize;
import app.imageload.LoadCallback;
import app.attachment2.MailContentCache;
import app.mail.model.AttachmentInfo;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Locale;

/** Attachment adapter that shows every attachment as a list-mode row. */
public class AttachmentListModeAdapter extends GroupedAttachmentAdapter {

    /**
     * One callback instance serves every row's thumbnail load; it casts the load's object back to
     * an ImageView, so it keeps no per-row state.
     */
    private final LoadCallback imageCallback;
    /**
     * Square target size for thumbnails, taken from the list-mode icon dimension in the
     * constructor.
     */
    private final ImageSize thumbnailSize;

    public AttachmentListModeAdapter(BaseActivity context,
                                  ListView listView,
                                  List<Long> accountRowIds,
                                  boolean isGroupedMode) {
        super(context, listView, accountRowIds, isGroupedMode);
        imageCallback = new AttachmentImageCallback(this);

        int imageSize;
        imageSize = resources.getDimensionPixelSize(R.dimen.listitem_attach_icon_size_list_mode);
        thumbnailSize = new ImageSize(imageSize, imageSize);
    }

    @Override
    protected void addItemRows(List<AttachmentInfo> attachs, int groupIndex) {
        // Each attachment of the group gets one row of type 0 holding its group index and its
        // index j within the group; getAttachment resolves a row back through these two indexes.
        for (int j = 0; j < attachs.size(); j++) {
            rows.add(new ListRow(0, groupIndex, j));
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public View getAttachmentView(int position, View convertView, ViewGroup parent) {
        // Only type 0 is handled, matching the rows built by addItemRows; any other type yields
        // null.
        switch (getItemViewType(position)) {
            case 0: return getHeaderView(position, convertView);
            default: return null;
        }
    }

    @Override
    protected void onAttachmentUpdated(long attachmentId, String fileKey, int partIndex) {
        // Only rows currently attached to the ListView are checked, so an attachment whose row is
        // off screen is not rebound here.
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View view = listView.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                // A row matches on all three values bindFileInfo stored; the first match is
                // rebound at its last bound position and the scan stops.
                if (holder.attachmentId == attachmentId
                        && holder.fileKey.equals(fileKey)
                        && holder.partIndex == partIndex) {
                    bindFileInfo(holder, holder.position);
                    break;
                }
            }
        }
    }

    private View getHeaderView(int position, View convertView) {
        ViewHolder holder = null;
        // A recycled view with a null tag casts to a null holder, and a tag of another class
        // throws ClassCastException, which is swallowed; both cases fall through to inflating a
        // fresh row.
        if (convertView != null) {
            try {
                holder = (ViewHolder) convertView.getTag();
            } catch (ClassCastException e) { }
        }
        if (holder == null) {
            holder = new ViewHolder();
            convertView = inflateItemView(holder);
        }
        bindItem(holder, position);
        // The tag is set on both paths after binding, so a newly inflated row becomes findable by
        // onAttachmentUpdated.
        convertView.setTag(holder);
        return convertView;
    }

    private View inflateItemView(ViewHolder holder) {
        // The child views are looked up once here and cached in the holder, so rebinding a
        // recycled row needs no further lookups.
        View convertView = inflater.inflate(R.layout.listitem_attach_list_mode, null);
        holder.clickSection = convertView.findViewById(R.id.click_section);
        holder.dividerImage = (ImageView) convertView.findViewById(R.id.image_divider);
        holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image_view);
        holder.extensionText = (TextView) convertView.findViewById(R.id.icon_extension_text_view);
        holder.fileNameText = (TextView) convertView.findViewById(R.id.file_name);
        holder.fileSizeText = (TextView) convertView.findViewById(R.id.file_size);
        holder.fileTimeText = (TextView) convertView.findViewById(R.id.file_time);
        holder.coverProgressLayout= (FrameLayoutWithCoverAndProgress)
                convertView.findViewById(R.id.icon_cover_and_progress);
        holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
        holder.extensionText.setTypeface(typeface, Typeface.BOLD);
        return convertView;
    }

    private void bindItem(ViewHolder holder, int position) {
        AttachmentInfo attachment = getAttachment(position);
        // A null attachment, from a group with no attachment list, leaves the recycled row's
        // previous content in place.
        if (attachment != null) {
            bindFileInfo(holder, position);
            updateSectionStyle(holder, position);
            holder.fileNameText.setTextColor(themeResources.getColor(
                    R.color.listitem_attach_manage_name_theme_l));

            holder.fileNameText.setText(getRawItemName(attachment));
            holder.fileTimeText.setTextColor(themeResources.getColor(
                    R.color.listitem_attach_manage_info_theme_l));
            holder.fileTimeText.setText(formatDetail(attachment));

            // Selection is shown only in edit mode; outside it the click section is cleared so a
            // recycled row does not keep a selected look.
            if (editMode) {
                boolean selected = selectedItems.contains(attachment);
                holder.rightIcon.setSelected(selected);
                holder.clickSection.setSelected(selected);
            } else {
                holder.clickSection.setSelected(false);
            }

            bindItemClicks(holder.clickSection, attachment, rows.get(position).groupIndex);
        }
    }

    /**
     * Refreshes only what depends on the file's local state, so onAttachmentUpdated can call it
     * alone. It also records the ids and position that onAttachmentUpdated matches on.
     */
    private void bindFileInfo(ViewHolder holder, int position) {
        AttachmentInfo attachment = getAttachment(position);
        if (attachment != null) {
            MailContentCache cache = MailContentCache.getInstance(attachment.getAccountId());
            app.attachment2.AttachmentInfo fileInfo =
                    cache.getFileInfo(attachment.getMsgId(), attachment.getIdInMail());

            // fileInfo from the cache describes the local copy; its path and size are read only
            // when the file is available.
            boolean isFileExist = isAttachmentAvailable(fileInfo);
            FileType type = FileUtil.getFileType(attachment.getFileName());

            int progress = cache.getAttachmentStatus(attachment.getMsgId(), attachment.getIdInMail());
            // A row counts as loading when the file is not yet available and the cache reports a
            // status of 0 or more; a negative status shows no progress.
            boolean onLoading = !isFileExist && progress >= 0;
            bindProgress(holder.coverProgressLayout, R.drawable
                    .listitem_mail_detail_expanded_attachment_nor_mode_icon_cover_theme_l,
                    onLoading, progress);

            // Alpha is reset because the image callback dims a view when its thumbnail arrives,
            // and a recycled icon view would otherwise stay dimmed for a non-image file.
            holder.iconImage.setAlpha(1.0f);
            holder.iconImage.setImageDrawable(getFileIcon(type, isFileExist));
            // Any pending load for this view is cancelled, so a thumbnail requested for the row's
            // previous attachment cannot land on it.
            imageLoader.cancel(holder.iconImage);
            // Only an available image file gets a thumbnail, center-cropped to thumbnailSize;
            // every other row keeps the type icon.
            if (type == FileType.IMAGE && isFileExist) {
                URI uri = new File(fileInfo.fileName).toURI();
                loadImage(holder.iconImage, uri, thumbnailSize,
                        CropMode.CENTER, imageCallback);
            }

            holder.fileSizeText.setTextColor(themeResources.getColor(
                    R.color.listitem_attach_manage_info_theme_l));
            // The cached local size is shown once the file exists; before that, the size recorded
            // on the attachment is used.
            if (isFileExist) {
                setSizeText(holder.fileSizeText, onLoading, progress, fileInfo.size);
            } else {
                setSizeText(holder.fileSizeText, onLoading,
                        progress, attachment.getFileSize());
            }

            String name = formatItemName(attachment);
            // The text size is picked from the length of the name before upper-casing; Locale.US
            // keeps the upper-cased extension independent of the device locale.
            holder.extensionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getExtensionTextSize(name));
            holder.extensionText.setText(name.toUpperCase(Locale.US));
            holder.extensionText.setTextColor(getExtensionTextColor(type));

            holder.rightIcon.setImageDrawable(getRightIcon(isFileExist, onLoading));

            // attachmentId holds the account id, fileKey the message id and partIndex the index in
            // the mail; onAttachmentUpdated compares its arguments against these fields.
            holder.attachmentId = attachment.getAccountId();
            holder.fileKey = attachment.getMsgId();
            holder.partIndex = attachment.getIdInMail();
            holder.position = position;
        }
    }

    private AttachmentInfo getAttachment(int position) {
        // Resolves the row's group, then the child within it; returns null when that group has no
        // attachment list.
        int groupIndex = rows.get(position).groupIndex;
        List<AttachmentInfo> r = groups.get(groupIndex).getAttachments();
        return r != null ? r.get(rows.get(position).childIndex) : null;
    }

    private void setSizeText(TextView sizeText, boolean onLoading, int progress, long size) {
        if (onLoading) {
            // While loading, this shows bytes done as a percentage of the total. For example,
            // progress 40 with size 1000 gives 40 * 1000 / 100 = 400, shown as formatted 400
            // before formatted 1000. The product is long because size is long.
            sizeText.setText(
                    FileUtil.formatFileSize(progress * size / 100)
                            + " / " + FileUtil.formatFileSize(size));
        } else {
            sizeText.setText(FileUtil.formatFileSize(size));
        }
    }

    private void updateSectionStyle(ViewHolder holder, int position) {
        // In grouped mode every row uses the middle style, and the margins set below are left
        // unchanged.
        if (isGroupedMode()) {
            setMiddleSectionStyle(holder);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    holder.clickSection.getLayoutParams();
            // Ungrouped rows get equal left and right margins from the same dimension.
            params.leftMargin = resources.getDimensionPixelOffset(
                    R.dimen.attachment_managemengt_horizontal_padding_all);
            params.rightMargin = params.leftMargin;
            holder.clickSection.setLayoutParams(params);
            // A row is styled as the middle of a section when another row follows whose type is
            // not -1; otherwise it is the last row, drawn with its divider hidden.
            if (position < rows.size() - 1
                    && rows.get(position + 1).type != -1) {
                setMiddleSectionStyle(holder);
            } else {
                setLastSectionStyle(holder);
            }
        }
    }

    private void setMiddleSectionStyle(ViewHolder holder) {
        holder.clickSection.setBackgroundDrawable(themeResources.getDrawable(
                R.drawable.listitem_attach_click_section_middle_bg_theme_l));
        holder.dividerImage.setImageDrawable(themeResources.getDrawable(
                R.drawable.listitem_attach_divider_color_theme_l));
        if (!isGroupedMode()) {
            // The divider gets right padding only in ungrouped mode.
            holder.dividerImage.setPadding(0, 0,
                    resources.getDimensionPixelOffset(R.dimen.listitem_attach_divider_padding_right), 0);
        }
        holder.dividerImage.setVisibility(View.VISIBLE);
    }

    private void setLastSectionStyle(ViewHolder holder) {
        holder.clickSection.setBackgroundDrawable(themeResources.getDrawable(
                R.drawable.listitem_attach_click_section_last_bg_theme_l));
        // INVISIBLE rather than GONE keeps the divider's layout space.
        holder.dividerImage.setVisibility(View.INVISIBLE);
    }

    private Drawable getRightIcon(boolean isFileExist, boolean onLoading) {
        // Priority is edit mode first, then an available file, then a running load, and otherwise
        // the download icon.
        return editMode ? themeResources.getDrawable(R.drawable.listitem_message_list_ic_selected_theme_l)
                : isFileExist ? themeResources.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_right_open_icon_theme_l)
                : onLoading ? themeResources.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_right_stop_icon_theme_l)
                : themeResources.getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_nor_mode_right_download_icon_theme_l);
    }

    private Drawable getFileIcon(FileType type, boolean isFileExist) {
        Drawable icon;
        // Each of the five listed types has an available and a not-yet-available icon; any other
        // type falls to the unknown icons.
        switch (type) {
            case COMPRESS:
                icon = isFileExist ? themeResources.getDrawable(R.drawable.attachment_icon_small_exist_compress_theme_l) :
                        themeResources.getDrawable(R.drawable.attachment_icon_small_nonexist_compress_theme_l);
                break;
            case TEXT:
                icon = isFileExist ? themeResources.getDrawable(R.drawable.attachment_icon_small_exist_text_theme_l) :
                        themeResources.getDrawable(R.drawable.attachment_icon_small_nonexist_text_theme_l);
                break;
            case VIDEO:
                icon = isFileExist ? themeResources.getDrawable(R.drawable.attachment_icon_small_exist_video_theme_l) :
                        themeResources.getDrawable(R.drawable.attachment_icon_small_nonexist_video_theme_l);
                break;
            case VOICE:
                icon = isFileExist ? themeResources.getDrawable(R.drawable.attachment_icon_small_exist_voice_theme_l) :
                        themeResources.getDrawable(R.drawable.attachment_icon_small_nonexist_voice_theme_l);
                break;
            case IMAGE:
                icon = isFileExist ? themeResources.getDrawable(R.drawable.attachment_icon_small_exist_image_theme_l) :
                        themeResources.getDrawable(R.drawable.attachment_icon_small_nonexist_image_theme_l);
                break;
            default:
                icon = isFileExist ? themeResources.getDrawable(R.drawable.attachment_icon_small_exist_unknown_theme_l) :
                        themeResources.getDrawable(R.drawable.attachment_icon_small_nonexist_unknown_theme_l);
                break;
        }
        return icon;
    }

    private float getExtensionTextSize(String name) {
        // A null name is treated as empty, which gets the one-character size. Lengths of 5 or more
        // share one size. For example, "docx" with length 4 gets the four-character size.
        name = name == null ? "" : name;
        int len = name.length();
        return  len >= 5 ? resources.getDimension(
                R.dimen.listitem_mail_detail_icon_attachment_extension_length_too_long_text_size)
                : len == 4 ? resources.getDimension(
                R.dimen.listitem_mail_detail_icon_attachment_extension_length_four_text_size)
                : len == 3 ? resources.getDimension(
                R.dimen.listitem_mail_detail_icon_attachment_extension_length_three_text_size)
                : len == 2 ? resources.getDimension(
                R.dimen.listitem_mail_detail_icon_attachment_extension_length_two_text_size)
                : resources.getDimension(
                R.dimen.listitem_mail_detail_icon_attachment_extension_length_one_text_size);
    }
}
