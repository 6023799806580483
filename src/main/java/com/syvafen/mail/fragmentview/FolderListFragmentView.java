/*
 * Custom view listing the folders of the account behind the host's current folder, with
 * pull-to-refresh and a spinning loading view. attachHost must run first to set the host,
 * main-thread handler, animation and views. onResume drops old listeners and takes the host's
 * folder: for a normal account id it uses that account's FolderCache and one AccountMailCache, and
 * for id -1 it binds the caches of all accounts and keeps no FolderCache. refreshView then shows
 * the loading view or the list and adds listeners, triggerRefresh starts a network refresh, and
 * onHide removes everything.
 */
package com.syvafen.mail.fragmentview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.attachment.FolderListAdapter;
import app.folder.MailAccount;
import app.folder.MailFolder;
import app.mail.model.Account;
import app.ui.MainFragment;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import account.FolderChangeCallback;
import account.FolderChangeListener;
import account.FolderResultListener;
import account.RemovedListener;

import com.syvafen.mail.R;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.widget.PullToRefreshHeaderView;
import com.syvafen.mail.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FolderListFragmentView extends BaseFragmentView {

    public FolderListFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachHost(MainFragment host) {
        this.host = host;
        boundMailboxes = new ArrayList<AccountMailCache>();
        handler = new Handler(Looper.getMainLooper());
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_clockwise_rotate);
        initViews();
    }

    private void initViews() {
        headerView = (PullToRefreshHeaderView)inflate(getContext(), R.layout.pull_to_refresh_header,
                null);
        headerView.findViews();
        headerView.setMarginBottom(getResources().getDimensionPixelSize(
                R.dimen.fragmentview_folder_list_pull_to_refresh_top_loading_margin_bottom));
        listView = (PullToRefreshListView)findViewById(R.id.folder_list);
        listView.setHeaderView(headerView);
        adapter = new FolderListAdapter(getContext());
        adapter.setFolderSelectListener(new FolderListSyncProgressListener(this));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new FolderListRefreshListener(this));
        loadingView = findViewById(R.id.loading);
    }

    @Override
    public void onHide() {
        super.onHide();
        unregisterFolderSettings();
        unregisterMailboxListeners();
    }

    /**
     * Unregistering first stops repeated resumes from doubling listeners or bound caches.
     */
    public void onResume() {
        unregisterFolderSettings();
        unregisterMailboxListeners();

        currentFolder = host.getFolder();
        if (currentFolder != null) {
            if (currentFolder.getAccountId() != -1L) {
                folderSettings = FolderCache.getInstance(currentFolder.getAccountId());
                // An unloaded cache gets settingsListener now, and refreshView shows the loading
                // view because isLoaded is false.
                if (!folderSettings.isLoaded()) {
                    folderSettings.addFolderListener(settingsListener);
                }
                AccountMailCache accountCache = AccountMailCache.forAccount(currentFolder
                        .getAccountId());
                boundMailboxes.add(accountCache);
            } else {
                // With no FolderCache, refreshView treats the folders as loaded and triggerRefresh
                // does nothing.
                folderSettings = null;
                for (Account account : AccountManager.getInstance().getAccounts()) {
                    AccountMailCache accountCache = AccountMailCache.forAccount(account
                            .getAccountId());
                    boundMailboxes.add(accountCache);
                }
            }
        }
        refreshView();
    }

    final void refreshView() {
        listView.stopRefreshing();
        // Scrolls to top and clears folders when there is no previous or current folder or the
        // account changed; e.g. moving between two folders of account 5 keeps the list and its
        // scroll position.
        if (host.getLastFolder() == null || currentFolder == null
                || host.getLastFolder().getAccountId() != currentFolder.getAccountId()) {
            handler.post(new ScrollToTopTask(this));
            adapter.clearFolders();
        }
        // No folder shows loading; no cache or a loaded cache shows the list and binds listeners;
        // an unloaded cache keeps the loading view.
        if (currentFolder == null) {
            showLoading();
        } else if (folderSettings == null || folderSettings.isLoaded()) {
            showList();
            adapter.setSelectedFolder(currentFolder);
            refreshFolders();
            // Pull-to-refresh is off for id -1, matching triggerRefresh, which needs a
            // FolderCache.
            if (currentFolder.getAccountId() == -1L) {
                listView.setIsRefreshable(false);
            } else {
                listView.setIsRefreshable(true);
            }
            if (folderSettings != null) {
                folderSettings.addSyncListener(themeListener);
            }
            for (AccountMailCache accountCache : boundMailboxes) {
                accountCache.addFolderChangeListener(mailboxListener);
            }
        } else {
            showLoading();
        }
    }

    final void refreshFolders() {
        // Requires currentFolder to be non-null; replaces the adapter's folders with the account's
        // current folder list.
        MailAccount mailAccount = MailAccount.forId(currentFolder.getAccountId());
        List<MailFolder> folders = mailAccount.getFolders();
        adapter.setFolders(folders);
    }

    /**
     * Removes each listener that may have been added to the cache and nulls it, so the next
     * onResume starts from nothing.
     */
    private void unregisterFolderSettings() {
        if (folderSettings != null) {
            folderSettings.removeFolderListener(settingsListener);
            folderSettings.removeStateListener(folderListener);
            folderSettings.removeSyncListener(themeListener);
            folderSettings = null;
        }
    }

    private void unregisterMailboxListeners() {
        for (AccountMailCache accountCache : boundMailboxes) {
            accountCache.removeFolderChangeListener(mailboxListener);
        }
        boundMailboxes.clear();
    }

    /**
     * Does nothing without a current folder or FolderCache, as for id -1. Offline it posts an
     * error task to the main thread instead; online it requests a refresh and then listens for its
     * state.
     */
    final void triggerRefresh() {
        if (currentFolder != null && folderSettings != null) {
            if (!NetworkMonitor.INSTANCE.isNetworkAvailable()) {
                handler.post(new FolderListNetworkErrorTask(this));
            } else {
                folderSettings.requestRefresh();
                folderSettings.addStateListener(folderListener);
            }
        }
    }

    private void showLoading() {
        listView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        // Starts the spinner only when no animation is attached, so repeated calls don't restart
        // it.
        if (loadingView.findViewById(R.id.progress).getAnimation() == null) {
            loadingView.findViewById(R.id.progress).startAnimation(rotateAnimation);
        }
    }

    private void showList() {
        loadingView.setVisibility(GONE);
        // Detaching the animation lets the next showLoading start it again.
        loadingView.findViewById(R.id.progress).clearAnimation();
        listView.setVisibility(VISIBLE);
    }

    @Override
    public void onPageSelected(int theme) {
        super.onPageSelected(theme);
        setBackgroundDrawable(this.theme.getDrawable(R.drawable.fragment_folder_list_background_theme_l));
        findViewById(R.id.boundary).setBackgroundDrawable(
                this.theme.getDrawable(R.drawable.fragment_folder_list_boundary_theme_l));
        // The header receives the raw int, while other lookups use this.theme because the
        // parameter shadows the field.
        headerView.applyLoadingDrawables(theme);
        adapter.notifyDataSetChanged();
        loadingView.findViewById(R.id.animation).setBackgroundDrawable(
                this.theme.getDrawable(R.drawable.fragment_message_list_ic_emotion_loading_theme_l));
        ((ImageView)loadingView.findViewById(R.id.progress)).setImageDrawable(this.theme.getDrawable(R.drawable.fragment_message_list_ic_emotion_loading_progress_theme_l));
    }

    MainFragment host;
    PullToRefreshListView listView;
    private Handler handler;
    FolderListAdapter adapter;
    private View loadingView;
    MailFolder currentFolder;
    FolderCache folderSettings;
    private Animation rotateAnimation;
    private PullToRefreshHeaderView headerView;
    private List<AccountMailCache> boundMailboxes;
    /**
     * Each listener is created once, so every remove call passes the same object that was added.
     */
    private final FolderChangeCallback settingsListener = new FolderRefreshListener(this);
    private final RemovedListener mailboxListener = new FolderListRedrawListener(this);
    private final FolderResultListener folderListener = new FolderSyncCallback(this);
    private final FolderChangeListener themeListener = new FolderLoadCallback(this);
}
