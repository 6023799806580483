/*
 * Runs the main mail screen: a sliding menu whose bottom, middle and top panels are the account
 * list, the folder list and the message list. The fragment also decides which account and folder
 * those panels show. The chosen account and folder are held in fields. They are read back from
 * saved state in onCreate, reapplied through switchAccountFolder in each onStart, and saved in
 * onSaveInstanceState, with -1000L written wherever there is no account or folder. resolveAndLoad
 * fills in a fallback account and inbox. When the data is not ready, it registers
 * MainAccountListener or MainSyncListener, which call back into switchAccount or
 * switchAccountFolder once loading finishes. Both listeners are removed in onStop and before each
 * new resolution.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.AccountManager;
import account.FolderCache;
import account.FolderResultListener;
import account.SyncDoneListener;

import app.folder.FolderType;
import app.folder.MailAccount;
import app.folder.SingleAccount;
import app.folder.MailFolder;
import app.folder.UnifiedAccount;
import app.mail.model.Account;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.fragmentview.AccountListFragmentView;
import com.syvafen.mail.fragmentview.FolderListFragmentView;
import com.syvafen.mail.fragmentview.MessageListFragmentView;
import com.syvafen.mail.fragmentview.OperationMode;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.NewMailNotifier;
import com.syvafen.mail.widget.SlidingMenu;

import java.util.List;

public final class MainFragment extends BaseFragment {

    private View rootView;

    private SlidingMenu slidingMenu;
    private AccountListFragmentView accountListView;
    private FolderListFragmentView folderListView;
    private MessageListFragmentView messageListView;

    /**
     * True from onStart to onStop. While it is false, switchAccountFolder only records the ids.
     */
    private boolean started;
    /**
     * The folder that was current when the last full switch completed.
     */
    private MailFolder lastFolder;
    /**
     * Package-visible so that the helper listener classes can reach it.
     */
    AccountManager accountManager;

    /**
     * These listeners are single instances held in final fields, so the exact object that was
     * added can be removed again later.
     */
    final SyncDoneListener accountListener = new MainAccountListener(this);
    final FolderResultListener syncListener = new MainSyncListener(this);

    /**
     * The folder cache this fragment is waiting on, or null when no sync listener is registered.
     */
    FolderCache syncTask;
    MailAccount account;
    MailFolder folder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance();
        long accountId = -1000L;
        long folderId = -1000L;
        // Without saved state, both ids stay at -1000L, and resolveAndLoad later picks a fallback.
        if (savedInstanceState != null) {
            accountId = savedInstanceState.getLong("accountId", -1000L);
            folderId = savedInstanceState.getLong("folderId", -1000L);
        }
        loadSelection(accountId, folderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        slidingMenu = null;
        accountListView = null;
        folderListView = null;
        messageListView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Reapplies the stored selection, so a switch requested while the fragment was stopped
        // takes effect now.
        long accountId = account == null ? -1000L : account.getId();
        long folderId = folder == null ? -1000L : folder.getId();
        switchAccountFolder(accountId, folderId);
        AuthErrorManager.getInstance().registerListeners(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pending listeners are removed before started turns false, so no callback can trigger
        // a switch while the fragment is stopped.
        unregisterAccountListener();
        cancelSyncListener();
        NewMailNotifier.getInstance().clearNotified();
        AuthErrorManager.getInstance().unregisterListeners();
        accountListView.onHide();
        folderListView.onHide();
        messageListView.onHide();
        started = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        accountListView.onShow();
        folderListView.onShow();
        messageListView.onShow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the message list panel. super is not called.
        messageListView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("accountId", account == null ? -1000L : account.getId());
        outState.putLong("folderId", folder == null ? -1000L : folder.getId());
    }

    public void switchAccount(long accountId) {
        switchAccountFolder(accountId, -1000L);
    }


    public void switchAccountFolder(long accountId, long folderId) {
        // The selection is stored even when nothing is shown yet. For example, switchAccount
        // called from a listener while the fragment is stopped is only recorded, and onStart
        // applies it later.
        loadSelection(accountId, folderId);
        if (rootView == null || !started) {
            return;
        }
        // The panels below are refreshed even when resolveAndLoad returned early to wait for
        // accounts or folders.
        resolveAndLoad();
        accountListView.onResume();
        folderListView.onResume();
        messageListView.loadCurrentFolder();
        lastFolder = folder;
    }

    private void loadSelection(long accountId, long folderId) {
        // A folder is looked up only when the account id resolves. Otherwise the folder is cleared
        // together with the account.
        account = MailAccount.forId(accountId);
        if (account != null) {
            folder = MailFolder.getFolder(accountId, folderId);
        } else {
            folder = null;
        }
    }

    private void resolveAndLoad() {
        // Any earlier wait is dropped first, so at most one account listener and one sync listener
        // are pending at a time.
        unregisterAccountListener();
        cancelSyncListener();
        // With no account chosen, the manager's default account is used, and the unified account
        // is used when there is no default.
        if (account == null) {
            Account mailAccount = accountManager.getDefaultAccount();
            if (mailAccount != null) {
                account = MailAccount.forId(mailAccount.getAccountId());
            } else {
                account = UnifiedAccount.create();
            }
        }
        // The unified account needs at least two accounts. With a count of 1, account becomes
        // null, and the branch below picks that single account.
        if (account instanceof UnifiedAccount && accountManager.getAccountCount() < 2) {
            account = null;
        }
        if (account == null) {
            // Accounts are not loaded yet, so the fragment waits. MainAccountListener runs
            // switchAccount(-1000L) once loading is done, and this method runs again.
            if (!accountManager.isLoaded()) {
                accountManager.addAccountListener(accountListener);
                folder = null;
                return;
            } else {
                List<Account> mailAccounts = accountManager.getAccounts();
                // No account exists at all, so the activity is finished and account setup is
                // started.
                if (mailAccounts.isEmpty()) {
                    getActivity().finish();
                    AutoAccountSetupActivity.start(getActivity());
                    return;
                } else {
                    account = SingleAccount.forId2(mailAccounts.get(0).getAccountId());
                    folder = null;
                }
            }
        }
        // Whatever account is chosen here is written back as the manager's default.
        accountManager.setDefaultAccount(account.getId());
        // With no folder chosen, the first folder of inbox type for the account is used.
        if (folder == null) {
            List<MailFolder> inboxFolders = MailFolder.listByType(account.getId(), getInboxType());
            if (!inboxFolders.isEmpty()) {
                folder = inboxFolders.get(0);
            }
        }
        // No inbox is known yet, so the folder cache is asked to refresh. MainSyncListener then
        // picks the inbox and switches again.
        if (folder == null) {
            assert (account instanceof SingleAccount);
            syncTask = FolderCache.getInstance(account.getId());
            syncTask.requestRefresh();
            syncTask.addStateListener(syncListener);
        } else {
            // The chosen folder is resumed, paused and destroyed in that order, with new-mail
            // notifications cleared between the pause and the destroy.
            folder.onResume();
            folder.onPause();
            NewMailNotifier.getInstance().clearNotified();
            folder.onDestroy();
        }
    }

    public MailAccount getAccount() {
        return account;
    }

    public MailFolder getFolder() {
        return folder;
    }

    public MailFolder getLastFolder() {
        return lastFolder;
    }

    public void toggleBottomMenu(boolean animate) {
        slidingMenu.closeTopView(animate);
    }

    public void toggleMiddleMenu(boolean animate) {
        slidingMenu.openTopView(animate);
    }

    /**
     * The top view is opened without animation first, and only then is the middle view toggled
     * with the requested animation.
     */
    public void toggleTopMenu(boolean animate) {
        slidingMenu.openTopView(false);
        slidingMenu.toggleMiddleView(animate);
    }

    public void disallowSlidingMenuIntercept() {
        slidingMenu.disallowInterceptMoveEvent();
    }

    public String getInboxName() {
        return getString(R.string.special_folder_name_inbox);
    }

    public FolderType getInboxType() {
        return FolderType.INBOX;
    }

    public void refreshMessageList(boolean isDelete) {
        messageListView.setThreadMode(isDelete, true);
    }

    public boolean isThreadMode() {
        // This returns false once the view is destroyed and the panel reference is null.
        return messageListView == null ? false : messageListView.getIsThreadMode();
    }

    public boolean isInOperationMode() {
        // This is false when the view is gone, and true only when the message list is in a mode
        // other than NORMAL.
        return  messageListView != null
                && messageListView.getOperationMode() != OperationMode.NORMAL;
    }

    public void resetOperationMode() {
        messageListView.setOperationMode(OperationMode.NORMAL);
    }

    public void setMainActivityFlag(boolean isLeft) {
        // This cast requires the host activity to be MainActivity, and the same holds for the
        // three methods below.
        MainActivity activity = (MainActivity)getActivity();
        activity.setHomeTabSelected(isLeft);
    }

    public boolean isMainActivityMenuOpen() {
        MainActivity activity = (MainActivity)getActivity();
        return activity.isNavbarVisible();
    }

    public void openMainActivityMenu() {
        MainActivity activity = (MainActivity)getActivity();
        activity.showNavbar();
    }

    public void closeMainActivityMenu() {
        MainActivity activity = (MainActivity)getActivity();
        activity.hideNavbar();
    }

    private void unregisterAccountListener() {
        accountManager.removeAccountListener(accountListener);
    }

    private void cancelSyncListener() {
        // Safe to call repeatedly: after the first call, syncTask is null and nothing happens.
        if (syncTask != null) {
            syncTask.removeStateListener(syncListener);
            syncTask = null;
        }
    }

    /**
     * The three panels are the sliding menu's bottom, middle and top views. Each is bound back to
     * this fragment so that it can call the switch and menu methods.
     */
    private void initViews() {
        slidingMenu = (SlidingMenu) rootView.findViewById(R.id.slidingmenu);

        // 账户管理
        accountListView = (AccountListFragmentView) slidingMenu.getBottomView();
        accountListView.attachHost(this);
        accountListView.setId(R.id.account_list_fragment_view);
        // 文件夹列表
        folderListView = (FolderListFragmentView) slidingMenu.getMiddleView();
        folderListView.attachHost(this);
        folderListView.setId(R.id.folder_list_fragment_view);
        // 邮件列表
        messageListView = (MessageListFragmentView) slidingMenu.getTopView();
        messageListView.bindMainFragment(this);
        messageListView.setId(R.id.message_list_fragment_view);
        rootView.setFocusableInTouchMode(true);
    }


    @Override
    public void applyTheme(int themeFlag) {
        // super.applyTheme is not called here. Each panel receives the theme flag through
        // onPageSelected.
        slidingMenu.setTopViewShadowDrawable(theme.getDrawable(R.drawable.slidingmenu_top_view_shadow_theme_l));
        accountListView.onPageSelected(themeFlag);
        folderListView.onPageSelected(themeFlag);
        messageListView.onPageSelected(themeFlag);
    }
}
