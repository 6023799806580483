package com.syvafen.mail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideProvider;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.util.MailComposeUtils;
import com.syvafen.mail.util.ToastHelper;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import account.IdCallback;
import account.LocalAttachment;
import account.ProgressCallback;
import account.RemovedListener;
import app.attachment.MailDetailAdapter;
import app.attachment2.MailContentCache;
import app.database.AppSettings;
import app.dialog.WaitingDialog;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.FolderType;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one conversation of an account, with the opened message expanded. Delete, move, archive
 * and mark-unread hand their result back to the screen that opened this one (action 1 = move or
 * archive with a destination folder, action 2 = delete).
 */
public class MailDetailActivity extends BaseActivity {

    private static final String EXTRA_KEY_ACCOUNT_ID = "extra_key_account_id";
    private static final String EXTRA_KEY_FOLDER_ID = "extra_key_folder_id";
    private static final String EXTRA_KEY_MSG_ID = "extra_key_msg_id";
    private static final String EXTRA_KEY_SHOW_DETAIL = "extra_key_show_detail";

    private static final int REQUEST_CODE_MOVE = 1;

    /**
     * Quick reply text per message, kept while the process lives, keyed by buildDraftKey.
     */
    static final Map<String, String> drafts = new HashMap<String, String>();

    static String buildDraftKey(long accountId, String msgId) {
        return accountId + "_" + msgId;
    }

    /**
     * Opens the conversation of msgId. showDetail is false only for messages opened from the
     * trash; otherwise messages lying in a trash folder are left out of the conversation.
     */
    public static void launch(int requestCode, Activity from, long accountId, long folderId, String msgId,
                              boolean showDetail) {
        Intent intent = new Intent(from, MailDetailActivity.class);
        intent.putExtra(EXTRA_KEY_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_KEY_FOLDER_ID, folderId);
        intent.putExtra(EXTRA_KEY_MSG_ID, msgId);
        intent.putExtra(EXTRA_KEY_SHOW_DETAIL, showDetail);
        from.startActivityForResult(intent, requestCode);
    }

    long accountId;
    long expandedFolderId;
    String expandedMsgId;
    private boolean showDetail;
    /** Local part and domain of the account's address, compared with the message addresses. */
    String accountAddress;
    String accountDisplayName;

    AccountMailCache mailStore;
    MailDetailAdapter mailAdapter;
    ListView mailListView;
    EditText quickReplyInput;
    View archiveButton;
    Dialog dialog;
    boolean needScrollRestore = true;
    private boolean readMarked = false;

    final GuideProvider guideCallback = new MailDetailMoreGuide(this);

    private View rootView;
    private View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private View bottomBar;

    private final IdCallback loadCompleteListener = new MailDetailLoadCompleteListener(this);
    private final RemovedListener refreshListener = new MailDetailRefreshListener(this);
    private final ProgressCallback accountChangeListener = new MailDetailAccountChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        accountId = intent.getLongExtra(EXTRA_KEY_ACCOUNT_ID, -1);
        expandedFolderId = intent.getLongExtra(EXTRA_KEY_FOLDER_ID, -1);
        expandedMsgId = intent.getStringExtra(EXTRA_KEY_MSG_ID);
        showDetail = intent.getBooleanExtra(EXTRA_KEY_SHOW_DETAIL, true);
        // After a rotation the message expanded last is shown again.
        if (savedInstanceState != null) {
            expandedFolderId = savedInstanceState.getLong(EXTRA_KEY_FOLDER_ID, expandedFolderId);
            expandedMsgId = savedInstanceState.getString(EXTRA_KEY_MSG_ID, expandedMsgId);
        }

        Account account = AccountManager.getInstance().getAccountById(accountId);
        if (account == null || TextUtils.isEmpty(expandedMsgId)) {
            finish();
            return;
        }
        accountAddress = account.getEmailAddrHeader();
        accountDisplayName = account.getEmailAddrTail();
        mailStore = AccountMailCache.forAccount(accountId);

        setContentView(R.layout.activity_mail_detail);
        bindViews();

        String draft = drafts.get(buildDraftKey(accountId, expandedMsgId));
        if (!TextUtils.isEmpty(draft)) {
            quickReplyInput.setText(draft);
        }

        mailAdapter = new MailDetailAdapter(this, mailListView, accountId, showDetail,
                new MailDetailExpandListener(this));
        mailListView.setAdapter(mailAdapter);

        setFlingListener(new MailDetailFinishListener(this));

        if (mailStore.isReady()) {
            loadCompleteListener.onAccountEvent(accountId);
        } else {
            // The list is filled by MailDetailLoadCompleteListener once the cache has loaded.
            WaitingDialog waitingDialog = new WaitingDialog(this);
            waitingDialog.setPrompt(getString(R.string.loading));
            waitingDialog.setOnCancelListener(new MailDetailCancelFinishListener(this));
            dialog = waitingDialog;
            dialog.show();
            mailStore.addMailChangeListener(loadCompleteListener);
        }
    }

    private void bindViews() {
        rootView = findViewById(R.id.root);
        titleBar = findViewById(R.id.titlebar);
        backButton = (ImageView) findViewById(R.id.titlebar_left_btn);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        mailListView = (ListView) findViewById(R.id.mail_list);
        bottomBar = findViewById(R.id.bottom_bar);
        quickReplyInput = (EditText) findViewById(R.id.quick_reply_input);
        archiveButton = findViewById(R.id.archive_btn);

        backButton.setOnClickListener(new MailDetailCloseClickListener(this));
        findViewById(R.id.quick_reply_send_btn).setOnClickListener(new MailDetailQuickReplyClickListener(this));
        findViewById(R.id.reply_btn).setOnClickListener(new MailDetailReplyClickListener(this));
        findViewById(R.id.forward_btn).setOnClickListener(new MailDetailForwardClickListener(this));
        findViewById(R.id.delete_btn).setOnClickListener(new MailDetailDeleteClickListener(this));
        archiveButton.setOnClickListener(new MailDetailArchiveClickListener(this));
        findViewById(R.id.more_btn).setOnClickListener(new MailDetailMoreClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mailAdapter == null) {
            return;
        }
        AuthErrorManager.getInstance().registerMailDetailListener(this);
        mailStore.addFolderChangeListener(refreshListener);
        mailStore.addProgressCallback(accountChangeListener);
        mailAdapter.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mailAdapter == null) {
            return;
        }
        AuthErrorManager.getInstance().unregisterMailDetailListener();
        mailStore.removeFolderChangeListener(refreshListener);
        mailStore.removeProgressCallback(accountChangeListener);
        mailAdapter.unregister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the quick reply text of the expanded message for the next visit.
        if (quickReplyInput != null && !TextUtils.isEmpty(expandedMsgId)) {
            drafts.put(buildDraftKey(accountId, expandedMsgId), quickReplyInput.getText().toString().trim());
        }
    }

    @Override
    protected void onDestroy() {
        if (mailStore != null) {
            mailStore.removeMailChangeListener(loadCompleteListener);
        }
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_KEY_FOLDER_ID, expandedFolderId);
        outState.putString(EXTRA_KEY_MSG_ID, expandedMsgId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MOVE) {
            // The picker returns account, folder, message and destination; the list that opened
            // this screen performs the move.
            if (resultCode == RESULT_OK && data != null) {
                Intent result = new Intent(data);
                result.putExtra("extra_key_result_action", 1);
                setResult(RESULT_OK, result);
                finish();
            }
        } else {
            AuthErrorManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        if (rootView == null) {
            return;
        }
        rootView.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));
        titleBar.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.titlebar_background_theme_l));
        titleText.setTextColor(themeHelper.getColor(R.color.titlebar_title_text_color_theme_l));
        backButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));
        bottomBar.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.quick_reply_bar_background_theme_l));
        quickReplyInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
        quickReplyInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));
        mailAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAppLockRequired() {
        return AppLockManager.INSTANCE.isFolderProtected(accountId);
    }

    /**
     * Reloads the conversation of the expanded message into the list. Once the cache is ready, a
     * conversation with no message left closes the screen.
     */
    final void refreshMailList() {
        if (!mailStore.isReady()) {
            return;
        }
        List<AbstractMessage> items = mailStore.getMessages(expandedMsgId);
        if (showDetail) {
            // Messages lying in a trash folder are left out, as in the resend result.
            MailDetailAdapter.removeTrashed(accountId, items);
        }
        if (items.isEmpty()) {
            finish();
            return;
        }
        if (!readMarked) {
            // The opened message is read now.
            readMarked = true;
            AbstractMessage opened = mailStore.getMail(expandedFolderId, expandedMsgId);
            if (opened != null) {
                titleText.setText(opened.getSubject());
                if (opened.isUnread()) {
                    mailStore.setMailRead(expandedFolderId, expandedMsgId, false);
                }
            }
        }
        mailAdapter.setItems(items, expandedFolderId, expandedMsgId);
    }

    /**
     * Hands the expanded message back to the list as a move into the account's archive folder.
     */
    final void archiveMail() {
        dismissDialog();
        if (isSending()) {
            return;
        }
        List<MailFolder> archives = FolderCache.getInstance(accountId).getFoldersByType(FolderType.ARCHIVE);
        if (archives.isEmpty()) {
            ToastHelper.showMessage(getString(R.string.mail_detail_no_archive_folder), true);
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_key_result_action", 1);
        data.putExtra("extra_key_result_account_id", accountId);
        data.putExtra("extra_key_result_folder_id", expandedFolderId);
        data.putExtra("extra_key_result_msg_id", expandedMsgId);
        data.putExtra("extra_key_result_dest_folder_id", archives.get(0).getRowId());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Opens the destination picker; its result is handed on in onActivityResult.
     */
    final void moveMail() {
        dismissDialog();
        if (isSending()) {
            return;
        }
        MoveMailDestActivity.startForResult(REQUEST_CODE_MOVE, this, accountId, expandedFolderId, expandedMsgId);
    }

    final void markAsUnread() {
        dismissDialog();
        if (mailStore.getMail(expandedFolderId, expandedMsgId) != null) {
            mailStore.setMailRead(expandedFolderId, expandedMsgId, true);
        }
        finish();
    }

    final void toggleOrientation() {
        dismissDialog();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * A message still being sent can't be moved; the user is told so.
     */
    private boolean isSending() {
        if (mailStore.getSendProgress(expandedMsgId) >= 0) {
            ToastHelper.showMessage(getString(R.string.cannot_move_sending_mail_error), true);
            return true;
        }
        return false;
    }

    final void showMoreMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mail_detail_more_menu, null);
        bindMenuItem(view, R.id.move_btn, R.drawable.menu_dialog_top_bg_theme_l, new MailDetailMoveClickListener(this));
        bindMenuItem(view, R.id.unread_btn, R.drawable.menu_dialog_middle_bg_theme_l, new MailDetailMarkUnreadClickListener(this));
        bindMenuItem(view, R.id.orientation_btn, R.drawable.menu_dialog_bottom_bg_theme_l, new MailDetailOrientationClickListener(this));
        bindMenuSeparators(view);
        showMenu(view, new MailDetailProgressCancelListener(this));
    }

    final void showReplyMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mail_detail_reply_menu, null);
        bindMenuItem(view, R.id.reply_single_btn, R.drawable.menu_dialog_top_bg_theme_l, new MailDetailReplySingleClickListener(this));
        bindMenuItem(view, R.id.reply_all_btn, R.drawable.menu_dialog_bottom_bg_theme_l, new MailDetailReplyAllClickListener(this));
        bindMenuSeparators(view);
        showMenu(view, new MailDetailDialogCancelListener(this));
    }

    final void showForwardMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mail_detail_forward_menu, null);
        bindMenuItem(view, R.id.forward_with_attachment_btn, R.drawable.menu_dialog_top_bg_theme_l, new MailDetailForwardWithAttachmentClickListener(this));
        bindMenuItem(view, R.id.forward_without_attachment_btn, R.drawable.menu_dialog_bottom_bg_theme_l, new MailDetailForwardWithoutAttachmentClickListener(this));
        bindMenuSeparators(view);
        showMenu(view, new MailDetailForwardMenuCancelListener(this));
    }

    private void bindMenuItem(View menu, int id, int background, View.OnClickListener listener) {
        TextView item = (TextView) menu.findViewById(id);
        item.setBackgroundDrawable(themeHelper.getDrawable(background));
        item.setTextColor(themeHelper.getColor(R.color.menu_dialog_text_color_theme_l));
        item.setOnClickListener(listener);
    }

    private void bindMenuSeparators(View menu) {
        int[] ids = {R.id.seperator1, R.id.seperator2};
        for (int id : ids) {
            View separator = menu.findViewById(id);
            if (separator != null) {
                separator.setBackgroundColor(themeHelper.getColor(R.color.menu_dialog_sep_color_theme_l));
            }
        }
    }

    /**
     * Shows a menu sheet at the bottom of the window; only one dialog is open at a time.
     */
    private void showMenu(View view, android.content.DialogInterface.OnCancelListener cancelListener) {
        dismissDialog();
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.activity_mail_detail_more_menu_animation);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * True when the expanded message has no recipient but this account (a mail to oneself), so
     * a plain reply is all there is.
     */
    final boolean isOnlySelfRecipients() {
        AbstractMessage message = mailStore.getMail(expandedFolderId, expandedMsgId);
        if (message == null) {
            return false;
        }
        for (List<MailAddress> recipients : Arrays.asList(message.getTo(), message.getCc())) {
            for (MailAddress address : recipients) {
                if (!isAccountAddress(address)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True when the address is this account's own (its local part and domain as kept here). */
    final boolean isAccountAddress(MailAddress address) {
        return address.getLocalPart().equals(accountAddress) && address.getDomain().equals(accountDisplayName);
    }

    /**
     * True when the loaded content of the expanded message has no attachment of its own, so
     * forwarding needs no choice about attachments.
     */
    final boolean isAllRecipientsChecked() {
        MessageDetail detail = MailContentCache.getInstance(accountId).getContent(expandedMsgId);
        if (detail == null) {
            return false;
        }
        for (MessageInfo info : detail.getAttachments()) {
            if (info != null && !info.isEmbedded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends text as a reply to message, as the compose screen does for a reply. Returns the id of
     * the new mail, or null when nothing was sent (empty text, content not loaded yet, account
     * gone).
     */
    final String buildQuickReply(AbstractMessage message, String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        Account account = AccountManager.getInstance().getAccountById(accountId);
        MessageDetail detail = MailContentCache.getInstance(accountId).getContent(message.getTitle());
        if (account == null || detail == null) {
            return null;
        }

        List<MailAddress> to = new ArrayList<MailAddress>(message.getFrom());
        List<LocalAttachment> attachments = new ArrayList<LocalAttachment>();
        List<String> referenceUids = new ArrayList<String>();
        if (detail.getAttachments() != null) {
            for (MessageInfo info : detail.getAttachments()) {
                if (info == null) {
                    continue;
                }
                // Embedded parts go with the quotation; the others are only referenced.
                if (info.isEmbedded()) {
                    attachments.add(new LocalAttachment(info));
                } else {
                    referenceUids.add(info.getFileName());
                }
            }
        }

        Pair<Long, String> result = mailStore.sendMail(MailRelativeType.REPLY_MAIL, -1L, null, to,
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(),
                MailComposeUtils.getReplySubject(message.getSubject()), text,
                account.getSignature(), AppSettings.getInstance().getSignature(), attachments, LoadMode.Original,
                message.getTitle(), message.getRawMsgId(), message.getFrom(), message.getTo(), message.getCc(),
                message.getBcc(), message.getSubject(), message.getDate(), detail.getPlainTextWrap(),
                detail.getRawHtml(), referenceUids);
        return result == null ? null : result.second;
    }
}
