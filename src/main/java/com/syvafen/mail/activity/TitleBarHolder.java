/*
 * Owns the attachment screen's title bar views and switches them between an edit-mode look and a
 * browse look. bindViews must run first: it finds the views and attaches the four click listeners.
 * refreshTitleBar chooses applyTheme for edit mode (quit-edit icon, selection-state icon,
 * selected-count title, dropdown hidden) or refreshTitle otherwise (person or all-attachments
 * title, back icon, dropdown shown, file-type icon). The right button is shared, showing selection
 * state in edit mode and the current file type otherwise, matching SelectAllClickListener's two
 * roles.
 */
package com.syvafen.mail.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.FileType;

class TitleBarHolder {
    /**
     * The view fields stay null until bindViews runs, and the other methods here use them
     * directly.
     */
    private View titleBar;
    private TextView titleText;
    private ImageView dropdownButton;
    private ImageView leftButton;
    private ImageView rightButton;
    final AttachmentManagementDetailActivity activity;
    TitleBarHolder(AttachmentManagementDetailActivity value) {
        super();
        activity = value;
    }

    void bindViews(View parentView) {
        this.titleBar = parentView.findViewById(R.id.titlebar);
        this.titleText = (TextView) parentView.findViewById(R.id.titlebar_title);
        this.dropdownButton = (ImageView) parentView.findViewById(R.id.titlebar_dropdown);
        this.leftButton = (ImageView) parentView.findViewById(R.id.titlebar_left_btn);
        this.rightButton = (ImageView) parentView.findViewById(R.id.titlebar_right_btn);
        // The title text and the dropdown arrow get listeners that both open the download menu
        // outside edit mode.
        this.leftButton.setOnClickListener(new BackClickListener(this));
        this.rightButton.setOnClickListener(new SelectAllClickListener(this));
        this.titleText.setOnClickListener(new TitleDropdownClickListener(this));
        this.dropdownButton.setOnClickListener(new DownloadClickListener(this));
    }

    final void applyTheme() {
        this.titleBar.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.titlebar_background_theme_l));
        this.titleText.setTextColor(activity.themeHelper.getColor(R.color.titlebar_title_text_color_theme_l));
        // Hidden in edit mode; refreshTitle makes it visible again.
        this.dropdownButton.setVisibility(View.GONE);

        this.leftButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.fragment_message_list_btn_quit_edit_mode_theme_l));
        // Sets both the right icon and the title, so the edit title replaces the browse title.
        refreshRightButton();
    }

    final void refreshRightButton() {
        // The icon shows whether every attachment is selected; any smaller selection gets the
        // select-none icon.
        if (activity.attachmentSelector.isAllSelected()) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.attachment_management_selected_all_theme_l));
        } else {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.attachment_management_selected_none_theme_l));
        }
        // The edit title format string is filled with the selected count from the selector.
        setTitleText(String.format(activity.getString(R.string.attachment_management_edit_title_format), activity.attachmentSelector.getSelectedCount()));
    }

    final void refreshTitle() {
        // Must run first, because it sets activity.title, which is read just below.
        updateTitleText();
        
        // Download-only mode wraps the title with getDownloadedLabel; otherwise it goes through
        // passThrough.
        if (activity.isOnlyDownload) {
            this.titleText.setText(activity.getDownloadedLabel(activity.title));
        } else {
            this.titleText.setText(activity.passThrough(activity.title));
        }
        
        this.titleBar.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.titlebar_background_theme_l));
        this.leftButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.btn_back_theme_l));
        this.titleText.setTextColor(activity.themeHelper.getColor(R.color.titlebar_title_text_color_theme_l));
        
        this.dropdownButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_titlebar_dropdown_theme_l));
        this.dropdownButton.setVisibility(View.VISIBLE);
        
        // Puts the file-type icon on the right button, replacing any selection icon left from edit
        // mode.
        updateFilterIcon();
    }

    void setTitleText(String titleText) {
        this.titleText.setText(titleText);
    }

    private void updateTitleText() {
        // Single mode needs currentPerson set; the title is the display name, falling back to the
        // local part when the name is empty.
        if (activity.single) {
            activity.title = activity.currentPerson.getDisplayName();
            if (TextUtils.isEmpty(activity.title)) {
                activity.title = activity.currentPerson.getLocalPart();
            }
        } else {
            activity.title = activity.getString(R.string.attachment_management_all_attachments);
        }
    }

    final void refreshTitleBar() {
        // The same holder serves both modes, so this must be called again whenever isEditMode
        // changes.
        if (activity.isEditMode) {
            applyTheme();
        } else {
            refreshTitle();
        }
    }

    final void updateFilterIcon() {
        // null maps to the all-types icon; a type not listed below leaves the current icon
        // unchanged.
        if (activity.showFileType == null) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_all_theme_l));
        } else if (activity.showFileType.equals(FileType.COMPRESS)) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_compress_theme_l));
        } else if (activity.showFileType.equals(FileType.IMAGE)) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_image_theme_l));
        } else if (activity.showFileType.equals(FileType.OTHERS)) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_other_theme_l));
        } else if (activity.showFileType.equals(FileType.TEXT)) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_text_theme_l));
        } else if (activity.showFileType.equals(FileType.VIDEO)) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_video_theme_l));
        } else if (activity.showFileType.equals(FileType.VOICE)) {
            rightButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.ic_file_type_voice_theme_l));
        }
    }
}
