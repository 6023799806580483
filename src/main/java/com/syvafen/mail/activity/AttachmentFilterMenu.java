/*
 * Builds and shows the two pop-up menus of the attachment detail screen: a full-width
 * download-status sheet pinned to the top, and a file-type list placed at the top right under the
 * title bar. Both menus read the activity's isOnlyDownload and showFileType to mark the current
 * row. The row listeners change that state, reload the list, then call back into logSelectorEvent
 * and dismissDialog. Each show method dismisses any open menu first, so only one dialog is held at
 * a time.
 */
package com.syvafen.mail.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

@SuppressWarnings("Convert2Diamond,ClassHasNoToStringMethod")
class AttachmentFilterMenu {

    /**
     * Owning screen. Its filter fields are read here and written by the row listeners through this
     * reference.
     */
    final AttachmentManagementDetailActivity activity;

    /**
     * The menu currently shown, or null. Only the two show methods and dismissDialog assign it.
     */
    private Dialog dialog;

    AttachmentFilterMenu(AttachmentManagementDetailActivity a) {
        activity = a;
        dialog = null;
    }

    /**
     * Sends the current selector state as an analytics event. For example, downloaded-only with no
     * type filter gives download_status=downloaded and file_type=all. A non-null type is sent by
     * its enum name.
     */
    final void logSelectorEvent() {
        // Any Throwable from building or sending the event is swallowed, so a statistics failure
        // cannot abort the click that called this.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("download_status", activity.isOnlyDownload ? "downloaded" : "all");
            params.put("file_type", activity.showFileType == null ? "all" : activity.showFileType.name());
            PushStatistics.recordEventWithParams("attachment_management_selector", params);
        }
        catch (Throwable ignored) {}
    }

    final void showDownloadMenu() {
        // Closing the open menu first keeps one dialog referenced; otherwise the earlier one would
        // be left showing with no field pointing at it.
        dismissDialog();
        View view = createDownloadMenuView();
        // A new Dialog is built on every show, so its rows always reflect the current filter
        // state.
        dialog = new Dialog(activity);
        // On Android a window feature must be requested before setContentView, so this order is
        // required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // A back press or outside tap cancels the dialog, and the cancel listener routes that
        // through dismissDialog so the field is cleared too.
        dialog.setOnCancelListener(new MenuCancelListener(this));
        Window w = dialog.getWindow();
        // The animation style applies to this sheet only; the file-type menu is shown without one.
        w.setWindowAnimations(R.style.activity_mail_detail_more_menu_animation);
        // The transparent window background leaves the layout's themed drawables as the only
        // visible backing.
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wm = w.getAttributes();
        wm.gravity = Gravity.TOP;
        // The sheet spans the full window width.
        wm.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The gravity and width edits only take effect once the attributes are written back.
        w.setAttributes(wm);
        dialog.show();
    }

    private View createDownloadMenuView() {
        // Inflated without a parent; the caller sizes it through the dialog window's attributes.
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_attach_manage_detail_select_download, null);
        // The sheet carries its own title bar, themed through themeHelper like the other rows.
        View titlebar = v.findViewById(R.id.titlebar);
        TextView titleText = (TextView) v.findViewById(R.id.titlebar_title);
        ImageView dropdown = (ImageView) v.findViewById(R.id.titlebar_dropdown);
        titlebar.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.titlebar_background_theme_l));
        titleText.setTextColor(activity.themeHelper.getColor(R.color.titlebar_title_text_color_theme_l));
        dropdown.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_titlebar_pullup_theme_l));
        // The title mirrors the current mode: the downloaded label when only downloads are shown,
        // otherwise the plain title. This matches what the section listeners write to the screen's
        // title bar.
        if (activity.isOnlyDownload) {
            titleText.setText(activity.getDownloadedLabel(activity.title));
        }
        else {
            titleText.setText(activity.passThrough(activity.title));
        }
        // Tapping the title or its arrow inside the sheet only closes the menu.
        dropdown.setOnClickListener(new DropdownClickListener(this));
        titleText.setOnClickListener(new TitleClickListener(this));
        // Two sections follow, all and downloaded. The downloaded section uses the bottom
        // background, which ends the sheet.
        View all = v.findViewById(R.id.all_section);
        View seperator = v.findViewById(R.id.dialog_seperator);
        TextView allTag = (TextView) all.findViewById(R.id.tag);
        TextView allNumber = (TextView) all.findViewById(R.id.number);
        allTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        allNumber.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        seperator.setBackgroundColor(activity.themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
        all.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        allTag.setText(R.string.attachment_management_dialog_tag_all);
        // The selected state drives the themed color state list, so only one section is
        // highlighted: "all" when isOnlyDownload is false, "downloaded" when it is true.
        allTag.setSelected(!activity.isOnlyDownload);
        allNumber.setSelected(!activity.isOnlyDownload);
        // Counts are hidden in both sections.
        allNumber.setVisibility(View.GONE);
        // Each section's listener acts only if the tapped mode differs from the current one, then
        // closes the menu.
        all.setOnClickListener(new AllSectionClickListener(this));
        View download = v.findViewById(R.id.download_section);
        TextView downloadTag = (TextView) download.findViewById(R.id.tag);
        TextView downloadNumber = (TextView) download.findViewById(R.id.number);
        downloadTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        downloadNumber.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        download.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_bottom_bg_theme_l));
        downloadTag.setText(R.string.attachment_management_dialog_tag_downloaded);
        downloadTag.setSelected(activity.isOnlyDownload);
        downloadNumber.setSelected(activity.isOnlyDownload);
        downloadNumber.setVisibility(View.GONE);
        download.setOnClickListener(new DownloadedSectionClickListener(this));
        return v;
    }

    /**
     * Uses the same dialog setup as showDownloadMenu, but with no window animation and the default
     * width.
     */
    final void showFileTypeMenu() {
        dismissDialog();
        View view = createFileTypeMenuView();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new FileTypeCancelListener(this));
        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wm = w.getAttributes();
        // Pinned to the top right and pushed down by the title bar height, so the list opens just
        // under the bar instead of over it.
        wm.gravity = Gravity.TOP | Gravity.RIGHT;
        wm.y = activity.getResources().getDimensionPixelOffset(R.dimen.titlebar_height);
        w.setAttributes(wm);
        dialog.show();
    }

    /**
     * Builds seven rows: all, image, text, voice, video, compress and others. Each row gets a
     * themed background by position, a tag, a separator unless it is the last row, and a pressed
     * or normal icon depending on whether it matches showFileType.
     */
    private View createFileTypeMenuView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_attach_manage_detail_select_file_type, null);
        View all = v.findViewById(R.id.all);
        ImageView allIcon = (ImageView) all.findViewById(R.id.icon);
        TextView allTag = (TextView) all.findViewById(R.id.tag);
        View s1 = v.findViewById(R.id.seperator_1);
        // The first row uses the top background, the inner rows use the middle one, and the others
        // row uses the bottom one.
        all.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
        allTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        s1.setBackgroundColor(activity.themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
        allTag.setText(R.string.attachment_management_dialog_tag_all);
        // The all row is marked only when no type filter is set, the same null state that
        // AllFileTypeClickListener writes.
        allTag.setSelected(activity.showFileType == null);
        if (activity.showFileType == null) {
            allIcon.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_all_pressed_theme_l));
        }
        else {
            allIcon.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_all_normal_theme_l));
        }
        // The type row listeners skip the reload when the tapped type is already active; in either
        // case they close the menu.
        all.setOnClickListener(new AllFileTypeClickListener(this));
        View image = v.findViewById(R.id.image);
        ImageView imageView = (ImageView) image.findViewById(R.id.icon);
        TextView imageTag = (TextView) image.findViewById(R.id.tag);
        View s2 = v.findViewById(R.id.seperator_2);
        image.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        imageTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        s2.setBackgroundColor(activity.themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
        imageTag.setText(R.string.attachment_management_dialog_tag_image);
        boolean booleanValue;
        // The image row is marked only when showFileType is exactly IMAGE; null, meaning no
        // filter, gives false. For example, VOICE leaves this row normal and marks the voice row
        // instead.
        if (activity.showFileType != null && activity.showFileType == com.syvafen.mail.util.FileType.IMAGE) {
            booleanValue = true;
        }
        else {
            booleanValue = false;
        }
        imageTag.setSelected(booleanValue);
        if (booleanValue) {
            imageView.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_image_pressed_theme_l));
        }
        else {
            imageView.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_image_normal_theme_l));
        }
        image.setOnClickListener(new ImageFilterClickListener(this));
        View text = v.findViewById(R.id.text);
        ImageView textImg = (ImageView) text.findViewById(R.id.icon);
        TextView textTag = (TextView) text.findViewById(R.id.tag);
        View s3 = v.findViewById(R.id.seperator_3);
        text.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        textTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        s3.setBackgroundColor(activity.themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
        textTag.setText(R.string.attachment_management_dialog_tag_text);
        // filterMode is reused for the text, voice, video, compress and others rows. Both branches
        // reassign it before each row reads it.
        boolean filterMode;
        if (activity.showFileType != null && activity.showFileType == com.syvafen.mail.util.FileType.TEXT) {
            filterMode = true;
        }
        else {
            filterMode = false;
        }
        textTag.setSelected(filterMode);
        if (filterMode) {
            textImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_text_pressed_theme_l));
        }
        else {
            textImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_text_normal_theme_l));
        }
        text.setOnClickListener(new TextFilterClickListener(this));
        View voice = v.findViewById(R.id.voice);
        ImageView voiceImg = (ImageView) voice.findViewById(R.id.icon);
        TextView voiceTag = (TextView) voice.findViewById(R.id.tag);
        View s4 = v.findViewById(R.id.seperator_4);
        voice.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        voiceTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        s4.setBackgroundColor(activity.themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
        voiceTag.setText(R.string.attachment_management_dialog_tag_voice);
        if (activity.showFileType != null && activity.showFileType == com.syvafen.mail.util.FileType.VOICE) {
            filterMode = true;
        }
        else {
            filterMode = false;
        }
        voiceTag.setSelected(filterMode);
        if (filterMode) {
            voiceImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_voice_pressed_theme_l));
        }
        else {
            voiceImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_voice_normal_theme_l));
        }
        voice.setOnClickListener(new VoiceFilterClickListener(this));
        View video = v.findViewById(R.id.video);
        ImageView videoImg = (ImageView) video.findViewById(R.id.icon);
        TextView videoTag = (TextView) video.findViewById(R.id.tag);
        View s5 = v.findViewById(R.id.seperator_5);
        video.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        videoTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        s5.setBackgroundColor(activity.themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
        videoTag.setText(R.string.attachment_management_dialog_tag_video);
        if (activity.showFileType != null && activity.showFileType == com.syvafen.mail.util.FileType.VIDEO) {
            filterMode = true;
        }
        else {
            filterMode = false;
        }
        videoTag.setSelected(filterMode);
        videoImg.setSelected(filterMode);
        if (filterMode) {
            videoImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_video_pressed_theme_l));
        }
        else {
            videoImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_video_normal_theme_l));
        }
        video.setOnClickListener(new VideoFilterClickListener(this));
        View compress = v.findViewById(R.id.compress);
        ImageView compressImg = (ImageView) compress.findViewById(R.id.icon);
        TextView compressTag = (TextView) compress.findViewById(R.id.tag);
        View s6 = v.findViewById(R.id.seperator_6);
        compress.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        compressTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        s6.setBackgroundColor(activity.themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
        compressTag.setText(R.string.attachment_management_dialog_tag_compress);
        if (activity.showFileType != null && activity.showFileType == com.syvafen.mail.util.FileType.COMPRESS) {
            filterMode = true;
        }
        else {
            filterMode = false;
        }
        compressTag.setSelected(filterMode);
        if (filterMode) {
            compressImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_compress_pressed_theme_l));
        }
        else {
            compressImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_compress_normal_theme_l));
        }
        compress.setOnClickListener(new CompressFilterClickListener(this));
        View others = v.findViewById(R.id.others);
        ImageView othersImg = (ImageView) others.findViewById(R.id.icon);
        TextView othersTag = (TextView) others.findViewById(R.id.tag);
        others.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.menu_dialog_bottom_bg_theme_l));
        othersImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_other_theme_l));
        othersTag.setTextColor(activity.themeHelper.getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));
        othersTag.setText(R.string.attachment_management_dialog_tag_other);
        if (activity.showFileType != null && activity.showFileType == com.syvafen.mail.util.FileType.OTHERS) {
            filterMode = true;
        }
        else {
            filterMode = false;
        }
        othersTag.setSelected(filterMode);
        if (filterMode) {
            othersImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_other_pressed_theme_l));
        }
        else {
            othersImg.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_other_normal_theme_l));
        }
        others.setOnClickListener(new OtherFilterClickListener(this));
        return v;
    }

    /**
     * Does nothing when no dialog is held. Clearing the field after dismissing turns repeated
     * calls into no-ops.
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
