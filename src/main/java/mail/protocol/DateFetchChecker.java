package mail.protocol;

import android.os.Handler;
import android.text.TextUtils;

import app.imap.ImapException;
import app.mime.MessageHeaderUtils;
import org.apache.james.mime4j.message.Header;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;

import mail.protocol.response.ImapResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * This class is used to check whether a given imap email server has the dateField bug.
 * The check runs once per instance; later calls return the stored result.
 */
public class DateFetchChecker {

    private boolean abnormal;
    private boolean checked;
    final ImapConnection connection;

    DateFetchChecker(ImapConnection connection){
        this.connection = connection;
    }

    /**
     * Checks whether fetching the Date header field fails on the selected folder,
     * by fetching the Date header of up to 3 randomly chosen messages.
     * @return false if a Date field could be fetched, true otherwise
     */
    public synchronized boolean isFetchDateAbnormally(int mailCountOfSelectedFolder, LogTag tag) throws IOException, ImapException {
        AppLogger.logTagged(tag, "isFetchDateAbnormally(...) method invoked.");
        if(checked){
            AppLogger.logTagged(tag, "isFetchDateAbnormally, use last check result " + abnormal);
            return abnormal;
        }
        if (mailCountOfSelectedFolder > 0){
            int countofBugCheck = Math.min(3, mailCountOfSelectedFolder);
            List<Integer> sequences = new ArrayList<Integer>();
            Random random = new Random();
            while (sequences.size() < countofBugCheck) {
                int i = random.nextInt(mailCountOfSelectedFolder) + 1;
                if (sequences.contains(i)) {
                    continue;
                }
                sequences.add(i);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("FETCH ");
            boolean first = true;
            for (int m : sequences) {
                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }
                sb.append(String.valueOf(m));
            }
            sb.append(" BODY.PEEK[HEADER.FIELDS (Date)]");
            List<ImapResponse> imapResponses = connection.executeCommand(sb.toString(), false);

            // Check if the fetch date is normal
            for (ImapResponse response : imapResponses) {
                if (response.isStringAt(1, "FETCH")) {
                    Header headerMap = MessageHeaderUtils.parseMimeMessage(
                            response.getList(2).getKeyedValue("BODY[HEADER", true).getContent());
                    if (!TextUtils.isEmpty(headerMap.toString()) && headerMap.getField("Date") != null) {
                        AppLogger.logTagged(tag, "isFetchDateAbnormally, dateField can be fetched, return false");
                        abnormal =  false;
                        checked = true;
                        return abnormal;
                    }
                }
            }
            AppLogger.logTagged(tag, "isFetchDateAbnormally, dateField can not be fetched, return true");
            //report the fetch date bug as a statistics event
            try {
                HashMap map = new HashMap();
                map.put("email_type", connection.getHost() + ":" + connection.getPort());
                new Handler(LightMailApplication.getInstance().getMainLooper()).post(new DateBugReporter(this, map));
            }catch (Throwable t){ /*ignore*/ }
            abnormal = true;
            checked = true;
            return abnormal;
        }else{
            AppLogger.logTagged(tag, "isFetchDateAbnormally, mailCountOfSelectedFolder <= 0, return true");
        }
        //no email is in selected folder, still return true
        return true;
    }
}
