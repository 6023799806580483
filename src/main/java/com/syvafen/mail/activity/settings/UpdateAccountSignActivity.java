/*
 * Edits the email signature either for one account or, in all mode, for every account. The start
 * methods set the static mode flag and put the mode or the account id in the intent. onStart loads
 * the text (restored, the account's own, or the signature all accounts share), registers a folder
 * listener and shows the text; onStop removes the listener. Saving writes the field to one account
 * or to every account and finishes, and the field text is kept across rotation through saved
 * state.
 */
package com.syvafen.mail.activity.settings;

import account.AccountChangeListener;
import account.AccountManager;
import app.mail.model.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.widget.TitleBar;

import java.util.List;

public class UpdateAccountSignActivity extends BaseActivity {
    /**
     * Static and set by the start methods, and also carried in the intent so it is read back when
     * the screen is created, including in a fresh process.
     */
    private static boolean applyToAll = false;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void startForAll(Activity context) {
        applyToAll = true;
        Intent intent = new Intent(context, UpdateAccountSignActivity.class);
        intent.putExtra("apply_to_all", true);
        context.startActivity(intent);
    }
    /**
     * No "apply_to_all" extra is sent, so readArguments reads false and requires the id.
     */
    public static void startForAccount(Activity context, long accountId){
        applyToAll = false;
        Intent intent = new Intent(context, UpdateAccountSignActivity.class);
        intent.putExtra("account_id", accountId);
        context.startActivity(intent);
    }
    /**
     * -1 means no account; in single mode readArguments fails on it, and in all mode it stays -1.
     */
    private long accountId = -1L;//should set from outside
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isAppLockRequired() {
        // All mode uses the app-wide check; single mode uses this account's folder protection.
        return applyToAll ? AppLockManager.INSTANCE.isProtectionRequired() :
                AppLockManager.INSTANCE.isFolderProtected(accountId);
    }

    private TitleBar titleBar;
    private ImageView leftButton;
    private ImageView rightButton;

    private EditText signInput;

    /**
     * Carries the text between load, show and save, and holds the restored text after rotation.
     */
    private String sign = "";

    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_update_account_sign);

        if(!readArguments(savedInstanceState)){
            finish();//cannot process without accountId
        }

        initViews();
        setFlingListener(new SignBackListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live field text so edits not yet saved survive rotation.
        sign = signInput.getText().toString();
        outState.putString("account_sign", sign);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadSign must run before showSign, which writes the loaded text into the field.
        loadSign();

        accountManager.addFolderListener( accountListener );
        showSign();
    }

    @Override
    protected void onStop() {
        super.onStop();
        accountManager.removeFolderListener( accountListener );
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean readArguments(Bundle savedInstanceState) {
        boolean suc = false;
        applyToAll = getIntent().getBooleanExtra("apply_to_all", false);
        // Only single-account mode needs an id.
        if(!applyToAll) {
            Intent intent = getIntent();
            if(intent == null){
                return suc;
            }
            accountId = intent.getLongExtra("account_id", -1L);
            if(accountId == -1L){
                return suc;
            }
        } 

        if(savedInstanceState != null){
            // A missing key gives null, which loadSign treats as empty and reloads from the
            // accounts.
            sign = savedInstanceState.getString("account_sign");
        }
        // Fetched in both modes, so every path that returns true leaves it set.
        accountManager = AccountManager.getInstance();

        return true;
    }

    private void initViews() {
        initTitleBar();
        signInput = (EditText) findViewById(R.id.edit_text);
        // The hint tells the user whether the text will apply to all accounts or only to this one.
        if(applyToAll) {
            signInput.setHint(R.string.settings_sign_hint_all);
        } else {
            signInput.setHint(R.string.settings_sign_hint_one);
        }
    }
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings_sign_edit));
        leftButton.setOnClickListener(new SignCloseClickListener(this));
        rightButton.setOnClickListener(new SignSaveClickListener(this));
    }

    final void showSign(){
        signInput.setText(sign);
        signInput.setSelection(sign.length());
    }
    final void loadSign(){
        // Single mode fills the field from the account's getSignature; an unknown account gives
        // "".
        if(TextUtils.isEmpty(sign)) {//may have saved it during screen rotation
            // All mode shows a signature only when every account shares it.
            if(applyToAll) {
                sign = commonSign();
            } else {
                Account account = accountManager.getAccountById( accountId );
                if ( account != null ) {
                    sign = account.getSignature();
                } else {
                    sign = "";
                }
            }
        }
    }
    /**
     * Returns the first account's signature only when each other account's signature equals it,
     * otherwise "". For example, "A", "A" gives "A", while "A", "A", "B" gives "", as does an
     * empty list; a single account gives its own signature.
     */
    private String commonSign() {
        List<Account> accounts = accountManager.getAccounts();
        if(!accounts.isEmpty()){
            String firstSign = accounts.get( 0 ).getSignature();
            for(int i = 1; i < accounts.size(); i++){
                Account account = accounts.get( i );
                if(!firstSign.equals( account.getSignature() )) {
                    return "";
                }
            }

            return firstSign;
        }

        return "";
    }
    /**
     * The field text is written as it stands, so an empty field stores "" for the account or for
     * every account.
     */
    final void saveSign(){
        sign = signInput.getText().toString();
        if(applyToAll) {
            List<Account> accounts = accountManager.getAccounts();
            for(Account account : accounts) {
                accountManager.setSignature(account.getAccountId(), sign);
            }
        } else {
            accountManager.setSignature(accountId, sign);
        }

        finish();
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private final AccountChangeListener accountListener = new SignLoadListener(this);

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        findViewById(R.id.root).setBackgroundDrawable(
                themeHelper.getDrawable(R.drawable.activity_background_theme_l));
        applyTitleBarTheme(theme);
        applyInputTheme();
    }

    private void applyTitleBarTheme(int theme) {
        titleBar.applyTheme(theme);
        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));
        rightButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_ok_theme_l));
    }

    private void applyInputTheme(){
        signInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
        signInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));
        // The background color comes from the theme, so the input area follows the current theme.
        signInput.setBackgroundColor(themeHelper.getColor(R.color.settings_edit_sign_background_color_theme_l));
    }
}
