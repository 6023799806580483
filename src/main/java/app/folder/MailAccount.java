package app.folder;

import android.os.Handler;
import android.os.Looper;

import com.syvafen.mail.helper.MailSearchListener;

import java.util.List;

public abstract class MailAccount {

    /**
     * Posted work runs on the UI thread, so observers are always notified there.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ids of zero or more go to SingleAccount.forId2 and -1 gives the unified account. Any other
     * negative id gives null.
     */
    public static MailAccount forId(long accountId) {
        if (accountId >= 0) {
            return SingleAccount.forId2(accountId);
        } else if (accountId == -1L) {
            return UnifiedAccount.create();
        }
        return null;
    }

    private final long accountId;

    protected MailAccount(long accountId) {
        this.accountId = accountId;
    }

    public long getId() {
        return accountId;
    }

    public abstract String getName();

    public abstract int getUnreadCount();

    public abstract List<MailFolder> getFolders();

    public abstract List<SingleAccount> getSubAccounts();

    /**
     * The AccountSearchTask is created and started at once, on the calling thread.
     */
    public void startTask(String content, int state, MailSearchListener serach) {
        AccountSearchTask searchTask = new AccountSearchTask(this, content, state, serach);
        searchTask.load();
    }

}
