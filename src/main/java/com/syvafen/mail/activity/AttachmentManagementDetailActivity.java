/*
 * Shows the attachments of the default account, or of every account when there is no default, and
 * adds an edit mode whose buttons act on the selected attachments. readArguments reads the launch
 * extras and any saved filters, then builds the AttachmentListManager that loads, filters and
 * tracks the selection. onStart registers a status listener with each account's MailContentCache
 * and starts loading; onStop undoes both. A move or delete returned by the mail detail screen
 * becomes pendingOperation: onSuccess is called on it at once and an undo popup is shown, and
 * onSaveInstanceState calls onFailure on whatever operation is pending.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideDialogManager;
import com.syvafen.mail.guide.GuideProvider;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.AttachmentActions;
import com.syvafen.mail.helper.AttachmentListManager;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;
import com.syvafen.mail.widget.UndoPopupWindow;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.attachment2.MailContentCache;
import app.attachment2.StatusListener;
import app.dialog.WaitingDialog;
import app.folder.EmailAddressItem;
import app.mail.model.Account;
import app.mail.model.AbstractMessage;
import app.mail.model.AttachmentInfo;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the attachments of one or all accounts, with an edit mode that acts on the selected attachments.
 */
public class AttachmentManagementDetailActivity extends BaseActivity {
    
    String title;

    /**
     * Shown through GuideDialogManager on every onStart.
     */
    private final GuideProvider resumeGuideCallback = new AttachmentNormalGuide(this);
    /**
     * Shown each time edit mode is entered.
     */
    private final GuideProvider showGuideCallback = new AttachmentEditGuide(this);
    
    Handler handler2 = new AttachmentHandler(this);

    /**
     * The same instance is added to each account's MailContentCache in onStart and removed in
     * onStop, so removal matches what was added.
     */
    private final StatusListener attachmentListener = new AttachmentDownloadListener(this);

    /**
     * The extra keys here must match the ones readArguments reads back; a missing single flag is
     * read as false.
     */
    public static void start(Activity activity, boolean isSingle, EmailAddressItem currentPerson) {
        Intent intent = new Intent(activity, AttachmentManagementDetailActivity.class);
        intent.putExtra("attachment_management_is_single", isSingle);
        intent.putExtra("attachment_management_current_person", currentPerson);
        activity.startActivity(intent);
    }

    @Override
    public boolean isAppLockRequired() {
        // With a default account, only that account's protection setting decides; in the
        // all-accounts view, the global protection setting is used.
        Account account = accountManager.getDefaultAccount();
        if (account == null) {
            return AppLockManager.INSTANCE.isProtectionRequired();
        } else {
            return AppLockManager.INSTANCE.isFolderProtected(account.getAccountId());
        }
    }

    /**
     * hideEditMode undoes the flag and the edit bar; the edit guide is offered again each time
     * this runs.
     */
    public void showEditMode() {
        isEditMode = true;
        editModeController.applyTheme();
        editSection.setVisibility(View.VISIBLE);
        GuideDialogManager.getInstance().showProvider(this, showGuideCallback);
    }

    /**
     * The title bar button is refreshed first, then each edit button is enabled or disabled for
     * the new selection.
     */
    public void onSelectionChanged() {
        editModeController.refreshRightButton();
        updateButtonStates();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_management_list);
        // readArguments returns false only when the activity has no intent.
        if (!readArguments(savedInstanceState)) {
            finish();
        }
        initViews();
        // A fling gesture is handled by BackPressHandler, with a sensitivity of 5.
        setFlingListenerWithSensitivity(new BackPressHandler(this), 5);
    }
    
    ArrayList<EmailAddressItem> attachments = null;
    private AccountManager accountManager = null;
    private List<Long> accountIds = null;
    AttachmentLoader listAdapter = new AttachmentLoader(this);

    /**
     * Overwritten in readArguments from the launch intent.
     */
    boolean single = true;
    EmailAddressItem currentPerson = null;
    /**
     * Together with showFileType, the only filter state kept across recreation, through the keys
     * used in onSaveInstanceState.
     */
    boolean isOnlyDownload = false;
    FileType showFileType = null;
    
    /**
     * Set by showEditMode and cleared by hideEditMode; it decides whether back and restart leave
     * edit mode.
     */
    boolean isEditMode = false;
    private View rootView = null;
    AttachmentListManager attachmentSelector = null;
    TitleBarHolder editModeController = new TitleBarHolder(this);
    AttachmentActions menuHelper = null;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("attachment_management_is_only_download", isOnlyDownload);
        // The file type is stored as a name string; any type that is not one of the five listed is
        // stored as "OTHERS". For example, FileType.VIDEO is saved as "VIDEO" and restored to
        // FileType.VIDEO by readArguments.
        if (showFileType != null) {
            String typeToString = showFileType.equals(FileType.IMAGE) ? "IMAGE" : showFileType
                    .equals(FileType.VOICE) ? "VOICE" : showFileType
                    .equals(FileType.VIDEO) ? "VIDEO" : showFileType
                    .equals(FileType.TEXT) ? "TEXT" : showFileType.equals(FileType.COMPRESS) ? "COMPRESS" : "OTHERS";
            outState.putString("attachment_management_show_file_type", typeToString);
        }
        // The selector writes its own state into the same bundle; it gets that bundle back through
        // its constructor in initAttachmentHelper.
        attachmentSelector.saveState(outState);
        
        // Runs on every state save; until a move or delete has been made, pendingOperation is the
        // NoPendingAction created with the activity.
        pendingOperation.onFailure();
    }

    private boolean readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        single = intent.getBooleanExtra("attachment_management_is_single", false);
        currentPerson = intent.getParcelableExtra("attachment_management_current_person");
        // Filters come back only after recreation; a fresh launch always starts with no download
        // filter and no file type filter.
        if (savedInstanceState != null) {
            isOnlyDownload = savedInstanceState.getBoolean("attachment_management_is_only_download");
            String typeStr = savedInstanceState.getString("attachment_management_show_file_type", "");
            if (TextUtils.equals(typeStr, "IMAGE")) {
                showFileType = FileType.IMAGE;
            } else if (TextUtils.equals(typeStr, "VOICE")) {
                showFileType = FileType.VOICE;
            } else if (TextUtils.equals(typeStr, "VIDEO")) {
                showFileType = FileType.VIDEO;
            } else if (TextUtils.equals(typeStr, "TEXT")) {
                showFileType = FileType.TEXT;
            } else if (TextUtils.equals(typeStr, "COMPRESS")) {
                showFileType = FileType.COMPRESS;
            } else if (TextUtils.equals(typeStr, "OTHERS")) {
                showFileType = FileType.OTHERS;
            } else {
                // An empty or unknown string means no file type filter.
                showFileType = null;
            }
            
        } else {
            isOnlyDownload = false;
            showFileType = null;
        }
        
        // This must follow the filter restore, because the selector's constructor receives
        // isOnlyDownload and showFileType.
        initAttachmentHelper(savedInstanceState);        
        
        menuHelper = new AttachmentActions(this);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // accountIds was filled by initAttachmentHelper during onCreate.
        for (Long id : accountIds) {
            MailContentCache.getInstance(id).addAttachmentListener(attachmentListener);
        }

        attachmentSelector.startLoading();
        
        // On the first start restarted is false, so true is passed. After a stop, onRestart sets
        // it to true before onStart runs, so false is passed.
        listAdapter.load(!restarted);

        GuideDialogManager.getInstance().showProvider(this, resumeGuideCallback);
        
        AuthErrorManager.getInstance().registerAttachmentDetailListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Cleared here so that only a start preceded by onRestart counts as a restart.
        restarted = false;
        
        for (Long id : accountIds) {
            MailContentCache.getInstance(id).removeAttachmentListener(attachmentListener);
        }
        
        attachmentSelector.stopLoading();

        // Closes the dialog held by the filter menu so it does not stay open while the activity is
        // stopped.
        dismissController.dismissDialog();
        
        AuthErrorManager.getInstance().unregisterAttachmentDetailListener();
    }

    private boolean restarted = false;
    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
        
        // When the user comes back to the screen, it shows the normal list, not edit mode.
        if (isEditMode) {
            hideEditMode();
        }
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openMailDetail passes to MailDetailActivity. Action 1 moves
        // the mail and action 2 deletes it. Any other request code, or code 1 without RESULT_OK,
        // is passed to AuthErrorManager.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A missing action becomes -1, which matches neither branch, so nothing happens.
            int resultAction = data.getIntExtra("extra_key_result_action", -1);
            if (resultAction == 1) {
                long sourceAccountId = data.getLongExtra("extra_key_result_account_id", -1);
                long sourceFolderId = data.getLongExtra("extra_key_result_folder_id", -1);
                String sourceMailUid = data.getStringExtra("extra_key_result_msg_id");

                long destFolderId = data.getLongExtra("extra_key_result_dest_folder_id", -1);
                
                // The mail and its send progress are looked up in the cache of the account the
                // mail came from.
                AccountMailCache cache = AccountMailCache.forAccount(sourceAccountId);
                
                final AbstractMessage mail = cache.getMail(sourceFolderId, sourceMailUid);
                // If the mail or the target folder is no longer cached, the result is ignored
                // without a message.
                if (mail == null) {
                    return;
                }
                MailFolder destFolder = FolderCache.getInstance(sourceAccountId).getFolder(destFolderId);
                if (destFolder == null) {
                    return;
                }

                // Send progress is looked up by the mail's title; any value of 0 or more means it
                // is still being sent, and then the move is refused with a toast.
                boolean mailInSending = cache.getSendProgress(mail.getTitle()) >= 0;
                if (mailInSending) {
                    ToastHelper.showMessage(getString(R.string.cannot_move_sending_mail_error), true);
                } else {
                    // Replacing pendingOperation before showUndoPopup matters: the popup appears
                    // only when the pending action is not a NoPendingAction.
                    pendingOperation = new MoveActionHandler(this, mail, destFolder);
                    pendingOperation.onSuccess();
                    
                    String popupWindowMsg;
                    // Archive folders use the archive prompt, which has no folder placeholder; any
                    // other folder's name replaces "*@folder*".
                    if (destFolder.getFolderType().equals(FolderType.ARCHIVE)) {
                        popupWindowMsg = getResources().getQuantityString(R.plurals.undo_popup_window_archive_prompt, 1);
                    } else {
                        popupWindowMsg = getResources().getQuantityString(R.plurals.undo_popup_window_move_prompt, 1);
                        popupWindowMsg = popupWindowMsg.replace("*@folder*", destFolder.getName());
                    }
                    // The count is always 1 because this result carries one mail.
                    popupWindowMsg = popupWindowMsg.replace("*@count*", 1 + "");
                    undoPopup.setPromptText(popupWindowMsg);
                    showUndoPopup();
                }
            } else if (resultAction == 2) {
                long sourceAccountId = data.getLongExtra("extra_key_result_account_id", -1);
                long sourceFolderId = data.getLongExtra("extra_key_result_folder_id", -1);
                String sourceMailUid = data.getStringExtra("extra_key_result_msg_id");

                AccountMailCache cache = AccountMailCache.forAccount(sourceAccountId);
                
                final AbstractMessage mail = cache.getMail(sourceFolderId, sourceMailUid);
                if (mail == null) {
                    return;
                }

                boolean mailInSending = cache.getSendProgress(mail.getTitle()) >= 0;
                if (mailInSending) {
                    ToastHelper.showMessage(getString(R.string.cannot_move_sending_mail_error), true);
                } else {
                    // Same flow as the move branch, but with no target folder and with the delete
                    // prompt.
                    pendingOperation = new AttachmentActionCallback(this, mail);
                    pendingOperation.onSuccess();
                    
                    String popupWindowMsg = getResources().getQuantityString(R.plurals.undo_popup_window_delete_prompt, 1);
                    popupWindowMsg = popupWindowMsg.replace("*@count*", 1 + "");
                    undoPopup.setPromptText(popupWindowMsg);
                    showUndoPopup();
                }
            }
        } else {
            AuthErrorManager.getInstance().onActivityResult(requestCode, resultCode, data);   
        }
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode only leaves edit mode; a second back press finishes the activity.
        if (isEditMode) {
            hideEditMode();
        } else {
            finish();
        }
    }

    private void hideEditMode() {
        isEditMode = false;
        // The current download and file type filters are applied again, with null for the first
        // argument, before the list is refreshed.
        attachmentSelector.applyFilter(null, isOnlyDownload, showFileType);
        attachmentSelector.refresh();
        editModeController.refreshTitle();
        editSection.setVisibility(View.GONE);
    }

    private void initAttachmentHelper(Bundle savedState) {
        accountManager = AccountManager.getInstance();
        
        accountIds = new ArrayList<Long>();
        // With no default account, this is the all-accounts view, so the id of every account is
        // collected; otherwise only the default account's id is used.
        Account account = accountManager.getDefaultAccount();
        if (account == null) {
            List<Account> accounts = accountManager.getAccounts();
            for (Account acct : accounts) {
                accountIds.add(acct.getAccountId());
            }
        } else {
            accountIds.add(account.getAccountId());
        }

        attachmentSelector = new AttachmentListManager(this, single, savedState, accountIds, isOnlyDownload, showFileType);
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        // The title bar, the list and then this activity's edit buttons bind to the same root
        // view; the undo popup is created after them.
        editModeController.bindViews(rootView);
        attachmentSelector.bindView(rootView);
        bindViews(rootView);

        initUndoPopup();
    }

    void logEditAction(String editAction) {
        // A null or empty action records no statistics event.
        if (TextUtils.isEmpty(editAction)) {
            return;
        }
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("operation", editAction);
        PushStatistics.recordEventWithParams("attachment_management_editmode_click_editarea", params);        
    }

    private ImageView saveButton;
    private ImageView deleteButton;
    private ImageView mailDetailButton;
    private ImageView shareButton;
    private ImageView downloadButton;

    private View editSection;
    private void bindViews(View rootView) {
        editSection = rootView.findViewById(R.id.edit_section);

        saveButton = (ImageView) rootView.findViewById(R.id.edit_save);
        deleteButton = (ImageView) rootView.findViewById(R.id.edit_delete);
        mailDetailButton = (ImageView) rootView.findViewById(R.id.edit_mail_detail);
        shareButton = (ImageView) rootView.findViewById(R.id.edit_share);
        downloadButton = (ImageView) rootView.findViewById(R.id.edit_download);
        
        saveButton.setOnClickListener(new SaveClickListener(this));

        deleteButton.setOnClickListener(new DeleteClickListener(this));

        mailDetailButton.setOnClickListener(new MailDetailClickListener(this));

        shareButton.setOnClickListener(new ShareClickListener(this));

        downloadButton.setOnClickListener(new AttachmentDownloadClickListener(this));
    }
    
    public void openMailDetail() {
        // The mail detail button is enabled by the same check. Only the first selected
        // attachment's account, folder and message ids are used, and the screen opens only if that
        // folder is still in the folder cache. The result comes back to onActivityResult with
        // request code 1.
        if (attachmentSelector.allSelectedSameType()) {
            AttachmentInfo info = attachmentSelector.getSelectedItems().iterator().next();
            boolean isFolderExist = FolderCache.getInstance(info.getAccountId()).getFolder(info.getFolderId()) != null;
            if (isFolderExist) {
                MailDetailActivity.launch(1, this, info.getAccountId(), info.getFolderId(), info.getMsgId(), true);
            }
        }
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        editModeController.refreshTitleBar();
        // The single view uses a plain background colour; the other view uses the themed
        // background drawable.
        if (single) {
            rootView.setBackgroundColor(themeHelper.getColor(R.color.attach_manage_main_background_theme_l));
        } else {
            rootView.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));
        }
        attachmentSelector.applyTheme(theme);
        updateButtonIcons();

        // The undo popup is themed here as well, so it matches the current theme when it is next
        // shown.
        undoPopup.applyTheme(theme);
    }

    private void updateButtonIcons() {
        editSection.setBackgroundDrawable(themeHelper
                .getDrawable(R.drawable.quick_reply_bar_background_theme_l));
        downloadButton.setImageDrawable(themeHelper
                .getDrawable(R.drawable.btn_attach_edit_download_theme_l));
        mailDetailButton.setImageDrawable(themeHelper
                .getDrawable(R.drawable.btn_attach_edit_mail_detail_theme_l));
        saveButton.setImageDrawable(themeHelper
                .getDrawable(R.drawable.btn_attach_edit_save_theme_l));
        shareButton.setImageDrawable(themeHelper
                .getDrawable(R.drawable.btn_attach_edit_share_theme_l));
        deleteButton.setImageDrawable(themeHelper
                .getDrawable(R.drawable.btn_attach_edit_delete_theme_l));
    }
    
    private void updateButtonStates() {
        // Save and share need every selected attachment downloaded, download needs none of them
        // downloaded, mail detail needs all of them to be of the same type, and delete needs at
        // least one downloaded.
        saveButton.setEnabled(attachmentSelector.allSelectedDownloaded());
        shareButton.setEnabled(attachmentSelector.allSelectedDownloaded());
        downloadButton.setEnabled(attachmentSelector.allSelectedNotDownloaded());
        
        mailDetailButton.setEnabled(attachmentSelector.allSelectedSameType());
        deleteButton.setEnabled(attachmentSelector.anySelectedDownloaded());
    }
    
    String passThrough(String s) {
        return s;
    }
    
    /**
     * In the single view the tag is added in brackets after the prefix, so a prefix "Images" gives
     * "Images(" + tag + ")". Otherwise only the tag is returned.
     */
    final String getDownloadedLabel(String preFix) {
        return single ? preFix
                + "("
                + getString(R.string.attachment_management_dialog_tag_downloaded)
                + ")" : getString(R.string.attachment_management_dialog_tag_downloaded);
    }
    
    private Dialog progressDialog = null;
    final void showProgressDialog(String prompt) {
        // Every call builds a new WaitingDialog. It can be cancelled with back but not by touching
        // outside, and cancelling goes to AttachmentManagementDetailCancelListener.
        progressDialog = new WaitingDialog(this);
        ((WaitingDialog) progressDialog).setPrompt(prompt);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new AttachmentManagementDetailCancelListener(this));
        progressDialog.show();
    }
    
    final void dismissProgressDialog() {
        // The reference is cleared after dismissal, so a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void initUndoPopup() {
        undoPopup = new UndoPopupWindow(this);
        // The undo tap is handled by AttachmentManagementDetailDialogListener.
        undoPopup.setUndoActionListener(new AttachmentManagementDetailDialogListener(this));
    }
    
    private UndoPopupWindow undoPopup;
    
    AttachmentFilterMenu dismissController = new AttachmentFilterMenu(this);
    
    AttachmentAction pendingOperation = new NoPendingAction(this);
    // The undo popup is only shown when a real operation is pending.
    private void showUndoPopup() {
        if (!(pendingOperation instanceof NoPendingAction)) {
            // x centres the popup on the screen: with a width of 1080 and a popup 600 wide, x is
            // 240. y is negative, so the popup is raised from the root view by its own height, the
            // bottom margin and the navigation bar button height.
            undoPopup.showAsDropDown(rootView, (MailUiHelper.screenWidth
                    - undoPopup.getWidth()) / 2, -getResources()
                    .getDimensionPixelSize(
                            R.dimen.undo_popup_window_margin_bottom)
                    - undoPopup.getHeight()
                    - getResources().getDimensionPixelSize(
                            R.dimen.activity_main_navbar_btn_height));
        }
    }
    
}
