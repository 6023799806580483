/*
 * Message list screen for the folder chosen by the main fragment. It registers listeners on the
 * mail and content caches of every account involved, and uses all accounts when the folder's
 * account id is -1. It turns the folder's threads or messages into adapter rows and switches
 * between loading, empty and list views. bindMainFragment must run first, because it creates the
 * handler, the lists and the views that everything else uses. loadCurrentFolder tears down the old
 * listeners, collects the caches and calls refreshContent; refreshContent then registers listeners
 * once every cache is ready and calls reloadMessages. Delete, archive and move expand the rows
 * into single messages, refuse if any message is still sending, start a batch and show an undo
 * popup.
 */
package com.syvafen.mail.fragmentview;

import app.attachment.CardModeAdapter;
import app.attachment.BaseMessageListAdapter;
import app.attachment.MessageListAdapter;
import app.attachment.MoveListAdapter;
import app.attachment.SelectionListener;
import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.attachment2.StatusListener;
import app.folder.FolderListener;
import app.folder.FolderObserver;
import app.folder.ListItem;
import app.folder.MailFolder;
import app.folder.MessageItem;
import app.folder.RecipientNode;
import app.mail.model.Account;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.ui.MainFragment;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import account.IdCallback;
import account.MessageListener;
import account.RemovedListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideDialogManager;
import com.syvafen.mail.guide.GuideProvider;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;
import com.syvafen.mail.widget.LoadMoreFooterView;
import com.syvafen.mail.widget.MessageListFrameLayout;
import com.syvafen.mail.widget.PullToRefreshHeaderView;
import com.syvafen.mail.widget.PullToRefreshListView;
import com.syvafen.mail.widget.TitleBar4MessageListFragmentView;
import com.syvafen.mail.widget.ToolBar4MessageListFragmentView;
import com.syvafen.mail.widget.UndoActionListener;
import com.syvafen.mail.widget.UndoPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListFragmentView extends BaseFragmentView {
    private UndoPopupWindow undoPopupWindow;
    private Handler handler;
    /**
     * Mail caches of the shown accounts. loadCurrentFolder fills this list and
     * unregisterAccountListeners empties it, so listeners are removed from the same caches they
     * were added to.
     */
    private List<AccountMailCache> accounts;
    /**
     * Content caches that pair with accounts, one per account. refreshContent registers on them
     * and unregisterFolderListeners clears the list.
     */
    private List<MailContentCache> folderObservers;
    /**
     * Holds every row of the current folder (threads in thread mode, messages otherwise), not only
     * the rows the user picked. The adapter tracks picks itself, and the emptiness of this list
     * decides between the loading or empty view and the list view.
     */
    private List<ListItem> selectedItems;
    /**
     * Chooses the adapter: true builds a MessageListAdapter over threads, false builds a
     * CardModeAdapter over single messages.
     */
    boolean threadMode;
    private ListView moveListView;
    LoadMoreFooterView loadMoreFooter;
    BaseMessageListAdapter messageAdapter;
    private MoveListAdapter moveAdapter;
    TitleBar4MessageListFragmentView titleBar;
    MailFolder currFolder;
    /**
     * When non-null, submitAdapterItems passes the rows through currFolder.filter before handing
     * them to the adapter.
     */
    BatchOperation filter;
    /**
     * If this is a CancelSendDialog, notifyMessageUpdated passes each message update to it.
     */
    Dialog dialog;
    OperationMode operationMode;
    private PullToRefreshHeaderView refreshHeader;
    private boolean suspended;                                                              // 为 true 时暂停刷新邮件列表
    PullToRefreshListView messageList;
    private MessageListFrameLayout frameLayout;
    private Animation loadingAnimation;
    private ToolBar4MessageListFragmentView toolBar;
    MainFragment mainFragment;
    /**
     * Each callback is created once per view and kept in a final field. The remove calls in the
     * unregister methods therefore receive the same instances that the add calls registered.
     */
    private final GuideProvider guideCallback = new MessageListEditModeGuide(this);
    private final IdCallback folderChangeListener = new FolderChangeListener(this);
    private final RemovedListener messageChangeListener = new MessageListChangeListener(this);
    private final MessageListener mailStateListener = new MessageStatusListener(this);
    private final ContentListener folderListener = new MessageSyncListener(this);
    private final StatusListener folderCountListener = new MessageActionListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new MessageItemClickListener(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new MessageItemLongClickListener(this);
    private final AdapterView.OnItemClickListener moveItemClickListener = new MessageSelectClickListener(this);
    private final SelectionListener selectionListener = new MessageListOperationModeListener(this);
    private final UndoActionListener undoListener = new MessageListEdgeListener(this);
    private final FolderListener folderItemListener = new MessageListLoadCallback(this);
    private final FolderObserver folderItemCallback = new MessageListRefreshCallback(this);
    private View loadingView;
    private View emptyView;
    boolean pendingReload;

    public MessageListFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindMainFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
        // Runs on the main looper. The network-error tasks are posted through it and run after the
        // current call returns.
        handler = new Handler(Looper.getMainLooper());
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_clockwise_rotate);
        suspended = false;
        accounts = new ArrayList<AccountMailCache>();
        folderObservers = new ArrayList<MailContentCache>();
        selectedItems = new ArrayList<ListItem>();
        // Must come before setThreadMode, which needs messageList, refreshHeader, titleBar and
        // toolBar. setThreadMode also calls mainFragment, which is why the field is assigned
        // first.
        initViews();
        // messageAdapter is still null here, so setThreadMode always builds the card adapter.
        // Passing false skips refreshContent, because no folder is bound yet.
        setThreadMode(false, false);
        setOperationMode(OperationMode.NORMAL);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only threadMode is saved, wrapped around the superclass state.
        ContactSearcher ss = new ContactSearcher(superState);
        ss.threadMode = threadMode;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state of another type goes straight to the superclass and thread mode is left
        // unchanged.
        if (!(state instanceof ContactSearcher)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ContactSearcher ss = (ContactSearcher) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Passing false reapplies the mode without reloading the list; the next folder load fills
        // it.
        setThreadMode(ss.threadMode, false);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Undoes every registration made by loadCurrentFolder and refreshContent, so a hidden view
        // receives no cache callbacks.
        unregisterAccountListeners();
        unregisterFolderListeners();
        unregisterFolderItem();                                                                 // 解绑当前文件夹
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only handles request code 100 with an OK result. Action 1 moves one message to a
        // destination folder, action 2 deletes it, and any other action is ignored.
        if (requestCode != 100 || resultCode != Activity.RESULT_OK) {
            return;
        }
        int action = result.getIntExtra("extra_key_result_action", -1);
        if (action == 1) {
            long accountId = result.getLongExtra("extra_key_result_account_id", -1);
            long folderId = result.getLongExtra("extra_key_result_folder_id", -1);
            String msgKey = result.getStringExtra("extra_key_result_msg_id");
            long tFolderId = result.getLongExtra("extra_key_result_dest_folder_id", -1);
            AccountMailCache accountMailCache = AccountMailCache.forAccount(accountId);
            // The -1 defaults for missing extras usually lead to no message being found, and a
            // null message ends the handling silently.
            AbstractMessage message = accountMailCache.getMail(folderId, msgKey);
            if (message == null) {
                return;
            } else {
                // The destination folder is looked up in the same account as the message; an
                // unknown id gives null and nothing is moved.
                app.mail.model.MailFolder tFolder = FolderCache.getInstance(accountId).getFolder(tFolderId);
                if (tFolder != null) {
                    // A one-item set lets a single result go through the same path as a multi-row
                    // selection.
                    Set<ListItem> items = new HashSet<ListItem>(1);
                    items.add(MessageItem.of(message));
                    moveMessages(items, tFolder);
                }
            }
        } else if (action == 2) {
            long accountId = result.getLongExtra("extra_key_result_account_id", -1);
            long folderId = result.getLongExtra("extra_key_result_folder_id", -1);
            String msgKey = result.getStringExtra("extra_key_result_msg_id");
            AccountMailCache accountMailCache = AccountMailCache.forAccount(accountId);
            AbstractMessage message = accountMailCache.getMail(folderId, msgKey);
            if (message == null) {
                return;
            } else {
                Set<ListItem> items = new HashSet<ListItem>(1);
                items.add(MessageItem.of(message));
                deleteMessages(items);
            }
        }
    }

    public void loadCurrentFolder() {
        // Must run before currFolder is reassigned, because it only removes the static MailFolder
        // listeners while currFolder is non-null.
        unregisterFolderItem();
        unregisterAccountListeners();
        unregisterFolderListeners();
        // Drops the previous folder's rows so they are never shown under the new folder.
        selectedItems.clear();
        currFolder = mainFragment.getFolder();
        if (currFolder != null) {
            // An account id of -1 marks the combined folder across all accounts, so a cache pair
            // is collected for every account.
            if (currFolder.getAccountId() == -1) {
                List<Account> accountList = AccountManager.getInstance().getAccounts();
                for (Account account : accountList) {
                    AccountMailCache accountMailCache = AccountMailCache.forAccount(account.getAccountId());
                    accounts.add(accountMailCache);
                    MailContentCache mailContentCache = MailContentCache.getInstance(account.getAccountId());
                    folderObservers.add(mailContentCache);
                }
            } else {
                AccountMailCache accountMailCache = AccountMailCache.forAccount(currFolder.getAccountId());
                accounts.add(accountMailCache);
                MailContentCache mailContentCache = MailContentCache.getInstance(currFolder.getAccountId());
                folderObservers.add(mailContentCache);
            }
            // A cache that is not ready gets folderChangeListener. Its later account event reruns
            // refreshContent, which registers the full listener set once all caches are ready.
            for (AccountMailCache accountMailCache : accounts) {
                if (!accountMailCache.isReady()) {
                    accountMailCache.addMailChangeListener(folderChangeListener);
                }
            }
        }
        refreshContent();
    }

    final void refreshContent() {
        // Stops any pull spinner and takes the footer off. The footer is added back further down,
        // and only for special folders, so the list never carries it twice.
        messageList.stopRefreshing();
        titleBar.onPause();
        messageList.removeFooterView(loadMoreFooter);
        pendingReload = false;
        // changed stays true unless both folders exist and match on folder id and account id. For
        // example, a last folder of (account 2, folder 5) and a current one of (2, 5) gives false.
        // In that case operation mode, adapter state and scroll position are kept, and no forced
        // server refresh or scroll-to-top happens.
        boolean changed = true;
        if (mainFragment.getLastFolder() != null && currFolder != null) {
            if (mainFragment.getLastFolder().getFolderId() == currFolder.getFolderId() && mainFragment.getLastFolder().getAccountId() == currFolder.getAccountId()) {
                changed = false;
            }
        }
        if (changed) {
            setOperationMode(OperationMode.NORMAL);
            messageAdapter.reset();
        }
        titleBar.updateTitle();
        // No folder selected yet, so only the loading view can be shown.
        if (currFolder == null) {
            showLoading();
        } else {
            boolean ready = true;
            toolBar.refreshButtons();
            updateMessageList();
            // Ready only when every cache reports isReady. A single cache that is not ready keeps
            // the loading view, and no listeners are registered until folderChangeListener
            // triggers another pass.
            for (AccountMailCache accountMailCache : accounts) {
                if (!accountMailCache.isReady()) {
                    ready = false;
                    break;
                }
            }
            if (!ready) {
                showLoading();
            } else {
                for (AccountMailCache accountMailCache : accounts) {
                    // setLoading(true) is paired with the setLoading(false) in
                    // unregisterAccountListeners.
                    accountMailCache.setLoading(true);
                    accountMailCache.addFolderChangeListener(messageChangeListener);
                    accountMailCache.addSendListener(mailStateListener);
                }
                for (MailContentCache mailContentCache : folderObservers) {
                    mailContentCache.addContentListener(folderListener);
                    mailContentCache.addAttachmentListener(folderCountListener);
                }
                MailFolder.addListener(folderItemListener);
                MailFolder.addObserver(folderItemCallback);
                // Rows are rebuilt before the empty-view prompt and the footer are set up, so the
                // view choice reflects the current rows.
                reloadMessages();
                // Only special folders get pull-to-refresh, a clickable empty section that
                // refreshes, and a load-more footer; other folders get an unclickable prompt.
                if (currFolder.isSpecial()) {
                    messageList.setIsRefreshable(true);
                    emptyView.findViewById(R.id.click_section).setClickable(true);
                    ((TextView) emptyView.findViewById(R.id.prompt)).setText(getResources().getText(R.string.message_list_empty_clickable_prompt));
                    // When the folder is already refreshing, refreshFromServer only shows the
                    // spinner, because it skips refresh() in that case. A newly selected folder
                    // gets a real server refresh.
                    if (currFolder.isRefreshing()) {
                        refreshFromServer();                                                            // 刷新当前文件夹
                    } else if (changed) {
                        refreshFromServer();                                                            // 刷新当前文件夹
                    }
                    messageList.addFooterView(loadMoreFooter, null, false);
                    // An ongoing load gets its footer spinner back. loadMoreMessages checks
                    // isLoading, so no second load starts.
                    if (currFolder.isLoading()) {
                        loadMoreMessages();
                    }
                } else {
                    messageList.setIsRefreshable(false);
                    emptyView.findViewById(R.id.click_section).setClickable(false);
                    ((TextView) emptyView.findViewById(R.id.prompt)).setText(getResources().getText(R.string.message_list_empty_unclickable_prompt));
                }
                if (changed) {
                    // Posted rather than run inline, so the scroll runs after this call has
                    // finished updating the list.
                    post(new MessageListScrollToTopTask(this));
                }
            }
        }
    }

    private void showList() {
        // The scroll-reset task is posted only when switching from the loading or empty view to
        // the list, not on every reload.
        if (loadingView.getVisibility() == View.VISIBLE || emptyView.getVisibility() == View.VISIBLE) {
            post(new MessageListResetScrollTask(this));
        }
        loadingView.setVisibility(View.GONE);
        // Stops the spinner rotation while the loading view is hidden.
        loadingView.findViewById(R.id.progress).clearAnimation();
        emptyView.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The animation starts only if none is attached, so repeated calls do not restart the
        // rotation.
        if (loadingView.findViewById(R.id.progress).getAnimation() == null) {
            loadingView.findViewById(R.id.progress).startAnimation(loadingAnimation);
        }
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        loadingView.findViewById(R.id.progress).clearAnimation();
        frameLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    final void reloadMessages() {
        // Skipped entirely while suspended. In thread mode, a non-NORMAL mode with selected rows
        // also skips it, so an active selection is not wiped by a reload.
        if (!suspended) {
            if (!threadMode || operationMode == OperationMode.NORMAL || messageAdapter.getSelectedItems().isEmpty()) {
                List<ListItem> unread = new ArrayList<ListItem>();
                // In the unread folder in message mode, rows whose message is now read are kept.
                // They are looked up again in their cache and appended after the folder's current
                // messages, so opening a message does not make it vanish from the list at once.
                if (!threadMode && currFolder.getFolderType() == app.folder.FolderType.UNREAD) {
                    for (ListItem selected : selectedItems) {
                        // Outside thread mode, every row is expected to be a single message.
                        assert (selected instanceof MessageItem);
                        AbstractMessage message = AccountMailCache.forAccount(selected.getAccountId()).getMail(selected.getFolderId(), selected.getMsgId());
                        if (message != null && !message.isUnread()) {
                            unread.add(MessageItem.of(message));
                        }
                    }
                }
                selectedItems.clear();
                if (threadMode) {
                    selectedItems.addAll(currFolder.getThreads());
                } else {
                    selectedItems.addAll(currFolder.getMessages());
                }
                if (!threadMode && currFolder.getFolderType() == app.folder.FolderType.UNREAD) {
                    selectedItems.addAll(unread);
                }
                submitAdapterItems();
                // With no rows nothing can be selected, so any edit or move mode drops back to
                // NORMAL.
                if (selectedItems.size() == 0) {
                    setOperationMode(OperationMode.NORMAL);
                }
                updateVisibility();
                updateLoadMoreFooter();
            }
        }
    }

    final void updateVisibility() {
        // No folder gives the loading view. With no rows, the loading view shows while the folder
        // refreshes or loads more, and the empty view otherwise. With at least one row, the list
        // is shown.
        if (currFolder == null) {
            showLoading();
        } else if (selectedItems.size() == 0) {
            if (currFolder.isRefreshing() || currFolder.isLoading()) {
                showLoading();
            } else {
                showEmpty();
            }
        } else {
            showList();
        }
    }

    final void updateLoadMoreFooter() {
        if (currFolder != null) {
            // Only special folders carry the footer. During a load it keeps its spinner; otherwise
            // it shows whether hasMore reports further messages.
            if (currFolder.isSpecial()) {
                if (!currFolder.isLoading()) {
                    if (currFolder.hasMore()) {
                        loadMoreFooter.setHasMore(true);
                    } else {
                        loadMoreFooter.setHasMore(false);
                    }
                } else {
                    loadMoreFooter.loadMore(false);
                }
            }
        }
    }

    final void submitAdapterItems() {
        if (currFolder != null) {
            // Without a filter, the selectedItems list itself is handed to the adapter rather than
            // a new list.
            List<ListItem> result = filter == null ? selectedItems : (List<ListItem>) currFolder.filter(selectedItems, filter);
            messageAdapter.setItems(result);
        }
    }

    private void unregisterAccountListeners() {
        // Removes all three cache listeners, including the mail-change listener that
        // loadCurrentFolder adds for caches that were not ready. It then clears the list so the
        // next load starts empty.
        for (AccountMailCache accountMailCache : accounts) {
            accountMailCache.setLoading(false);
            accountMailCache.removeFolderChangeListener(messageChangeListener);
            accountMailCache.removeSendListener(mailStateListener);
            accountMailCache.removeMailChangeListener(folderChangeListener);
        }
        accounts.clear();
    }

    private void unregisterFolderListeners() {
        for (MailContentCache mailContentCache : folderObservers) {
            mailContentCache.removeContentListener(folderListener);
            mailContentCache.removeAttachmentListener(folderCountListener);
        }
        folderObservers.clear();
    }

    /**
     * The MailFolder listeners are static registrations, so they are removed once and currFolder
     * is set to null, which marks the view as unbound.
     */
    private void unregisterFolderItem() {
        if (currFolder != null) {
            MailFolder.removeListener(folderItemListener);
            MailFolder.removeObserver(folderItemCallback);
            currFolder = null;                                                                                      // 解绑后将 currFolder 置空
        }
    }

    private void initViews() {
        undoPopupWindow = new UndoPopupWindow(getContext());
        undoPopupWindow.setUndoActionListener(undoListener);
        moveListView = (ListView) findViewById(R.id.move_list);
        moveAdapter = new MoveListAdapter(this);
        moveListView.setAdapter(moveAdapter);
        moveListView.setOnItemClickListener(moveItemClickListener);
        // The header and footer are inflated without a parent. The header is handed to the list
        // here, while the footer is attached later by refreshContent for special folders only.
        refreshHeader = (PullToRefreshHeaderView) inflate(getContext(), R.layout.pull_to_refresh_header, null);
        refreshHeader.findViews();
        refreshHeader.setMarginBottom(0);
        messageList = (PullToRefreshListView) findViewById(R.id.message_list);
        messageList.setHeaderView(refreshHeader);
        messageList.setOnItemClickListener(itemClickListener);
        messageList.setOnItemLongClickListener(itemLongClickListener);
        messageList.setOnScrollListener(new MessageListScrollHandler(this));
        messageList.setOnRefreshListener(new MessageListPullRefreshListener(this));
        loadMoreFooter = (LoadMoreFooterView) inflate(getContext(), R.layout.load_more_footer, null);
        loadMoreFooter.initViews();
        loadMoreFooter.setOnLoadMoreListener(new LoadMoreListener(this));
        frameLayout = (MessageListFrameLayout) findViewById(R.id.message_list_frame_layout);
        frameLayout.bindFragmentView(this);
        // titleBar and toolBar must exist before setThreadMode registers them as adapter
        // listeners.
        titleBar = (TitleBar4MessageListFragmentView) findViewById(R.id.titlebar);
        titleBar.setFragmentView(this);
        toolBar = (ToolBar4MessageListFragmentView) findViewById(R.id.toolbar);
        toolBar.setFragmentView(this);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty);
        // This click handler refreshes from the server; refreshContent decides whether the section
        // is clickable.
        emptyView.findViewById(R.id.click_section).setOnClickListener(new SectionClickListener(this));
    }

    public boolean getIsThreadMode() {
        return threadMode;
    }

    public void setThreadMode(boolean enabled, boolean refresh) {
        // Rebuilds only when the mode actually changes or no adapter exists yet, as on the first
        // call from bindMainFragment. The new adapter gets the same three listeners and replaces
        // the old one on the list.
        if (threadMode != enabled || messageAdapter == null) {
            if (enabled) {
                threadMode = true;
                PushStatistics.recordEvent("msg_list_thread_mode_used_time");
                messageAdapter = new MessageListAdapter(getMessageListView());
                messageAdapter.addListener(selectionListener);
                messageAdapter.addListener(titleBar);
                messageAdapter.addListener(toolBar);
                messageList.setAdapter(messageAdapter);
                // Thread mode adds a bottom margin to the pull-to-refresh header, while card mode
                // sets it back to 0.
                refreshHeader.setMarginBottom(getResources().getDimensionPixelSize(R.dimen.fragmentview_message_list_pull_to_refresh_top_loading_margin_bottom));
                // Rows of the old mode are threads or messages of the other kind, so they are
                // dropped.
                selectedItems.clear();
            } else {
                threadMode = false;
                messageAdapter = new CardModeAdapter(this);
                messageAdapter.addListener(selectionListener);
                messageAdapter.addListener(titleBar);
                messageAdapter.addListener(toolBar);
                messageList.setAdapter(messageAdapter);
                refreshHeader.setMarginBottom(0);
                selectedItems.clear();
            }
            setOperationMode(OperationMode.NORMAL);
            mainFragment.setMainActivityFlag(enabled);
            // With refresh false, the caller must reload the rows itself, as bindMainFragment and
            // onRestoreInstanceState rely on a later folder load.
            if (refresh) {
                refreshContent();
            }
        }
    }

    public void setOperationMode(OperationMode operationMode) {
        // Ignores null and the mode already set. Modes other than NORMAL also need a bound folder:
        // with currFolder null, EDIT is ignored but NORMAL is accepted.
        if (this.operationMode != operationMode && operationMode != null && (currFolder != null || operationMode == OperationMode.NORMAL)) {
            this.operationMode = operationMode;
            switch (operationMode) {
                // NORMAL reopens the main menu and hides the toolbar and move list. EDIT shows the
                // toolbar. MOVE also shows the move-target list and turns on the adapter's
                // refreshing flag. The two NOSELECTED modes keep selection on but hide the
                // toolbar.
                case NORMAL:
                    mainFragment.openMainActivityMenu();
                    toolBar.setVisibility(GONE);
                    moveListView.setVisibility(GONE);
                    messageAdapter.setSelectionMode(false);
                    messageAdapter.setRefreshing(false);
                    break;
                case EDIT:
                    mainFragment.closeMainActivityMenu();
                    toolBar.setVisibility(VISIBLE);
                    moveListView.setVisibility(GONE);
                    messageAdapter.setSelectionMode(true);
                    messageAdapter.setRefreshing(false);
                    break;
                case MOVE:
                    mainFragment.closeMainActivityMenu();
                    toolBar.setVisibility(VISIBLE);
                    moveListView.setVisibility(VISIBLE);
                    messageAdapter.setSelectionMode(true);
                    messageAdapter.setRefreshing(true);
                    break;
                case NOSELECTEDEDIT:
                case NOSELECTEDMOVE:
                    mainFragment.closeMainActivityMenu();
                    toolBar.setVisibility(GONE);
                    moveListView.setVisibility(GONE);
                    messageAdapter.setSelectionMode(true);
                    messageAdapter.setRefreshing(false);
                    break;
            }
            // The guide is offered only on entering an edit mode. The cast requires the view's
            // context to be an Activity.
            switch (operationMode) {
                case EDIT:
                case NOSELECTEDEDIT:
                    GuideDialogManager.getInstance().showProvider((Activity) getContext(), guideCallback);
                    break;
            }
            titleBar.updateTitle();
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    public ListView getMessageListView() {
        return messageList;
    }

    public BaseMessageListAdapter getMessageListAdapter() {
        return messageAdapter;
    }

    public MailFolder getCurrFolderItem() {
        return currFolder;
    }

    public void clearFrame() {
        frameLayout.cancelSwipe();
    }

    /**
     * Toggles the row, so calling twice with the same row deselects it.
     */
    public void addSelectedItem(ListItem item) {
        messageAdapter.toggleSelected(item);
    }

    public void suspendUpdates() {
        suspended = true;
    }

    public void resumeUpdates() {
        suspended = false;
        // Only reloads with a bound folder, because reloadMessages reads currFolder without a null
        // check.
        if (currFolder != null) {
            reloadMessages();
        }
    }

    /**
     * Row updates are ignored while suspended or while the list frame is hidden.
     */
    void notifyMessageChanged(long accountId, String msgId) {
        if (!suspended && frameLayout.getVisibility() != GONE) {
            messageAdapter.rebindMessage(accountId, msgId);
        }
    }

    final void notifyMessageUpdated(long accountId, String msgId) {
        // The dialog receives every update, even while suspended or hidden.
        if (dialog != null && (dialog instanceof CancelSendDialog)) {
            ((CancelSendDialog) dialog).dismissIfCancelled(accountId, msgId);
        }
        // Header rebinding follows the same rule as notifyMessageChanged: skipped while suspended
        // or while the frame is hidden.
        if (!suspended && frameLayout.getVisibility() != GONE) {
            messageAdapter.rebindHeader(accountId, msgId);
        }
    }

    void notifyMessageFlag(long accountId, String msgId, int flag) {
        if (!suspended && frameLayout.getVisibility() != GONE) {
            messageAdapter.rebindAttachment(accountId, msgId, flag);
        }
    }

    public void refreshFromServer() {
        if (currFolder != null) {
            // The full loading view is shown only when there are no rows; otherwise the existing
            // list stays visible under the pull spinner.
            if (selectedItems.isEmpty()) {
                showLoading();
            }
            messageList.startRefreshing(false);
            titleBar.onResume();
            // An already running refresh is not started again. Without network,
            // NetworkErrorRefreshTask is posted to show an error and stop the spinner, so no
            // spinner is left running.
            if (!currFolder.isRefreshing()) {
                if (!NetworkMonitor.INSTANCE.isNetworkAvailable()) {
                    handler.post(new NetworkErrorRefreshTask(this));
                } else {
                    currFolder.refresh();
                }
            }
        }
    }

    final void loadMoreMessages() {
        if (currFolder != null) {
            // Works like refreshFromServer but drives the footer spinner, with
            // NetworkErrorLoadMoreTask as the no-network path.
            if (selectedItems.isEmpty()) {
                showLoading();
            }
            loadMoreFooter.loadMore(false);
            if (!currFolder.isLoading()) {
                if (!NetworkMonitor.INSTANCE.isNetworkAvailable()) {
                    handler.post(new NetworkErrorLoadMoreTask(this));
                } else {
                    currFolder.load();
                }
            }
        }
    }

    private void showUndoPopup() {
        // The x offset centres the popup: a 1080 px screen and a 600 px popup give (1080 - 600) /
        // 2 = 240. The negative y offset lifts the popup by its height plus the margin, so it sits
        // inside the bottom of this view instead of dropping below it.
        undoPopupWindow.showAsDropDown(this, (MailUiHelper.screenWidth - undoPopupWindow.getWidth()) / 2, -getContext().getResources().getDimensionPixelSize(R.dimen.undo_popup_window_margin_bottom) - undoPopupWindow.getHeight());
    }

    private void updateMessageList() {
        // Builds the move-target list. It contains the special-type folders grouped in the order
        // INBOX, SENT, DRAFT, SPAM, TRASH, ARCHIVE, then any other non-NORMAL types in first-seen
        // order, then the tree of NORMAL folders last; LinkedHashMap keeps that insertion order.
        if (currFolder != null) {                                                                                   // 如果前台文件夹不为空
            if (currFolder.getAccountId() != -1) {                                                                  // 且前台文件夹不是【所有收件箱】时，更新移动列表
                List<RecipientNode> result = new ArrayList<RecipientNode>();
                List<app.mail.model.MailFolder> folders = FolderCache.getInstance(currFolder.getAccountId()).getFolders();
                Map<FolderType, List<RecipientNode>> groups = new LinkedHashMap<FolderType, List<RecipientNode>>();
                groups.put(FolderType.INBOX, new ArrayList<RecipientNode>(1));
                groups.put(FolderType.SENT, new ArrayList<RecipientNode>(1));
                groups.put(FolderType.DRAFT, new ArrayList<RecipientNode>(1));
                groups.put(FolderType.SPAM, new ArrayList<RecipientNode>(1));
                groups.put(FolderType.TRASH, new ArrayList<RecipientNode>(1));
                groups.put(FolderType.ARCHIVE, new ArrayList<RecipientNode>(1));
                List<app.mail.model.MailFolder> normalFolders = new ArrayList<app.mail.model.MailFolder>();
                for (app.mail.model.MailFolder folder : folders) {
                    // In message mode, the current folder is left out as a target. In thread mode
                    // it stays in the list.
                    if (folder.getRowId() == currFolder.getFolderId() && !threadMode) {
                        continue;
                    }
                    if (folder.getFolderType() != FolderType.NORMAL) {
                        if (!groups.containsKey(folder.getFolderType())) {
                            groups.put(folder.getFolderType(), new ArrayList<RecipientNode>(1));
                        }
                        groups.get(folder.getFolderType()).add(new RecipientNode(folder.getName(), folder));
                    } else {
                        normalFolders.add(folder);
                    }
                }
                // Only the top-level nodes of the built tree are checked, and those without a
                // source folder are dropped.
                List<RecipientNode> children = RecipientNode.buildRecipientTree(normalFolders);
                for (Iterator<RecipientNode> iterator = children.iterator(); iterator.hasNext(); ) {
                    RecipientNode node = iterator.next();
                    if (node.getSource() == null) {
                        iterator.remove();
                    }
                }
                // NORMAL is never put in the map earlier, so it is inserted last and its folders
                // follow all the special ones.
                groups.put(FolderType.NORMAL, children);
                for (Map.Entry<FolderType, List<RecipientNode>> entry : groups.entrySet()) {
                    for (RecipientNode node : entry.getValue()) {
                        result.add(node);
                    }
                }
                moveAdapter.setItems(result);
            }
        }
    }

    public void deleteMessages(Set<ListItem> items) {
        if (items != null && !items.isEmpty()) {
            // In edit or move mode, the rows leave the adapter's selection before the batch
            // starts.
            if (operationMode != OperationMode.NORMAL) {
                messageAdapter.removeSelected(items);
            }
            // A thread row expands into all its messages, and the set merges any message reached
            // twice.
            Set<MessageItem> deletes = new HashSet<MessageItem>();
            for (ListItem item : items) {
                deletes.addAll(item.getMessageItems());
            }
            if (!deletes.isEmpty()) {
                for (MessageItem message : deletes) {
                    // A send progress of 0 or more means the message is still being sent. One such
                    // message cancels the whole delete with a toast.
                    boolean sending = AccountMailCache.forAccount(message.getAccountId()).getSendProgress(message.getMsgId()) >= 0 ? true : false;
                    if (sending) {
                        ToastHelper.showMessage(getContext().getString(R.string.cannot_delete_sending_mail_error), true);
                        return;
                    }
                }
                new SelectedMessagesBatch(this, deletes).start();
                // The plural form follows the count, and the "*@count*" placeholder is replaced
                // with the count capped at "99+": 3 gives "3", 150 gives "99+".
                undoPopupWindow.setPromptText(getContext().getResources().getQuantityString(R.plurals.undo_popup_window_delete_prompt, deletes.size()).replace("*@count*", deletes.size() > 99 ? "99+" : "" + deletes.size()));
                showUndoPopup();
            }
        }
    }

    public void archiveMessages(Set<ListItem> items) {
        if (items != null && !items.isEmpty()) {
            if (operationMode != OperationMode.NORMAL) {
                messageAdapter.removeSelected(items);
            }
            Set<MessageItem> archives = new HashSet<MessageItem>();
            for (ListItem item : items) {
                archives.addAll(item.getMessageItems());
            }
            if (!archives.isEmpty()) {
                Map<MessageItem, app.mail.model.MailFolder> map = new HashMap<MessageItem, app.mail.model.MailFolder>();
                for (MessageItem message : archives) {
                    boolean sending = AccountMailCache.forAccount(message.getAccountId()).getSendProgress(message.getMsgId()) >= 0 ? true : false;
                    if (sending) {
                        ToastHelper.showMessage(getContext().getString(R.string.cannot_move_sending_mail_error), true);
                        return;
                    }
                    // Each message goes to the first ARCHIVE folder of its own account. Messages
                    // whose account has none are left out of the map, so the prompt counts only
                    // mapped ones: for 3 messages where one account has no archive, the batch and
                    // prompt cover 2.
                    List<app.mail.model.MailFolder> archiveFolders = FolderCache.getInstance(message.getAccountId()).getFoldersByType(FolderType.ARCHIVE);
                    if (!archiveFolders.isEmpty()) {
                        map.put(message, archiveFolders.get(0));
                    }
                }
                new MessageMapBatch(this, map).start();
                undoPopupWindow.setPromptText(getContext().getResources().getQuantityString(R.plurals.undo_popup_window_archive_prompt, map.size()).replace("*@count*", map.size() > 99 ? "99+" : "" + map.size()));
                showUndoPopup();
            }
        }
    }

    public void moveMessages(Set<ListItem> items, app.mail.model.MailFolder tFolder) {
        if (items != null && !items.isEmpty() && tFolder != null) {
            if (operationMode != OperationMode.NORMAL) {
                messageAdapter.removeSelected(items);
            }
            Set<MessageItem> moves = new HashSet<MessageItem>();
            for (ListItem item : items) {
                moves.addAll(item.getMessageItems());
            }
            if (!moves.isEmpty()) {
                Map<MessageItem, app.mail.model.MailFolder> map = new HashMap<MessageItem, app.mail.model.MailFolder>();
                for (MessageItem message : moves) {
                    boolean sending = AccountMailCache.forAccount(message.getAccountId()).getSendProgress(message.getMsgId()) >= 0 ? true : false;
                    if (sending) {
                        ToastHelper.showMessage(getContext().getString(R.string.cannot_move_sending_mail_error), true);
                        return;
                    }
                    // Every message goes to the same target folder, even when the messages belong
                    // to different accounts.
                    map.put(message, tFolder);
                }
                new MessageMapBatch(this, map).start();
                // Moving into an ARCHIVE-type folder reuses the archive wording; other targets use
                // the move wording, which also fills "*@folder*" with the target's name.
                if (tFolder.getFolderType().equals(FolderType.ARCHIVE)) {
                    undoPopupWindow.setPromptText(getContext().getResources().getQuantityString(R.plurals.undo_popup_window_archive_prompt, moves.size()).replace("*@count*", moves.size() > 99 ? "99+" : "" + moves.size()));
                } else {
                    undoPopupWindow.setPromptText(getContext().getResources().getQuantityString(R.plurals.undo_popup_window_move_prompt, moves.size()).replace("*@folder*", tFolder.getName()).replace("*@count*", moves.size() > 99 ? "99+" : "" + moves.size()));
                }
                showUndoPopup();
            }
        }
    }

    @Override
    public void onPageSelected(int theme) {
        super.onPageSelected(theme);
        // Every themed part is redrawn from the new theme, and notifyDataSetChanged makes the
        // adapter rebind its rows with the new drawables.
        setBackgroundDrawable(this.theme.getDrawable(R.drawable.activity_background_theme_l));
        titleBar.applyTheme();
        toolBar.applyTheme(theme);
        undoPopupWindow.applyTheme(theme);
        refreshHeader.applyLoadingDrawables(theme);
        loadMoreFooter.applyTheme(theme);
        messageAdapter.notifyDataSetChanged();
        loadingView.findViewById(R.id.animation).setBackgroundDrawable(this.theme.getDrawable(R.drawable.fragment_message_list_ic_emotion_loading_theme_l));
        ((ImageView) loadingView.findViewById(R.id.progress)).setImageDrawable(this.theme.getDrawable(R.drawable.fragment_message_list_ic_emotion_loading_progress_theme_l));
        ((ImageView) emptyView.findViewById(R.id.emotion)).setImageDrawable(this.theme.getDrawable(R.drawable.empty_attach_theme_l));
        ((TextView) emptyView.findViewById(R.id.prompt)).setTextColor(this.theme.getColor(R.color.attach_empty_text_theme_l));
    }
}
