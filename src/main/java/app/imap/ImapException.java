/*
 * Checked IMAP failure carrying a numeric error code and the service error text, kept both in the
 * public message field and as the exception message.
 */
package app.imap;

public class ImapException extends Exception {

    public String message;
    public int errorCode;

    public ImapException(int code, String serviceError, Throwable throwable) {
        super(serviceError, throwable);
        errorCode = code;
        message = serviceError;
    }

    public ImapException(int code, String serviceError) {
        super(serviceError);
        errorCode = code;
        message = serviceError;
    }
}
