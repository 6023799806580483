package app.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvafen.mail.application.LightMailApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app-wide settings, kept in one SharedPreferences file of the application: the default
 * account, the theme, the push time window and interval, the lock PIN, the update check, the
 * one-time guides, and a few per-account and per-folder flags and counts.
 */
public final class AppSettings {

    private static AppSettings instance = null;

    private final SharedPreferences prefs;

    private AppSettings() {
        this.prefs = LightMailApplication.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    // ==== accounts ====

    /** -1 when no account is the default (all accounts are shown together). */
    public long getDefaultAccountId() {
        return prefs.getLong("default_account_id", -1L);
    }

    public void setDefaultAccountId(long accountId) {
        prefs.edit().putLong("default_account_id", accountId).apply();
    }

    public boolean isContactPreDownloaded(long accountId) {
        return prefs.getBoolean("contact_pre_downloaded_" + accountId, false);
    }

    public void setContactPreDownloaded(long accountId, boolean downloaded) {
        prefs.edit().putBoolean("contact_pre_downloaded_" + accountId, downloaded).apply();
    }

    public void clearContactPreDownloaded(long accountId) {
        prefs.edit().remove("contact_pre_downloaded_" + accountId).apply();
    }

    // ==== push ====

    public int getNewMailPushCount(long accountId, long folderId) {
        return prefs.getInt(newMailPushCountKey(accountId, folderId), 0);
    }

    public void setNewMailPushCount(long accountId, long folderId, int count) {
        prefs.edit().putInt(newMailPushCountKey(accountId, folderId), count).apply();
    }

    public void clearNewMailPushCount(long accountId, long folderId) {
        prefs.edit().remove(newMailPushCountKey(accountId, folderId)).apply();
    }

    private static String newMailPushCountKey(long accountId, long folderId) {
        return "new_mail_push_count_" + accountId + "_" + folderId;
    }

    /**
     * Remembers addresses whose inbox must start with push off when the account's folders are
     * first merged.
     */
    public synchronized void disablePushAccounts(List<String> emails) {
        Set<String> set = new HashSet<String>(prefs.getStringSet("disable_push_accounts", new HashSet<String>()));
        set.addAll(emails);
        prefs.edit().putStringSet("disable_push_accounts", set).apply();
    }

    /**
     * Removes the address from the addresses disablePushAccounts stored.
     *
     * @return whether the address was stored, i.e. its inbox starts with push off
     */
    public synchronized boolean clearPushDisabled(String email) {
        Set<String> set = new HashSet<String>(prefs.getStringSet("disable_push_accounts", new HashSet<String>()));
        boolean removed = set.remove(email);
        if (removed) {
            prefs.edit().putStringSet("disable_push_accounts", set).apply();
        }
        return removed;
    }

    /** Comma-separated Weekday values; "0" (every day) unless set. */
    public String getPushDate() {
        return prefs.getString("push_date", "0");
    }

    public void setPushDate(String pushDate) {
        prefs.edit().putString("push_date", pushDate).apply();
    }

    /** Seconds from midnight; start equal to end means the whole day. */
    public long getPushTimeStart() {
        return prefs.getLong("push_time_start", 0L);
    }

    public void setPushTimeStart(long seconds) {
        prefs.edit().putLong("push_time_start", seconds).apply();
    }

    public long getPushTimeEnd() {
        return prefs.getLong("push_time_end", 0L);
    }

    public void setPushTimeEnd(long seconds) {
        prefs.edit().putLong("push_time_end", seconds).apply();
    }

    /** Milliseconds between checks; 270000 is real-time push. */
    public long getPushTimeSpace() {
        return prefs.getLong("push_time_space", 270000L);
    }

    public void setPushTimeSpace(long millis) {
        prefs.edit().putLong("push_time_space", millis).apply();
    }

    // ==== mail ====

    public boolean isWifiAutoDownload() {
        return prefs.getBoolean("wifi_auto_download", true);
    }

    public void setWifiAutoDownload(boolean enabled) {
        prefs.edit().putBoolean("wifi_auto_download", enabled).apply();
    }

    /** Whether sent mails carry the app's footer. */
    public boolean isWithLightmail() {
        return prefs.getBoolean("with_lightmail", true);
    }

    public void setWithLightmail(boolean enabled) {
        prefs.edit().putBoolean("with_lightmail", enabled).apply();
    }

    /** The footer switch as the send path reads it; the same setting as isWithLightmail. */
    public boolean getSignature() {
        return isWithLightmail();
    }

    public String getAttachmentFilePath() {
        return prefs.getString("attachment_file_path", "");
    }

    public void setAttachmentFilePath(String path) {
        prefs.edit().putString("attachment_file_path", path).apply();
    }

    public String getAttachmentShowFilePath() {
        return prefs.getString("attachment_show_file_path", "");
    }

    public void setAttachmentShowFilePath(String path) {
        prefs.edit().putString("attachment_show_file_path", path).apply();
    }

    // ==== app ====

    public int getThemeId() {
        return prefs.getInt("theme_id", 0);
    }

    public void setThemeId(int themeId) {
        prefs.edit().putInt("theme_id", themeId).apply();
    }

    /** The MD5 of the lock PIN; empty when no PIN is set. */
    public String getPasswdProtectionPw() {
        return prefs.getString("passwd_protection_pw", "");
    }

    public void setPasswdProtectionPw(String hash) {
        prefs.edit().putString("passwd_protection_pw", hash).apply();
    }

    public long getLastUpdateCheckTime() {
        return prefs.getLong("last_update_check_time", 0L);
    }

    public void setLastUpdateCheckTime(long time) {
        prefs.edit().putLong("last_update_check_time", time).apply();
    }

    public String getLastUpdateInfo() {
        return prefs.getString("last_update_info", "");
    }

    public void setLastUpdateInfo(String info) {
        prefs.edit().putString("last_update_info", info).apply();
    }

    public boolean isHanziToPinyinInited() {
        return prefs.getBoolean("hanzi_to_pinyin_inited", false);
    }

    public void setHanziToPinyinInited(boolean inited) {
        prefs.edit().putBoolean("hanzi_to_pinyin_inited", inited).apply();
    }

    public boolean hasDataUpdated() {
        return prefs.getBoolean("has_data_updated", false);
    }

    public void setHasDataUpdated(boolean updated) {
        prefs.edit().putBoolean("has_data_updated", updated).apply();
    }

    public int getIconHint() {
        return prefs.getInt("icon_hint", 0);
    }

    public void setIconHint(int hint) {
        prefs.edit().putInt("icon_hint", hint).apply();
    }

    /**
     * Whether the guide named key should still be shown in this version; a true answer is recorded,
     * so the guide shows once per version.
     */
    public synchronized boolean consumeGuideKey(String key, int version) {
        String prefKey = "guide_" + key;
        if (prefs.getInt(prefKey, -1) >= version) {
            return false;
        }
        prefs.edit().putInt(prefKey, version).apply();
        return true;
    }
}
