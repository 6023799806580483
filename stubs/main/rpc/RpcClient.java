package rpc;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the RPC client library the app was built with, which can't be had: it hands
 * each call to an XML-RPC client (org.apache.xmlrpc). The parameters go as one struct, and the
 * answer comes back decoded (a struct as a Map, int as Integer, boolean as Boolean).
 */
public class RpcClient {

    private final XmlRpcClient client;
    private final String url;

    /**
     * @param url  the server's address
     * @param user the user for HTTP basic authentication; none when empty
     * @param pass its password
     */
    public RpcClient(String url, String user, String pass) {
        this.url = url;
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("bad RPC url: " + url, e);
        }
        if (user != null && user.length() > 0) {
            config.setBasicUserName(user);
            config.setBasicPassword(pass);
        }
        config.setConnectionTimeout(15000);
        config.setReplyTimeout(30000);
        this.client = new XmlRpcClient();
        this.client.setConfig(config);
    }

    /**
     * Calls method with params as its one argument and returns the decoded answer. Entries whose
     * value is null are left out (plain XML-RPC has no null).
     */
    public Object call(String method, Map<String, Object> params) throws RpcException {
        Map<String, Object> struct = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                struct.put(entry.getKey(), entry.getValue());
            }
        }
        try {
            return client.execute(method, new Object[]{struct});
        } catch (XmlRpcException e) {
            throw new RpcException(method + " at " + url + " failed: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new RpcException(method + " at " + url + " failed: " + e, e);
        }
    }
}
