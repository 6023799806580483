package mail.protocol;

import android.text.TextUtils;

import app.imap.ImapException;
import app.mail.model.OAuthType;

import com.syvafen.mail.util.LogTag;

import mail.auth.OAuthAuthenticator;
import mail.protocol.response.FetchCallback;
import mail.protocol.response.ImapResponse;
import mail.protocol.response.ResponseReadException;
import mail.protocol.response.ResponseReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Represents a (reusable and closable) connection to an IMAP server.
 */
public final class ImapConnection extends MailConnection {

    /**
     * Used for assigning an ID to each command sent to the server.
     */
    private final AtomicInteger commandCounter = new AtomicInteger(0);

    private ResponseReader responseReader;

    private List<String> capabilities = new ArrayList<>();

    public final DateFetchChecker dateChecker;

    private ImapConnection(String host, int port, String username, String password, boolean ssl, LogTag logger){
        super(host, port, username, password, ssl, logger);
        dateChecker = new DateFetchChecker(this);
    }

    /**
     * Open an IMAP connection to the server and log in with user name and password.
     *  @param host Server's host name or IP address.
     * @param port TCP port number to connect to.
     */
    public static ImapConnection connect(String host, int port, String userName, String passwd, boolean withSsl, LogTag logger) throws IOException, ImapException {
        return connectInternal(host, port, null, -1, null, null, userName, passwd, withSsl, logger);
    }

    /**
     * Open an IMAP connection to the server and log in with OAuth.
     */
    public static ImapConnection connectWithOAuth(String host, int port, OAuthType oAuthType, long accountId, String userName, String refreshToken, String accessToken, boolean withSsl, LogTag logger) throws IOException, ImapException {
        return connectInternal(host, port, oAuthType, accountId, refreshToken, accessToken, userName, null, withSsl, logger);
    }

    /**
     * Open an IMAP connection to the server according to login method, currently can be either user name and password or oAuth
     * @param oAuthType null to log in with user name and password
     * @param loginAccount account used to log in
     * @param withSsl indicates whether socket connection should be established through tls/ssl or traditional tcp approach
     */
    private static ImapConnection connectInternal(String host, int port, OAuthType oAuthType, long accountId, String refreshToken, String accessToken, String loginAccount, String password, boolean withSsl, LogTag logger) throws IOException, ImapException {
        ImapConnection connection = new ImapConnection(host, port, loginAccount, password, withSsl, logger);
        try {
            connection.open();
            connection.initReader();
            connection.queryCapabilities();

            //do a security negotiation
            if (connection.hasCapability("STARTTLS") && !withSsl) {
                //Do STARTTLS
                connection.startTls();
                connection.reopenSecure();
                connection.initReader();
            }

            //current user credential is OAuth
            if(oAuthType != null) {
                connection.log("Use OAuth for login.");
                OAuthAuthenticator authenticator = OAuthAuthenticator.create(ProtocolType.IMAP, accountId, loginAccount, accessToken, refreshToken, oAuthType);
                authenticator.authenticate(connection);
            }else{
                connection.login(loginAccount, password);
            }
        } catch (IOException ioe) {
            connection.closeReader();
            connection.close();
            throw ioe;
        } catch (ImapException me) {
            connection.closeReader();
            connection.close();
            throw me;
        }

        return connection;
    }

    /**
     * Queries the server capabilities and stores them.
     */
    private void queryCapabilities() throws IOException, ImapException {
        log("queryCapabilities() method invoked.");
        List<ImapResponse> responses = executeCommand("CAPABILITY", false);
        ImapResponse capabilityResponse= null;
        for (ImapResponse response : responses) {
            if (response.isStringAt(0, "CAPABILITY")) {
                capabilityResponse= response;
                break;
            }
        }
        if (capabilityResponse!=null) {
            //parse the capability reply
            storeCapabilities(capabilityResponse);
        } else {
            throw new ImapException(2004, "Invalid CAPABILITY response received");
        }
    }

    private void startTls() throws IOException, ImapException
    { 
        log("doStartTls() method invoked.");
        executeCommand("STARTTLS", false); 
    }
    
    private void login(String userName, String passwd) throws IOException, ImapException {
        log("doLogin() method invoked.");
        try {
            List<ImapResponse> responses = executeCommand("LOGIN " + quoted(userName) + " " + quoted(passwd), true);
            // find the capabilities (if present)
            for (ImapResponse response : responses) {
                if (response.isStringAt(0, "CAPABILITY")) {
                    storeCapabilities(response);
                    break;
                }
            }
        } catch (AlertException ae) {
            boolean severError = false;
            if (!TextUtils.isEmpty(ae.alertText)) {
                severError = ae.alertText.trim().equals("Too many simultaneous connections. (Failure)");
            }
            closeReader();
            close();
            if (severError) {
                throw ae;
            } else {
                throw new ImapException(2002, ae.message);
            }
        }
    }
    
    /**
     * An IMAP quoted string: backslashes and double quotes are escaped.
     */
    private static String quoted(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * get response strings except literal strings
     * @param commandString
     * @param isPasswordCommand true if the command must not be logged
     * @return
     * @throws IOException
     * @throws ImapException
     */
    public List<ImapResponse> executeCommand(String commandString, boolean isPasswordCommand) throws IOException, ImapException {
        log("executeSimpleCommand(String command) method invoked.");
        sendCommand(commandString, isPasswordCommand);
        List<ImapResponse> responses= getCommandResponses();
        return responses;
    }

    public void executeFetchCommand(String commandString, FetchCallback callback) throws IOException, ImapException{
        log("executeSimpleCommand4AttachmentFetching(String command, LiteralProcessInterface callback) method invoked.");
        if(callback == null)
            throw new IllegalArgumentException("This method is special used for attachment downloading, call back should not be null");
        try{
            sendCommand(commandString, false);
            log("setLiteralProcessCallback");
            responseReader.setLiteralCallback(callback);
            getCommandResponses();
        }finally {
            responseReader.setLiteralCallback(null);
        }
    }

    /**
     * Send a command to the server WITHOUT waiting for a response.
     * <strong>You must always issue {@link #getCommandResponses()} to retrieve any outstanding command responses!</strong>
     *
     * @param command
     * @return the tag assigned to this request. It can be used to find the corresponding response.
     * @throws IOException
     *             If there's a low level I/O error.
     */
    public String sendCommand(String command, boolean isPasswordCommand) throws IOException {
        log("sendCommand(String command) method invoked.");
        String tag = Integer.toString(commandCounter.incrementAndGet());
        String commandToSend = tag + " " + command;
        if(isPasswordCommand) {
            log("Send a privacy sensitive command.");
        }else{
            log("Send command [ " + commandToSend + " ]...");
        }
        writeLine(commandToSend);
        if(isPasswordCommand) {
            log("A privacy sensitive command sent successfully.");
        }else{
            log("command [ " + commandToSend + " ] sent successfully.");
        }
        return tag;
    }
    
    /**
     * send continuation response to remote server
     * 
     * @param s 
     * @throws IOException, or else inline with error details
     */
    public void sendContinuation(String s) throws IOException {
        log("sendContinuation(String s) method invoked.");
        try {
            log("sendContinuation [ " + s + " ]...");
            this.output.write(s.getBytes());
            this.output.write('\r');
            this.output.write('\n');
            this.output.flush();
            log("Continuation [ " + s + " ] send success.");
        } catch (IOException e) {
            this.close();
            throw e;
        }
    }

    /**
     * Execute an IMAP command that requires data; the data is written by the callback
     * on each continuation request.
     *
     * @param commandString
     * @param dataCallback
     * @throws IOException
     * @throws ImapException
     */
    public void executeCommandWithData(String commandString, CommandDataCallback dataCallback) throws IOException, ImapException {
        log("executeComplexCommandWithData(String command, CommandDataCallback dataCallback) method invoked.");
        if (dataCallback == null || TextUtils.isEmpty(commandString))
            throw new IllegalArgumentException("Params cannot be empty");
        sendCommand(commandString, false);
        ImapResponse response;
        while (true) {
            log("Read response...");
            response = responseReader.readResponse();
            log("[ " + response.toString()+ "] ");

            //if current response is a continuation request/response, send out data to remote server
            if (response.isContinuationRequest()) {
                log(" [ " + response.toString()+ " ] is continuationRequest. Start sending data...");
                dataCallback.writeTo(output);
            }

            //If the response is a command completion indicator, exit loop
            if (response.isTagged()) {
                break;
            }
        }
        if(!response.isOk()) {
            log("Data sending fail.");
            final String code = response.toString();
            final String alertText = response.getResponseText().getString();
            final boolean serverClosed = response.isServerClosed();
            final boolean byeReceived = response.isByeReceived();
            throw new AlertException("response: " + code + " alert: " + alertText, serverClosed, byeReceived, alertText);
        }else
            log("Data sending success.");
    }

    /**
     * Execute an IMAP command that requires data; the given bytes are written
     * on each continuation request.
     *
     * @param commandString
     * @param toSend
     * @throws IOException
     * @throws ImapException
     */
    public void executeCommandWithBytes(String commandString, byte[] toSend) throws IOException, ImapException {
        log("executeComplexCommandWithData(String command, byte[] bytes) method invoked.");
        if (TextUtils.isEmpty(commandString) || toSend == null)
            throw new IllegalArgumentException("Params cannot be empty");
        sendCommand(commandString, false);
        ImapResponse response;
        while (true) {
            log("Read response...");
            response = responseReader.readResponse();
            log("[ " + response.toString()+ " ] ");

            //if current response is a continuation request, send out data to remote server
            if (response.isContinuationRequest()) {
                if(toSend.length > 0) {
                    log(" [ " + response.toString() + " ] is continuationRequest and toSend data is not empty. Start sending data...");
                    output.write(toSend);
                    output.flush();
                }
            }

            //If the response is a command completion indicator, exit loop
            if (response.isTagged()) {
                break;
            }
        }
        if(!response.isOk()) {
            log("Data sending fail.");
            String code = response.toString();
            String alertText = response.getResponseText().getString();
            boolean serverClosed = response.isServerClosed();
            boolean byeReceived = response.isByeReceived();
            throw new AlertException("response: " + code + " alert: " + alertText, serverClosed, byeReceived, alertText);
        }else
            log("Data sending success.");
    }

    public ImapResponse readResponse() throws IOException, ImapException {
        return responseReader.readResponse();
    }

    /**
     * Retrieve responses for the command.
     *
     * @return a list of {@link ImapResponse}s that were received. The last element of the list will be
     *         the (tagged) completion notice.
     * @throws IOException
     * @throws ImapException
     */
    private List<ImapResponse> getCommandResponses() throws IOException, ImapException {
        log("getCommandResponses() method invoked.");
        try {
            List<ImapResponse> responses = new ArrayList<ImapResponse>();
            ImapResponse response;
            while (true) {
                log("Read respose... ");
                response = responseReader.readResponse();
                responses.add(response);
                log("[ " + response.toString()+ " ]");
                //If the response is a command completion indicator, exit loop
                if (response.isTagged()) {
                    break;
                }
            }
            if (!response.isOk()) {
                //If the command execution failed, raise an exception
                String code = response.toString();
                String alertText = response.getResponseText().getString();
                boolean serverClosed = response.isServerClosed();
                boolean byeReceived = response.isByeReceived();
                throw new AlertException("response: " + code + " alert: " + alertText, serverClosed, byeReceived, alertText);
            }
            return responses;
        }catch (ResponseReadException e){
            close();
            throw e;
        }
    }

    private void initReader() {
        closeReader();
        responseReader = new ResponseReader(this.input);
    }

    public void closeReader() {
        if (responseReader != null)
            responseReader.close();
    }
    
    private void storeCapabilities(ImapResponse capabilityResponse) {
        capabilities.clear();
        int len = capabilityResponse.size();
        for (int i = 1; i < len; i++)
            capabilities.add(capabilityResponse.getStringAt(i).getString());
    }

    public boolean hasCapability(String name) {
        return capabilities.contains(name);
    }

}
