/*
 * Builds one notification-settings row per account, with push, vibration and sound switches, a
 * notification-sound picker and, when the adapter holds exactly one account, push-time and
 * interval rows. getView inflates the layout once per recycled view and caches its subviews in an
 * AccountNotifyHolder. bindView then themes the row and fills it from the Account, the account's
 * first inbox folder in FolderCache, and the PushTimeHelper and PushIntervalHelper singletons.
 * Each bind attaches new switch and sound listeners that hold this row's holder and account id;
 * the listeners flip the view and store the change themselves. The owner supplies the push-time
 * and interval click handlers through the two setters.
 */
package app.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.PushIntervalHelper;
import com.syvafen.mail.helper.PushTimeHelper;

import account.FolderCache;
import app.folder.RingtoneItem;
import app.mail.model.Account;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import app.theme.ThemeManager;

import java.util.List;

public final class AccountNotifyAdapter extends ArrayAdapter<Account> {
    /**
     * Package-visible because NotifySoundClickListener casts it to Activity when a sound row is
     * clicked, so the adapter must be built with an Activity for that click to work.
     */
    final Context context;
    /**
     * Shared by every row; it is read at bind time, so it must be set before the rows are bound,
     * and rows bound earlier keep the value they were given.
     */
    private View.OnClickListener pushTimeListener;
    /**
     * Same rule as the push-time listener: it is read at bind time and is shared by every row.
     */
    private View.OnClickListener spaceListener;

    private final LayoutInflater inflater;
    private final ThemeManager theme = ThemeManager.getInstance();

    public AccountNotifyAdapter(Context context) {
        super(context, 0);

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * A new view is inflated only when there is no recycled one. A recycled view carries its
     * holder in its tag, so the subview lookups run once per inflated view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountNotifyHolder holder;
        if (convertView == null) {
            holder = new AccountNotifyHolder();
            convertView = inflater.inflate(R.layout.listitem_settings_notify_body, null);
            holder.accountLabel = (TextView) convertView.findViewById(R.id.account_label);

            holder.pushWrapper = convertView.findViewById(R.id.button_push_wrapper);
            holder.pushName = (TextView) holder.pushWrapper.findViewById(R.id.name);
            holder.pushSwitch = (ImageButton) holder.pushWrapper.findViewById(R.id.switch_button);

            holder.vibrationWrapper = convertView.findViewById(R.id.button_vibration_wrapper);
            holder.vibrationName = (TextView) holder.vibrationWrapper.findViewById(R.id.name);
            holder.vibrationSwitch = (ImageButton) holder.vibrationWrapper.findViewById(R.id.switch_button);

            holder.soundWrapper = convertView.findViewById(R.id.button_sound_wrapper);
            holder.soundName = (TextView) holder.soundWrapper.findViewById(R.id.name);
            holder.soundSwitch = (ImageButton) holder.soundWrapper.findViewById(R.id.switch_button);

            holder.notificationSoundWrapper = convertView.findViewById(R.id.button_notification_sound_wrapper);
            holder.soundTitle = (TextView) holder.notificationSoundWrapper.findViewById(R.id.title);
            holder.soundContent = (TextView) holder.notificationSoundWrapper.findViewById(R.id.content);
            holder.soundArrow = (ImageView) holder.notificationSoundWrapper.findViewById(R.id.arrow);

            holder.pushTimeWrapper = convertView.findViewById(R.id.button_push_time_setting_wrapper);
            holder.pushTimeTitle = (TextView) holder.pushTimeWrapper.findViewById(R.id.title);
            holder.pushTimeContent = (TextView) holder.pushTimeWrapper.findViewById(R.id.content);
            holder.pushTimeArrow = (ImageView) holder.pushTimeWrapper.findViewById(R.id.arrow);
            holder.spaceWrapper = convertView.findViewById(R.id.button_push_time_space_wrapper);
            holder.spaceTitle = (TextView) holder.spaceWrapper.findViewById(R.id.title);
            holder.spaceContent = (TextView) holder.spaceWrapper.findViewById(R.id.content);
            holder.spaceArrow = (ImageView) holder.spaceWrapper.findViewById(R.id.arrow);

            // The tag is how the else branch gets the holder back; without it the cast below would
            // fail for recycled views.
            convertView.setTag(holder);
        } else {
            holder = (AccountNotifyHolder) convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    /**
     * Listeners are made anew on each bind because a recycled view may now show another account;
     * reusing the old ones would write to the wrong account id.
     */
    private void bindView(final int position, AccountNotifyHolder holder) {
        applyTheme(holder);

        Account account = getItem(position);
        final long accountId = account.getAccountId();
        // Joins the two address parts with an at sign, for example header "name" and tail "host"
        // give "name@host".
        String label = String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail());
        holder.accountLabel.setText(label);

        holder.pushName.setText(R.string.settings_notification_push_tag);
        // Only the first inbox folder is used. With no inbox, the push switch is shown off and
        // disabled, and syncEnable stays false, which disables every control below it in this row.
        List<MailFolder> mailFolders = FolderCache.getInstance(accountId).getFoldersByType(FolderType.INBOX);
        boolean syncEnable = false;
        if (mailFolders.isEmpty()) {
            holder.pushSwitch.setSelected(false);
            holder.pushSwitch.setEnabled(false);
        } else {
            holder.pushSwitch.setEnabled(true);
            MailFolder folder = mailFolders.get(0);
            holder.pushSwitch.setOnClickListener(new PushSwitchListener(this, holder, accountId, folder));
            // When PushTimeHelper has no days set, the inbox is marked as not needing push on each
            // bind, before its sync flag is read for the switch.
            if (!PushTimeHelper.getInstance().hasDays()) {
                FolderCache.getInstance(accountId).setNeedPush(folder.getRowId(), false);
            }
            // syncEnable gates the vibration, sound, sound-picker, push-time and interval
            // controls. For example, an inbox with sync off leaves the vibration and sound
            // switches showing their stored state, but disabled.
            syncEnable = folder.isSyncEnabled();
            holder.pushSwitch.setSelected(syncEnable);
        }

        holder.vibrationName.setText(R.string.settings_notification_vibration_tag);
        holder.vibrationSwitch.setOnClickListener(new VibrationSwitchListener(this, holder, accountId));
        holder.vibrationSwitch.setSelected(account.isVibrateEnabled());
        holder.vibrationSwitch.setEnabled(syncEnable);

        holder.soundName.setText(R.string.settings_notification_sound_tag);
        holder.soundSwitch.setOnClickListener(new SoundSwitchListener(this, holder, accountId));
        holder.soundSwitch.setSelected(account.isSoundEnabled());
        holder.soundSwitch.setEnabled(syncEnable);

        // The ringtone item built here is shown as the current sound and is also handed to the
        // click listener, so the picker opens with it.
        RingtoneItem ringtoneItem = RingtoneItem.fromUri(context, account.getNotificationSoundUri());
        holder.soundTitle.setText(R.string.settings_notification_sound_title);
        holder.soundContent.setText(ringtoneItem.getTitle());
        holder.notificationSoundWrapper.setOnClickListener(new NotifySoundClickListener(this, accountId, ringtoneItem));
        // The sound name and picker are enabled only when both the sound setting and inbox sync
        // are on; if either is off, they are greyed out.
        holder.soundContent.setEnabled(account.isSoundEnabled() && syncEnable);
        holder.notificationSoundWrapper.setEnabled(account.isSoundEnabled() && syncEnable);

        // With exactly one account, the push-time and interval rows are shown and bound. With two
        // or more accounts, every row hides them.
        if (getCount() == 1) {
            holder.pushTimeWrapper.setVisibility(View.VISIBLE);
            holder.spaceWrapper.setVisibility(View.VISIBLE);
            holder.pushTimeTitle.setText(R.string.settings_push_time_setting);
            holder.pushTimeContent.setText(PushTimeHelper.getInstance().formatSummary(context));
            holder.pushTimeWrapper.setOnClickListener(pushTimeListener);
            holder.pushTimeWrapper.setEnabled(syncEnable);
            holder.pushTimeContent.setEnabled(syncEnable);

            holder.spaceWrapper.setEnabled(syncEnable);
            holder.spaceContent.setEnabled(syncEnable);
            holder.spaceTitle.setText(R.string.settings_push_time_space);
            holder.spaceWrapper.setOnClickListener(spaceListener);
            holder.spaceContent.setText(PushIntervalHelper.getInstance().formatInterval(context));
        } else {
            holder.pushTimeWrapper.setVisibility(View.GONE);
            holder.spaceWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the normal backgrounds first, then overrides them so that the last visible item gets
     * the "last" background. With both extra rows visible, the push wrapper is first, the
     * vibration, sound, sound-picker and push-time wrappers are middle, and the interval wrapper
     * is last.
     */
    private void applyTheme(AccountNotifyHolder holder) {
        holder.accountLabel.setTextColor(theme.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));

        holder.pushWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_first_bg_theme_l));
        holder.pushName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        holder.pushSwitch.setImageDrawable(theme.getDrawable(R.drawable.settings_switch_button_theme_l));

        holder.vibrationWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
        holder.vibrationName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        holder.vibrationSwitch.setImageDrawable(theme.getDrawable(R.drawable.settings_switch_button_theme_l));

        holder.soundWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
        holder.soundName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        holder.soundSwitch.setImageDrawable(theme.getDrawable(R.drawable.settings_switch_button_theme_l));

        holder.notificationSoundWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
        holder.soundTitle.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        holder.soundContent.setTextColor(theme.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
        holder.soundArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

        // bindView calls this before it sets visibility, so the visibility tested here is whatever
        // the view held before this bind.
        if (holder.pushTimeWrapper.getVisibility() == View.VISIBLE) {
            holder.pushTimeWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
            holder.pushTimeTitle.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
            holder.pushTimeContent.setTextColor(theme.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
            holder.pushTimeArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
            // Once the push-time row follows it, the sound picker is no longer the last item, so
            // it switches from the last to the middle background.
            holder.notificationSoundWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
        }

        if (holder.spaceWrapper.getVisibility() == View.VISIBLE) {
            holder.spaceWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
            holder.spaceTitle.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
            holder.spaceContent.setTextColor(theme.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
            holder.spaceArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

            // The interval row now ends the group, so the push-time wrapper, themed as last just
            // above, is moved back to middle.
            holder.notificationSoundWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
            holder.pushTimeWrapper.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
        }
    }

    /**
     * Takes effect for rows bound after the call; rows already bound keep their old handler until
     * they are bound again.
     */
    public void setPushTimeListener(View.OnClickListener pushTimeListener) {
        this.pushTimeListener = pushTimeListener;
    }

    public void setSpaceListener(View.OnClickListener spaceListener) {
        this.spaceListener = spaceListener;
    }
}
