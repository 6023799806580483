/*
 * Adds a mail account from an email address and password. attemptLogin checks the input and then
 * takes one of two paths. For Gmail domains when MailConfig.isOverseas is set, it goes to an OAuth
 * screen whose result returns through onActivityResult to startOAuthTask; otherwise it calls
 * startLoginTask, which starts an auto-setup on the shared AccountSetupHelper and registers a
 * callback on it. Both paths store their callback in loginTask or oauthTask before calling
 * showDialog, because the waiting dialog is built only while one of them is set. saveAccount and
 * finishWithAccount complete the flow, and finish reports leave events to PushStatistics.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.widget.TitleBar;
import com.syvafen.mail.helper.AccountSetupHelper;
import com.syvafen.mail.helper.AccountSetupResultListener;
import com.syvafen.mail.helper.GoogleOAuth2Info;
import com.syvafen.mail.helper.SetupCallback;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;
import com.syvafen.mail.util.ValidatorUtils;
import account.AccountManager;
import app.config.MailConfig;
import app.dialog.AccountSetupErrorDialog;
import app.dialog.WaitingDialog;
import app.mail.model.MutableAccount;

import java.util.HashMap;

public final class AutoAccountSetupActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AutoAccountSetupActivity.class));
    }

    /**
     * The literal extra name must match EXTRA_START_FOR_RESULT, which finishWithAccount reads to
     * choose between returning a result and opening MainActivity.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AutoAccountSetupActivity.class);
        intent.putExtra("start_for_result", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Managed dialog ids. onCreateDialog and onPrepareDialog switch on them.
     */
    static final int DIALOG_WAITING = 1;
    static final int DIALOG_ERROR = 2;

    /**
     * Request codes that onActivityResult checks. Results with any other code, or without
     * RESULT_OK, are ignored.
     */
    static final int REQUEST_OAUTH_DATA = 1;
    static final int REQUEST_MANUAL_SETUP = 2;

    private static final String EXTRA_START_FOR_RESULT = "start_for_result";

    AccountManager accountManager;
    AccountSetupHelper autoSetupHelper;

    private TitleBar titleBar;
    private ImageView leftButton;
    private ImageView rightButton;

    AutoCompleteTextView emailAddrInput;
    private Button loginButton;
    ImageView clearEmailAddrButton;

    EditText passwordInput;
    private CheckBox showPasswordCheckBox;

    private CheckBox agreePrivacyPolicyCheckBox;
    private TextView privacyPolicyContent;

    /**
     * Keeps the dialog built for DIALOG_WAITING so that saveAccount can make it uncancelable.
     */
    Dialog waitingDialog;
    /**
     * These callbacks are registered on the helper. A non-null value marks a setup in progress,
     * and the start methods assert that their own field is still null before assigning it.
     */
    SetupCallback loginTask;
    AccountSetupResultListener oauthTask;

    /**
     * leftDirectly and authenticationFailed choose which leave event finish records, and each
     * start method resets authenticationFailed to false.
     */
    boolean emailAddrEdited = false;
    boolean usedAutocomplete = false;
    boolean leftDirectly = false;
    boolean authenticationFailed = false;
    boolean loginHelpShown = false;

    /**
     * accountManager must be assigned before initViews, which asks it for the account count.
     * setFlingListener must come after setContentView, because only then does the base class have
     * a root layout to attach the listener to.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_account_setup);

        accountManager = AccountManager.getInstance();
        autoSetupHelper = AccountSetupHelper.getInstance();

        initViews();

        setFlingListener(new AutoAccountSetupCloseListener(this));
    }

    @Override public boolean isAppLockRequired() {
        return false;
    }

    /**
     * Android caches a managed dialog per id, so this runs only on the first showDialog for an id.
     * For DIALOG_WAITING it returns null while neither task is set, and then no dialog appears.
     */
    @Override protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_WAITING:
                if (loginTask != null || oauthTask != null) {
                    WaitingDialog waitingDialog = new WaitingDialog(this);
                    waitingDialog.setPrompt(getString(R.string.account_setup_waiting));
                    waitingDialog.setOnCancelListener(new AutoSetupCancelListener(this));
                    this.waitingDialog = dialog = waitingDialog;
                }
                break;
            case DIALOG_ERROR:
                dialog = new AccountSetupErrorDialog(this);
                break;
        }

        return dialog;
    }

    /**
     * DIALOG_ERROR must be shown with a Bundle holding a "prompt" CharSequence; with
     * showDialog(id) alone, args is null.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_ERROR:
                CharSequence promptHolder = args.getCharSequence("prompt");
                ((AccountSetupErrorDialog) dialog).setPrompt(promptHolder);
                break;
        }
    }

    /**
     * The OAuth screen returns the address and a GoogleOAuth2Info under namespaced keys, and an
     * empty address starts nothing. Manual setup returns an "accountId" that finishes this screen
     * at once.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OAUTH_DATA && resultCode == Activity.RESULT_OK) {
            String emailAddr = data.getExtras().getString("com.syvafen.mail.emailAddr");
            if (!TextUtils.isEmpty(emailAddr)) {
                GoogleOAuth2Info info =  data.getExtras().getParcelable("com.syvafen.mail.googleOAuth2Info");
                startOAuthTask(emailAddr, info);
            }
        } else if (requestCode == REQUEST_MANUAL_SETUP && resultCode == Activity.RESULT_OK) {
            finishWithAccount(data.getExtras().getLong("accountId"));
        }
    }

    @Override protected void onPause() {
        super.onPause();
        MailUiHelper.hideKeyboard(this, getCurrentFocus());
    }

    /**
     * Validates the entered email address and password, then starts the login.
     */
    final void attemptLogin() {
        // Checks run in this order: address format, already added, Gmail OAuth, non-empty
        // password, privacy box. Each failure shows one toast and stops.
        String emailAddr = emailAddrInput.getText().toString().trim();
        if (!TextUtils.isEmpty(emailAddr) && ValidatorUtils.isEmailAddress(emailAddr)) {

            String[] emailParts = emailAddr.split("@", 2);
            String mailAccount = emailParts[0];
            String mailHost = emailParts[1];

            if (accountManager.hasEmail(mailAccount, mailHost)) {
                ToastHelper.showMessage(getString(R.string.account_setup_exist_account_error), true);
                emailAddrInput.requestFocus();
            } else if (MailConfig.isOverseas && autoSetupHelper.isGmailDomain(mailHost)) {
                // The OAuth branch skips both the password and the privacy-policy checks. Login
                // continues in onActivityResult with REQUEST_OAUTH_DATA.
                GoogleOAuth2Activity.launch(this, emailAddr, REQUEST_OAUTH_DATA);
            } else {
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.showMessage(getString(R.string.account_setup_invalid_empty_password_error), true);
                    passwordInput.requestFocus();
                } else {
                    if (!agreePrivacyPolicyCheckBox.isChecked()) {
                        ToastHelper.showMessage(getString(R.string.account_setup_disagree_privacy_policy_error), true);
                    } else {
                        startLoginTask(emailAddr, password);
                    }
                }
            }
        } else {
            ToastHelper.showMessage(getString(R.string.account_setup_invalid_email_addr_error), true);
            emailAddrInput.requestFocus();
        }
    }

    private void startLoginTask(String emailAddr, String password) {
        // When offline, only a toast is shown: no callback is registered and no dialog appears.
        if (!NetworkMonitor.INSTANCE.isNetworkAvailable()) {
            ToastHelper.showMessage(getString(R.string.network_not_available_error), true);
        } else {
            // The timestamp is captured before setup starts, so trackLoginSuccess measures the
            // whole login from here.
            final long startTimestamp = System.currentTimeMillis();

            authenticationFailed = false;

            autoSetupHelper.startAutoSetup(emailAddr, password);

            assert loginTask == null;

            // Assigned before showDialog, because onCreateDialog builds the waiting dialog only
            // when loginTask or oauthTask is non-null.
            loginTask = new AutoSetupLoginCallback(this, emailAddr, password, startTimestamp);
            autoSetupHelper.addSetupCallback(loginTask);
            showDialog(DIALOG_WAITING);
        }
    }

    private void startOAuthTask(String emailAddr, GoogleOAuth2Info info) {
        if (!NetworkMonitor.INSTANCE.isNetworkAvailable()) {
            ToastHelper.showMessage(getString(R.string.network_not_available_error), true);
        } else {
            // Mirrors startLoginTask, but the callback holds the prepared account and is
            // registered with addMailCallback instead of addSetupCallback.
            final long startTimestamp = System.currentTimeMillis();

            authenticationFailed = false;

            MutableAccount account = AccountSetupHelper.buildGmailAccount(emailAddr, info);
            // The account returned by checkServers replaces the one created above and is the one
            // handed to the callback.
            account = autoSetupHelper.checkServers(account);

            assert oauthTask == null;

            oauthTask = new AutoSetupAddAccountCallback(this, account, startTimestamp, emailAddr);
            autoSetupHelper.addMailCallback(oauthTask);

            showDialog(DIALOG_WAITING);
        }
    }

    /**
     * Expects the waiting dialog to be showing. Once saving starts it can no longer be cancelled,
     * and the sync listener receives the account that saveSettings returns, not the one passed in.
     */
    void saveAccount(MutableAccount account) {
        assert waitingDialog.isShowing();
        waitingDialog.setCancelable(false);

        account = accountManager.saveSettings(account);
        accountManager.addSyncListener(new AutoSetupAccountCallback(this, account));
    }

    void finishWithAccount(long accountId) {
        // Without the extra, the main screen opens for the new account. With it, the id goes back
        // to the caller under "accountId" with RESULT_OK.
        boolean startForResult = getIntent().getBooleanExtra(EXTRA_START_FOR_RESULT, false);
        if (startForResult) {
            Intent intent = new Intent();
            intent.putExtra("accountId", accountId);
            setResult(Activity.RESULT_OK, intent);
        } else {
            MainActivity.startForAccount(this, accountId);
        }
        finish();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(getString(R.string.account_setup_add_account));

        leftButton = titleBar.getLeftBtn();
        // With no account yet, the back button is hidden, so this screen cannot be left that way.
        if (accountManager.getAccountCount() == 0) {
            titleBar.hideLeftButton();
        } else {
            leftButton.setOnClickListener(new AutoSetupBackClickListener(this));
        }

        rightButton = titleBar.getRightBtn();
        rightButton.setOnClickListener(new ManualSetupClickListener(this));

        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new SkipAutocompleteClickListener(this));

        emailAddrInput = (AutoCompleteTextView) findViewById(R.id.email_addr_input);
        emailAddrInput.setOnFocusChangeListener(new EmailClearButtonFocusListener(this));
        emailAddrInput.addTextChangedListener(new EmailTextWatcher(this));
        
        AccountAdapter accountAdapter = new AccountAdapter(this, this,
        		R.layout.listitem_email_addr_auto_complete, R.id.email_addr);
        emailAddrInput.setAdapter(accountAdapter);
        emailAddrInput.setDropDownBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_email_addr_auto_complete_single_item_background_normal_theme_l));
        emailAddrInput.setOnItemClickListener(new AccountItemClickListener(this));

        clearEmailAddrButton = (ImageView) findViewById(R.id.clear_email_addr_btn);
        clearEmailAddrButton.setOnClickListener(new ClearTextClickListener(this));

        passwordInput = (EditText) findViewById(R.id.password_input);
        passwordInput.setOnFocusChangeListener(new EmailFocusChangeListener(this));

        showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_checkbox);
        showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

        agreePrivacyPolicyCheckBox = (CheckBox) findViewById(R.id.agree_privacy_policy_checkbox);
        privacyPolicyContent = (TextView) findViewById(R.id.privacy_policy_content);
        privacyPolicyContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The base class calls this from onResume whenever the theme id differs from the last one
     * applied, so every themed view must already exist from initViews.
     */
    @Override protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));
        titleBar.applyTheme(theme);
        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));
        rightButton.setImageDrawable(themeHelper.getDrawable(R.drawable.activity_auto_account_setup_btn_manual_setup_theme_l));

        findViewById(R.id.email_addr_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_first_item_background_theme_l));
        ((ImageView) findViewById(R.id.email_addr_icon)).setImageDrawable(themeHelper.getDrawable(R.drawable.ic_email_addr_theme_l));
        emailAddrInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
        emailAddrInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));
        clearEmailAddrButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_clear_theme_l));

        findViewById(R.id.password_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_last_item_background_theme_l));
        ((ImageView) findViewById(R.id.password_icon)).setImageDrawable(themeHelper.getDrawable(R.drawable.ic_password_theme_l));
        showPasswordCheckBox.setCompoundDrawablesWithIntrinsicBounds(themeHelper.getDrawable(R.drawable.checkbox_show_password_theme_l), null, null, null);
        passwordInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
        passwordInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));
        
        loginButton.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_auto_account_setup_btn_login_background_theme_l));
        loginButton.setTextColor(themeHelper.getColor(R.color.activity_auto_account_setup_login_btn_text_color_theme_l));
        
        agreePrivacyPolicyCheckBox.setCompoundDrawablesWithIntrinsicBounds(themeHelper.getDrawable(R.drawable.activity_auto_account_setup_checkbox_agree_privacy_policy_theme_l), null, null, null);
        privacyPolicyContent.setLinkTextColor(themeHelper.getColor(R.color.activity_auto_account_setup_privacy_policy_link_text_color_theme_l));
        privacyPolicyContent.setTextColor(themeHelper.getColor(R.color.activity_auto_account_setup_privacy_policy_text_color_theme_l));
    }

    /**
     * The timed event records the milliseconds since the start method ran; for example, a start at
     * 1000 and success at 4500 records 3500. An address without '@' records neither event.
     */
    void trackLoginSuccess(long startTimestamp, String emailAddr) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("add_type", "simple");

        String[] emailParts = emailAddr.split("@", 2);
        if (emailParts.length == 2) {
            parameters.put("email_type", emailParts[1]);
            PushStatistics.recordTimedEvent("add_account_login_time", parameters, System.currentTimeMillis() - startTimestamp);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("email_type", emailParts[1]);
            PushStatistics.recordEventWithParams("add_account_simple_success", params);
        }
    }

    /**
     * The flag is set even when the typed text has no '@' and no event is recorded.
     */
    final void trackAutocompleteUsed() {
        usedAutocomplete = true;
        HashMap<String, String> params = getEmailTypeParams();
        if (params != null) {
            PushStatistics.recordEventWithParams("add_account_use_autocomplete", params);
        }
    }

    final HashMap<String, String> getEmailTypeParams() {
        HashMap<String, String> params = new HashMap<String, String>();

        String[] emailAddrParts = emailAddrInput.getEditableText().toString().split("@", 2);
        if (emailAddrParts.length != 2) {
            params = null;
        } else {
            params.put("email_type", emailAddrParts[1]);
        }

        return params;
    }

    /**
     * "yes" only when the manager exists and holds at least one account.
     */
    final HashMap<String, String> getAccountStatusParams() {
        HashMap<String, String> params = new HashMap<String, String>();

        String status = accountManager == null
            ? "no"
            : accountManager.getAccounts().isEmpty() ? "no" : "yes"
            ;
        params.put("has_account_already", status);

        return params;
    }

    @Override public void finish() {
        /** 统计 */
        try {

            // leftDirectly false records a direct leave. leftDirectly true with a failed
            // authentication records an impatient leave, and true without a failure records
            // nothing.
            if (!leftDirectly) {
                PushStatistics.recordEventWithParams("add_account_direct_leave", getAccountStatusParams());
            } else if (authenticationFailed) {
                PushStatistics.recordEventWithParams("add_account_impatient_leave_authentication_fail", getAccountStatusParams());
            }
        } catch (Throwable ignore) {
        }
        // Any Throwable from the statistics calls is swallowed above, so super.finish always runs.
        super.finish();
    }
}
