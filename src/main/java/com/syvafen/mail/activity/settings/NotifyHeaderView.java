/*
 * List header that edits notification settings for all of the activity's accounts at once. It has
 * push, vibration and sound switches, a shared sound row, and rows for push time and push
 * interval. Separate listener classes read the package-visible switch fields and call back into
 * this view. updateHeaderVisibility refreshes every row from the accounts and attaches the header
 * unless the count is one. Push gates the other rows: the vibration and sound switches need push
 * on, and the sound, time and interval rows need both push and sound on.
 */
package com.syvafen.mail.activity.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.mail.R;
import account.FolderCache;
import app.folder.RingtoneItem;
import app.mail.model.Account;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import com.syvafen.mail.helper.PushIntervalHelper;
import com.syvafen.mail.helper.PushTimeHelper;
import com.syvafen.mail.util.PushStatistics;

import java.util.List;

class NotifyHeaderView extends LinearLayout {

	/**
	 * Supplies the account list, list view, theme helper and the two click listeners for the time
	 * rows; the listener classes reach it through this field.
	 */
	final AccountNotifyListActivity activity;
	private final Context context;

	private TextView accountLabel;

	/**
	 * The three switch fields are package-visible because the push, vibration and sound listeners
	 * read and flip them directly.
	 */
	View pushWrapper;
	private TextView pushName;
	ImageButton pushSwitch;

	private View vibrationWrapper;
	private TextView vibrationName;
	ImageButton vibrationSwitch;

	private View soundWrapper;
	private TextView soundName;
	ImageButton soundSwitch;

	private View notificationSoundWrapper;
	private TextView notificationSoundTitle;
	private TextView notificationSoundContent;
	private ImageView notificationSoundArrow;

	private View pushTimeWrapper;
	private TextView pushTimeTitle;
	private TextView pushTimeContent;
	private ImageView pushTimeArrow;

	private View pushTimeSpaceWrapper;
	private TextView pushTimeSpaceTitle;
	private TextView pushTimeSpaceContent;
	private ImageView pushTimeSpaceArrow;

	NotifyHeaderView(AccountNotifyListActivity act, Context ctx) {
		super(ctx);
		activity = act;
		context = ctx;

		LayoutInflater.from(context).inflate(R.layout.listitem_settings_notify_header, this);
		bindViews();
	}

	/**
	 * 打开、关闭所有账户的邮件提醒功能，仅对收件箱设置生效
	 */
	public void applyPushToAccounts(boolean isOn) {
		// Only the first inbox-typed folder of each account is changed; an account whose folder
		// cache has no inbox is skipped.
		for (Account acct : activity.accounts) {
			long acctId = acct.getAccountId();
			FolderCache folderCache = FolderCache.getInstance(acctId);
			List<MailFolder> folders = folderCache.getFoldersByType(FolderType.INBOX);
			if (folders.isEmpty()) {
				continue;
			}

			MailFolder inbox = folders.get(0);
			folderCache.setNeedPush(inbox.getRowId(), isOn);
			// One event is recorded per updated account. Turning push off for three accounts with
			// inboxes records three events, and turning it on records none.
			if (!isOn) {
				PushStatistics.recordEvent("settings_close_pushing_msg");
			}
		}
	}

	/**
	 * Each row reuses the same child ids (name and switch_button, or title, content and arrow), so
	 * children are looked up inside their own wrapper rather than in the whole header.
	 */
	private void bindViews() {
		accountLabel = (TextView) findViewById(R.id.account_label);

		pushWrapper = findViewById(R.id.button_push_wrapper);
		pushName = (TextView) pushWrapper.findViewById(R.id.name);
		pushSwitch = (ImageButton) pushWrapper.findViewById(R.id.switch_button);

		vibrationWrapper = findViewById(R.id.button_vibration_wrapper);
		vibrationName = (TextView) vibrationWrapper.findViewById(R.id.name);
		vibrationSwitch = (ImageButton) vibrationWrapper.findViewById(R.id.switch_button);

		soundWrapper = findViewById(R.id.button_sound_wrapper);
		soundName = (TextView) soundWrapper.findViewById(R.id.name);
		soundSwitch = (ImageButton) soundWrapper.findViewById(R.id.switch_button);

		notificationSoundWrapper = findViewById(R.id.button_notification_sound_wrapper);
		notificationSoundTitle = (TextView) notificationSoundWrapper.findViewById(R.id.title);
		notificationSoundTitle.setText(R.string.settings_notification_sound_title);
		notificationSoundContent = (TextView) notificationSoundWrapper.findViewById(R.id.content);
		notificationSoundArrow = (ImageView) notificationSoundWrapper.findViewById(R.id.arrow);

		pushTimeWrapper = findViewById(R.id.button_push_time_setting_wrapper);
		pushTimeTitle = (TextView) pushTimeWrapper.findViewById(R.id.title);
		pushTimeTitle.setText(R.string.settings_push_time_setting);
		pushTimeContent = (TextView) pushTimeWrapper.findViewById(R.id.content);
		pushTimeArrow = (ImageView) pushTimeWrapper.findViewById(R.id.arrow);

		pushTimeSpaceWrapper = findViewById(R.id.button_push_time_space_wrapper);
		pushTimeSpaceTitle = (TextView) pushTimeSpaceWrapper.findViewById(R.id.title);
		pushTimeSpaceTitle.setText(R.string.settings_push_time_space);
		pushTimeSpaceContent = (TextView) pushTimeSpaceWrapper.findViewById(R.id.content);
		pushTimeSpaceArrow = (ImageView) pushTimeSpaceWrapper.findViewById(R.id.arrow);

		accountLabel.setText(R.string.settings_notification_all);
		pushName.setText(R.string.settings_notification_push_tag);
		pushSwitch.setOnClickListener(new PushSwitchListener(this));
		vibrationName.setText(R.string.settings_notification_vibration_tag);
		vibrationSwitch.setOnClickListener(new VibrationSwitchListener(this));
		soundName.setText(R.string.settings_notification_sound_tag);
		soundSwitch.setOnClickListener(new SoundSwitchListener(this));
		notificationSoundWrapper.setOnClickListener(new SoundPickListener(this));
		// The activity's two listener fields are read only here, so they must be set before this
		// view is constructed.
		pushTimeWrapper.setOnClickListener(activity.addClickListener);
		pushTimeSpaceWrapper.setOnClickListener(activity.settingsClickListener);
	}

	/**
	 * total is the account count. With total 1 and one header attached, the header is removed;
	 * with total 3, the rows are refreshed and the header is added if none is attached.
	 */
	public void updateHeaderVisibility(int total) {
		if (total == 1) {
			// The header-count checks keep repeated calls from removing or adding the header
			// twice.
			if (activity.listView.getHeaderViewsCount() == 1) {
				activity.listView.removeHeaderView(this);
			}
		} else {
			// Rows are refreshed whenever total is not 1, and that includes total 0.
			refreshSwitches();

			if (activity.listView.getHeaderViewsCount() == 0) {
				activity.listView.addHeaderView(this);
			}
		}
	}

	/**
	 * Computes each aggregate flag from the accounts, then sets enabled states. For example, with
	 * push on and sound off, the vibration and sound switches stay usable while the sound, time
	 * and interval rows are disabled.
	 */
	private void refreshSwitches() {
		boolean isPushOn = isAllInboxPushOn();
		pushSwitch.setSelected(isPushOn);

		boolean isVibrationOn = isAllVibrationOn();
		vibrationSwitch.setSelected(isVibrationOn);
		vibrationSwitch.setEnabled(isPushOn);

		boolean isSoundOn = isAllSoundOn();
		soundSwitch.setSelected(isSoundOn);
		soundSwitch.setEnabled(isPushOn);
		notificationSoundContent.setEnabled(isSoundOn && isPushOn);
		notificationSoundWrapper.setEnabled(isSoundOn && isPushOn);

		pushTimeWrapper.setEnabled(isSoundOn && isPushOn);
		pushTimeContent.setEnabled(isSoundOn && isPushOn);
		// These two summaries come from the shared push-time and interval helpers rather than from
		// the accounts.
		pushTimeContent.setText(PushTimeHelper.getInstance().formatSummary(context));
		pushTimeSpaceContent.setText(PushIntervalHelper.getInstance().formatInterval(context));
		pushTimeSpaceContent.setEnabled(isSoundOn && isPushOn);
		pushTimeSpaceWrapper.setEnabled(isSoundOn && isPushOn);

		// When all accounts share a sound, its URI is resolved to a ringtone title for display.
		String name = getCommonSoundName();
		RingtoneItem item = RingtoneItem.fromUri(context, name);
		// This match on the mismatch text is how the no-common-sound case is told apart from a
		// real URI, which is then shown as is.
		if (name.equals(activity.getString(R.string.settings_notification_no_same_sound))) {
			notificationSoundContent.setText(name);
		} else {
			notificationSoundContent.setText(item.getTitle());
		}
	}

	/**
	 * Returns false as soon as some account's first inbox has sync disabled. Accounts without an
	 * inbox are ignored, so no accounts, or none with inboxes, gives true.
	 */
	private boolean isAllInboxPushOn() {
		for (Account acct : activity.accounts) {
			long acctId = acct.getAccountId();
			FolderCache folderCache = FolderCache.getInstance(acctId);
			List<MailFolder> folders = folderCache.getFoldersByType(FolderType.INBOX);
			if (folders.isEmpty()) {
				continue;
			}

			MailFolder inbox = folders.get(0);
			if (!inbox.isSyncEnabled()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True only if every account has vibration enabled; an empty account list gives true.
	 */
	private boolean isAllVibrationOn() {
		for (Account acct : activity.accounts) {
			if (!acct.isVibrateEnabled()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same rule as isAllVibrationOn, using isSoundEnabled.
	 */
	private boolean isAllSoundOn() {
		for (Account acct : activity.accounts) {
			if (!acct.isSoundEnabled()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 如果所有账户通知声音都是相同的，则返回该通知声音，否则返回表示通知声音不同的提示文字
	 */
	final String getCommonSoundName() {
		String defaultName = activity.getString(R.string.settings_notification_no_same_sound);
		// With no accounts the mismatch text is returned, and refreshSwitches then displays it
		// directly.
		if (activity.accounts.isEmpty()) {
			return defaultName;
		}

		// Every URI is compared with the first one. For example, URIs a, a, b return the mismatch
		// text when the third account is checked.
		String pre = activity.accounts.get(0).getNotificationSoundUri();
		for (int i = 1; i < activity.accounts.size(); i++) {
			String cur = activity.accounts.get(i).getNotificationSoundUri();
			if (!pre.equals(cur)) {
				return defaultName;
			}
		}

		return pre;
	}

	/**
	 * Row backgrounds follow row order: the first drawable for push, middle for vibration, sound,
	 * sound picker and push time, and last for the interval row.
	 */
	final void applyTheme() {

		accountLabel.setTextColor(activity.themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));

		pushWrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_first_bg_theme_l));
		pushName.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
		pushSwitch.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.settings_switch_button_theme_l));

		vibrationWrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
		vibrationName.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
		vibrationSwitch.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.settings_switch_button_theme_l));

		soundWrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
		soundName.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
		soundSwitch.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.settings_switch_button_theme_l));

		notificationSoundWrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
		notificationSoundTitle.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
		// Content texts get a color state list, so their color can follow the enabled state that
		// refreshSwitches sets.
		notificationSoundContent.setTextColor(activity.themeHelper.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
		notificationSoundArrow.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

		pushTimeWrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
		pushTimeTitle.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
		pushTimeContent.setTextColor(activity.themeHelper.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
		pushTimeArrow.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

		pushTimeSpaceWrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
		pushTimeSpaceTitle.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
		pushTimeSpaceContent.setTextColor(activity.themeHelper.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
		pushTimeSpaceArrow.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

	}
}
