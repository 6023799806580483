/*
 * Builds the header above the settings account list, with rows for password, signature,
 * notifications, bcc to self and a wifi auto-download switch. The constructor inflates the layout
 * and wires each row's label and click handler; colors and icons come later from applyTheme, and
 * the password label plus switch state come from refreshPasswordState. The constructor calls
 * neither, so until they are called the password row has no label set by this class and the switch
 * keeps its layout default.
 */
package com.syvafen.mail.activity.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.AppSettings;
import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppLockManager;

/**
 * 账户列表顶部（密码、签名、通知、密送给自己、wifi下自动下载邮件和附件）
 */
class SettingsMainHeaderView extends LinearLayout {
    /**
     * Singleton theme source read by every theme method.
     */
    private final ThemeManager theme = ThemeManager.getInstance();
    /**
     * Package-private so click handlers built with this view, such as SetPasswordToggleListener,
     * can start screens from the activity.
     */
    final SettingsMainActivity settingsActivity;
    private final Context context;

    // 设置密码行
    private View setupPasswdRow;
    private ImageView setupPasswdIcon;
    private TextView setupPasswdName;
    private ImageView setupPasswdArrow;
    private View setupPasswdDivider;

    // 签名设置
    private View signRow;
    private ImageView signIcon;
    private TextView signName;
    private ImageView signArrow;
    private View signDivider;

    // 应用通知栏
    private View notifyRow;
    private ImageView notifyIcon;
    private TextView notifyName;
    private ImageView notifyArrow;
    private View notifyDivider;

    // 密送给自己
    private View bccRow;
    private ImageView bccIcon;
    private TextView bccName;
    private ImageView bccArrow;
    private View bccDivider;

    // wifi下自动下载
    private View wifiRow;
    private ImageView wifiIcon;
    private TextView wifiName;
    /**
     * Package-private, unlike the other row views, so other classes in this package can reach the
     * switch.
     */
    ImageButton switchButton;
    private View wifiDivider;

    public SettingsMainHeaderView(SettingsMainActivity activity, Context context) {
        super(context);
        settingsActivity = activity;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.listitem_settings_main_header, this);

        initSetupPasswdRow();
        initSignRow();
        initNotifyRow();
        initBccRow();
        initWifiRow();
        initExtras();
    }

    /**
     * Re-reads both the lock manager and app settings, so calling it at any time brings the
     * password label and the switch in line with current state.
     */
    final void refreshPasswordState() {
        updatePasswordText();
        updateSwitchState();
    }

    /**
     * Restyles every row from the current theme; texts, click handlers and switch state are left
     * as they are.
     */
    public void applyTheme() {
        themeSetupPasswdRow();
        themeSignRow();
        themeNotifyRow();
        themeBccRow();
        themeWifiRow();
        themeExtras();
    }

    // 初始化设置密码行
    private void initSetupPasswdRow(){
        setupPasswdRow = findViewById(R.id.setup_passwd);

        // Row child ids repeat across rows, so each lookup is scoped to its row view.
        setupPasswdDivider = setupPasswdRow.findViewById(R.id.divider);
        setupPasswdIcon = (ImageView) setupPasswdRow.findViewById(R.id.icon);
        setupPasswdName = (TextView) setupPasswdRow.findViewById(R.id.name);
        setupPasswdArrow = (ImageView) setupPasswdRow.findViewById(R.id.arrow);

        // The same shared instance is read again by updatePasswordText, so the label and the click
        // behaviour see one password state.
        AppLockManager lockManager = AppLockManager.INSTANCE;//密码管理
        // The handler checks on each click whether a password exists, so it keeps working after
        // the password is set or cleared, with no rewiring.
        setupPasswdRow.setOnClickListener(new SetPasswordToggleListener(this,lockManager));
    }

    // 密码行主题初始化
    private void themeSetupPasswdRow(){
        setupPasswdDivider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        setupPasswdIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_set_passwd_theme_l));
        setupPasswdName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        // The password row gets the first-row background, the next three rows middle ones and the
        // wifi row the last one.
        setupPasswdRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_first_bg_theme_l));
        setupPasswdArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    // 更新密码显示文本
    private void updatePasswordText(){
        AppLockManager lockManager = AppLockManager.INSTANCE;
        // initSetupPasswdRow sets no text, so this is the only place the row's label is set.
        if(lockManager.hasPassword()) {//修改密码
            setupPasswdName.setText(R.string.settings_change_passwd);
        } else {//设置密码
            setupPasswdName.setText(R.string.settings_set_passwd);
        }
    }

    // 签名设置初始化
    private void initSignRow(){
        signRow = findViewById(R.id.sign);

        signDivider =  signRow.findViewById(R.id.divider);
        signIcon = (ImageView) signRow.findViewById(R.id.icon);
        signName = (TextView) signRow.findViewById(R.id.name);
        signArrow = (ImageView) signRow.findViewById(R.id.arrow);

        signRow.setOnClickListener(new AccountSignListOpener(this));
        signName.setText(context.getString(R.string.settings_sign_setting));
    }

    // 签名设置主题初始化
    private void themeSignRow(){
        signDivider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        signIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_sign_theme_l));
        signName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        signRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_middle_bg_theme_l));
        signArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    // 应用通知栏初始化
    private void initNotifyRow(){
        notifyRow = findViewById(R.id.notify);

        notifyDivider =  notifyRow.findViewById(R.id.divider);
        notifyIcon = (ImageView) notifyRow.findViewById(R.id.icon);
        notifyName = (TextView) notifyRow.findViewById(R.id.name);
        notifyArrow = (ImageView) notifyRow.findViewById(R.id.arrow);

        notifyRow.setOnClickListener(new AccountNotifyOpener(this));
        notifyName.setText(context.getString(R.string.settings_notification));
    }

    // 应用通知栏主题初始化
    private void themeNotifyRow(){
        notifyDivider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        notifyIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_notify_theme_l));
        notifyName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        notifyRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_middle_bg_theme_l));
        notifyArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    // 密送给自己初始化
    private void initBccRow(){
        bccRow = findViewById(R.id.bcc);

        bccDivider = bccRow.findViewById(R.id.divider);
        bccIcon = (ImageView) bccRow.findViewById(R.id.icon);
        bccName = (TextView) bccRow.findViewById(R.id.name);
        bccArrow = (ImageView) bccRow.findViewById(R.id.arrow);

        bccRow.setOnClickListener(new BccEmailOpener(this));
        bccName.setText(context.getString(R.string.settings_bcc_myself));
    }

    // 密送给自己主题初始化
    private void themeBccRow(){
        bccDivider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        bccIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_bcc_theme_l));
        bccName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        bccRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_middle_bg_theme_l));
        bccArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    // wifi下自动下载邮件和附件初始化
    private void initWifiRow(){
        wifiRow = findViewById(R.id.wifi_auto_download_attach);

        wifiDivider = wifiRow.findViewById(R.id.divider);
        wifiIcon = (ImageView) wifiRow.findViewById(R.id.icon);
        wifiName = (TextView) wifiRow.findViewById(R.id.name);
        switchButton = (ImageButton) wifiRow.findViewById(R.id.switch_btn);

        // The wifi row ends the group, so its divider is hidden and themeWifiRow never colors it.
        wifiDivider.setVisibility(View.GONE);
        wifiName.setText(context.getString(R.string.settings_wifi_auto_download));
        // Only the switch is clickable here, not the whole row as with the other rows.
        switchButton.setOnClickListener(new AllAccountsToggleListener(this));
    }

    // 更新wifi下自动下载开关选中状态
    private void updateSwitchState(){
        // Mirrors the stored wifi auto-download flag into the button's selected state; this class
        // never writes that flag.
        switchButton.setSelected(AppSettings.getInstance().isWifiAutoDownload());
    }

    // wifi下自动下载邮件和附件主题初始化
    private void themeWifiRow(){
        wifiIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_auto_download_theme_l));
        wifiName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        wifiRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_last_bg_theme_l));
        // The switch gets its drawable here in place of an arrow, since this row has no arrow
        // view.
        switchButton.setImageDrawable(theme.getDrawable(R.drawable.settings_switch_button_theme_l));
    }

    private void initExtras() {
    }

    private void themeExtras() {
    }
}
