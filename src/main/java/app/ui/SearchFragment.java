/*
 * Runs mail search: a title bar for the query and a ViewPager with one result page per
 * SearchScope. The current scope is saved and restored across re-creation. Each onStart registers
 * listeners on the account mail cache and content cache of every searched account (all accounts
 * for the unified account, one otherwise), and each onStop removes them. Events from those caches
 * are fanned out to every existing result page through refreshResultPages, pauseResultPages,
 * updateMessage and refreshMessage. When a mail detail screen returns a move or delete action,
 * onActivityResult starts a batch operation on that message and shows an undo popup.
 */
package app.ui;

import app.attachment.SearchResultPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.folder.MailAccount;
import app.folder.SingleAccount;
import app.folder.MessageItem;
import app.folder.UnifiedAccount;
import app.mail.model.Account;
import app.mail.model.AbstractMessage;
import app.mail.model.MailFolder;
import app.mail.model.FolderType;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import account.MessageListener;
import account.RemovedListener;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.widget.SearchResultPagerItemView;
import com.syvafen.mail.widget.SearchScope;
import com.syvafen.mail.widget.TitleBar4SearchFragment;
import com.syvafen.mail.widget.UndoActionListener;
import com.syvafen.mail.widget.UndoPopupWindow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SearchFragment extends BaseFragment {

    private TitleBar4SearchFragment titleBar;
    private ViewPager resultPager;
    private SearchResultPagerAdapter pagerAdapter;

    /**
     * Package-visible so that the helper listener classes can reach these fields.
     */
    OperationCallback searchInfo;
    SearchScope searchField;
    View rootView;

    private UndoPopupWindow undoPopup;
    /**
     * One entry per searched account, filled in onStart and emptied by the unregister methods.
     */
    private List<AccountMailCache> searchSessions;
    private List<MailContentCache> searchTasks;

    private final RemovedListener sessionRefreshListener = new SearchSessionRefreshListener(this);
    private final MessageListener sessionCloseListener = new FolderMessageListener(this);

    private final ContentListener messageListener = new AccountSyncListener(this);

    private final UndoActionListener undoPopupListener = new SlideStateListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // New instances start with the ALL scope, and saved state can override it later.
        searchField = SearchScope.ALL;
        searchSessions = new ArrayList<>();
        searchTasks = new ArrayList<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("search_field", searchField.getValue());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        SearchScope scope = savedInstanceState == null
                ? searchField : SearchScope.fromValue(savedInstanceState.getInt("search_field"));
        // The restored scope is handed to a task posted to the pager's UI-thread queue, so it runs
        // after the current restore pass finishes.
        resultPager.post(new DeferredSwitchTask(this, scope));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        titleBar = null;
        resultPager = null;
        pagerAdapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps a repeated onStart from registering the same listeners twice.
        unregisterSessionListeners();
        unregisterMessageListeners();
        MailAccount account = getCurrentAccount();
        // getCurrentAccount returns null when there is no default account and fewer than two
        // accounts, and in that case the activity is closed.
        if (account == null) {
            getActivity().finish();
        } else if (account instanceof UnifiedAccount) {
            List<Account> accounts = AccountManager.getInstance().getAccounts();
            for (Account mailAccount : accounts) {
                searchSessions.add(AccountMailCache.forAccount(mailAccount.getAccountId()));
                searchTasks.add(MailContentCache.getInstance(mailAccount.getAccountId()));
            }
        } else {
            searchSessions.add(AccountMailCache.forAccount(account.getId()));
            searchTasks.add(MailContentCache.getInstance(account.getId()));
        }
        for (AccountMailCache session : searchSessions) {
            session.addFolderChangeListener(sessionRefreshListener);
            session.addSendListener(sessionCloseListener);
        }
        for (MailContentCache task : searchTasks) {
            task.addContentListener(messageListener);
        }
        refreshResultPages();
        // This counter is paired with the recordValue call under the same key in onStop.
        PushStatistics.recordCounter("search_fragment_used_time");
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterSessionListeners();
        unregisterMessageListeners();
        PushStatistics.recordValue("search_fragment_used_time");
    }

    final void refreshResultPages() {
        for (SearchScope scope : SearchScope.values()) {
            // Scopes whose page view the adapter returns as null are skipped, here and in the
            // other fan-out loops.
            SearchResultPagerItemView page = pagerAdapter.getPageView(scope.getValue());
            if (page != null) {
                page.retrySearch();
            }
        }
    }

    final void pauseResultPages() {
        for (SearchScope scope : SearchScope.values()) {
            SearchResultPagerItemView page = pagerAdapter.getPageView(scope.getValue());
            if (page != null) {
                page.filterTrashed();
            }
        }
    }

    void updateMessage(long accountId, String messageId) {
        for (SearchScope scope : SearchScope.values()) {
            SearchResultPagerItemView page = pagerAdapter.getPageView(scope.getValue());
            if (page != null) {
                page.updateMessage(accountId, messageId);
            }
        }
    }

    final void refreshMessage(long accountId, String messageId) {
        for (SearchScope scope : SearchScope.values()) {
            SearchResultPagerItemView page = pagerAdapter.getPageView(scope.getValue());
            if (page != null) {
                page.refreshMessage(accountId, messageId);
            }
        }
    }

    private void unregisterSessionListeners() {
        for (AccountMailCache session : searchSessions) {
            session.removeFolderChangeListener(sessionRefreshListener);
            session.removeSendListener(sessionCloseListener);
        }
        searchSessions.clear();
    }

    private void unregisterMessageListeners() {
        for (MailContentCache task : searchTasks) {
            task.removeContentListener(messageListener);
        }
        searchTasks.clear();
    }

    public MailAccount getCurrentAccount() {
        AccountManager manager = AccountManager.getInstance();
        // A default account gives a single account. With no default, more than one account gives
        // the unified account, and otherwise null. For example, no default and one account yields
        // null.
        return manager.getDefaultAccount() == null
                ? manager.getAccountCount() > 1 ? UnifiedAccount.create() : null
                : SingleAccount.forId2(manager.getDefaultAccount().getAccountId());
    }

    public void setSearchField(SearchScope scope, boolean animate) {
        // Reselecting the current scope does nothing.
        if (searchField != scope) {
            if (animate) {
                // The animated path only scrolls the pager. The field, the title bar and the
                // search text are not updated in this call.
                resultPager.setCurrentItem(scope.getValue(), true);
            } else {
                searchField = scope;
                titleBar.setSearchField(scope);
                resultPager.setCurrentItem(scope.getValue(), false);
                // The query is rerun on every page, with the current scope's page first.
                applySearchText(titleBar.getSearchText());
            }
        }
    }

    public void applySearchText(String text) {
        // A null or empty query is searched as "".
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        // After onDestroyView, the adapter is null and no search runs.
        if (searchField != null && pagerAdapter != null) {
            SearchResultPagerItemView page = pagerAdapter.getPageView(searchField.getValue());
            if (page != null) {
                page.search(text, true);
            }
            // set other search results
            for (SearchScope scope : SearchScope.values()) {
                if (scope != searchField) {
                    page = pagerAdapter.getPageView(scope.getValue());
                    if (page != null) {
                        page.search(text, true);
                    }
                }
            }
        }
    }

    public OperationCallback getSearchInfo() {
        return searchInfo;
    }

    private void initViews() {
        titleBar = (TitleBar4SearchFragment) rootView.findViewById(R.id.titlebar);
        titleBar.initViews(this);

        resultPager = (ViewPager) rootView.findViewById(R.id.search_result);
        pagerAdapter = new SearchResultPagerAdapter(this);
        resultPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so every page is kept alive once created, and
        // the fan-out loops can reach pages that are not visible.
        resultPager.setOffscreenPageLimit(pagerAdapter.getCount());
        resultPager.setOnPageChangeListener(new PageChangeListener(this));

        undoPopup = new UndoPopupWindow(getActivity());
        // The undo popup is created once per view, and its listener is the same SlideStateListener
        // each time.
        undoPopup.setUndoActionListener(undoPopupListener);
    }

    @Override
    protected void applyTheme(int themeFlag) {
        super.applyTheme(themeFlag);
        rootView.setBackgroundDrawable(theme.getDrawable(R.drawable.activity_background_theme_l));
        titleBar.applyTheme(themeFlag);
        undoPopup.applyTheme(themeFlag);

        // 更新搜索结果主题
        for (SearchScope scope : SearchScope.values()) {
            SearchResultPagerItemView page = pagerAdapter.getPageView(scope.getValue());
            if (page != null) {
                page.applyTheme(themeFlag);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 邮件详情页返回active
        if (requestCode == 100
                && resultCode == Activity.RESULT_OK) {
            // Action 1 moves the message to a destination folder, and action 2 deletes it. Any
            // other action does nothing.
            int resultAction = data.getIntExtra("extra_key_result_action", -1);
            if (resultAction == 1) {
                long accountId = data.getLongExtra(
                        "extra_key_result_account_id", -1L);
                long folderId = data.getLongExtra(
                        "extra_key_result_folder_id", -1L);
                String msgId = data.getStringExtra(
                        "extra_key_result_msg_id");
                long destFolderId = data.getLongExtra(
                        "extra_key_result_dest_folder_id", -1L);
                AccountMailCache cache = AccountMailCache.forAccount(accountId);
                AbstractMessage message = cache.getMail(folderId, msgId);
                // If the message is no longer in the account cache, or the destination folder is
                // unknown, nothing is moved and no popup appears.
                if (message != null) {
                    FolderCache folderCache = FolderCache.getInstance(accountId);
                    MailFolder destFolder = folderCache.getFolder(destFolderId);
                    if (null != destFolder) {
                        // The single message is wrapped in a one-item set so that the batch
                        // operation can be reused.
                        Set<MessageItem> selectedMessages = new HashSet<>(1);
                        selectedMessages.add(MessageItem.of(message));
                        new BatchMoveOperation(this, selectedMessages, destFolder).start();
                        if (destFolder.getFolderType().equals(FolderType.ARCHIVE)) {
                            // Archive folders use their own prompt. The count placeholder becomes
                            // "1" for one message, and would read "99+" above 99.
                            undoPopup.setPromptText(getResources().getQuantityString(
                                    R.plurals.undo_popup_window_archive_prompt,
                                    selectedMessages.size()).replace(
                                    "*@count*",
                                    selectedMessages.size() > 99 ? "99+" : ""
                                            + selectedMessages.size()));
                        } else {
                            // Other folders use the move prompt, which fills in both the folder
                            // name and the count.
                            undoPopup.setPromptText(getResources().getQuantityString(
                                    R.plurals.undo_popup_window_move_prompt,
                                    selectedMessages.size()).replace(
                                    "*@folder*",
                                    destFolder.getName()).replace(
                                    "*@count*",
                                    selectedMessages.size() > 99 ? "99+" : ""
                                            + selectedMessages.size()));
                        }
                        showUndoPopup();
                    }
                }
            } else if (resultAction == 2) {
                long accountId = data.getLongExtra(
                        "extra_key_result_account_id", -1L);
                long folderId = data.getLongExtra(
                        "extra_key_result_folder_id", -1L);
                String msgId = data.getStringExtra(
                        "extra_key_result_msg_id");
                AccountMailCache cache = AccountMailCache.forAccount(accountId);
                AbstractMessage message = cache.getMail(folderId, msgId);
                if (message != null) {
                    Set<MessageItem> selectedMessages = new HashSet<>(1);
                    selectedMessages.add(MessageItem.of(message));
                    // The delete starts before the undo popup is shown, and the popup's listener
                    // handles the undo.
                    new BatchDeleteOperation(this, selectedMessages).start();
                    undoPopup.setPromptText(getResources().getQuantityString(
                            R.plurals.undo_popup_window_delete_prompt,
                            selectedMessages.size()).replace(
                            "*@count*",
                            selectedMessages.size() > 99 ? "99+" : ""
                                    + selectedMessages.size()));
                    showUndoPopup();
                }
            }
        }
    }

    private void showUndoPopup() {
        // The x offset centers the popup: with a screen 1080 wide and a popup 600 wide, it is
        // (1080 - 600) / 2 = 240. The negative y offset lifts it by its own height plus the
        // margin, so its bottom sits that margin above the anchor's bottom.
        undoPopup.showAsDropDown(rootView,
                (MailUiHelper.screenWidth - undoPopup.getWidth()) / 2,
                -getResources().getDimensionPixelSize(
                        R.dimen.undo_popup_window_margin_bottom) - undoPopup.getHeight());
    }
}
