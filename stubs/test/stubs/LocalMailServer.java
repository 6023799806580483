package stubs;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.Date;
import java.util.Properties;

/**
 * The mail server of the runs and tests: a real IMAP and SMTP server (GreenMail) on 127.0.0.1,
 * without SSL, with the users and messages a run puts in.
 */
public final class LocalMailServer {
    public static final String HOST = "127.0.0.1";

    private final GreenMail greenMail;

    /** Ports 0 take free ports. */
    public LocalMailServer(int imapPort, int smtpPort) {
        ServerSetup imap = new ServerSetup(imapPort, HOST, ServerSetup.PROTOCOL_IMAP);
        ServerSetup smtp = new ServerSetup(smtpPort, HOST, ServerSetup.PROTOCOL_SMTP);
        if (imapPort == 0) {
            imap = imap.dynamicPort();
        }
        if (smtpPort == 0) {
            smtp = smtp.dynamicPort();
        }
        greenMail = new GreenMail(new ServerSetup[]{imap, smtp});
    }

    public LocalMailServer start() {
        greenMail.start();
        return this;
    }

    public void stop() {
        greenMail.stop();
    }

    public int imapPort() {
        return greenMail.getImap().getPort();
    }

    public int smtpPort() {
        return greenMail.getSmtp().getPort();
    }

    public GreenMail greenMail() {
        return greenMail;
    }

    /** The login is the whole address. */
    public GreenMailUser addUser(String email, String password) {
        return greenMail.setUser(email, email, password);
    }

    /**
     * Puts a message into the INBOX of to. Each attachment is a pair of file name and content.
     */
    public MimeMessage deliver(String to, String fromName, String from, String subject, String text,
                               Date sent, String[]... attachments) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from, fromName, "UTF-8"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(sent);
        if (attachments.length == 0) {
            message.setText(text, "UTF-8");
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            multipart.addBodyPart(body);
            for (String[] attachment : attachments) {
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment[1].getBytes("UTF-8"),
                        "application/octet-stream")));
                part.setFileName(attachment[0]);
                multipart.addBodyPart(part);
            }
            message.setContent(multipart);
        }
        message.saveChanges();
        greenMail.getUserManager().getUser(to).deliver(message);
        return message;
    }

    /** The messages the server received by SMTP. */
    public MimeMessage[] received() {
        return greenMail.getReceivedMessages();
    }
}
