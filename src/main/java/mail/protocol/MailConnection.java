package mail.protocol;

import app.mime.SslSocketFactoryCache;

import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public abstract class MailConnection {
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection
            .getDefaultHostnameVerifier();
    /**
     * {@link BufferedInputStream} over the socket's getInputStream().
     */
    protected BufferedInputStream input;
    /**
     * {@link BufferedOutputStream} over the socket's getOutputStream().
     */
    protected BufferedOutputStream output;
    private Socket socket;
    private boolean trustAllCertificates= true;
    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * denotes whether ssl connection is created, or else common socket connection created
     */
    protected boolean ssl;
    protected LogTag logger;
    
    MailConnection(String host, int port, String username, String password, boolean ssl, LogTag logger){
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.ssl = ssl;
        this.logger = logger;
    }
    
    /**
     * Opens the socket connection to the mail server, over SSL if {@link #ssl} is set,
     * and sets up {@link #input} and {@link #output}. The connection is closed on failure.
     *
     * @throws IOException
     *             when there is a problem connecting to the server.
     */
    void open() throws IOException {
        log("open() method invoked");
        try {
            InetSocketAddress address= new InetSocketAddress(host, port);
            if (ssl) {
                log("Create ssl socket connection");
                socket = SslSocketFactoryCache.getSocketFactory(trustAllCertificates, 10000).createSocket();
            } else {
                log("Create non-ssl socket connection");
                socket = new Socket();
            }
            log("Set Socket read timeout to 60000 ms");
            socket.setSoTimeout(60000);
            log("Connect timeout 10000 ms.  Start connect...");
            socket.connect(address, 10000);
            log("Connect success.");
            if (this.ssl) {
                if (!trustAllCertificates) {
                    
                }
            }
            input= new BufferedInputStream(socket.getInputStream(), 1024);
            output= new BufferedOutputStream(socket.getOutputStream(),
                    512);
        } catch (SSLException se) {
            close();
            throw se;
        } catch (IOException ioe) {
            close();
            throw ioe;
        }
    }
    
    /**
     * Layers an SSL socket over the current socket, e.g. after STARTTLS, and sets
     * MailConnection->output and MailConnection->input to the streams of the new socket.
     * The connection is closed on failure.
     */
    void reopenSecure() throws IOException {
        log("reopen4Security() method invoked");
        try {
            log("Connect timeout 10000 ms. Create ssl socket and try to connect...");
            socket = SslSocketFactoryCache.getSocketFactory(trustAllCertificates, 10000)
                    .createSocket(socket, host, port, true);
            log("Connect success.");
            log("Set socket read timeout to 60000 ms.");
            socket.setSoTimeout(60000);
            input= new BufferedInputStream(socket.getInputStream(), 1024);
            output= new BufferedOutputStream(socket.getOutputStream(),
                    512);
        } catch (SSLException se) {
            se.printStackTrace();
            close();
            throw se;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            close();
            throw ioe;
        }
    }

    
    /**
     * Close the connections created in the {@link #open()} method.
     */
    public void close() {
        log("close() method invoked.");
        try {
            input.close();
        } catch (Exception ignored) {
        }
        try {
            output.close();
        } catch (Exception ignored) {
        }
        try {
            socket.close();
        } catch (Exception ignored) {
        }
        input= null;
        output= null;
        socket= null;
    }
    
    /**
     * Set the timeout in milliseconds for reading from the server.
     *
     * @param milliseconds
     * @throws SocketException
     */
    public void setReadTimeout(int milliseconds) throws java.net.SocketException {
        socket.setSoTimeout(milliseconds);
    }
    
    void writeLine(String text) throws IOException {
        try {
            this.output.write(text.getBytes());
            this.output.write('\r');
            this.output.write('\n');
            this.output.flush();
        } catch (IOException e) {
            this.close();
            throw e;
        }
    }
    
    String readLine() throws IOException {
    	try {
    		StringBuffer responseStr= new StringBuffer();
    		int byteValue= -1;
    		char c;
    		while (true) {
    			byteValue= this.input.read();
    			if (byteValue != -1) {
    				c= (char) byteValue;
    				if (c == '\r') {
    					continue;
    				} else if (c == '\n') {
    					break;
    				}
    				responseStr.append(c);
    			} else {
    				break;
    			}
    		}
    		return responseStr.toString();
    	} catch (IOException e) {
    		this.close();
    		throw e;
    	}
    }
    
    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
    
    protected InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    protected void log(String info){
        AppLogger.logTagged(logger, info + "[" + this + "]");
    }
}
