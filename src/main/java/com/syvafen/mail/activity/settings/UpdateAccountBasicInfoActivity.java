/*
 * Lets the user edit the display name of one account, shows its address read-only, and links to
 * the detail settings and to account deletion. The account id comes from the launching intent, and
 * without it the screen closes at once. onStart registers a mail listener with AccountManager and
 * fills the fields, and onStop removes the listener and dismisses any open dialog. Back compares
 * the name field with the name first loaded and, if it differs, asks whether to save or discard. A
 * result with request code 1 that carries Google OAuth tokens is stored for both servers, but only
 * when its address matches the emailAddr field.
 */
package com.syvafen.mail.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.GoogleOAuth2Info;
import com.syvafen.mail.util.ToastHelper;
import com.syvafen.mail.widget.TitleBar;
import app.dialog.ConfirmDialog;
import app.dialog.DialogMode;
import account.AccountManager;
import account.AccountUpdateListener;
import app.mail.model.Account;
import app.mail.model.OAuthType;

import java.util.HashSet;
import java.util.Set;

public class UpdateAccountBasicInfoActivity extends BaseActivity {
    /**
     * Assigned in readArguments only when a valid id is found, so every later use relies on
     * onCreate having finished early otherwise. Package access lets the helper listener classes in
     * this package reach it.
     */
    AccountManager accountManager;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void start(Activity activity, long accountId) {
        // The id travels as the "account_id" extra, which readArguments reads back, so passing -1
        // makes the screen close immediately.
        Intent intent = new Intent(activity, UpdateAccountBasicInfoActivity.class);
        intent.putExtra("account_id", accountId);
        activity.startActivity(intent);
    }

    /**
     * -1 means no account; readArguments treats it as a missing argument.
     */
    long accountId = -1L;//should set from outside
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isAppLockRequired() {
        // Needed when this account's folders are app-lock protected.
        return AppLockManager.INSTANCE.isFolderProtected(accountId);
    }

    private TitleBar titleBar;
    private ImageView leftButton;
    private ImageView rightButton;

    private View nameSection;
    TextView nameLabel;
    private EditText nameInput;

    private View emailAddrSection;
    private TextView emailAddrLabel;
    private EditText emailAddrInput;

    private View emailDetailSection;
    private TextView detailLabel;
    private ImageView arrow;

    private Button deleteButton;

    private String displayName = "";
    String emailAddr = "";
    /**
     * Stays "" when a name was restored from saved state, because loadAccountInfo only sets it
     * when it loads from the account. A restored non-empty name is then always seen as changed, so
     * back offers the save dialog.
     */
    private String initialName = "";//to distinguish if update display name
    /**
     * The save-or-discard prompt, or null when none is open; both onStop and onBackPressed dismiss
     * and clear it.
     */
    ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_account_basic_info);

        // Returning right after finish keeps initViews from running while accountManager is still
        // null.
        if(!readArguments(savedInstanceState)) {
            finish();//cannot process without accountId
            return;
        }

        initViews();
        setFlingListener(new BasicInfoBackListener(this));
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Takes the live field text rather than the last loaded value, so an edit not yet saved
        // survives rotation; readArguments restores it and loadAccountInfo then keeps it instead
        // of reloading.
        displayName = nameInput.getText().toString();
        outState.putString("account_email_display_name", displayName);
        // The address a Google sign-in was started for, which its result must match.
        outState.putString("account_email_addr", emailAddr);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registered before loadAccountInfo and removed in onStop, so each start and stop pair
        // adds and removes the listener exactly once.
        accountManager.addMailListener(accountListener);

        loadAccountInfo();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the reference as well means a later back press does not treat a stale dialog as
        // open.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        accountManager.removeMailListener(accountListener);
    }

    @Override
    public void onBackPressed() {
        // With a dialog open, the first back press only closes it and neither saves nor leaves.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        } else {
            // Equal text means nothing changed, so the screen closes with no prompt; for example,
            // loading "Ann" and typing nothing takes this branch.
            if(initialName.equals(nameInput.getText().toString())){
                super.onBackPressed();
            } else {//ask for saving
                // Button 1 is given the save listener and button 0 the discard listener below, so
                // the titles and listeners must stay paired by these indexes.
                Set<Integer> ids = new HashSet<Integer>(1);
                ids.add(1);
                dialog = new ConfirmDialog(this, DialogMode.MODE_TWO_BUTTON, ids);
                dialog.setTitle(R.string.activity_msg_compose_dialog_save_setting);
                dialog.setButtonText(1, R.string.activity_msg_compose_dialog_save);
                dialog.setButtonText(0, R.string.settings_discard_dialog_btn_discard);
                dialog.setButtonListener(0,
                        new BasicInfoExitDialogListener(this));
                dialog.setButtonListener(1,
                        new BasicInfoSaveDialogListener(this));
                dialog.show();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean readArguments(Bundle savedInstanceState) {
        boolean hasIntentAccountId = false;
        Intent intent = getIntent();
        if(intent != null){
            // -1 is the default when the extra is absent, and the check below treats it as no id.
            accountId = intent.getLongExtra("account_id", -1L);
            if(accountId != -1L){
                hasIntentAccountId = true;
                if(savedInstanceState != null){
                    // The saved name and address are restored only when a valid account id was also found.
                    displayName = savedInstanceState.getString("account_email_display_name", "");
                    emailAddr = savedInstanceState.getString("account_email_addr", "");
                }
                accountManager = AccountManager.getInstance();
            }
        }

        // False makes onCreate finish; true means accountId and accountManager are both set.
        return hasIntentAccountId;
    }

    private void initViews() {
        initTitleBar();
        initNameSection();
        initEmailSection();
        initDetailSection();
        initDeleteButton();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        Account account = accountManager.getAccountById(accountId);
        if(account != null){
            titleBar.setTitle(account.getEmailAddrHeader() + "@" + account.getEmailAddrTail());
        } else {
            titleBar.setTitle("");
        }
        leftButton.setOnClickListener(new BasicInfoBackClickListener(this));
        rightButton.setOnClickListener(new BasicInfoSaveClickListener(this));
    }

    private void initNameSection() {
        nameSection = findViewById(R.id.name_section);
        nameLabel = (TextView) nameSection.findViewById(R.id.label);
        nameInput = (EditText) nameSection.findViewById(R.id.input);
        nameInput.addTextChangedListener(new BasicInfoNameWatcher(this));
        nameLabel.setText(R.string.settings_mail_basic_name_label);
    }

    private void initEmailSection() {
        emailAddrSection = findViewById(R.id.email_addr_section);
        emailAddrLabel = (TextView) findViewById(R.id.email_addr_label);
        emailAddrInput = (EditText) findViewById(R.id.email_addr_input);
        emailAddrLabel.setText(R.string.settings_mail_basic_addr_label);
        // The address is shown for reference only and cannot be edited here.
        emailAddrInput.setEnabled(false);
    }

    private void initDetailSection() {
        emailDetailSection = findViewById(R.id.email_detail_section);
        detailLabel = (TextView) emailDetailSection.findViewById(R.id.name);
        arrow = (ImageView) emailDetailSection.findViewById(R.id.arrow);
        detailLabel.setText(R.string.settings_mail_detail_setting_label);
        emailDetailSection.setOnClickListener(new BasicInfoAddAccountClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result goes straight to super with nothing stored.
        if(requestCode == 1
                && resultCode == Activity.RESULT_OK) {

            if(data != null) {
                // This local shadows the field, so the check below compares the returned address
                // with the one held in this.emailAddr.
                String emailAddr = data.getStringExtra("com.syvafen.mail.emailAddr");
                // An empty address, or one that differs from the stored one, is ignored so tokens
                // are never written for the wrong address.
                if(!TextUtils.isEmpty(emailAddr) && emailAddr.equals(this.emailAddr)) {
                    GoogleOAuth2Info info =
                            data.getParcelableExtra("com.syvafen.mail.googleOAuth2Info");
                    if(info != null) {
                        // The same access and refresh token pair, tagged as GMAIL, is written for
                        // both the receive and the send server of this account.
                        accountManager.setReceiveServerLogin(accountId,
                                OAuthType.GMAIL, info.getAccessToken(), info.getRefreshToken());
                        accountManager.setSendServerLogin(accountId,
                                OAuthType.GMAIL, info.getAccessToken(), info.getRefreshToken());
                    }
                }
            }
        }

        // super is called on every path, including after tokens are stored.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDeleteButton() {
        deleteButton = (Button) findViewById(R.id.delete_account);
        deleteButton.setOnClickListener(new BasicInfoDeleteClickListener(this));
    }

    final void loadAccountInfo(){
        // A missing account leaves the fields as they are.
        Account account = accountManager.getAccountById(accountId);
        if(account != null){
            // The account is used only when nothing was restored. It falls back from the display
            // name to the header when the name is empty.
            if(TextUtils.isEmpty(displayName)){
                displayName = account.getDisplayName();
                if(TextUtils.isEmpty(displayName)){
                    displayName = account.getEmailAddrHeader();
                }
                initialName = displayName;
            }

            nameInput.setText(displayName);
            // Puts the cursor after the last character so typing appends.
            nameInput.setSelection(displayName.length());
            emailAddrInput.setText(
                    account.getEmailAddrHeader() + "@" + account.getEmailAddrTail());
        }
    }
    /**
     * An empty name shows an error toast, turns the label to the error color and keeps the screen
     * open; any other text is saved for this account and the screen finishes.
     */
    final void saveName(){
        displayName = nameInput.getText().toString();
        if(TextUtils.isEmpty(displayName)) {
            ToastHelper.showMessage(getString(R.string.input_error), true);
            nameLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
        } else {
            accountManager.setDisplayName(accountId, displayName);
            finish();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private final AccountUpdateListener accountListener = new BasicInfoAccountUpdateListener(this);

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        // Uses views found in initViews, so they must already exist when the theme is applied.
        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));
        applyTitleBarTheme(theme);
        applyNameSectionTheme();
        applyEmailSectionTheme();
        applyDetailSectionTheme();
        applyDeleteButtonTheme();
    }
    private void applyTitleBarTheme(int theme) {
        titleBar.applyTheme(theme);
        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));
        rightButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_ok_theme_l));
    }
    private void applyNameSectionTheme(){
        // The first, middle and last background drawables match the order of the name, address and
        // detail sections.
        nameSection.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_first_bg_theme_l));
        nameLabel.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        nameInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
        nameInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));
    }
    private void applyEmailSectionTheme(){
        emailAddrSection.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
        emailAddrLabel.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        // A color state list is used here, so the text color can follow the field's disabled
        // state.
        emailAddrInput.setTextColor(themeHelper.getColorStateList(R.color.listitem_settings_input_text_color_theme_l));
    }
    private void applyDetailSectionTheme() {
        emailDetailSection.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
        detailLabel.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        arrow.setImageDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }
    private void applyDeleteButtonTheme() {
        deleteButton.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.btn_delete_theme_l));
        deleteButton.setTextColor(themeHelper.getColor(R.color.settings_delete_btn_text_color_theme_l));
    }
}
