/*
 * Migrates mail accounts from the legacy app's preference store into MutableAccount objects. A
 * process-wide singleton opens that store and seeds it from the "AndroidMail.Main" preferences
 * when its version is 0. loadAccounts then walks the comma-separated "accountUuids" list. For each
 * UUID, buildAccount decodes the Base64 store and transport URIs and parses them with parseImapUri
 * and parseSmtpUri into ImapConfig and SmtpConfig. It then takes the first identity from
 * readIdentities and copies servers, credentials, address and per-account switches onto a new
 * MutableAccount. Any failed step drops that account, and the results, lock password and default
 * UUID are gathered into one AccountSnapshot.
 */
package com.syvafen.mail.helper.datamigration;

import app.mail.model.MutableAccount;
import app.mail.model.OAuthType;
import app.mail.model.ReceiveServerType;
import app.mail.model.SendServerType;

import app.mime.CodecUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.ValidatorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads accounts written by the legacy mail app and turns them into MutableAccount objects. On
 * first use it imports the legacy "AndroidMail.Main" preferences file.
 */
public class AccountLoader {
    // -------------------------------------------------------------
    // Singleton
    // -------------------------------------------------------------
    private static AccountLoader INST;

    /**
     * Synchronized so concurrent first calls build only one instance; the context argument matters
     * only to the call that creates it, and the constructor receives the application context
     * rather than the caller's.
     */
    public static synchronized AccountLoader getInstance(Context context) {
        Context ac = context.getApplicationContext();
        if (INST == null) {
            INST = new AccountLoader(ac);
        }
        return INST;
    }

    // -------------------------------------------------------------
    // 内部状态
    // -------------------------------------------------------------
    private LegacyPreferences settings;



    private AccountLoader(Context context) {
        this.settings = LegacyPreferences.open(context);
        // A version of 0 triggers the import: the private "AndroidMail.Main" preferences are
        // loaded into an editor and committed before the constructor returns.
        if (this.settings.getVersion() == 0L) {
            // 首次使用时从旧版配置文件导入数据
            MigrationPreferencesEditor editor = this.settings.createEditor();
            SharedPreferences legacyPreferences = context.getSharedPreferences("AndroidMail.Main", Context.MODE_PRIVATE);
            editor.loadFrom(legacyPreferences);
            editor.commit(); 
        }
    }

    /**
     * Exposes the legacy store through the SharedPreferences interface; loadAccounts and
     * buildAccount read every key through it.
     */
    public SharedPreferences getPreferences() {
        return this.settings;
    }



    // -------------------------------------------------------------
    // 对外入口
    // -------------------------------------------------------------

    /**
     * 加载全部账号及其设置。
     *
     * @return 包含 accounts / lockPassword / defaultAccountUuid / disabledPushEmails 的快照对象
     */
    public AccountSnapshot loadAccounts() {
        AccountSnapshot snapshot = new AccountSnapshot();

        // ----- 1. 旧版应用锁密码 -----
        LegacyPasswordReader legacyPasswordReader = new LegacyPasswordReader(LightMailApplication.getInstance());
        // Read before any account is built so its value can set the app-lock flag on each one.
        snapshot.lockPassword = legacyPasswordReader.readPassword();

        // ----- 2. 逐个账号构建 -----
        String allAccountUuids = getPreferences().getString("accountUuids", null);
        // If "accountUuids" is missing or empty, the snapshot has no accounts but still gets
        // lockPassword and defaultAccountUuid.
        if (allAccountUuids != null && allAccountUuids.length() != 0) {
            // UUIDs are comma-separated, e.g. "a,b" gives two entries kept in that order by the
            // LinkedHashMap; a repeated UUID is rebuilt and replaces its earlier entry without
            // moving it, and can add its email to disabledPushEmails twice.
            String[] accountUuids = allAccountUuids.split(",");
            for (String oldAccountUuid : accountUuids) {
                // Same value for every account: true only when the legacy lock password is
                // non-empty, and TextUtils.isEmpty also treats null as empty.
                boolean passwordEnabled = !TextUtils.isEmpty(snapshot.lockPassword);
                MutableAccount newAccount = buildAccount(this, oldAccountUuid, passwordEnabled, snapshot.disabledPushEmails);
                // A null result means buildAccount rejected the account, so it is left out of the
                // map rather than stored as null.
                if (newAccount != null)
                    snapshot.accounts.put(oldAccountUuid, newAccount);
            }
        }

        // ----- 3. 默认账号 -----
        snapshot.defaultAccountUuid = getPreferences().getString("defaultAccountUuid", null);

        // defaultAccountUuid is copied as stored, even when that account was skipped above, so it
        // may name no entry in accounts.
        return snapshot;
    }


    /**
     * 构造单个账号，返回 null 表示该账号因 URI 解析失败等原因被跳过。
     */
    private MutableAccount buildAccount(AccountLoader accountLoader,
                                                   String oldAccountUuid,
                                                   boolean passwordEnabled,
                                                   List<String> disabledPushEmails) {
        MutableAccount newAccount = new MutableAccount();
        SharedPreferences sp = accountLoader.getPreferences();

        // ---- 解析 store / transport URI ----
        String receiveUri = CodecUtils.decodeBase64(sp.getString(oldAccountUuid + ".storeUri", null));
        // Both URIs are stored Base64-encoded under "<uuid>.storeUri" and "<uuid>.transportUri"
        // and are decoded before parsing.
        String sendUri = CodecUtils.decodeBase64(sp.getString(oldAccountUuid + ".transportUri", null));

        // A null config from either parser drops the whole account, so an account with only one
        // usable server never reaches the snapshot.
        ImapConfig rxCfg = parseImapUri(receiveUri);
        if (rxCfg == null) {
            // Store 解析失败
            return null;
        }

        SmtpConfig txCfg = parseSmtpUri(sendUri);
        if (txCfg == null) {
            // Transport 解析失败
            return null;
        }

        // ---- 接收配置 ----
        newAccount.receiveServerAddr = rxCfg.host;
        newAccount.receiveServerPort = rxCfg.port;
        // Fixed to IMAP because parseImapUri returns a config only for imap schemes.
        newAccount.receiveServerType = ReceiveServerType.IMAP;
        newAccount.receiveSecure = rxCfg.useSsl;
        newAccount.receiveServerLoginName = rxCfg.username;

        // A null authMethod marks password login (PLAIN or CRAM_MD5 in the URI); otherwise the
        // URI's secret is used as an OAuth refresh token.
        if (rxCfg.authMethod == null) {
            // 口令登录
            newAccount.receivePassword = rxCfg.password;
            newAccount.receiveOAuthType = null;
        }
        else {
            // OAuth 登录
            newAccount.receiveOAuthType = rxCfg.authMethod;
            newAccount.receiveOAuthRefreshToken = rxCfg.oauthToken;
            // No access token is migrated; the field holds the literal "invalid" and only the
            // refresh token comes from the URI.
            newAccount.receiveOAuthAccessToken = "invalid";
        }

        // ---- 发送配置 ----
        newAccount.sendServerAddr = txCfg.host;
        newAccount.sendServerPort = txCfg.port;
        // Fixed to SMTP because parseSmtpUri returns a config only for smtp schemes.
        newAccount.sendServerType = SendServerType.SMTP;
        newAccount.sendSecure = txCfg.useSsl;
        newAccount.sendServerLoginName = txCfg.username;

        // Same split as the receive side: password login when authMethod is null, otherwise the
        // secret becomes the refresh token.
        if (txCfg.authMethod == null) {
            // 口令登录
            newAccount.sendPassword = txCfg.password;
            newAccount.sendOAuthType = null;
        }
        else {
            // OAuth 登录
            newAccount.sendOAuthType = txCfg.authMethod;
            newAccount.sendOAuthRefreshToken = txCfg.oauthToken;
            newAccount.sendOAuthAccessToken = "invalid";
        }

        // ---- 身份（Identity）及邮箱地址 ----
        List<AccountIdentity> identities = readIdentities(sp, oldAccountUuid);
        if (identities == null || identities.isEmpty()) {
            // 没有身份信息，跳过
            return null;
        }

        // 只使用第一个身份
        AccountIdentity identity = identities.get(0);

        // 判断邮箱地址是否有效
        String email = identity.getEmail();
        // readIdentities falls back to an identity built from unindexed keys even when no email is
        // stored, so an account with no email at all is rejected here by the empty check.
        if (TextUtils.isEmpty(email) || !ValidatorUtils.isEmailAddress(email)) {
            return null;
        }

        String[] emailParts = email.split("@");
        newAccount.emailAddrHeader = emailParts[0];
        newAccount.emailAddrTail = emailParts[1];
        newAccount.displayName = identity.getName();
        // The signature comes from the account-level "userSignature" key, not from the identity's
        // own signature, and defaults to an empty string.
        newAccount.signature = sp.getString(oldAccountUuid + ".userSignature", "");

        // ---- 应用锁保护标记 ----
        newAccount.passwordEnabled = passwordEnabled;

        // ---- 杂项开关 ----
        newAccount.vibrateEnabled = sp.getBoolean(oldAccountUuid + ".vibrate", false);
        // Sound is switched on for every migrated account regardless of legacy settings; vibration
        // defaults to off and the ringtone URI to an empty string when missing.
        newAccount.soundEnabled = true;
        newAccount.notificationSoundUri = sp.getString(oldAccountUuid + ".ringtoneUri", "");

        // 收集已禁用推送的邮箱
        if (!sp.getBoolean(oldAccountUuid + ".enablePushNotification", true)) {
            // Push counts as enabled unless stored as false; only then is the address appended to
            // the shared snapshot list, and since this runs after every rejection check, only kept
            // accounts contribute.
            disabledPushEmails.add(email);
        }

        return newAccount;
    }

    // -------------------------------------------------------------
    // 读取 Identity 列表（含老版本兼容）
    // -------------------------------------------------------------
    private List<AccountIdentity> readIdentities(SharedPreferences sp, String oldAccountUuid) {
        List<AccountIdentity> identities = new ArrayList<>();
        int ident = 0;
        boolean identityExists;
        // Probes indexed keys ".email.0", ".email.1" and so on, stopping at the first index
        // without an email; with emails at 0, 1 and 3, only 0 and 1 are read, and fields at the
        // missing index are read but discarded.
        do {
            identityExists = false;
            String name = sp.getString(oldAccountUuid + ".name." + ident, null);
            String email = sp.getString(oldAccountUuid + ".email." + ident, null);
            boolean signatureUse = sp.getBoolean(oldAccountUuid + ".signatureUse." + ident, true);
            String signature = sp.getString(oldAccountUuid + ".signature." + ident, null);
            String description = sp.getString(oldAccountUuid + ".description." + ident, null);
            String replyTo = sp.getString(oldAccountUuid + ".replyTo." + ident, null);

            if (email != null) {
                identityExists = true;
                AccountIdentity identity = new AccountIdentity();
                identity.setName(name);
                identity.setEmail(email);
                identity.setEnabled(signatureUse);
                identity.setSignature(signature);
                identity.setDescription(description);
                identity.setReplyTo(replyTo);
                identities.add(identity);
            }
            ident++;
        } while (identityExists);

        // 老版本单身份兼容（无索引后缀）
        if (identities.isEmpty()) {
            // Fallback for the unindexed single-identity layout; it always adds one identity, even
            // with a null email, uses the email as description and sets no reply-to.
            String name = sp.getString(oldAccountUuid + ".name", null);
            String email = sp.getString(oldAccountUuid + ".email", null);
            boolean signatureUse = sp.getBoolean(oldAccountUuid + ".signatureUse", true);
            String signature = sp.getString(oldAccountUuid + ".signature", null);

            AccountIdentity identity = new AccountIdentity();
            identity.setName(name);
            identity.setEmail(email);
            identity.setEnabled(signatureUse);
            identity.setSignature(signature);
            identity.setDescription(email);
            identities.add(identity);
        }

        return identities;
    }

    // -------------------------------------------------------------
    // URI 解析
    // -------------------------------------------------------------
    private static ImapConfig parseImapUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        ImapConfig cfg = new ImapConfig();
        URI uri;
        try {
            uri = new URI(uriString);
        }
        catch (URISyntaxException e) {
            return null;
        }

        // Plain and "+tls" schemes, with or without a trailing "+", map to no SSL and port 143;
        // "+ssl" schemes map to SSL and port 993; any other scheme rejects the URI.
        String scheme = uri.getScheme();

        // 协议头 → TLS/SSL 及默认端口映射
        if (scheme.equals("imap")) {
            cfg.useSsl = false;
            cfg.port = 143;
        }
        else if (scheme.equals("imap+tls")) {
            cfg.useSsl = false;
            cfg.port = 143;
        }
        else if (scheme.equals("imap+tls+")) {
            cfg.useSsl = false;
            cfg.port = 143;
        }
        else if (scheme.equals("imap+ssl+")) {
            cfg.useSsl = true;
            cfg.port = 993;
        }
        else if (scheme.equals("imap+ssl")) {
            cfg.useSsl = true;
            cfg.port = 993;
        }
        else {
            return null;
        }

        if (uri.getPort() != -1) {
            cfg.port = uri.getPort();
        }

        cfg.host = uri.getHost();

        if (TextUtils.isEmpty(cfg.host) || uri.getUserInfo() == null) {
            // 无用户信息, 认为是不合法的
            return null;
        }

        try {
            String userinfo = uri.getUserInfo();
            // Three layouts are told apart: in "METHOD:user:" split drops the trailing empty
            // piece, leaving two parts and no secret; "user:secret" is read as PLAIN;
            // "METHOD:user:secret" names the method first, and METHOD must match a LoginMethod
            // constant name.
            String[] userinfoParts = userinfo.split(":");
            LoginMethod loginMethod;
            String username;
            String password;

            if (userinfo.endsWith(":")) {
                // 以 ":" 结尾时没有口令，口令记为无效
                loginMethod = LoginMethod.valueOf(userinfoParts[0]);
                username = URLDecoder.decode(userinfoParts[1], "UTF-8");
                password = "invalid";
            }
            else if (userinfoParts.length == 2) {
                // 用户名:口令，按 PLAIN 处理
                loginMethod = LoginMethod.PLAIN;
                username = URLDecoder.decode(userinfoParts[0], "UTF-8");
                password = URLDecoder.decode(userinfoParts[1], "UTF-8");
            }
            else {
                // 登录方式:用户名:<口令或 OAuth 令牌>
                loginMethod = LoginMethod.valueOf(userinfoParts[0]);
                username = URLDecoder.decode(userinfoParts[1], "UTF-8");
                password = URLDecoder.decode(userinfoParts[2], "UTF-8");
            }

            if (TextUtils.isEmpty(username)) {
                // 该账号没有基本的登录认证信息, 将认为是无效的
                return null;
            }

            cfg.username = username;

            // XOAUTH2 maps to the GMAIL OAuth type with the secret kept as its token; PLAIN and
            // CRAM_MD5 both become password login, so the CRAM-MD5 choice is not carried into the
            // config.
            if (LoginMethod.XOAUTH2.equals(loginMethod)) {
                cfg.authMethod = OAuthType.GMAIL;
                cfg.oauthToken = password;
            }
            else if (LoginMethod.PLAIN.equals(loginMethod)) {
                cfg.authMethod = null;
                cfg.password = password;
            }
            else if (LoginMethod.CRAM_MD5.equals(loginMethod)) {
                cfg.authMethod = null;
                cfg.password = password;
            }

            return cfg;
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            return null;
        }
    }

    private static SmtpConfig parseSmtpUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        SmtpConfig cfg = new SmtpConfig();
        URI uri;
        try {
            uri = new URI(uriString);
        }
        catch (URISyntaxException e) {
            return null;
        }

        // Same scheme mapping as IMAP, with port 25 for plain or "+tls" schemes and 465 for "+ssl"
        // schemes.
        String scheme = uri.getScheme();

        if (scheme.equals("smtp")) {
            cfg.useSsl = false;
            cfg.port = 25;
        }
        else if (scheme.equals("smtp+tls")) {
            cfg.useSsl = false;
            cfg.port = 25;
        }
        else if (scheme.equals("smtp+tls+")) {
            cfg.useSsl = false;
            cfg.port = 25;
        }
        else if (scheme.equals("smtp+ssl+")) {
            cfg.useSsl = true;
            cfg.port = 465;
        }
        else if (scheme.equals("smtp+ssl")) {
            cfg.useSsl = true;
            cfg.port = 465;
        }
        else {
            return null;
        }

        cfg.host = uri.getHost();

        if (TextUtils.isEmpty(cfg.host)) {
            return null;
        }

        if (uri.getPort() != -1) {
            cfg.port = uri.getPort();
        }

        if (uri.getUserInfo() != null) {
            try {
                // SMTP user info reads as "user:secret:AUTH", with the username first; e.g.
                // "user:pw:XOAUTH2" yields username "user" and OAuth token "pw", while
                // "user:pw:PLAIN" or "user:pw" yields password "pw".
                String[] userInfo = uri.getUserInfo().split(":");
                cfg.username = URLDecoder.decode(userInfo[0], "UTF-8");

                if (TextUtils.isEmpty(cfg.username)) {
                    return null;
                }

                // With no secret, as in "user" or "user:", the split gives one part and the secret
                // becomes the literal "invalid".
                String password = userInfo.length > 1 ? URLDecoder.decode(userInfo[1], "UTF-8") : "invalid";

                if (userInfo.length > 2) {
                    String authTypeString = userInfo[2];
                    if ("XOAUTH2".equals(authTypeString)) {
                        cfg.authMethod = OAuthType.GMAIL;
                    }
                    else {
                        cfg.authMethod = null;
                    }
                }
                else {
                    cfg.authMethod = null;
                }

                if (cfg.authMethod == null) {
                    cfg.password = password;
                }
                else {
                    cfg.oauthToken = password;
                }

                return cfg;
            }
            catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        // 无用户信息, 认为是不合法的
        return null;
    }
}
