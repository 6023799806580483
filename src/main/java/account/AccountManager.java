package account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.util.LongSparseArray;

import app.attachment2.MailContentCache;
import app.attachment2.MsgIdHeaderCache;
import app.attachment2.UserContentCache;
import app.database.AppSettings;
import app.database.DatabaseHelper;
import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.MutableAccount;
import app.mail.model.OAuthType;
import app.mail.model.ReceiveServerType;
import app.mail.model.SendServerType;
import app.mail.parser.ImapMailServerAccess;
import app.mail.parser.SmtpMailServerAccess;
import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The account registry: the accounts of the `account` table, kept in memory after one background
 * load. Changes go to the memory copy at once and to the table on a pool thread. Every listener is
 * told on the main looper, and notices of one kind are coalesced until they run.
 */
public final class AccountManager {

    private static AccountManager instance = null;

    /** Column order read by readAccount. */
    private static final String[] COLUMNS = {"_id", "email_addr_header", "email_addr_tail",
            "display_name", "signature", "notification_sound_uri", "flag",
            "receive_server_oauth_type", "receive_server_type_id", "receive_server_addr",
            "receive_server_port", "receive_server_login_name", "receive_server_login_non_oauth_password",
            "receive_server_login_oauth_access_token", "receive_server_login_oauth_refresh_token",
            "send_server_oauth_type", "send_server_type_id", "send_server_addr",
            "send_server_port", "send_server_login_name", "send_server_login_non_oauth_password",
            "send_server_login_oauth_access_token", "send_server_login_oauth_refresh_token",
            "create_time", "bcc_email_addr"};

    /** Bits of the flag column, one per boolean of Account. */
    private static final int FLAG_PASSWORD_ENABLED = 1;
    private static final int FLAG_SOUND_ENABLED = 2;
    private static final int FLAG_VIBRATE_ENABLED = 4;
    private static final int FLAG_RECEIVE_SECURE = 8;
    private static final int FLAG_SEND_SECURE = 16;

    final AccountHandler handler;
    LongSparseArray<Account> accountCache;
    /** Accounts deleted while the load runs; dropped again from the loaded rows. */
    final Set<Long> hiddenIds;
    /** The default account's id, -1 for none. */
    long selectedId;
    boolean loaded;

    boolean refreshScheduled;
    boolean saveScheduled;
    boolean persistScheduled;

    /** Told once the accounts are loaded. */
    final Set<SyncDoneListener> accountListeners;
    /** Told when the account list or an account's settings changed. */
    final Set<AccountChangeListener> folderListeners;
    /** Told the outcome of saveSettings. */
    final Set<FlagsListener> syncListeners;
    /** Told the id of an account whose settings changed. */
    final Set<AccountUpdateListener> mailListeners;
    /** Told the id of an account whose servers or logins changed or that was deleted. */
    final Set<ServerChangeListener> pushListeners;
    /** Told when a deleted account's stores were cleared. */
    final Set<CacheClearedListener> removeListeners;
    /** Told the account that was deleted. */
    final Set<AccountDeletedListener> updateListeners;

    final Set<Long> pendingAccountIds;
    final Set<Long> pendingDefaultIds;
    final Set<Long> pendingDeleteIds;
    final Set<Long> pendingSettingIds;

    private AccountManager() {
        this.handler = new AccountHandler(this, Looper.getMainLooper());
        this.accountCache = new LongSparseArray<Account>();
        this.hiddenIds = new HashSet<Long>();
        this.selectedId = -1L;
        this.loaded = false;
        this.accountListeners = new LinkedHashSet<SyncDoneListener>();
        this.folderListeners = new LinkedHashSet<AccountChangeListener>();
        this.syncListeners = new LinkedHashSet<FlagsListener>();
        this.mailListeners = new LinkedHashSet<AccountUpdateListener>();
        this.pushListeners = new LinkedHashSet<ServerChangeListener>();
        this.removeListeners = new LinkedHashSet<CacheClearedListener>();
        this.updateListeners = new LinkedHashSet<AccountDeletedListener>();
        this.pendingAccountIds = new HashSet<Long>();
        this.pendingDefaultIds = new HashSet<Long>();
        this.pendingDeleteIds = new HashSet<Long>();
        this.pendingSettingIds = new HashSet<Long>();
        // The accounts are read on a pool thread; AccountHandler merges them (message 1).
        ThreadPools.submitDefault(new LoadAccountsFromDbTask(this));
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    // ==== queries ====

    public boolean isLoaded() {
        return this.loaded;
    }

    /** A new list in id order; empty until the load is done. */
    public List<Account> getAccounts() {
        List<Account> list = new ArrayList<Account>(this.accountCache.size());
        for (int i = 0; i < this.accountCache.size(); ++i) {
            list.add(this.accountCache.valueAt(i));
        }
        return list;
    }

    public int getAccountCount() {
        return this.accountCache.size();
    }

    public Account getAccountById(long accountId) {
        return this.accountCache.get(accountId);
    }

    public boolean hasAccount(long accountId) {
        return this.accountCache.get(accountId) != null;
    }

    /** Whether an account has this address (compared without case). */
    public boolean hasEmail(String emailAddrHeader, String emailAddrTail) {
        for (int i = 0; i < this.accountCache.size(); ++i) {
            Account account = this.accountCache.valueAt(i);
            if (account.getEmailAddrHeader().equalsIgnoreCase(emailAddrHeader)
                    && account.getEmailAddrTail().equalsIgnoreCase(emailAddrTail)) {
                return true;
            }
        }
        return false;
    }

    /** The default account, or null when none is chosen (all accounts together). */
    public Account getDefaultAccount() {
        if (this.selectedId < 0L) {
            return null;
        }
        return this.accountCache.get(this.selectedId);
    }

    // ==== what a new account starts with ====

    /** The signature every account has, else empty. */
    public String getCommonSignature() {
        String common = null;
        for (int i = 0; i < this.accountCache.size(); ++i) {
            String signature = this.accountCache.valueAt(i).getSignature();
            if (common == null) {
                common = signature;
            } else if (!common.equals(signature)) {
                return "";
            }
        }
        return common == null ? "" : common;
    }

    /** The ringtone every account has, else empty (the default sound). */
    public String getCommonSoundUri() {
        String common = null;
        for (int i = 0; i < this.accountCache.size(); ++i) {
            String ringtone = this.accountCache.valueAt(i).getNotificationSoundUri();
            if (common == null) {
                common = ringtone;
            } else if (!common.equals(ringtone)) {
                return "";
            }
        }
        return common == null ? "" : common;
    }

    /** Whether a new account plays a sound: with no account yet, or when any account does. */
    public boolean anySoundEnabled() {
        if (this.accountCache.size() == 0) {
            return true;
        }
        for (int i = 0; i < this.accountCache.size(); ++i) {
            if (this.accountCache.valueAt(i).isSoundEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a new account vibrates: with no account yet, or when any account does. */
    public boolean anyVibrateEnabled() {
        if (this.accountCache.size() == 0) {
            return true;
        }
        for (int i = 0; i < this.accountCache.size(); ++i) {
            if (this.accountCache.valueAt(i).isVibrateEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a new account is behind the app lock: when every existing account is. */
    public boolean allPasswordEnabled() {
        if (this.accountCache.size() == 0) {
            return false;
        }
        for (int i = 0; i < this.accountCache.size(); ++i) {
            if (!this.accountCache.valueAt(i).isPasswordEnabled()) {
                return false;
            }
        }
        return true;
    }

    // ==== changes ====

    /**
     * Stores a new account on a pool thread. The syncListeners then get onFlagsUpdateByUid with
     * this same object and the new id, or onFlagsUpdate with it and an error code.
     */
    public MutableAccount saveSettings(MutableAccount settings) {
        ThreadPools.submitDefault(new LoadAccountTask(this, settings));
        return settings;
    }

    /** -1 chooses no default account. */
    public void setDefaultAccount(long accountId) {
        this.selectedId = accountId;
        AppSettings.getInstance().setDefaultAccountId(accountId);
        this.scheduleSave();
    }

    public void setDefaultAccountByEmail(String emailAddrHeader, String emailAddrTail) {
        for (int i = 0; i < this.accountCache.size(); ++i) {
            Account account = this.accountCache.valueAt(i);
            if (account.getEmailAddrHeader().equalsIgnoreCase(emailAddrHeader)
                    && account.getEmailAddrTail().equalsIgnoreCase(emailAddrTail)) {
                this.setDefaultAccount(account.getAccountId());
                return;
            }
        }
    }

    /**
     * Removes the account and everything kept for it: its row, folders, contacts, mails, contents
     * and counts.
     */
    public void deleteAccount(long accountId) {
        Account account = this.accountCache.get(accountId);
        this.accountCache.remove(accountId);
        if (!this.loaded) {
            this.hiddenIds.add(accountId);
        }
        if (this.selectedId == accountId) {
            this.setDefaultAccount(-1L);
        }
        ThreadPools.submitDefault(new SessionClosedTask(this, accountId));
        FolderCache.removeAccount(accountId);
        ContactCache.removeAccount(accountId);
        ThreadPools.submitDefault(new ClearCachesTask(accountId));
        UserContentCache.removeAccount(accountId);
        MsgIdHeaderCache.removeAccount(accountId);
        MailContentCache.clearAccount(accountId);

        this.notifyServerChanged(accountId);
        if (account != null && this.pendingDeleteIds.add(accountId)) {
            this.handler.post(new MessageRemovedNotifier(this, account));
        }
        this.schedulePersist();
        this.scheduleSave();
    }

    /** The display name. */
    public void setDisplayName(long accountId, String displayName) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.displayName = displayName;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new PostFolderRunnable(this, account));
    }

    /** The signature. */
    public void setSignature(long accountId, String signature) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.signature = signature;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new PostFolderAltRunnable(this, account));
    }

    /** The ringtone; empty for the default sound. */
    public void setNotificationSound(long accountId, String soundUri) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.notificationSoundUri = soundUri;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new PostLoadRunnable(this, account));
    }

    public void setVibrateEnabled(long accountId, boolean enabled) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.vibrateEnabled = enabled;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new PostLoadTask(this, account));
    }

    /** The notification sound switch. */
    public void setSoundEnabled(long accountId, boolean enabled) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.soundEnabled = enabled;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new MessageUpdatedNotifier(this, account));
    }

    /** The address that gets a blind copy of each sent mail; empty for none. */
    public void setBccAddress(long accountId, String address) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.bccAddress = address;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new MessageReceivedNotifier(this, account));
    }

    /** Whether the account is behind the app lock. */
    public void setPasswordEnabled(long accountId, boolean enabled) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.passwordEnabled = enabled;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new MessageDeletedNotifier(this, account));
    }

    /**
     * The servers as the manual setup screen edits them; the receive address and login stay.
     */
    public void setReceiveServer(long accountId, int receivePort, String receivePassword, boolean receiveSecure,
            String sendAddr, int sendPort, String sendLoginName, String sendPassword, boolean sendSecure) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.receiveServerPort = receivePort;
        settings.receivePassword = receivePassword;
        settings.receiveSecure = receiveSecure;
        settings.sendServerAddr = sendAddr;
        settings.sendServerPort = sendPort;
        settings.sendServerLoginName = sendLoginName;
        settings.sendPassword = sendPassword;
        settings.sendSecure = sendSecure;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new AccountRefreshTask(this, account));
        this.notifyServerChanged(accountId);
    }

    /** The OAuth login of the receive server. */
    public void setReceiveServerLogin(long accountId, OAuthType oauthType, String accessToken, String refreshToken) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.receiveOAuthType = oauthType;
        settings.receiveOAuthAccessToken = accessToken;
        settings.receiveOAuthRefreshToken = refreshToken;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new SyncStateTask(this, account));
        this.notifyServerChanged(accountId);
    }

    /** The OAuth login of the send server. */
    public void setSendServerLogin(long accountId, OAuthType oauthType, String accessToken, String refreshToken) {
        MutableAccount settings = this.editAccount(accountId);
        if (settings == null) {
            return;
        }
        settings.sendOAuthType = oauthType;
        settings.sendOAuthAccessToken = accessToken;
        settings.sendOAuthRefreshToken = refreshToken;
        Account account = this.putAccount(accountId, settings);
        ThreadPools.submitDefault(new SyncStateTask(this, account));
    }

    /** A copy of the account's settings to change, or null for an unknown id. */
    private MutableAccount editAccount(long accountId) {
        Account account = this.accountCache.get(accountId);
        return account == null ? null : toMutableAccount(account);
    }

    /** Puts the changed account in place of the old one and tells the listeners. */
    private Account putAccount(long accountId, MutableAccount settings) {
        Account old = this.accountCache.get(accountId);
        Account account = new Account(accountId, settings, old.getCreateTime());
        this.accountCache.put(accountId, account);
        if (this.pendingAccountIds.add(accountId)) {
            this.handler.post(new RemoveAndNotifyIdTask(this, accountId));
        }
        this.scheduleSave();
        return account;
    }

    // ==== listeners ====

    public void addAccountListener(SyncDoneListener listener) {
        if (listener != null) {
            this.accountListeners.add(listener);
        }
    }

    public void removeAccountListener(SyncDoneListener listener) {
        this.accountListeners.remove(listener);
    }

    public void addFolderListener(AccountChangeListener listener) {
        if (listener != null) {
            this.folderListeners.add(listener);
        }
    }

    public void removeFolderListener(AccountChangeListener listener) {
        this.folderListeners.remove(listener);
    }

    public void addSyncListener(FlagsListener listener) {
        if (listener != null) {
            this.syncListeners.add(listener);
        }
    }

    public void removeSyncListener(FlagsListener listener) {
        this.syncListeners.remove(listener);
    }

    public void addMailListener(AccountUpdateListener listener) {
        if (listener != null) {
            this.mailListeners.add(listener);
        }
    }

    public void removeMailListener(AccountUpdateListener listener) {
        this.mailListeners.remove(listener);
    }

    public void addPushListener(ServerChangeListener listener) {
        if (listener != null) {
            this.pushListeners.add(listener);
        }
    }

    /** After the load: the accountListeners. */
    void scheduleRefresh() {
        if (!this.refreshScheduled) {
            this.refreshScheduled = true;
            this.handler.post(new NotifyFolderLoadedTask(this));
        }
    }

    /** After any change of the accounts: the folderListeners. */
    void scheduleSave() {
        if (!this.saveScheduled) {
            this.saveScheduled = true;
            this.handler.post(new NotifyAccountLoadedTask(this));
        }
    }

    /** After a deletion: the removeListeners. */
    private void schedulePersist() {
        if (!this.persistScheduled) {
            this.persistScheduled = true;
            this.handler.post(new ConnectionStoppedNotifier(this));
        }
    }

    /** The account's servers or logins changed, or it is gone: the pushListeners. */
    private void notifyServerChanged(long accountId) {
        if (this.pendingDefaultIds.add(accountId)) {
            this.handler.post(new UidRemovedNotifier(this, accountId));
        }
    }

    /** saveSettings failed. */
    void notifyError(MutableAccount settings, int code) {
        this.handler.post(new FlagsNotifier(this, settings, code));
    }

    /** saveSettings stored the account under accountId. */
    void notifySettingChanged(MutableAccount settings, long accountId) {
        this.pendingSettingIds.add(accountId);
        this.handler.post(new FlagsUpdateNotifier(this, accountId, settings));
    }

    // ==== server checks ====

    /** Logs in to the receive server: 0 when it works, else the error code (2002: login refused). */
    public static int checkReceiveServer(MutableAccount settings) {
        try {
            return ImapMailServerAccess.validateAccountReceiveSetting(settings);
        } catch (ImapException e) {
            return e.errorCode;
        } catch (Exception e) {
            return 1001;
        }
    }

    /** Logs in to the send server: 0 when it works, else the error code (2007: login refused). */
    public static int checkSendServer(MutableAccount settings) {
        try {
            return SmtpMailServerAccess.validateAccountSendSetting(settings);
        } catch (ImapException e) {
            return e.errorCode;
        } catch (Exception e) {
            return 1001;
        }
    }

    // ==== the account table (pool threads) ====

    /** Every readable row, in id order. */
    static List<Account> loadAccountsFromDb() {
        List<Account> list = new ArrayList<Account>();
        Cursor cursor = DatabaseHelper.getDatabase().query("account", COLUMNS, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                Account account = readAccount(cursor);
                if (account != null) {
                    list.add(account);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Adds a row; throws when the settings are incomplete or the insert fails. */
    static Account insertAccount(MutableAccount settings) {
        long createTime = System.currentTimeMillis();
        // Built first so that incomplete settings throw before a row is written.
        ContentValues values = toValues(new Account(-1L, settings, createTime));
        long accountId = DatabaseHelper.getDatabase().insert("account", null, values);
        if (accountId < 0L) {
            throw new RuntimeException("the row id returned is wrong!");
        }
        return new Account(accountId, settings, createTime);
    }

    /** Writes the account's row. */
    static void dispatchAccount(Account account) {
        DatabaseHelper.getDatabase().update("account", toValues(account), "_id=?",
                new String[]{String.valueOf(account.getAccountId())});
    }

    static void deleteAccountFromDb(long accountId) {
        DatabaseHelper.getDatabase().delete("account", "_id=?", new String[]{String.valueOf(accountId)});
    }

    private static ContentValues toValues(Account account) {
        ContentValues values = new ContentValues();
        values.put("email_addr_header", account.getEmailAddrHeader());
        values.put("email_addr_tail", account.getEmailAddrTail());
        values.put("display_name", account.getDisplayName());
        values.put("signature", account.getSignature());
        values.put("notification_sound_uri", account.getNotificationSoundUri());
        int flag = 0;
        if (account.isPasswordEnabled()) {
            flag |= FLAG_PASSWORD_ENABLED;
        }
        if (account.isSoundEnabled()) {
            flag |= FLAG_SOUND_ENABLED;
        }
        if (account.isVibrateEnabled()) {
            flag |= FLAG_VIBRATE_ENABLED;
        }
        if (account.isReceiveSecure()) {
            flag |= FLAG_RECEIVE_SECURE;
        }
        if (account.isSendSecure()) {
            flag |= FLAG_SEND_SECURE;
        }
        values.put("flag", flag);
        values.put("receive_server_oauth_type",
                account.getReceiveOAuthType() == null ? -1 : account.getReceiveOAuthType().getValue());
        values.put("receive_server_type_id", account.getReceiveServerType().getTypeId());
        values.put("receive_server_addr", account.getReceiveServerAddr());
        values.put("receive_server_port", account.getReceiveServerPort());
        values.put("receive_server_login_name", account.getReceiveServerLoginName());
        values.put("receive_server_login_non_oauth_password", account.getReceivePassword());
        values.put("receive_server_login_oauth_access_token", account.getReceiveOAuthAccessToken());
        values.put("receive_server_login_oauth_refresh_token", account.getReceiveOAuthRefreshToken());
        values.put("send_server_oauth_type",
                account.getSendOAuthType() == null ? -1 : account.getSendOAuthType().getValue());
        values.put("send_server_type_id", account.getSendServerType().getTypeId());
        values.put("send_server_addr", account.getSendServerAddr());
        values.put("send_server_port", account.getSendServerPort());
        values.put("send_server_login_name", account.getSendServerLoginName());
        values.put("send_server_login_non_oauth_password", account.getSendPassword());
        values.put("send_server_login_oauth_access_token", account.getSendOAuthAccessToken());
        values.put("send_server_login_oauth_refresh_token", account.getSendOAuthRefreshToken());
        values.put("create_time", account.getCreateTime());
        values.put("bcc_email_addr", account.getBccAddress());
        return values;
    }

    /** Reads a row in COLUMNS order; null when it doesn't make a valid account. */
    private static Account readAccount(Cursor cursor) {
        try {
            int flag = cursor.getInt(6);
            int receiveOAuthType = cursor.isNull(7) ? -1 : cursor.getInt(7);
            int sendOAuthType = cursor.isNull(15) ? -1 : cursor.getInt(15);
            return new Account(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    (flag & FLAG_PASSWORD_ENABLED) != 0, (flag & FLAG_SOUND_ENABLED) != 0,
                    (flag & FLAG_VIBRATE_ENABLED) != 0, cursor.getLong(23), cursor.getString(24),
                    receiveOAuthType < 0 ? null : OAuthType.fromValue(receiveOAuthType),
                    ReceiveServerType.fromTypeId(cursor.getInt(8)), cursor.getString(9), cursor.getInt(10),
                    cursor.getString(11), (flag & FLAG_RECEIVE_SECURE) != 0, cursor.getString(12),
                    cursor.getString(13), cursor.getString(14),
                    sendOAuthType < 0 ? null : OAuthType.fromValue(sendOAuthType),
                    SendServerType.fromTypeId(cursor.getInt(16)), cursor.getString(17), cursor.getInt(18),
                    cursor.getString(19), (flag & FLAG_SEND_SECURE) != 0, cursor.getString(20),
                    cursor.getString(21), cursor.getString(22));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static MutableAccount toMutableAccount(Account account) {
        MutableAccount settings = new MutableAccount();
        settings.emailAddrHeader = account.getEmailAddrHeader();
        settings.emailAddrTail = account.getEmailAddrTail();
        settings.displayName = account.getDisplayName();
        settings.signature = account.getSignature();
        settings.notificationSoundUri = account.getNotificationSoundUri();
        settings.passwordEnabled = account.isPasswordEnabled();
        settings.soundEnabled = account.isSoundEnabled();
        settings.vibrateEnabled = account.isVibrateEnabled();
        settings.bccAddress = account.getBccAddress();
        settings.receiveOAuthType = account.getReceiveOAuthType();
        settings.receiveServerType = account.getReceiveServerType();
        settings.receiveServerAddr = account.getReceiveServerAddr();
        settings.receiveServerPort = account.getReceiveServerPort();
        settings.receiveServerLoginName = account.getReceiveServerLoginName();
        settings.receiveSecure = account.isReceiveSecure();
        settings.receivePassword = account.getReceivePassword();
        settings.receiveOAuthAccessToken = account.getReceiveOAuthAccessToken();
        settings.receiveOAuthRefreshToken = account.getReceiveOAuthRefreshToken();
        settings.sendOAuthType = account.getSendOAuthType();
        settings.sendServerType = account.getSendServerType();
        settings.sendServerAddr = account.getSendServerAddr();
        settings.sendServerPort = account.getSendServerPort();
        settings.sendServerLoginName = account.getSendServerLoginName();
        settings.sendSecure = account.isSendSecure();
        settings.sendPassword = account.getSendPassword();
        settings.sendOAuthAccessToken = account.getSendOAuthAccessToken();
        settings.sendOAuthRefreshToken = account.getSendOAuthRefreshToken();
        return settings;
    }
}
