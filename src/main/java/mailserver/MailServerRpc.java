/*
 * Makes remote RPC calls to check for app updates, fetch and upload mail server settings for a
 * domain, and look up a Google account's email. Each public method builds a fresh RpcClient and
 * sends a parameter map that always carries the app key as "token". The reply is read as a map
 * with an integer "code", a "message" and a "result" map. In the three lookups, a code other than
 * 200 is logged and yields null, and parse or cast errors are logged and also yield null. Server
 * entries pass through parseServerInfo and MailServersInfoBuilder on the way in, and through
 * toServerParams on the way out.
 */
package mailserver;

import android.provider.Settings;
import android.text.TextUtils;

import app.config.MailConfig;
import rpc.RpcClient;
import rpc.RpcException;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.DeviceInfoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state; each static method creates its own RpcClient.
 */
public final class MailServerRpc {

    /**
     * 在线更新检查
     *
     * @param auto 是否自动检查
     * @return 若有新版本返回 UpdateInfo，否则返回 null
     */
    public static UpdateInfo checkUpdate(boolean auto) {
        RpcClient rpcClient = new RpcClient(MailConfig.apiUrl, "", "");
        // ANDROID_ID is sent as "uuid", and the current locale's string form (such as "zh_CN") is
        // sent as "locale".
        final String androidId = Settings.Secure.getString(
                LightMailApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String locale = LightMailApplication.getInstance().getResources()
                .getConfiguration().locale.toString();
        final Map<String, Object> params = new HashMap<>();
        params.put("token", MailConfig.appKey);
        params.put("software", "LightMail_Android");
        params.put("uuid", androidId);
        params.put("version", DeviceInfoUtil.getVersionCode());
        params.put("locale", locale);
        params.put("auto", auto);
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) rpcClient
                    .call("lightmail.v2.checkUpdate", params);
            // The cast unboxes an Integer. A missing code, or a code of another numeric type,
            // throws here, and the catch below turns that into null.
            if ((int) map.get("code") != 200) {
                AppLogger.logDebug("RPCClient", String.format(
                        "checkUpdate failed, message is %s", map.get("message")));
            } else if (!(map.get("result") instanceof Map)) {
                return null;
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                // A missing "update" flag throws on unboxing and is caught. A value of false means
                // there is no newer version, so the method returns null.
                if (!(boolean) result.get("update")) {
                    return null;
                }
                final int versionCode = (int) result.get("version_code");
                final String versionName = (String) result.get("version_name");
                final String downloadUrl = (String) result.get("url");
                final String releaseNotes = (String) result.get("notes");
                // UpdateInfo rejects an empty name or URL and null notes. That
                // IllegalArgumentException is caught below, so the method returns null.
                return new UpdateInfo(versionCode, versionName, downloadUrl, releaseNotes);
            }
        } catch (Exception e) {
            AppLogger.logError("RPCClient", String.format("checkUpdate failed"), e);
        }
        return null;
    }

    /**
     * 获取指定域名的邮箱服务器信息
     *
     * @param domain 邮箱域名
     * @return 获取失败时返回 null，否则返回邮箱服务器信息
     */
    public static MailServersInfo getMailServers(String domain) {
        RpcClient rpcClient = new RpcClient(MailConfig.autoConfigUrl, "", "");
        // This check runs after the client is built and is outside both try blocks, so an empty
        // domain throws to the caller instead of returning null.
        if (TextUtils.isEmpty(domain)) {
            throw new IllegalArgumentException("domain is illegal!");
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("token", MailConfig.appKey);
        params.put("domain", domain);
        params.put("filter", false);
        Object response;
        // Transport failures return null before any parsing starts. Only RpcException is caught
        // here, so other exceptions from call reach the caller.
        try {
            response = rpcClient.call("lightmail.v2.getMailServers", params);
        } catch (RpcException e) {
            AppLogger.logError("RPCClient", String.format(
                    "getMailServers %s failed", domain), e);
            return null;
        }
        try {
            // A null response makes map.get throw, and the outer catch logs that and returns null.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) response;
            if ((int) map.get("code") != 200) {
                AppLogger.logDebug("RPCClient", String.format(
                        "getMailServers %s failed, message is %s",
                        domain, map.get("message")));
            } else if (!(map.get("result") instanceof Map)) {
                return null;
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                // The sections are optional and handled the same way: each maps a server address
                // to a settings map. Entries that parseServerInfo rejects are skipped instead of
                // failing the whole reply.
                MailServersInfoBuilder builder = new MailServersInfoBuilder();
                if (result.containsKey("smtp")) {
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry<String, Object>> smtpEntrys
                            = ((Map<String, Object>) result.get("smtp")).entrySet();
                    for (Map.Entry<String, Object> entry : smtpEntrys) {
                        final String addr = entry.getKey();
                        @SuppressWarnings("unchecked")
                        Map<String, Object> value = (Map<String, Object>) entry.getValue();
                        ServerInfo smtpServerInfo = parseServerInfo(addr, value);
                        if (smtpServerInfo != null) {
                            builder.addSmtpServer(smtpServerInfo);
                        }
                    }
                }
                if (result.containsKey("imap")) {
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry<String, Object>> imapEntrys
                            = ((Map<String, Object>) result.get("imap")).entrySet();
                    for (Map.Entry<String, Object> entry : imapEntrys) {
                        final String addr = entry.getKey();
                        @SuppressWarnings("unchecked")
                        Map<String, Object> value = (Map<String, Object>) entry.getValue();
                        ServerInfo imapServerInfo = parseServerInfo(addr, value);
                        if (imapServerInfo != null) {
                            builder.addImapServer(imapServerInfo);
                        }
                    }
                }
                if (result.containsKey("pop3")) {
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry<String, Object>> pop3Entrys
                            = ((Map<String, Object>) result.get("pop3")).entrySet();
                    for (Map.Entry<String, Object> entry : pop3Entrys) {
                        final String addr = entry.getKey();
                        @SuppressWarnings("unchecked")
                        Map<String, Object> value = (Map<String, Object>) entry.getValue();
                        ServerInfo pop3ServerInfo = parseServerInfo(addr, value);
                        if (pop3ServerInfo != null) {
                            builder.addPop3Server(pop3ServerInfo);
                        }
                    }
                }
                // The result is returned even when every section is missing or empty, giving a
                // MailServersInfo with three empty lists.
                return builder.build();
            }
        } catch (Exception e) {
            AppLogger.logError("RPCClient", String.format(
                    "getMailServers %s failed", domain), e);
        }
        return null;
    }

    /**
     * 通过 Google access_token 获取用户账号
     *
     * @param appKey      应用程序标识
     * @param accessToken Google access_token
     * @return 邮箱账号
     */
    public static String getGoogleEmail(String appKey, String accessToken) {
        RpcClient rpcClient = new RpcClient(MailConfig.apiUrl, "", "");
        final Map<String, Object> params = new HashMap<>();
        // The app's own key is sent as "token", and the caller's appKey is sent separately as
        // "app_key".
        params.put("token", MailConfig.appKey);
        params.put("app_key", appKey);
        params.put("access_token", accessToken);
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) rpcClient
                    .call("lightmail.v2.getGoogleUserInfo", params);
            if ((int) map.get("code") != 200) {
                AppLogger.logDebug("RPCClient", String.format(
                        "getGoogleEmail failed,  message is %s", map.get("message")));
            } else {
                if (!(map.get("result") instanceof Map)) {
                    return null;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                // Returns null if the result has no "email". A non-string value throws and is
                // caught, which also gives null.
                return (String) result.get("email");
            }
        } catch (Exception e) {
            AppLogger.logError("RPCClient", "getGoogleEmail failed", e);
        }
        return null;
    }

    /**
     * Turns one server entry of the form {"ports": {protocol: port}, "lut": n} into a ServerInfo.
     * Returns null when the entry cannot form a valid one.
     */
    private static ServerInfo parseServerInfo(String addr, Map<String, Object> value) {
        if (value == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> portsMap = (Map<String, Object>) value.get("ports");
        if (portsMap == null) {
            return null;
        }
        Map<SslMode, Integer> portsMap2 = new HashMap<>();
        // Unknown protocol names and missing or non-positive ports are skipped. For example,
        // {"ssl": 993, "tls": 143, "nossl": 0} keeps only SSL→993, because "tls" is not a known
        // protocol and 0 fails the positive check. A port value that is not an Integer throws
        // ClassCastException out of this method.
        for (Map.Entry<String, Object> entry2 : portsMap.entrySet()) {
            SslMode sslMode = SslMode.fromProtocol(entry2.getKey());
            final Integer port = (Integer) entry2.getValue();
            if (sslMode == null || port == null || port <= 0) {
                continue;
            }
            portsMap2.put(sslMode, port);
        }
        // lut defaults to 0 when absent. When present, it is read as an Integer and widened to
        // long.
        long lut = 0;
        if (value.containsKey("lut")) {
            lut = (int) value.get("lut");
        }
        // The constructor throws when every port was skipped or when addr is not a valid domain
        // name. In either case the entry is dropped by returning null.
        try {
            return new ServerInfo(addr, portsMap2, lut);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 将收集到的邮箱服务器信息上报至云端
     *
     * @param domain            邮箱域名
     * @param mailServersInfo   收集到的邮箱服务器信息
     */
    public static void updateMailServers(String domain, MailServersInfo mailServersInfo) {
        // Invalid arguments throw to the caller after the client is built. A failed upload is only
        // logged.
        RpcClient rpcClient = new RpcClient(MailConfig.apiUrl, "", "");
        if (TextUtils.isEmpty(domain)) {
            throw new IllegalArgumentException("domain is illegal!");
        }
        if (mailServersInfo == null) {
            throw new IllegalArgumentException("mailServersInfo is null!");
        }
        // Builds {"imap"|"smtp"|"pop3": {address: {"ports": {...}}}} and leaves out any protocol
        // that has no servers.
        Map<String, Object> serversMap = new HashMap<>();
        final List<ServerInfo> imapServers = mailServersInfo.getImapServers();
        final List<ServerInfo> smtpServers = mailServersInfo.getSmtpServers();
        final List<ServerInfo> pop3Servers = mailServersInfo.getPop3Servers();

        if (!imapServers.isEmpty()) {
            Map<String, Object> subMap = new HashMap<>();
            for (ServerInfo serverInfo : imapServers) {
                Map<String, Object> serverMap = toServerParams(serverInfo);
                subMap.put(serverInfo.getAddr(), serverMap);
            }
            serversMap.put("imap", subMap);
        }
        if (!smtpServers.isEmpty()) {
            Map<String, Object> subMap = new HashMap<>();
            for (ServerInfo serverInfo : smtpServers) {
                Map<String, Object> serverMap = toServerParams(serverInfo);
                subMap.put(serverInfo.getAddr(), serverMap);
            }
            serversMap.put("smtp", subMap);
        }
        if (!pop3Servers.isEmpty()) {
            Map<String, Object> subMap = new HashMap<>();
            for (ServerInfo serverInfo : pop3Servers) {
                Map<String, Object> serverMap = toServerParams(serverInfo);
                subMap.put(serverInfo.getAddr(), serverMap);
            }
            serversMap.put("pop3", subMap);
        }

        // Nothing is sent when all three lists are empty.
        if (!serversMap.isEmpty()) {
            Map<String, Object> params = new HashMap<>();
            params.put("token", MailConfig.appKey);
            params.put("domain", domain);
            params.put("servers", serversMap);
            try {
                // The reply is ignored. Only RpcException is caught, so other runtime errors reach
                // the caller.
                rpcClient.call("lightmail.v2.updateMailServers", params);
            } catch (RpcException e) {
                AppLogger.logError("RPCClient", String.format(
                        "updateMailServers %s failed", domain), e);
            }
        }
    }

    /**
     * 将 ServerInfo 转为 RPC 请求所需参数的格式
     */
    private static Map<String, Object> toServerParams(ServerInfo serverInfo) {
        // Only ports are sent, keyed by protocol name such as "ssl". The server's address becomes
        // the key of the enclosing map, and lut is not included.
        Map<String, Object> serverMap = new HashMap<>();
        Map<String, Object> portsMap = new HashMap<>();
        Set<Map.Entry<SslMode, Integer>> portEntrys = serverInfo.getPorts().entrySet();
        for (Map.Entry<SslMode, Integer> portEntry : portEntrys) {
            portsMap.put(portEntry.getKey().getProtocol(), portEntry.getValue());
        }
        serverMap.put("ports", portsMap);
        return serverMap;
    }

}
