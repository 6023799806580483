/*
 * Routes authentication failures to per-screen handlers. Listeners sit in lists keyed by
 * AuthErrorType, and notifyListeners passes its arguments to each listener registered for that
 * type. The register and unregister pairs build or remove one listener bound to the given
 * Activity; each listener calls handleAuthFailure, which shows either a toast or a two-button
 * dialog. The dialog's settings button leads to manual setup or Google sign-in, and
 * onActivityResult then stores new OAuth tokens for the accountId remembered when the dialog was
 * shown, so accountId and dialog belong to the dialog shown last.
 */
package com.syvafen.mail.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;

import account.AccountManager;
import app.dialog.ConfirmDialog;
import app.dialog.DialogMode;
import app.mail.model.Account;
import app.mail.model.OAuthType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AuthErrorManager {
    private static AuthErrorManager instance = null;
    /**
     * Each type's ArrayList is created on its first addListener; addListener skips a listener
     * already in the list.
     */
    private HashMap<AuthErrorType, List<ErrorListener>> listenersByType;
    final AccountManager accountManager;
    ConfirmDialog dialog;
    /**
     * Account of the dialog shown last; onActivityResult reads it when the sign-in result comes
     * back, so it must not change in between.
     */
    long accountId;
    /**
     * These fields keep the registered instances so the unregister methods remove exactly the same
     * objects.
     */
    private ErrorListener refreshListener;
    private ErrorListener loadMoreListener;
    private ErrorListener attachmentListener;
    private ErrorListener sendMailListener;
    private ErrorListener attachmentDetailListener;
    private ErrorListener mailDetailListener;

    private AuthErrorManager() {
        this.listenersByType = new HashMap();
        this.accountManager = AccountManager.getInstance();
    }

    public void addListener(AuthErrorType authErrorType, ErrorListener errorListener) {
        if (this.listenersByType.get(authErrorType) == null) {
            this.listenersByType.put(authErrorType, new ArrayList<>());
        }
        List<ErrorListener> list = this.listenersByType.get(authErrorType);
        if (!list.contains(errorListener)) {
            list.add(errorListener);
        }
    }

    public void notifyListeners(AuthErrorType authErrorType, Object... objArr) {
        // A throw from any listener ends the loop, so later listeners of that type are not called;
        // the exception is only printed.
        try {
            List<ErrorListener> list = this.listenersByType.get(authErrorType);
            if (list != null) {
                for (ErrorListener next : list) {
                    next.onEvent(objArr);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void removeListener(AuthErrorType authErrorType, ErrorListener errorListener) {
        if (this.listenersByType.get(authErrorType) != null) {
            List<ErrorListener> list = this.listenersByType.get(authErrorType);
            if (list.contains(errorListener)) {
                list.remove(errorListener);
            }
        }
    }

    public static synchronized AuthErrorManager getInstance() {
        AuthErrorManager authErrorManager;
        synchronized (AuthErrorManager.class) {
            if (instance == null) {
                instance = new AuthErrorManager();
            }
            authErrorManager = instance;
        }
        return authErrorManager;
    }

    /**
     * Registers the four main-screen listeners; pair it with unregisterListeners, which removes
     * them through the same fields.
     */
    public void registerListeners(Activity context) {
        this.refreshListener = new RefreshErrorListener(this, context);
        this.loadMoreListener = new LoadMoreErrorListener(this, context);
        this.attachmentListener = new AttachmentDownloadErrorListener(this, context);
        this.sendMailListener = new SendMailErrorListener(this, context);
        addListener(AuthErrorType.LOAD_MORE_ERROR_AUTH_FAIL, this.loadMoreListener);
        addListener(AuthErrorType.REFRESH_ERROR_AUTH_FAIL, this.refreshListener);
        addListener(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MainActivity, this.attachmentListener);
        addListener(AuthErrorType.SEND_MAIL_FAILED_AUTH_FAIL, this.sendMailListener);
    }

    public void unregisterListeners() {
        removeListener(AuthErrorType.LOAD_MORE_ERROR_AUTH_FAIL, this.loadMoreListener);
        removeListener(AuthErrorType.REFRESH_ERROR_AUTH_FAIL, this.refreshListener);
        removeListener(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MainActivity, this.attachmentListener);
        removeListener(AuthErrorType.SEND_MAIL_FAILED_AUTH_FAIL, this.sendMailListener);
    }

    public void registerAttachmentDetailListener(Activity context) {
        this.attachmentDetailListener = new AttachmentDetailErrorListener(this, context);
        addListener(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_AttachmentManagementDetailActivity, this.attachmentDetailListener);
    }

    public void unregisterAttachmentDetailListener() {
        removeListener(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_AttachmentManagementDetailActivity, this.attachmentDetailListener);
    }

    public void registerMailDetailListener(Activity context) {
        this.mailDetailListener = new MailDetailErrorListener(this, context);
        addListener(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MailDetailActivity, this.mailDetailListener);
    }

    public void unregisterMailDetailListener() {
        removeListener(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MailDetailActivity, this.mailDetailListener);
    }

    // A negative account id means no account can be fixed, so only a toast is shown
    void handleAuthFailure(Activity context, int i, long accountId) {
        if (accountId < 0) {
            // For example, an id of -1 shows only the message toast and opens no dialog.
            ToastHelper.showMessage(context.getResources().getString(i), true);
        } else {
            showReauthDialog(context, i, accountId);
        }
    }

    private void showReauthDialog(Activity context, int i, long j) {
        // Saved for onActivityResult, which applies returned tokens to this account.
        this.accountId = j;
        HashSet hashSet = new HashSet();
        hashSet.add(Integer.valueOf(1));
        this.dialog = new ConfirmDialog(context, DialogMode.MODE_TWO_BUTTON, hashSet);
        this.dialog.setTitle(i);
        this.dialog.setButtonText(0, R.string.confirm_dialog_cancel_text);
        // Only button 1 gets a listener: ReauthDialogListener opens the re-login screen, while
        // button 0 is just labelled cancel.
        this.dialog.setButtonText(1, R.string.settings);
        this.dialog.setButtonListener(1, new ReauthDialogListener(this, j, context));
        this.dialog.show();
    }

    public void onActivityResult(int i, int i2, Intent intent) {
        // Request code 1 matches GoogleOAuth2Activity.launch in ReauthDialogListener, and -1 is
        // Activity.RESULT_OK.
        if (i == 1 && i2 == -1 && intent != null) {
            String emailAddr = intent.getStringExtra("com.syvafen.mail.emailAddr");
            Account acct = this.accountManager.getAccountById(this.accountId);
            String format = String.format("%s@%s", acct.getEmailAddrHeader(), acct.getEmailAddrTail());
            // Tokens apply only when the returned address equals the stored one rebuilt as
            // header@tail, e.g. "name" and "host" give "name@host"; any other signed-in address is
            // ignored.
            if (!TextUtils.isEmpty(emailAddr) && emailAddr.equals(format)) {
                GoogleOAuth2Info googleOAuth2Info = (GoogleOAuth2Info) intent.getParcelableExtra("com.syvafen.mail.googleOAuth2Info");
                if (googleOAuth2Info != null) {
                    // The same token pair is stored for both the receive and the send login, each
                    // marked OAuthType.GMAIL.
                    this.accountManager.setReceiveServerLogin(this.accountId, OAuthType.GMAIL, googleOAuth2Info.getAccessToken(), googleOAuth2Info.getRefreshToken());
                    this.accountManager.setSendServerLogin(this.accountId, OAuthType.GMAIL, googleOAuth2Info.getAccessToken(), googleOAuth2Info.getRefreshToken());
                }
            }
        }
    }
}
