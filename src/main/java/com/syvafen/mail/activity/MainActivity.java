/*
 * Runs the mail app's main screen, which shows one of three tab fragments (mail list, search,
 * attachments) in a single container by detaching and attaching them, above a bottom navbar.
 * Static factories build intents carrying an account, a folder and, for the view-message action, a
 * message id. onCreate and onNewIntent read these intents, switch to the main tab, point the main
 * fragment at that account and folder, and may open the message detail screen. currentTabTag is
 * the shared state: it survives configuration changes and decides where activity results, back
 * presses and analytics go. The tab holders must be built, and their fragments looked up by tag,
 * before switchTab runs, because switchTab dereferences them.
 */
package com.syvafen.mail.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideDialogManager;
import com.syvafen.mail.guide.GuideProvider;
import com.syvafen.mail.guide.MiuiGuideActivity;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.AppUpdateManager;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.UpdateChoice;
import com.syvafen.mail.helper.UpdateInfo;
import com.syvafen.mail.util.DeviceInfoUtil;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;
import app.database.AppSettings;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import app.ui.AttachmentManagementFragment;
import app.ui.MainFragment;
import app.ui.SearchFragment;
import app.dialog.ConfirmDialog;
import app.dialog.DialogMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class MainActivity extends BaseActivity
{
    /**
     * Window in milliseconds: a second back press inside it closes the activity, and one outside
     * it only shows the exit hint again.
     */
    private static final int BACKPRESS_INTERVAL            = 2000;
    /**
     * MailDetailActivity.launch receives this code, and onActivityResult uses it to forward the
     * result to the current tab's fragment; any other code goes to AuthErrorManager.
     */
    private static final int REQUEST_CODE_VIEW_MESSAGE     = 100;
    /**
     * Milliseconds in one day; showUpdateDialog starts a new update check only when the last one
     * is older than this.
     */
    private static final long ONE_DAY                      = 86400000L;

    /**
     * Intent extra keys read by onCreate and onNewIntent; EXTRA_TAB_TAG is used only as a
     * saved-instance-state key.
     */
    private static final String EXTRA_ACCOUNT    = "accountId";
    private static final String EXTRA_FOLDER     = "folderId";
    private static final String EXTRA_MESSAGE_ID = "msgId";
    private static final String EXTRA_TAB_TAG    = "tabTag";

    /**
     * Intent actions rather than extras; onCreate and onNewIntent compare getAction() against the
     * view-message one.
     */
    private static final String EXTRA_ACTION_START        = "start";
    private static final String EXTRA_ACTION_VIEW_MESSAGE = "viewMessage";

    /**
     * Fragment tags, also the only values currentTabTag takes; switchTab adds fragments under them
     * so that onCreate can find them again after recreation.
     */
    private static final String TAB_TAG_MAIN_FRAGMENT       = "mainTabTag";
    private static final String TAB_TAG_SEARCH_FRAGMENT     = "searchTabTag";
    private static final String TAB_TAG_ATTACHMENT_FRAGMENT = "attachmentTabTag";

    /**
     * Handed to GuideDialogManager in onResume whenever the MIUI guide is not started instead.
     */
    private final GuideProvider guideCallback = new MainActivityGuideProvider(this);

	private ImageView composeButton;
    private ImageView homeButton;
    private ImageView conversationButton;
    private ImageView searchButton;
    private ImageView attachmentButton;

    /**
     * Time of the back press that last showed the exit hint; onCreate sets it to -1 so the first
     * press always counts as outside the window.
     */
    private long lastBackPressTime;

    private View fragmentHost;

    private View navbar;

    /**
     * True until the end of the first onResume, so an update deferred with LATER is offered again
     * only on that first resume.
     */
    private boolean firstResume;

    /**
     * Each holder pairs a tag and a fragment class with the live fragment instance, which stays
     * null until it is found or created.
     */
    MainActivityTabHolder mainTab;
    MainActivityTabHolder searchTab;
    MainActivityTabHolder attachmentTab;

    /**
     * Tag of the visible tab; only switchTab assigns it.
     */
    private String         currentTabTag;

    Handler mainHandler;

    /**
     * Update prompt built by showUpdateDialog, or null once dismissUpdateDialog has run.
     */
    private ConfirmDialog updateDialog;

    AppUpdateManager updateManager;

    public static void start(final Context context)
    {
		// Passes -1000 as the account, and startForAccount passes -1000 as the folder, the same
		// value onCreate falls back to when an extra is missing.
		startForAccount(context, -1000);
    }

    public static void startForAccount(final Context context, final long accountId)
    {
		startForFolder(context, accountId, -1000);
    }

    public static void startForFolder(final Context context, final long accountId, final long folderId)
    {
        context.startActivity(createStartIntent(context, accountId, folderId));
    }

    /**
     * Uses the start action, so the receiving activity only switches account and folder and opens
     * no message.
     */
    public static Intent createStartIntent(final Context context, final long accountId, final long folderId)
    {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(EXTRA_ACTION_START);
        intent.putExtra(EXTRA_ACCOUNT, accountId);
        intent.putExtra(EXTRA_FOLDER, folderId);
        return intent;
    }

    /**
     * The view-message action makes onCreate or onNewIntent also call openMessage, which reads
     * msgId back out of the intent.
     */
    public static Intent createViewMessageIntent(final Context context, final long accountId, final long folderId, final String msgId)
    {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(EXTRA_ACTION_VIEW_MESSAGE);
        intent.putExtra(EXTRA_ACCOUNT, accountId);
        intent.putExtra(EXTRA_FOLDER, folderId);
        intent.putExtra(EXTRA_MESSAGE_ID, msgId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are bound before switchTab below, which sets the selection state of the search and
        // attachment buttons.
        initViews();

        mainHandler = new Handler(Looper.getMainLooper());
        lastBackPressTime = -1;
        updateManager = AppUpdateManager.getInstance();
        firstResume = true;

        mainTab = new MainActivityTabHolder(this, TAB_TAG_MAIN_FRAGMENT, MainFragment.class);
        searchTab = new MainActivityTabHolder(this, TAB_TAG_SEARCH_FRAGMENT, SearchFragment.class);
        attachmentTab = new MainActivityTabHolder(this, TAB_TAG_ATTACHMENT_FRAGMENT, AttachmentManagementFragment.class);

        // After recreation the FragmentManager has already restored the tab fragments; looking
        // them up by tag lets switchTab reuse them instead of adding duplicates.
        for (final MainActivityTabHolder tab : new MainActivityTabHolder[] { mainTab, searchTab, attachmentTab })
        {
            tab.fragment = getFragmentManager().findFragmentByTag(tab.tag);
        }

        // Only a fresh start applies the intent; a configuration change restores the tab alone and
        // does not reopen the message.
        if (savedInstanceState == null)// new init start
        {
            final String defaultTab = mainTab.tag;
			switchTab(defaultTab);

            final long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT, -1000);
            final long folderId = getIntent().getLongExtra(EXTRA_FOLDER, -1000);
            final MainFragment mainFragment = (MainFragment) mainTab.fragment;
            // switchTab executes its transaction at once, so mainTab.fragment is already set when
            // it is cast and used here.
            mainFragment.switchAccountFolder(accountId, folderId);

            if (getIntent().getAction().equals(EXTRA_ACTION_VIEW_MESSAGE))
            {
                openMessage(accountId, folderId);
            }
        }
        else
			// config change
        {
            // Falls back to the main tab if the saved state has no tag.
            final String tabTag = savedInstanceState.getString(EXTRA_TAB_TAG, mainTab.tag);
            switchTab(tabTag);
        }
    }

    /**
     * Opens the detail screen for the intent's message id. The flag is true when the folder is not
     * in FolderCache or is any folder but trash, and false only for a cached trash folder.
     */
    private void openMessage(final long accountId, final long folderId)
    {
        final String id = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        final MailFolder folder = FolderCache.getInstance(accountId).getFolder(folderId);
        final boolean isBackToListInsteadOfMsgList = folder == null || !folder.getFolderType()
        .equals(FolderType.TRASH);
        MailDetailActivity.launch(REQUEST_CODE_VIEW_MESSAGE, this, accountId, folderId, id, isBackToListInsteadOfMsgList);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the same tab after recreation.
        outState.putString(EXTRA_TAB_TAG, currentTabTag);
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        // Replaces the stored intent so that getIntent() below and openMessage read the new
        // extras.
        setIntent(intent);

        final String defaultTab = mainTab.tag;
		switchTab(defaultTab);

        final long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT, -1000);
        final long folderId = getIntent().getLongExtra(EXTRA_FOLDER, -1000);
        final MainFragment mainFragment = (MainFragment) mainTab.fragment;
        mainFragment.switchAccountFolder(accountId, folderId);
        // Unlike onCreate, also hides the main fragment's bottom menu when a new intent arrives.
        mainFragment.toggleBottomMenu(false);

        if (getIntent().getAction().equals(EXTRA_ACTION_VIEW_MESSAGE))
        {
            openMessage(accountId, folderId);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == REQUEST_CODE_VIEW_MESSAGE)
        {
            for (final MainActivityTabHolder tab : new MainActivityTabHolder[] { mainTab, searchTab, attachmentTab })
            {
                if (tab.tag.equals(currentTabTag))
                {
                    // Only the fragment of the visible tab gets the result; the loop stops at the
                    // first tag match.
                    tab.fragment.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
        else
        {
            AuthErrorManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // From search or attachments, back returns to the main tab and refreshes its list, then
        // still goes through the exit check below.
        if (currentTabTag.equals(attachmentTab.tag) || currentTabTag.equals(searchTab.tag))
        {
            switchTab(mainTab.tag);

            ((MainFragment) mainTab.fragment).refreshMessageList(false);
            ((MainFragment) mainTab.fragment).toggleBottomMenu(false);
        }
        else
        {
            final MainFragment mainFragment = (MainFragment) mainTab.fragment;

            // Leaving operation mode uses up the press: the early return skips the exit check, so
            // no hint is shown and nothing is recorded.
            if (mainFragment.isInOperationMode())
            {
                mainFragment.resetOperationMode();
                return;
            }

            if (mainFragment.isThreadMode())
            {
                mainFragment.refreshMessageList(false);
                mainFragment.toggleBottomMenu(false);
            }

            // Whatever the thread-mode branch did, the bottom menu ends up shown.
            mainFragment.toggleBottomMenu(true);
        }

        // Example: with presses at 10000 and 11500 ms, the first one shows the hint (10000 - (-1)
        // > 2000) and the second one, 1500 ms later, closes the activity. A press at 12500 ms
        // would instead show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > BACKPRESS_INTERVAL)
        {
            ToastHelper.showExitHint();
            trackTabEvent("main_activity_backpress_once");
            lastBackPressTime = System.currentTimeMillis();
        }
        else
        {
            trackTabEvent("main_activity_backpress_twice");
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The MIUI guide appears only on MIUI with the China locale, and only while
        // consumeGuideKey returns true; otherwise the general guide provider runs.
        if (DeviceInfoUtil.isMiui() && getResources().getConfiguration().locale.equals(Locale.CHINA)
                && AppSettings.getInstance().consumeGuideKey("miui", 0))
        {
            MiuiGuideActivity.start(this);
        }
        else
        {
            GuideDialogManager.getInstance().showProvider(this, guideCallback);
        }
        // Runs before firstResume is cleared, so the first resume still sees true.
        showUpdateDialog();
        firstResume = false;
    }

    @Override
    public boolean isAppLockRequired()
    {
        // Without a default account, the general protection setting decides; otherwise the
        // protection set for the default account's id.
        final AccountManager accountManager = AccountManager.getInstance();

        if (accountManager.getDefaultAccount() == null)
        {
            return AppLockManager.INSTANCE.isProtectionRequired();
        }
        else
        {
            final long accountId = accountManager.getDefaultAccount().getAccountId();
            return AppLockManager.INSTANCE.isFolderProtected(accountId);
        }
    }

    private void showUpdateDialog()
    {
        // Example: if the last check was at time T, a resume at T + ONE_DAY + 1 ms with the
        // network up starts a new check, and a resume at T + ONE_DAY does not.
        if (updateManager.getLastCheckTime() + ONE_DAY < System.currentTimeMillis() && NetworkMonitor.INSTANCE.isNetworkAvailable())
        {
            updateManager.checkForUpdate(true);
        }

        // A prompt that is still showing is left alone; a dismissed one still held in the field is
        // dismissed again and may be replaced.
        if (updateDialog == null || !updateDialog.isShowing())
        {
            if (updateDialog != null)
            {
                updateDialog.dismiss();
            }

            if (updateManager.hasNewVersion())
            {
                final UpdateInfo updateInfo = updateManager.getUpdateInfo();
                // && binds tighter than ||, so the prompt shows when nothing has been chosen yet,
                // or when LATER was chosen and this is the first resume; any other choice never
                // shows it.
                final boolean shouldShowDialogWithCurrentChoice = updateInfo.choice == UpdateChoice.NONE || updateInfo.choice == UpdateChoice.LATER && firstResume;
                if (shouldShowDialogWithCurrentChoice)
                {
                    final HashSet<Integer> buttonIdSet = new HashSet<Integer>();
                    buttonIdSet.add(2);
                    updateDialog = new ConfirmDialog(this, DialogMode.MODE_THREE_BUTTON, buttonIdSet);
                    updateDialog.setTitle(getString(R.string.update_dialog_message, updateInfo.serverInfo.versionName, updateInfo.serverInfo.releaseNotes));
                    // Buttons 0, 1 and 2 are ignore, later and install, and each listener receives
                    // updateInfo.
                    updateDialog.setButtonText(0, R.string.update_dialog_ignore);
                    updateDialog.setButtonListener(0, new MainActivityUpdateIgnoreListener(this, updateInfo));
                    updateDialog.setButtonText(1, R.string.update_dialog_later);
                    updateDialog.setButtonListener(1, new MainActivityUpdateLaterListener(this, updateInfo));
                    updateDialog.setButtonText(2, R.string.update_dialog_install);
                    updateDialog.setButtonListener(2, new MainActivityUpdateDownloadListener(this, updateInfo));

                    updateDialog.setCancelable(true);
                    updateDialog.setCanceledOnTouchOutside(true);
                    // Cancelling with back or an outside touch goes to this listener, not to any
                    // of the three buttons.
                    updateDialog.setOnCancelListener(new MainActivityUpdateCancelListener(this, updateInfo));
                    updateDialog.show();
                }
            }
        }
    }

    /**
     * Clearing the field makes the next showUpdateDialog call build a new prompt.
     */
    final void dismissUpdateDialog()
    {
        if (updateDialog != null)
        {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The prompt is dismissed before super.onDestroy so that it does not outlive its activity
        // window.
        dismissUpdateDialog();
        super.onDestroy();
    }

    /**
     * Batches into one transaction the detach of every other attached tab fragment and the add or
     * attach of the target. A transaction is begun only when something changes, so switching to
     * the tab already shown commits nothing. The argument must be one of the three tab tags.
     */
    void switchTab(final String tab)
    {
        MainActivityTabHolder targetTab = null;
        FragmentTransaction transaction = null;

        for (final MainActivityTabHolder holder : new MainActivityTabHolder[] { mainTab, searchTab, attachmentTab })
        {
            if (!holder.tag.equals(tab))
            {
                if (holder.fragment != null)
                {
					if (!holder.fragment.isDetached())
                    {
                        if (transaction == null)
                        {
                            transaction = getFragmentManager().beginTransaction();
                        }
                        transaction.detach(holder.fragment);
                    }
                }
            }
            else
            {
                targetTab = holder;
            }
        }

        if (targetTab.fragment == null)
        {
            if (transaction == null)
            {
                transaction = getFragmentManager().beginTransaction();
            }
            // On first use the fragment is created from its class name and added under its tag, so
            // later findFragmentByTag lookups find it.
            targetTab.fragment = Fragment.instantiate(this, targetTab.fragmentClass.getName());
            transaction.add(R.id.fragment_host, targetTab.fragment, targetTab.tag);
        }
        else
        {
            if (targetTab.fragment.isDetached())
            {
                if (transaction == null)
                {
                    transaction = getFragmentManager().beginTransaction();
                }
                transaction.attach(targetTab.fragment);
            }
        }

        currentTabTag = tab;

        // Only the search and attachment tabs set their highlight here; the main tab's home or
        // conversation highlight is left to setHomeTabSelected.
        if (targetTab == searchTab || targetTab == attachmentTab)
        {
            clearTabSelection();
            if (targetTab == searchTab)
            {
                searchButton.setSelected(true);
            }
            else
            {
                if (targetTab == attachmentTab)
                {
                    attachmentButton.setSelected(true);
                }
            }
        }

        if (transaction != null)
        {
            transaction.commit();

            // Running the commit at once means the added or attached fragment is usable as soon as
            // switchTab returns, which onCreate and onNewIntent rely on.
            getFragmentManager().executePendingTransactions();
        }
    }

    public void setHomeTabSelected(final boolean isConversation)
    {
        // All four highlights are cleared first, so only one button stays selected.
        clearTabSelection();
        if (isConversation)
        {
            conversationButton.setSelected(true);
        }
        else
        {
            homeButton.setSelected(true);
        }
    }

    public boolean isNavbarVisible()
    {
        return navbar.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the fragment host's bottom margin to the navbar button height so the content sits above
     * the bar; hideNavbar sets it back to 0. Both keep the other three margins and assume
     * RelativeLayout parameters.
     */
    public void showNavbar()
    {
        navbar.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentHost.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, getResources().getDimensionPixelSize(R.dimen.activity_main_navbar_btn_height));
        fragmentHost.requestLayout();
    }

    public void hideNavbar()
    {
        navbar.setVisibility(View.GONE);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentHost.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
        fragmentHost.requestLayout();
    }

    private void clearTabSelection()
    {
        homeButton.setSelected(false);
        conversationButton.setSelected(false);
        searchButton.setSelected(false);
        attachmentButton.setSelected(false);
    }

    /**
     * Binds the host, the navbar and the five buttons, and gives each button its own click
     * listener.
     */
    private void initViews()
    {
        fragmentHost = findViewById(R.id.fragment_host);
        navbar = findViewById(R.id.navbar);

        composeButton = (ImageView) findViewById(R.id.compose_btn);
        composeButton.setOnClickListener(new MainActivityComposeClickListener(this));

        homeButton = (ImageView) findViewById(R.id.home_btn);
        homeButton.setOnClickListener(new MainActivityDisableClickListener(this));

        conversationButton = (ImageView) findViewById(R.id.conversation_btn);
        conversationButton.setOnClickListener(new MainActivityEnableClickListener(this));

        searchButton = (ImageView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new MainActivityRefreshClickListener(this));

        attachmentButton = (ImageView) findViewById(R.id.attachment_btn);
        attachmentButton.setOnClickListener(new MainActivityActionClickListener(this));
    }

    @Override
    public void applyTheme(final int themeType)
    {
        // The base theme is applied first, then the navbar background and every button image are
        // swapped for the themed drawables.
        super.applyTheme(themeType);
        navbar.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_main_navbar_background_theme_l));
        composeButton.setImageDrawable(themeHelper.getDrawable(R.drawable.activity_main_btn_compose_theme_l));
        homeButton.setImageDrawable(themeHelper.getDrawable(R.drawable.activity_main_btn_home_theme_l));
        conversationButton.setImageDrawable(themeHelper.getDrawable(R.drawable.activity_main_btn_conversation_theme_l));
        searchButton.setImageDrawable(themeHelper.getDrawable(R.drawable.activity_main_btn_search_theme_l));
        attachmentButton.setImageDrawable(themeHelper.getDrawable(R.drawable.activity_main_btn_attachment_theme_l));
    }

    /**
     * Records the event with a tab_type parameter, for example "mainTabTag_CardMode" or
     * "mainTabTag_ThreadMode" on the main tab, or the bare tag on other tabs. When currentTabTag
     * is null or empty, nothing is recorded.
     */
    private void trackTabEvent(final String event)
    {
        final HashMap<String, String> params = new HashMap<String, String>();
        String eventModel = currentTabTag;
        if (!TextUtils.isEmpty(currentTabTag))
        {
            if (currentTabTag.equals(mainTab.tag))
            {
                if (((MainFragment) mainTab.fragment).isThreadMode())
                {
                    eventModel += "_ThreadMode";
                }
                else
                {
                    eventModel += "_CardMode";
                }
            }
            params.put("tab_type", eventModel);
            PushStatistics.recordEventWithParams(event, params);
        }
    }
}
