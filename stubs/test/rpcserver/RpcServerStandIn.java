package rpcserver;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A small stand-in for the maker's RPC server (mailserver.MailServerRpc), speaking XML-RPC on
 * 127.0.0.1. It answers the four calls the app makes from a data file and from what it is sent:
 * <ul>
 * <li>lightmail.v2.getMailServers {domain}: the servers the data file or updateMailServers gave
 * for the domain, as {imap|smtp|pop3: {host: {ports: {ssl|starttls|nossl: port}, lut}}}; code 404
 * for an unknown domain.</li>
 * <li>lightmail.v2.updateMailServers {domain, servers}: keeps the servers (same shape), so a
 * later getMailServers answers with them.</li>
 * <li>lightmail.v2.checkUpdate {version, ...}: the update the data file (or setUpdate) holds
 * when its version code is above the one sent, else update = false.</li>
 * <li>lightmail.v2.getGoogleUserInfo {access_token}: the address the data file (or
 * addGoogleUser) holds for the token; code 401 for an unknown token.</li>
 * </ul>
 * Every answer is {code, message, result}. The data file has one entry a line ('#' starts a
 * comment):
 * <pre>
 * server DOMAIN imap|smtp|pop3 HOST MODE=PORT[,MODE=PORT...]    (MODE: ssl, starttls, nossl)
 * update VERSION_CODE VERSION_NAME URL NOTES...
 * google ACCESS_TOKEN EMAIL
 * </pre>
 * Run: {@code java rpcserver.RpcServerStandIn [port [datafile]]} (port 8089 and the bundled
 * rpcserver/rpc_data.txt by default), or start(port, data) from a test.
 */
public final class RpcServerStandIn {

    /** domain -> protocol -> host -> {ports, lut} */
    private final Map<String, Map<String, Map<String, Object>>> servers =
            new HashMap<String, Map<String, Map<String, Object>>>();
    private final Map<String, String> googleUsers = new HashMap<String, String>();
    private Map<String, Object> update = null;
    private final WebServer webServer;

    private RpcServerStandIn(int port) throws IOException {
        this.webServer = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        this.webServer.getXmlRpcServer().setHandlerMapping(new Mapping());
    }

    /** Starts a server on 127.0.0.1:port that answers from data (may be null for none). */
    public static RpcServerStandIn start(int port, InputStream data) throws IOException {
        RpcServerStandIn server = new RpcServerStandIn(port);
        if (data != null) {
            server.load(data);
        }
        server.webServer.start();
        return server;
    }

    /** Starts a server that answers from the bundled rpcserver/rpc_data.txt. */
    public static RpcServerStandIn start(int port) throws IOException {
        InputStream data = RpcServerStandIn.class.getResourceAsStream("/rpcserver/rpc_data.txt");
        try {
            return start(port, data);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    public void stop() {
        webServer.shutdown();
    }

    public int getPort() {
        return webServer.getPort();
    }

    public synchronized void addGoogleUser(String accessToken, String email) {
        googleUsers.put(accessToken, email);
    }

    public synchronized void setUpdate(int versionCode, String versionName, String url, String notes) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("version_code", versionCode);
        info.put("version_name", versionName);
        info.put("url", url);
        info.put("notes", notes);
        update = info;
    }

    public synchronized void addServer(String domain, String protocol, String host, Map<String, Integer> ports) {
        Map<String, Object> ports2 = new HashMap<String, Object>(ports);
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("ports", ports2);
        entry.put("lut", (int) (System.currentTimeMillis() / 1000L));
        protocolMap(domain, protocol).put(host, entry);
    }

    /** What the server holds for a domain now (as getMailServers would answer). */
    public synchronized Map<String, Object> getServers(String domain) {
        Map<String, Map<String, Object>> byProtocol = servers.get(domain.toLowerCase());
        return byProtocol == null ? null : new HashMap<String, Object>(byProtocol);
    }

    private Map<String, Object> protocolMap(String domain, String protocol) {
        Map<String, Map<String, Object>> byProtocol = servers.get(domain.toLowerCase());
        if (byProtocol == null) {
            byProtocol = new HashMap<String, Map<String, Object>>();
            servers.put(domain.toLowerCase(), byProtocol);
        }
        Map<String, Object> byHost = byProtocol.get(protocol);
        if (byHost == null) {
            byHost = new HashMap<String, Object>();
            byProtocol.put(protocol, byHost);
        }
        return byHost;
    }

    private void load(InputStream data) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts[0].equals("server") && parts.length >= 5) {
                Map<String, Integer> ports = new HashMap<String, Integer>();
                for (String modePort : parts[4].split(",")) {
                    String[] pair = modePort.split("=");
                    ports.put(pair[0], Integer.valueOf(pair[1]));
                }
                addServer(parts[1], parts[2], parts[3], ports);
            } else if (parts[0].equals("update") && parts.length >= 4) {
                String notes = String.join(" ", Arrays.copyOfRange(parts, 4, parts.length));
                setUpdate(Integer.parseInt(parts[1]), parts[2], parts[3], notes);
            } else if (parts[0].equals("google") && parts.length >= 3) {
                addGoogleUser(parts[1], parts[2]);
            } else {
                throw new IOException("bad line in the RPC data file: " + line);
            }
        }
    }

    private static Map<String, Object> answer(int code, String message, Object result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        map.put("message", message);
        if (result != null) {
            map.put("result", result);
        }
        return map;
    }

    private synchronized Object execute(String method, Map<?, ?> params) {
        if (method.equals("lightmail.v2.getMailServers")) {
            Object domain = params.get("domain");
            Map<String, Object> result = domain == null ? null : getServers(domain.toString());
            return result == null ? answer(404, "unknown domain", null) : answer(200, "ok", result);
        }
        if (method.equals("lightmail.v2.updateMailServers")) {
            Object domain = params.get("domain");
            Object sent = params.get("servers");
            if (domain == null || !(sent instanceof Map)) {
                return answer(400, "domain and servers are needed", null);
            }
            for (Map.Entry<?, ?> protocol : ((Map<?, ?>) sent).entrySet()) {
                for (Map.Entry<?, ?> host : ((Map<?, ?>) protocol.getValue()).entrySet()) {
                    Map<String, Integer> ports = new HashMap<String, Integer>();
                    Map<?, ?> sentPorts = (Map<?, ?>) ((Map<?, ?>) host.getValue()).get("ports");
                    for (Map.Entry<?, ?> port : sentPorts.entrySet()) {
                        ports.put(port.getKey().toString(), (Integer) port.getValue());
                    }
                    addServer(domain.toString(), protocol.getKey().toString(), host.getKey().toString(), ports);
                }
            }
            return answer(200, "ok", null);
        }
        if (method.equals("lightmail.v2.checkUpdate")) {
            Map<String, Object> result = new HashMap<String, Object>();
            Object version = params.get("version");
            int current = version instanceof Integer ? (Integer) version : 0;
            if (update != null && (Integer) update.get("version_code") > current) {
                result.putAll(update);
                result.put("update", Boolean.TRUE);
            } else {
                result.put("update", Boolean.FALSE);
            }
            return answer(200, "ok", result);
        }
        if (method.equals("lightmail.v2.getGoogleUserInfo")) {
            String email = googleUsers.get(String.valueOf(params.get("access_token")));
            if (email == null) {
                return answer(401, "unknown access token", null);
            }
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("email", email);
            return answer(200, "ok", result);
        }
        return answer(404, "unknown method " + method, null);
    }

    private final class Mapping implements XmlRpcHandlerMapping {
        @Override
        public XmlRpcHandler getHandler(final String handlerName) throws XmlRpcNoSuchHandlerException {
            if (!handlerName.startsWith("lightmail.v2.")) {
                throw new XmlRpcNoSuchHandlerException("No such handler: " + handlerName);
            }
            return new XmlRpcHandler() {
                @Override
                public Object execute(XmlRpcRequest request) throws XmlRpcException {
                    Object params = request.getParameterCount() > 0 ? request.getParameter(0) : null;
                    if (!(params instanceof Map)) {
                        throw new XmlRpcException("one struct parameter is needed");
                    }
                    return RpcServerStandIn.this.execute(request.getMethodName(), (Map<?, ?>) params);
                }
            };
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        RpcServerStandIn server;
        if (args.length > 1) {
            InputStream data = new FileInputStream(args[1]);
            try {
                server = start(port, data);
            } finally {
                data.close();
            }
        } else {
            server = start(port);
        }
        System.out.println("RPC stand-in on 127.0.0.1:" + server.getPort());
    }
}
