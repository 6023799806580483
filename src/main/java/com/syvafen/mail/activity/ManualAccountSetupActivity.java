/*
 * Lets the user enter or edit the incoming IMAP and outgoing SMTP settings of a mail account, in
 * one of two modes chosen by the intent action. "addAccount" starts from an address, password and
 * optional preset settings passed by the caller. "updateAccount" loads a stored account by id and
 * locks its address, receive host and login name. validateAndSubmit checks every field, builds a
 * MutableAccount and hands it to startSetupTask, which registers an AccountCheckCallback with
 * AccountSetupHelper and shows the waiting dialog. On an overseas build, adding with a Gmail IMAP
 * host goes to Google OAuth2 instead, and its result re-enters the same setup path through
 * onActivityResult. In update mode finish() compares the fields with the stored account and shows
 * a save-or-discard dialog when they differ.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import account.AccountManager;
import app.config.MailConfig;
import app.dialog.AccountSetupErrorDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DialogMode;
import app.dialog.WaitingDialog;
import app.mail.model.Account;
import app.mail.model.MutableAccount;
import app.mail.model.ReceiveServerType;
import app.mail.model.SendServerType;
import com.syvafen.mail.helper.AccountSetupResultListener;
import com.syvafen.mail.helper.AccountSetupHelper;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.GoogleOAuth2Info;
import com.syvafen.mail.util.CodecUtils;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;
import com.syvafen.mail.util.ValidatorUtils;
import com.syvafen.mail.widget.TitleBar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 手动登录
 */
public class ManualAccountSetupActivity extends BaseActivity {
	/**
	 * Starts add mode for a result, so requestNum comes back to the caller's onActivityResult.
	 * account may be null, in which case initViews derives the hosts from the address and turns on
	 * encryption with its default ports.
	 */
	public  static void launchAddAccount(Activity activity, String emailAddr, String password,
										 MutableAccount account, int requestNum) {
		Intent i = new Intent(activity, ManualAccountSetupActivity.class);
		i.setAction("addAccount");
		i.putExtra("emailAddr", emailAddr);
		i.putExtra("password", password);
		i.putExtra("accountSetting", account);
		activity.startActivityForResult(i, requestNum);
	}

	/**
	 * Starts update mode with a plain startActivity, so nothing is returned to the caller.
	 * onCreate closes the screen silently if the id matches no account or the account signs in
	 * with OAuth.
	 */
	public static void launchUpdateAccount(Context context, long accountId) {
		Intent i = new Intent(context, ManualAccountSetupActivity.class);
		i.setAction("updateAccount");
		i.putExtra("accountId", accountId);
		context.startActivity(i);
	}

	/**
	 * Ids passed to showDialog. onCreateDialog builds the matching dialog once, and
	 * onPrepareDialog fills in the error text each time that dialog is shown.
	 */
	static final int DIALOG_WAITING = 0x1;
	static final int DIALOG_ERROR = 0x2;
	private static final int DIALOG_SAVE = 0x3;

	private TitleBar titleBar;
	private ImageView leftButton;
	private ImageView rightButton;

	/**
	 * Each setting has a label and an input. validateAndSubmit turns a label to the error color
	 * when its input fails, and applyTheme sets it back to the normal color.
	 */
	TextView emailAddrLabel;
	EditText emailAddrInput;

	TextView receiveServerAddrLabel;
	EditText receiveServerAddrInput;
	TextView receiveLoginNameLabel;
	EditText receiveLoginNameInput;
	TextView receivePasswordLabel;
	EditText receivePasswordInput;
	/**
	 * Clear buttons for the two password fields, each wired to its own click listener in
	 * initViews.
	 */
	ImageView receivePasswordClearButton;
	TextView receivePortLabel;
	private EditText receivePortInput;
	private CheckBox receiveEncryptionCheckBox;

	TextView sendAddrLabel;
	EditText sendAddrInput;
	TextView sendLoginNameLabel;
	EditText sendLoginNameInput;
	TextView sendPasswordLabel;
	EditText sendPasswordInput;
	ImageView sendPasswordClearButton;
	TextView sendPortLabel;
	private EditText sendPortInput;
	private CheckBox sendEncryptionCheckBox;


	/**
	 * Shared helper that checks the servers and receives the pending callback in startSetupTask.
	 */
	AccountSetupHelper accountHelper;

	/**
	 * Reference to the waiting dialog, stored when onCreateDialog builds it. saveUpdatedAccount
	 * and checkAccountSettings use it to make the dialog non-cancelable.
	 */
	Dialog progressDialog;
	/**
	 * The pending server-check callback. startSetupTask expects it to be null before creating a
	 * new one, and onCreateDialog builds the waiting dialog only while it is set.
	 */
	AccountSetupResultListener setupTask;
	boolean saveInProgress = false;

	AccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_account_setup);

		accountManager = AccountManager.getInstance();
		accountHelper = AccountSetupHelper.getInstance();

		// In update mode the account must exist and must have no receive OAuth type. Otherwise the
		// screen closes through finishWithoutPrompt, because the overridden finish() would read
		// that account and compare against it.
		if (getIntent().getAction().equals("updateAccount")) {
			long accountId = getIntent().getLongExtra("accountId", -1);
			Account acct = accountManager.getAccountById(accountId);
			if (acct == null) {
				finishWithoutPrompt();
				return;
			} else if (acct.getReceiveOAuthType() != null) {
				//only non-OAuth can be manully manipulate and edited
				finishWithoutPrompt();
				return;
			}
		}

		initViews(savedInstanceState);

		setFlingListener(new ManualAccountSetupFinishListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		// A null result is returned when no setup task is pending, so the waiting dialog exists
		// only during a server check. Its reference is kept so later steps can stop the user from
		// cancelling it.
		case DIALOG_WAITING:
			if (setupTask != null) {
				dialog = new WaitingDialog(this);
				((WaitingDialog) dialog).setPrompt(getString(R.string.account_setup_waiting));
				dialog.setOnCancelListener(new ManualAccountSetupCancelListener(this));
				//save reference
				progressDialog = dialog;
			}
			break;
		case DIALOG_ERROR:
			dialog = new AccountSetupErrorDialog(this);
			break;
		// Two-button confirm dialog shown by finish() when stored settings differ from the fields.
		// Button 1 (save) runs ManualSetupRetryListener and button 0 (discard) runs
		// ManualSetupDismissListener.
		case DIALOG_SAVE:
			Set<Integer> optionalButtons = new HashSet<Integer>(1);
			optionalButtons.add(1);
			ConfirmDialog confirmDlg = new ConfirmDialog(this, DialogMode.MODE_TWO_BUTTON, optionalButtons);
			dialog = confirmDlg;
			confirmDlg.setTitle(R.string.activity_msg_compose_dialog_save_setting);
			confirmDlg.setButtonText(1, R.string.activity_msg_compose_dialog_save);
			confirmDlg.setButtonText(0, R.string.settings_discard_dialog_btn_discard);
			confirmDlg.setButtonListener(0, new ManualSetupDismissListener(this));
			confirmDlg.setButtonListener(1, new ManualSetupRetryListener(this));
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DIALOG_ERROR:
			// The message comes from the "prompt" key of the Bundle given to showDialog. It is set
			// here, not in onCreateDialog, so a reused error dialog always shows the latest
			// message.
			CharSequence error = args.getCharSequence("prompt");
			((AccountSetupErrorDialog) dialog).setPrompt(error);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the one passed to GoogleOAuth2Activity.launch in validateAndSubmit. A
		// result with an empty address is ignored.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String emailAddr = data.getExtras().getString("com.syvafen.mail.emailAddr");
				if (!TextUtils.isEmpty(emailAddr)) {
					GoogleOAuth2Info oauthInfo = data.getExtras().getParcelable("com.syvafen.mail.googleOAuth2Info");
					// The OAuth path builds its settings with buildGmailAccount and then follows
					// the same network check and waiting dialog as manual input.
					setupWithOAuth(emailAddr, oauthInfo);
				}
			}
			break;
		}
	}

	@Override
	public boolean isAppLockRequired() {
		// Add mode never needs the lock. Update mode asks AppLockManager about the account id,
		// which is -1 if the extra is missing.
		if (getIntent().getAction().equals("addAccount")) {
			return false;
		} else {
			long accountId = getIntent().getLongExtra("accountId", -1);
			return AppLockManager.INSTANCE.isFolderProtected(accountId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the soft keyboard for the focused view so it does not stay open after the screen
		// leaves the foreground.
		MailUiHelper.hideKeyboard(this, getCurrentFocus());
	}

	@Override
	public void finish() {
		//no changed, back out of activity silently
		boolean hasChanged = false;
		// Only update mode can prompt; add mode always closes directly. The email address and
		// receive host are not compared, since neither can be edited in update mode. Ports are
		// compared as text, so a stored 993 matches the field "993", but "0993" counts as a
		// change.
		if (getIntent().getAction().equals("updateAccount")) {
			long accountId = getIntent().getLongExtra("accountId", -1);
			Account acct = accountManager.getAccountById(accountId);
			if (!(acct.getReceiveServerLoginName().equals(receiveLoginNameInput.getText().toString())
					&& acct.getReceivePassword().equals(receivePasswordInput.getText().toString())
					&& ("" + acct.getReceiveServerPort()).equals(receivePortInput.getText().toString())
					&& acct.isReceiveSecure() == receiveEncryptionCheckBox.isChecked()
					&& acct.getSendServerAddr().equals(sendAddrInput.getText().toString())
					&& acct.getSendServerLoginName().equals(sendLoginNameInput.getText().toString())
					&& acct.getSendPassword().equals(sendPasswordInput.getText().toString())
					&& ("" + acct.getSendServerPort()).equals(sendPortInput.getText().toString())
					&& acct.isSendSecure() == sendEncryptionCheckBox.isChecked())) {
				hasChanged = true;
			}
		}
		if (hasChanged) {
			// The screen stays open here. Closing is left to the save or discard button of the
			// dialog.
			showDialog(DIALOG_SAVE);
		} else {
			super.finish();
		}
	}

	/**
	 * Checks fields in screen order. Every failing field turns its label to the error color, but
	 * only the first one gets focus because of the hasError guard. For example, with a bad address
	 * and an empty send password, focus goes to the address, both labels turn red and one toast
	 * appears. Labels that are now valid are not reset to normal here.
	 */
	final void validateAndSubmit() {
		boolean hasError = false;

		String emailAddr = emailAddrInput.getText().toString();
		if (TextUtils.isEmpty(emailAddr) || !ValidatorUtils.isEmailAddress(emailAddr)) {
			hasError = true;
			emailAddrInput.requestFocus();
			emailAddrLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		String rcvServerAddr = receiveServerAddrInput.getText().toString();
		if (TextUtils.isEmpty(rcvServerAddr) || !ValidatorUtils.isDomainName(rcvServerAddr)) {
			if (!hasError) {
				receiveServerAddrInput.requestFocus();
			}
			hasError = true;
			receiveServerAddrLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		} else if (!hasError && MailConfig.isOverseas
				&& getIntent().getAction().equals("addAccount")
				&& accountHelper.isGmailImapHost(rcvServerAddr)) {
			GoogleOAuth2Activity.launch(this, emailAddr, 1);
			return;
		}

		String rcvServerLoginName = receiveLoginNameInput.getText().toString();
		if (TextUtils.isEmpty(rcvServerLoginName)) {
			if (!hasError) {
				receiveLoginNameInput.requestFocus();
			}
			hasError = true;
			receiveLoginNameLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		String rcvServerPword = receivePasswordInput.getText().toString();
		if (TextUtils.isEmpty(rcvServerPword)) {
			if (!hasError) {
				receivePasswordInput.requestFocus();
			}
			hasError = true;
			receivePasswordLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		String rcvServerPort = receivePortInput.getText().toString();
		if (TextUtils.isEmpty(rcvServerPort) || !ValidatorUtils.isValidPortString(rcvServerPort)) {
			if (!hasError) {
				receivePortInput.requestFocus();
			}
			hasError = true;
			receivePortLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		String sendServerAddr = sendAddrInput.getText().toString();
		if (TextUtils.isEmpty(sendServerAddr) || !ValidatorUtils.isDomainName(sendServerAddr)) {
			if (!hasError) {
				sendAddrInput.requestFocus();
			}
			hasError = true;
			sendAddrLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		String sendServerLoginName = sendLoginNameInput.getText().toString();
		if (TextUtils.isEmpty(sendServerLoginName)) {
			if (!hasError) {
				sendLoginNameInput.requestFocus();
			}
			hasError = true;
			sendLoginNameLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		String sendServerPword = sendPasswordInput.getText().toString();
		if (TextUtils.isEmpty(sendServerPword)) {
			if (!hasError) {
				sendPasswordInput.requestFocus();
			}
			hasError = true;
			sendPasswordLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		String sendServerPort = sendPortInput.getText().toString();
		if (TextUtils.isEmpty(sendServerPort) || !ValidatorUtils.isValidPortString(sendServerPort)) {
			if (!hasError) {
				sendPortInput.requestFocus();
			}
			hasError = true;
			sendPortLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_error_text_color_theme_l));
		}

		if (!hasError) {
			// Ports are parsed only after isValidPortString accepted both strings.
			int port = Integer.parseInt(rcvServerPort);
			boolean secure = receiveEncryptionCheckBox.isChecked();

			int sndPort = Integer.parseInt(sendServerPort);
			boolean sndScure = sendEncryptionCheckBox.isChecked();

			AccountManager accountManager = AccountManager.getInstance();
			String[] pair = emailAddr.split("@", 2);
			MutableAccount settings = new MutableAccount();
			settings.emailAddrHeader = pair[0];
			settings.emailAddrTail = pair[1];
			settings.displayName = pair[0];
			// Signature, sound, vibration and password options are not entered on this screen.
			// They come from AccountManager's account-wide values.
			settings.signature = accountManager.getCommonSignature();
			settings.notificationSoundUri = accountManager.getCommonSoundUri();
			settings.soundEnabled = accountManager.anySoundEnabled();
			settings.vibrateEnabled = accountManager.anyVibrateEnabled();
			settings.passwordEnabled = accountManager.allPasswordEnabled();

			settings.receiveServerAddr = rcvServerAddr;
			settings.receiveServerPort = port;
			settings.receiveServerLoginName = rcvServerLoginName;
			// Null OAuth types mark a password login, which is the only kind that update mode will
			// later accept for editing.
			settings.receiveOAuthType = null;
			settings.receivePassword = rcvServerPword;
			// Manual setup always produces IMAP for receiving and SMTP for sending, whatever the
			// ports are.
			settings.receiveServerType = ReceiveServerType.IMAP;
			settings.receiveSecure = secure;

			settings.sendServerAddr = sendServerAddr;
			settings.sendServerPort = sndPort;
			settings.sendServerLoginName = sendServerLoginName;
			settings.sendOAuthType = null;
			settings.sendPassword = sendServerPword;
			settings.sendServerType = SendServerType.SMTP;
			settings.sendSecure = sndScure;

			startSetupTask(settings);
		} else {
			ToastHelper.showMessage(getString(R.string.input_error), true);
		}
	}

	private void setupWithOAuth(String emailAddr, GoogleOAuth2Info oauthInfo2) {
		MutableAccount settings = AccountSetupHelper.buildGmailAccount(emailAddr, oauthInfo2);

		startSetupTask(settings);
	}

	private void startSetupTask(MutableAccount settings) {
		// When the network is down, only a toast appears. No callback is registered and no dialog
		// is shown.
		if (!NetworkMonitor.INSTANCE.isNetworkAvailable()) {
			ToastHelper.showMessage(getString(R.string.network_not_available_error), true);
		} else {
			// Start time kept by the callback. logAddAccountEvent measures login time as the
			// current time minus such a timestamp.
			final long currentTime = System.currentTimeMillis();
			// checkServers returns the settings that are used from here on, which may not be the
			// object that was passed in.
			settings = accountHelper.checkServers(settings);
			assert setupTask == null;
			setupTask = new AccountCheckCallback(this, settings, currentTime);
			accountHelper.addMailCallback(setupTask);
			// Must come after setupTask is assigned, because onCreateDialog builds the waiting
			// dialog only while a task is pending.
			showDialog(DIALOG_WAITING);
		}
	}

	/**
	 * Expects the waiting dialog to be showing. Writes the receive port, password and encryption
	 * and every send field to the stored account. The receive host and login name are not written
	 * because they are locked in update mode. The final finish() compares the fields with the
	 * account just written, so matching values close the screen without the save prompt.
	 */
	void saveUpdatedAccount(MutableAccount settings) {
		assert progressDialog.isShowing();

		// Blocks cancelling while the account is written, so the user cannot back out halfway.
		progressDialog.setCancelable(false);

		long accountId = getIntent().getLongExtra("accountId", -1L);
		accountManager.setReceiveServer(accountId, settings.receiveServerPort, settings.receivePassword, settings.receiveSecure,
				settings.sendServerAddr, settings.sendServerPort, settings.sendServerLoginName,
				settings.sendPassword, settings.sendSecure);

		dismissDialog(DIALOG_WAITING);

		finish();
	}

	/**
	 * Saves the settings through AccountManager, which returns the stored version, then waits for
	 * sync through an AccountAddCallback. The waiting dialog stays up and is not dismissed here.
	 */
	final void checkAccountSettings(MutableAccount settings) {
		assert progressDialog.isShowing();

		progressDialog.setCancelable(false);

		settings = accountManager.saveSettings(settings);
		accountManager.addSyncListener(new AccountAddCallback(this, settings));
	}

	private void initViews(Bundle savedInstanceState) {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		leftButton = titleBar.getLeftBtn();
		// The back button goes through FinishOnClickListener, and the confirm button in the title
		// bar goes through NextStepClickListener.
		leftButton.setOnClickListener(new FinishOnClickListener(this));
		rightButton = titleBar.getRightBtn();
		rightButton.setOnClickListener(new NextStepClickListener(this));

		emailAddrLabel = (TextView) findViewById(R.id.email_addr_label);
		emailAddrInput = (EditText) findViewById(R.id.email_addr_input);
		emailAddrInput.addTextChangedListener(new ManualSetupEmailTextWatcher(this));

		receiveServerAddrLabel = (TextView) findViewById(R.id.receive_server_addr_label);
		receiveServerAddrInput = (EditText) findViewById(R.id.receive_server_addr_input);
		receiveServerAddrInput.setOnFocusChangeListener(new ManualAccountSetupAddAccountFocusListener(this));
		receiveServerAddrInput.addTextChangedListener(new ManualAccountSetupSmtpTextWatcher(this));

		receiveLoginNameLabel = (TextView) findViewById(R.id.receive_server_login_name_label);
		receiveLoginNameInput = (EditText) findViewById(R.id.receive_server_login_name_input);
		receiveLoginNameInput.addTextChangedListener(new ManualAccountSetupServerTextWatcher(this));

		receivePasswordLabel = (TextView) findViewById(R.id.receive_server_password_label);
		receivePasswordClearButton = (ImageView) findViewById(R.id.clear_receive_server_password_btn);
		receivePasswordInput = (EditText) findViewById(R.id.receive_server_password_input);
		receivePasswordInput.addTextChangedListener(new ManualAccountSetupUserTextWatcher(this));
		receivePasswordClearButton.setOnClickListener(new ManualAccountSetupClearClickListener(this));

		receivePortLabel = (TextView) findViewById(R.id.receive_server_port_label);
		receivePortInput = (EditText) findViewById(R.id.receive_server_port_input);
		receivePortInput.addTextChangedListener(new ManualAccountSetupPasswordTextWatcher(this));

		receiveEncryptionCheckBox = (CheckBox) findViewById(R.id.receive_server_encryption_checkbox);
		receiveEncryptionCheckBox.setOnCheckedChangeListener(new ManualAccountSetupCheckedChangeListener(this));

		sendAddrLabel = (TextView) findViewById(R.id.send_server_addr_label);
		sendAddrInput = (EditText) findViewById(R.id.send_server_addr_input);
		sendAddrInput.addTextChangedListener(new ManualAccountSetupPortTextWatcher(this));

		sendLoginNameLabel = (TextView) findViewById(R.id.send_server_login_name_label);
		sendLoginNameInput = (EditText) findViewById(R.id.send_server_login_name_input);
		sendLoginNameInput.addTextChangedListener(new ManualAccountSetupSecurityTextWatcher(this));

		sendPasswordLabel = (TextView) findViewById(R.id.send_server_password_label);
		sendPasswordClearButton = (ImageView) findViewById(R.id.clear_send_server_password_btn);
		sendPasswordInput = (EditText) findViewById(R.id.send_server_password_input);
		sendPasswordInput.addTextChangedListener(new ManualAccountSetupNameTextWatcher(this));
		sendPasswordClearButton.setOnClickListener(new ManualAccountSetupClearNameClickListener(this));

		sendPortLabel = (TextView) findViewById(R.id.send_server_port_label);
		sendPortInput = (EditText) findViewById(R.id.send_server_port_input);
		sendPortInput.addTextChangedListener(new ManualAccountSetupDomainTextWatcher(this));
		sendEncryptionCheckBox = (CheckBox) findViewById(R.id.send_server_encryption_checkbox);
		sendEncryptionCheckBox.setOnCheckedChangeListener(new ManualAccountSetupOptionCheckedChangeListener(this));

		// Add mode shows a fixed title. Update mode shows "header@tail", hides the address section
		// and disables the receive host and login name.
		if (getIntent().getAction().equals("addAccount")) {
			titleBar.setTitle(getString(R.string.account_setup_add_account));
		} else {
			long accountId = getIntent().getLongExtra("accountId", -1);
			Account account = accountManager.getAccountById(accountId);
			titleBar.setTitle(String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail()));

			findViewById(R.id.email_addr_section).setVisibility(View.GONE);
			receiveServerAddrInput.setEnabled(false);
			receiveLoginNameInput.setEnabled(false);
		}

		// Fields are filled only on first creation. When the activity is recreated, the views keep
		// the text they restored themselves. restoringState stays true only while the code fills
		// the fields.
		if (savedInstanceState == null) {
			restoringState = true;

			if (getIntent().getAction().equals("addAccount")) {
				emailAddrInput.requestFocus();

				String emailAddr = getIntent().getExtras().getString("emailAddr");
				MutableAccount defaultSettings = (MutableAccount) getIntent().getExtras().getParcelable("accountSetting");
				if (!TextUtils.isEmpty(emailAddr) && ValidatorUtils.isEmailAddress(emailAddr)) {
					emailAddrInput.setText(emailAddr);

					receiveLoginNameInput.setText(emailAddr);
					sendLoginNameInput.setText(emailAddr);

					if (defaultSettings == null) {
						String[] parts = emailAddr.split("@", 2);
						receiveServerAddrInput.setText("imap." + parts[1]);
						sendAddrInput.setText("smtp." + parts[1]);
					} else {
						receiveServerAddrInput.setText(defaultSettings.receiveServerAddr);
						sendAddrInput.setText(defaultSettings.sendServerAddr);
					}
				}

				String password = getIntent().getExtras().getString("password");
				// The same password fills both the receive and send fields.
				if (!TextUtils.isEmpty(password)) {
					receivePasswordInput.setText(password);
					sendPasswordInput.setText(password);
				}

				// updateReceivePort and updateSendPort are called directly because setChecked on a
				// box that is already checked fires no change listener. Without presets the ports
				// become 993 and 465.
				if (defaultSettings == null) {
					receiveEncryptionCheckBox.setChecked(true);
					updateReceivePort(receiveEncryptionCheckBox.isChecked());

					sendEncryptionCheckBox.setChecked(true);
					updateSendPort(sendEncryptionCheckBox.isChecked());
				} else {
					receiveEncryptionCheckBox.setChecked(defaultSettings.receiveSecure);
					receivePortInput.setText("" + defaultSettings.receiveServerPort);

					sendEncryptionCheckBox.setChecked(defaultSettings.sendSecure);
					sendPortInput.setText("" + defaultSettings.sendServerPort);
				}
			} else {
				long accountId = getIntent().getLongExtra("accountId", -1);
				Account account = accountManager.getAccountById(accountId);

				// Keeps the soft keyboard hidden when an existing account opens, since no field is
				// meant to be typed into first.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				emailAddrInput.setText(String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail()));

				receiveServerAddrInput.setText(account.getReceiveServerAddr());
				receiveLoginNameInput.setText(account.getReceiveServerLoginName());
				receivePasswordInput.setText(account.getReceivePassword());

				receivePortInput.setText("" + account.getReceiveServerPort());
				receiveEncryptionCheckBox.setChecked(account.isReceiveSecure());

				sendAddrInput.setText(account.getSendServerAddr());
				sendLoginNameInput.setText(account.getSendServerLoginName());
				sendPasswordInput.setText(account.getSendPassword());

				sendPortInput.setText("" + account.getSendServerPort());
				sendEncryptionCheckBox.setChecked(account.isSendSecure());
			}
			restoringState = false;
		}
	}

	/**
	 * Overwrites any typed port with 993 (IMAP over TLS) when encryption is on, or 143 (plain
	 * IMAP) when it is off.
	 */
	void updateReceivePort(boolean checked) {
		if (checked) {
			receivePortInput.setText("993");
		} else {
			receivePortInput.setText("143");
		}
	}

	/**
	 * Overwrites any typed port with 465 (SMTP over TLS) when encryption is on, or 25 (plain SMTP)
	 * when it is off.
	 */
	void updateSendPort(boolean checked) {
		if (checked) {
			this.sendPortInput.setText("465");
		} else {
			this.sendPortInput.setText("25");
		}
	}

	/**
	 * Restyles every section. Backgrounds vary by position in each group: first, middle or last
	 * item. Labels get the normal color back, which also clears any error color set by
	 * validateAndSubmit.
	 */
	@Override
	protected void applyTheme(int theme) {
		super.applyTheme(theme);

		findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));
		titleBar.applyTheme(theme);
		leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));
		rightButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_ok_theme_l));

		findViewById(R.id.email_addr_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_single_item_background_theme_l));
		emailAddrLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		emailAddrInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
		emailAddrInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));

		((TextView) findViewById(R.id.receive_server_setting_label)).setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));

		findViewById(R.id.receive_server_addr_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_first_item_background_theme_l));
		receiveServerAddrLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		// The receive host and login name can be disabled in update mode, and a color state list
		// lets their text color follow that enabled state.
		receiveServerAddrInput.setTextColor(themeHelper.getColorStateList(R.color.listitem_settings_input_text_color_theme_l));
		receiveServerAddrInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));

		findViewById(R.id.receive_server_login_name_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_middle_item_background_theme_l));
		receiveLoginNameLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		receiveLoginNameInput.setTextColor(themeHelper.getColorStateList(R.color.listitem_settings_input_text_color_theme_l));
		receiveLoginNameInput.setHintTextColor(themeHelper.getColor(R.color.input_hint_text_color_theme_l));

		findViewById(R.id.receive_server_password_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_middle_item_background_theme_l));
		receivePasswordLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		receivePasswordClearButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_clear_theme_l));
		receivePasswordInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
		// Hints are passed as colored text built by CodecUtils.colorText instead of using
		// setHintTextColor.
		receivePasswordInput.setHint(CodecUtils.colorText(themeHelper.getColor(R.color.input_text_color_theme_l),
				getResources().getString(R.string.manual_account_setup_password_input_hint)));

		findViewById(R.id.receive_server_port_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_middle_item_background_theme_l));
		receivePortLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		receivePortInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
		receivePortInput.setHint(CodecUtils.colorText(themeHelper.getColor(R.color.input_text_color_theme_l),
				getResources().getString(R.string.manual_account_setup_port_input_hint)));

		findViewById(R.id.receive_server_encryption_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_last_item_background_theme_l));
		((TextView) findViewById(R.id.receive_server_encryption_label)).setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		receiveEncryptionCheckBox.setCompoundDrawablesWithIntrinsicBounds(themeHelper.getDrawable(R.drawable.checkbox_switch_theme_l), null, null, null);

		((TextView) findViewById(R.id.send_server_setting_label)).setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));

		findViewById(R.id.send_server_addr_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_first_item_background_theme_l));
		sendAddrLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		sendAddrInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
		sendAddrInput.setHint(CodecUtils.colorText(themeHelper.getColor(R.color.input_text_color_theme_l),
				getResources().getString(R.string.manual_account_setup_send_server_addr_input_hint)));

		findViewById(R.id.send_server_login_name_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_middle_item_background_theme_l));
		sendLoginNameLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		sendLoginNameInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
		sendLoginNameInput.setHint(CodecUtils.colorText(themeHelper.getColor(R.color.input_text_color_theme_l),
				getResources().getString(R.string.manual_account_setup_login_name_input_hint)));

		findViewById(R.id.send_server_password_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_middle_item_background_theme_l));
		sendPasswordLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		sendPasswordClearButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_clear_theme_l));
		sendPasswordInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
		sendPasswordInput.setHint(CodecUtils.colorText(themeHelper.getColor(R.color.input_text_color_theme_l),
				getResources().getString(R.string.manual_account_setup_password_input_hint)));

		findViewById(R.id.send_server_port_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_middle_item_background_theme_l));
		sendPortLabel.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		sendPortInput.setTextColor(themeHelper.getColor(R.color.input_text_color_theme_l));
		sendPortInput.setHint(CodecUtils.colorText(themeHelper.getColor(R.color.input_text_color_theme_l),
				getResources().getString(R.string.manual_account_setup_port_input_hint)));

		findViewById(R.id.send_server_encryption_section).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.account_setup_setting_last_item_background_theme_l));
		((TextView) findViewById(R.id.send_server_encryption_label))
				.setTextColor(themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		sendEncryptionCheckBox.setCompoundDrawablesWithIntrinsicBounds(themeHelper.getDrawable(R.drawable.checkbox_switch_theme_l), null, null, null);
	}

	/**
	 * Records nothing when the provider name is empty. Otherwise it logs a timed login event with
	 * the elapsed milliseconds, for example 12,500 minus 10,000 gives 2,500, and then a success
	 * event keyed by provider.
	 */
	void logAddAccountEvent(long loginTimestamp, String emailProvider) {
		if (!TextUtils.isEmpty(emailProvider)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("add_type", "complex");
			params.put("email_type", emailProvider);
			PushStatistics.recordTimedEvent("add_account_login_time", params, System.currentTimeMillis() - loginTimestamp);

			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("email_type", emailProvider);
			PushStatistics.recordEventWithParams("add_account_complex_success", params2);
		}
	}

	// closes the activity without the unsaved-changes prompt of finish()
	void finishWithoutPrompt() {
		super.finish();
	}

}
