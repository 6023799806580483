package com.syvafen.mail.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import account.LocalAttachment;
import app.attachment.MessageComposeAdapter;
import app.attachment.RecipientType;
import app.attachment2.MailContentCache;
import app.database.AppSettings;
import app.dialog.ConfirmDialog;
import app.dialog.DialogMode;
import app.dialog.WaitingDialog;
import app.filebrowser.FileOpener;
import app.folder.AttachmentItem;
import app.folder.ComposeAddresses;
import app.folder.ComposeOptionItem;
import app.folder.TextItem;
import app.model.AttachmentInfo;
import app.model.ItemInfo;
import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.DataLoaderStateListener;
import com.syvafen.mail.helper.MailContentCallback;
import com.syvafen.mail.helper.MailContentLoader;
import com.syvafen.mail.helper.MailContentOptions;
import com.syvafen.mail.helper.MailDataLoader;
import com.syvafen.mail.helper.MailHeaderInfo;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.MailComposeUtils;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.RecipientPair;
import com.syvafen.mail.util.SnippetBuilder;
import com.syvafen.mail.util.ToastHelper;
import com.syvafen.mail.widget.CustomizedListView4MsgCompose;
import com.syvafen.mail.widget.EmojiconInputWidget;
import com.syvafen.mail.widget.SubjectMode;
import com.syvafen.mail.widget.TitleBar;
import im.lightmail.simple.ui.view.FilePicker.FileInfo;
import app.mail.model.Account;
import app.mail.model.AbstractMessage;
import app.mail.model.MessageDetail;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailMessage;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * Receives both the data loader callbacks (accounts, message, folder detail, load completion and
 * errors) and the quoted-content callbacks, so every step of filling the composer arrives through
 * methods on this class.
 */
public class MessageComposeActivity extends BaseActivity implements DataLoaderStateListener, MailContentCallback {
    private static final String EXTRA_KEY_START_AS = "intent_extra_key_start_as";
    private static final String EXTRA_KEY_ACCOUNT_ID = "intent_extra_key_account_id";
    private static final String EXTRA_KEY_FOLDER_ID = "intent_extra_key_folder_id";
    private static final String EXTRA_KEY_ORIGIN_MSG_ID = "intent_extra_key_origin_msg_id";
    private static final String EXTRA_KEY_PRE_SUBJECT = "intent_extra_key_pre_subject";
    private static final String EXTRA_KEY_PRE_CONTENT = "intent_extra_key_pre_content";
    private static final String EXTRA_KEY_PRE_TO_ADDRESSES = "intent_extra_key_pre_to_addresses";
    private static final String EXTRA_KEY_PRE_CC_ADDRESSES = "intent_extra_key_pre_cc_addresses";
    private static final String EXTRA_KEY_PRE_BCC_ADDRESSES = "intent_extra_key_pre_bcc_addresses";
    private static final String EXTRA_KEY_PRE_ATTACHMENT_PATHS = "intent_extra_key_pre_attachment_paths";

    private static final String EXTRA_KEY_QUICK_REPLY_CONTENT = "intent_extra_key_quick_reply_content";
    private static final String EXTRA_KEY_IS_FROM_OUTER_SHARE = "intent_extra_key_is_from_outer_share";
    private static final String EXTRA_KEY_IF_CURSOR_IN_FRONT_OF_CONTENT = "intent_extra_key_is_cursor_in_front_of_content";

    	/**
    	 * Bitmap budget in bytes, computed once when the class is first loaded: an eighth of the
    	 * device memory class, capped at 6 MiB.
    	 */
    	static int maxBitmapBytes;

	static {
		ActivityManager activityManager = (ActivityManager) LightMailApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass reports megabytes, so multiplying by 1024 * 1024 converts to bytes; the
		// int product stays in range only for memory classes below 2048.
		int memoryClassBytes = activityManager.getMemoryClass() * 1024 * 1024;
		// 1/8 of the memory class
		maxBitmapBytes = memoryClassBytes / 8;
		// Example: a 256 MB memory class gives 268435456 / 8 = 33554432 bytes, above the cap, so
		// 6291456 is kept; a 32 MB class gives 4194304, which is left as is.
		if (maxBitmapBytes > 1024 * 1024 * 6) {
			maxBitmapBytes = 1024 * 1024 * 6;
		}
	}

	/**
	 * Opens an existing message as MODE_NEW_MAIL; launch rejects the call unless folderId is
	 * non-negative and originMsgId is non-empty. The relative type delivered later to
	 * onDetailLoaded decides whether the title and quoting behave as new, reply or forward.
	 */
	public static void startNewMail(Context context, long accountId, long folderId, String originMsgId) {
        launch(context, accountId, folderId, originMsgId, MODE_NEW_MAIL, null, null, null, null, null, null, null, false);
    }

	/**
	 * A non-empty quickReplyContent becomes the initial body, and hasUnsavedChanges treats its
	 * mere presence as a change, so closing such a composer always offers to save.
	 */
	public static void startReply(Context context, long accountId, long folderId, String originMsgId, String
			quickReplyContent) {
        launch(context, accountId, folderId, originMsgId, MODE_REPLY, null, null, null, null, null,
				quickReplyContent, null, false);
    }

	public static void startReplyAll(Context context, long accountId, long folderId, String originMsgId, String
			quickReplyContent) {
        launch(context, accountId, folderId, originMsgId, MODE_REPLY_ALL, null, null, null, null, null, quickReplyContent,
                null, false);
    }

	public static void startForward(Context context, long accountId, long folderId, String originMsgId, String
			quickReplyContent) {
        launch(context, accountId, folderId, originMsgId, MODE_FORWARD, null, null, null, null, null, quickReplyContent,
                null, false);
    }

	/**
	 * Differs from startForward only in onLoadComplete: the original's non-embedded attachments
	 * are neither added to the draft nor fetched, while the quoted body is still loaded.
	 */
	public static void startForwardAsAttachment(Context context, long accountId, long folderId,
                                                String originMsgId, String quickReplyContent) {
        launch(context, accountId, folderId, originMsgId, MODE_FORWARD_AS_ATTACHMENT, null, null, null, null, null, quickReplyContent,
                null, false);
    }

	/**
	 * Uses folder -1 and a null message id; MODE_BLANK is the only mode that launch accepts
	 * without a source message.
	 */
	public static void startBlank(Context context, long accountId) {
        launch(context, accountId, -1, null, MODE_BLANK, null, null, null, null, null, null, null, false);
    }

	public static void startWithRecipients(Context context, long accountId, ArrayList<MailAddress> toRecipients,
                                           ArrayList<MailAddress> ccRecipients, ArrayList<MailAddress> bccRecipients,
                                           String subject, String content, ArrayList<String> attachmentPaths) {
        startWithRecipientsAndCursor(context, accountId, toRecipients, ccRecipients, bccRecipients, subject, content,
                attachmentPaths, false);
    }

	/**
	 * The cursor flag travels to the ComposeOptionItem that applyShareSubject builds, and it is
	 * applied only when the composer is not being restored from saved state.
	 */
	public static void startWithRecipientsAndCursor(Context context, long accountId, ArrayList<MailAddress> toRecipients,
                                                    ArrayList<MailAddress> ccRecipients, ArrayList<MailAddress> bccRecipients,
                                                    String subject, String content, ArrayList<String> attachmentPaths,
                                                    boolean isCursorInFrontOfContent) {
        launch(context, accountId, -1, null, MODE_BLANK, toRecipients, ccRecipients, bccRecipients, subject,
                content, null, attachmentPaths, isCursorInFrontOfContent);
    }

	/**
	 * Validates the arguments and starts the activity. Invalid input is dropped silently, with no
	 * exception or toast, so callers cannot tell whether the composer opened.
	 */
	private static void launch(Context callerContext,
                               long anchorAccountId,
                               long anchorFolderId,
                               String anchorMessageId,
                               int startAs,
                               ArrayList<MailAddress> recipientTo,
                               ArrayList<MailAddress> recipientCc,
                               ArrayList<MailAddress> recipientBcc,
                               String composeSubject,
                               String composeBody,
                               String quickReplyBody,
                               ArrayList<String> preAttachmentPaths,
                               boolean cursorHint) {
        // A negative account id aborts every mode.
        if (anchorAccountId < 0) {
            return;
        }

        // When creating a new mail, folderId and msgId are not necessary.
        if (MODE_BLANK != startAs && (anchorFolderId < 0 || TextUtils.isEmpty(anchorMessageId))) {
            return;
        }

        Intent launchIntent = new Intent(callerContext, MessageComposeActivity.class);
		if (!TextUtils.isEmpty(anchorMessageId)) {
            launchIntent.putExtra(EXTRA_KEY_ORIGIN_MSG_ID, anchorMessageId);
        }
		// -1 is the "no folder" marker; readIntentExtras reads the folder back with -1 as default,
		// so omitting the extra gives the same value.
		if (-1 != anchorFolderId) {
            launchIntent.putExtra(EXTRA_KEY_FOLDER_ID, anchorFolderId);
        }
        launchIntent.putExtra(EXTRA_KEY_START_AS, startAs);
        launchIntent.putExtra(EXTRA_KEY_ACCOUNT_ID, anchorAccountId);
        if (composeSubject != null) {
            launchIntent.putExtra(EXTRA_KEY_PRE_SUBJECT, composeSubject);
        }
        if (composeBody != null) {
            launchIntent.putExtra(EXTRA_KEY_PRE_CONTENT, composeBody);
        }
        if (recipientTo != null) {
            launchIntent.putParcelableArrayListExtra(EXTRA_KEY_PRE_TO_ADDRESSES, recipientTo);
        }
        if (recipientCc != null) {
            launchIntent.putParcelableArrayListExtra(EXTRA_KEY_PRE_CC_ADDRESSES, recipientCc);
        }
        if (recipientBcc != null) {
            launchIntent.putParcelableArrayListExtra(EXTRA_KEY_PRE_BCC_ADDRESSES, recipientBcc);
        }
        if (preAttachmentPaths != null) {
            launchIntent.putStringArrayListExtra(EXTRA_KEY_PRE_ATTACHMENT_PATHS, preAttachmentPaths);
        }

        // 从外分享到应用中来
        if (callerContext instanceof ShareProxyActivity) {
            launchIntent.putExtra(EXTRA_KEY_IS_FROM_OUTER_SHARE, true);
        } else {
            // Only in-app launches mark the application active; onDestroy treats an inactive
            // application like a finishing composer and skips the automatic draft save, as it also
            // does for shared-in composers.
            LightMailApplication.getInstance().markActive();
        }

        if (!TextUtils.isEmpty(quickReplyBody)) {
            launchIntent.putExtra(EXTRA_KEY_QUICK_REPLY_CONTENT, quickReplyBody);
        }

        // Always written, even when false, so readers get an explicit value rather than relying on
        // the getBooleanExtra default.
        launchIntent.putExtra(EXTRA_KEY_IF_CURSOR_IN_FRONT_OF_CONTENT, cursorHint);

        callerContext.startActivity(launchIntent);
    }

	/**
	 * Composers that still owe a background draft save after being destroyed. onDestroy adds the
	 * instance; saveDraft in its automatic path, onLoadError and onLoadComplete (when nothing
	 * needs saving) remove it, so a pending save keeps the instance reachable until it completes.
	 */
	static final HashSet<MessageComposeActivity> activeComposers = new HashSet<>();
	private static final String SAVE_KEY_FROM_ACCOUNT_ID = "save_key_from_account_id";
	private static final String SAVE_KEY_IS_DATA_READY = "save_key_is_data_ready";
	private static final String SAVE_KEY_TO_ADDRESS_LIST = "save_key_to_address_list";
	private static final String SAVE_KEY_CC_ADDRESS_LIST = "save_key_cc_address_list";
	private static final String SAVE_KEY_BCC_ADDRESS_LIST = "save_key_bcc_address_list";
	private static final String SAVE_KEY_CONTENT_EDIT_MODE = "save_key_content_edit_mode";
	private static final String SAVE_KEY_EXPLICIT_SUBJECT = "save_key_explicit_subject";
	private static final String SAVE_KEY_CONTENT = "save_key_content";
	private static final String SAVE_KEY_ATTACHMENT_LIST = "save_key_attachment_list";
	private static final String SAVE_KEY_TAKEN_PHOTO_FILE_PATH = "save_key_taken_photo_file_path";
	private static final String SAVE_KEY_SCRAWL_TEMP_FILE_PATH = "save_key_scrawl_temp_file_path";
	private static final String SAVE_KEY_SCRAWL_ORIGIN_FILE_NAME = "save_key_scrawl_origin_file_name";
	private static final String SAVE_KEY_SCRAWL_ORIGIN_FILE_PATH = "save_key_scrawl_origin_file_path";
	ThemeManager themeManager;
	/**
	 * Target file of a camera capture in progress. It is stored in the saved-state bundle so a
	 * recreated activity can still pick the photo up, and it is cleared after every
	 * REQ_START_CAMERA result.
	 */
	String takenPhotoPath;
	boolean needsRefresh;
	boolean emojiconVisible = false;
	boolean keyboardVisible = false;
    /**
     * Embedded (inline) parts of the source message; buildAttachmentFiles sends them first and
     * hasLargeAttachment inspects them, but they never appear as adapter items.
     */
    private List<MessageInfo> originalAttachments = new ArrayList<>();
    /**
     * Baseline To recipients captured when the composer was filled; hasUnsavedChanges compares the
     * adapter's current list against it, and likewise ccAddresses and bccAddresses for their
     * types.
     */
    private ArrayList<MailAddress> toAddresses = new ArrayList<>();
	private ArrayList<MailAddress> ccAddresses = new ArrayList<>();
	private ArrayList<MailAddress> bccAddresses = new ArrayList<>();
	private String presetSubject;
	private String presetContent;
	/**
	 * Baseline attachment list, kept free of duplicates by contains checks, and compared in order
	 * with the adapter's attachments in hasUnsavedChanges.
	 */
	private ArrayList<AttachmentItem> attachments = new ArrayList<>();
	/**
	 * Bundle from onCreate while the restored data has not finished loading; onLoadComplete sets
	 * it to null. While non-null and not loaded, confirmExit refuses to close and
	 * onSaveInstanceState forwards it unchanged.
	 */
	private Bundle savedState;
	/**
	 * False between a restoring onCreate and applySavedState. While false, onActivityResult writes
	 * results into the extra address lists and savedAttachments instead of the adapter, because
	 * applySavedState rebuilds the adapter from those lists.
	 */
	private boolean isAdapterReady = true;
	boolean unusedFlag = false;
	/**
	 * Last toastType passed to showWaitingDialog: 1 for the loading prompt, 0 for the pre-send and
	 * pre-save prompts.
	 */
	int pendingToastCode = -1;
	/**
	 * Set only by finishCompose; onDestroy then cancels the loaders instead of saving a draft.
	 */
	private boolean isFinishing = false;
	private boolean isDestroyed = false;
	/**
	 * Set in onDestroy when the activity dies during a restoring load; onLoadComplete then saves a
	 * draft if anything changed, or otherwise just leaves activeComposers.
	 */
	private boolean saveAfterLoad = false;
    /**
     * Request codes passed to startActivityForResult-style launchers and matched in
     * onActivityResult; REQ_START_SCRAWL is used by startScrawl through FileOpener.openPainter.
     */
    static final int REQ_PICK_RECIPIENT = 1;
	static final int REQ_SELECT_FILES = 2;
	static final int REQ_START_CAMERA = 3;
	private static final int REQ_START_SCRAWL = 4;
    /**
     * Values carried in EXTRA_KEY_START_AS. A missing extra reads as -1, which updateTitle ignores
     * and sendMail and saveDraft reject with IllegalStateException.
     */
    static final int MODE_NEW_MAIL = 1;
    private static final int MODE_REPLY = 2;
    private static final int MODE_REPLY_ALL = 3;
    private static final int MODE_FORWARD = 4;
    private static final int MODE_FORWARD_AS_ATTACHMENT = 5;
    private static final int MODE_BLANK = 6;
    ScrollToCursorRunnable inputHelper = new ScrollToCursorRunnable(this);
	private MailContentLoader draftSaveTask;
	private MailDataLoader draftLoader;
	private WeakProgressListener draftListener;
    /**
     * Recipients restored from the bundle or returned by the picker before the adapter is ready;
     * applySavedState feeds them into the address item.
     */
    private ArrayList<MailAddress> extraToAddresses = new ArrayList<>();
    private ArrayList<MailAddress> extraCcAddresses = new ArrayList<>();
    private ArrayList<MailAddress> extraBccAddresses = new ArrayList<>();
    /**
     * Attachments restored from the bundle, plus files, photos and scrawls that arrive while
     * isAdapterReady is false; applySavedState adds them all to the adapter.
     */
    private ArrayList<AttachmentItem> savedAttachments = new ArrayList<>();
    View rootView;
	private TitleBar titleBar;
	private TextView titleView;
	private ImageView leftButton;
	private ImageView rightButton;
	CustomizedListView4MsgCompose listView;
	/**
	 * Folder-level detail of the source message (raw HTML, wrapped plain text, attachments); set
	 * by onFolderLoaded and read in onLoadComplete, applyMailSubject, sendMail and saveDraft.
	 */
	private MessageDetail composeInfo;
	/**
	 * Source message from onMessageLoaded; reply, forward and MODE_NEW_MAIL paths read its
	 * addresses, subject and date, so they depend on this callback having run.
	 */
	private AbstractMessage originalMessage;
	private AccountMailCache contentLoader;
	/**
	 * Stored detail of a MODE_NEW_MAIL source; null means the source is treated as a plain new
	 * mail, and a non-null value supplies the relation and quoted fields instead of
	 * originalMessage.
	 */
	private MailMessage mailPreset;
	/**
	 * The three scrawl fields describe one edit in progress: the temp output file, and the path
	 * and name of the attachment being replaced. All three are saved across recreation and cleared
	 * after the result.
	 */
	private String scrawlTempPath;
	private String scrawlOriginPath;
	private String scrawlOriginName;
    MessageComposeAdapter adapter;
	private Account defaultFolder;
    private ImageView cameraButton;
    /**
     * Resolved in saveOrSend from fromAccountId; sendMail and saveDraft use it, so they must only
     * run after saveOrSend has assigned it.
     */
    private AccountMailCache mailSender;
	private ImageView attachmentButton;
	ImageView emotionButton;
	private AccountManager folderList;
    private View bottomBar;
    EmojiconInputWidget emojiconWidget;

	private WaitingDialog progressDialog;
	private boolean isFirstStart;
    private int startMode;
	private long accountId;
	private long folderId;
	private String originMsgId;
	/**
	 * Passed to send and save; null falls back to LoadMode.Original.
	 */
	LoadMode loadMode;
	/**
	 * True when onCreate restored a bundle marked data-ready; the fill methods then record
	 * baselines but leave building the adapter to applySavedState.
	 */
	private boolean isDataReady = false;
    /**
     * Set by onLoadComplete; hasUnsavedChanges, confirmExit, onDestroy and onSaveInstanceState
     * treat the composer as editable only after this.
     */
    private boolean isLoaded = false;
    private MailContentCache accountManager;
	/**
	 * Account the mail is sent or saved from. It is -1 until restored from the bundle or set from
	 * the adapter's from-address, and isAppLockRequired falls back to accountId while it stays
	 * negative.
	 */
	long fromAccountId = -1;
    private boolean isFromOuterShare;

	/**
	 * Intent extras are read before anything else because MailContentCache.getInstance, the title
	 * and the adapter constructor in initViews all depend on accountId and startMode.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_compose);
        readIntentExtras();

        accountManager = MailContentCache.getInstance(accountId);
        themeManager = ThemeManager.getInstance();
        isFirstStart = true;
        initViews();
        savedState = savedInstanceState;

        // A bundle counts only if it was written after loading finished; an earlier bundle is
        // ignored here, and the full load then runs again from scratch.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean(SAVE_KEY_IS_DATA_READY, false)) {
            isDataReady = true;
            restoreSavedState();
            isAdapterReady = false;
        }
    }

	
	/**
	 * Copies the bundle into fields and side lists only; nothing reaches the adapter until
	 * applySavedState runs from onAccountLoaded. Absent lists leave the side lists empty.
	 */
	private void restoreSavedState() {
        fromAccountId = savedState.getLong(SAVE_KEY_FROM_ACCOUNT_ID);

        takenPhotoPath = savedState.getString(SAVE_KEY_TAKEN_PHOTO_FILE_PATH, null);
        scrawlTempPath = savedState.getString(SAVE_KEY_SCRAWL_TEMP_FILE_PATH, null);
        scrawlOriginName = savedState.getString(SAVE_KEY_SCRAWL_ORIGIN_FILE_NAME, null);
        scrawlOriginPath = savedState.getString(SAVE_KEY_SCRAWL_ORIGIN_FILE_PATH, null);

        ArrayList<MailAddress> savedTo = savedState.getParcelableArrayList(SAVE_KEY_TO_ADDRESS_LIST);
        ArrayList<MailAddress> savedCc = savedState.getParcelableArrayList(SAVE_KEY_CC_ADDRESS_LIST);
        ArrayList<MailAddress> savedBcc = savedState.getParcelableArrayList(SAVE_KEY_BCC_ADDRESS_LIST);

        if (savedTo != null) {
            extraToAddresses.addAll(savedTo);
        }
        if (savedCc != null) {
            extraCcAddresses.addAll(savedCc);
        }
        if (savedBcc != null) {
            extraBccAddresses.addAll(savedBcc);
        }

        ArrayList<AttachmentItem> restored = savedState.getParcelableArrayList(SAVE_KEY_ATTACHMENT_LIST);
        if (restored != null) {
            savedAttachments.addAll(restored);
        }
    }

	private void initViews() {
        rootView = findViewById(R.id.activity_msg_compose_parent);
        // The global layout listener watches the root view so keyboard visibility can be tracked
        // while the list resizes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));

        titleBar = (TitleBar) findViewById(R.id.activity_msg_compose_titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();
        titleView = titleBar.getTitleView();
        // Safe to call here because readIntentExtras has already set startMode; an unknown mode
        // leaves the title text unchanged.
        updateTitle();
        rightButton.setOnClickListener(new ComposeRecipientCheckClickListener(this));
        leftButton.setOnClickListener(new ComposeActionClickListener(this));

        listView = (CustomizedListView4MsgCompose) findViewById(R.id.activity_msg_compose_main_part);
		// Blank composers get an adapter without a folder, matching launch, which passes -1 for
		// them.
		if (MODE_BLANK == startMode) {
            adapter = new MessageComposeAdapter(this, accountId, listView);
        } else {
            adapter = new MessageComposeAdapter(this, accountId, folderId, listView);
        }
        listView.setAdapter(adapter);
        listView.setOnSizeChangedCallback(new ComposeScrollChangeListener(this));
        listView.setOnScrollListener(new ComposeScrollListener(this));

        bottomBar = findViewById(R.id.activity_msg_compose_bottom_bar);
        cameraButton = (ImageView) findViewById(R.id.activity_msg_compose_camera_btn);
        attachmentButton = (ImageView) findViewById(R.id.activity_msg_compose_attachment_btn);
        emotionButton = (ImageView) findViewById(R.id.activity_msg_compose_emotion_keyborad_switch_btn);
        attachmentButton.setOnClickListener(new AttachFileClickListener(this));
        cameraButton.setOnClickListener(new AttachCameraClickListener(this));
        emotionButton.setOnClickListener(new EmojiconClickListener(this));
        emojiconWidget = (EmojiconInputWidget) findViewById(R.id.activity_msg_compose_emojicon_input_widget);
        emojiconWidget.setVisibility(View.GONE);

        // Created once and reused; showWaitingDialog only changes its prompt, and
        // dismissWaitingDialog cancels it.
        progressDialog = new ComposeBackDialog(this, this);
    }

	
	/**
	 * The draft listener is registered on every start and removed in onStop. The loader is created
	 * only on the first start; later starts just redraw the list so edits made elsewhere (for
	 * example attachment downloads) show up.
	 */
	@Override
    protected void onStart() {
        super.onStart();

        registerDraftListener();

        if (isFirstStart) {
            loadDraftHelper();
            isFirstStart = false;
        } else {
            refreshAdapter();
        }

		// While the emoji panel is open, the soft keyboard is kept hidden; otherwise the window
		// resizes so the list stays above the keyboard.
		if (emojiconVisible) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

	@Override
    protected void onStop() {
        super.onStop();
        unregisterDraftListener();
    }

	/**
	 * The waiting dialog is dismissed first so it does not outlive the window, and isDestroyed
	 * stops later showWaitingDialog calls.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();

        dismissWaitingDialog();
        isDestroyed = true;

        // Finishing, shared-in or inactive-app cases abandon the loaders. Every other destruction,
        // such as a system-initiated recreation, tries to preserve the user's work as a draft.
        if (isFinishing || isFromOuterShare || !LightMailApplication.getInstance().isActive()) {
            if (draftLoader != null) {
                draftLoader.cancel();
                draftLoader = null;
            }
            if (draftSaveTask != null) {
                draftSaveTask.cancel();
                draftSaveTask = null;
            }
        } else {
            // A loaded composer with changes saves immediately in the automatic, non-manual mode,
            // after fixing the sending account from the adapter because the activity will not be
            // asked again.
            if (isLoaded) {
                if (hasUnsavedChanges()) {
                    fromAccountId = adapter.getFromAddress().getAccountId();
                    activeComposers.add(this);
                    saveOrSend(false, false);
                }
            } else if (savedState != null) {
                activeComposers.add(this);
                saveAfterLoad = true;
            }
        }
    }

	/**
	 * Locks if either the launch account or the current sending account is protected. The sending
	 * account comes first from the adapter's from-address, then fromAccountId if non-negative, and
	 * finally accountId.
	 */
	@Override
    public boolean isAppLockRequired() {
        long currentAccountId = -1;
        if (adapter != null && adapter.getFromAddress() != null) {
            currentAccountId = adapter.getFromAddress().getAccountId();
        } else if (fromAccountId >= 0) {
            currentAccountId = fromAccountId;
        } else {
            currentAccountId = accountId;
        }

        return AppLockManager.INSTANCE.isFolderProtected(accountId)
                || AppLockManager.INSTANCE.isFolderProtected(currentAccountId);
    }

	
	/**
	 * Blank composers have no source message, so they get no listener. The listener is built
	 * lazily once and reused across start and stop cycles, so removing it in onStop removes the
	 * same instance.
	 */
	private void registerDraftListener() {
        if (MODE_BLANK != startMode) {
            if (draftListener == null) {
                draftListener = new WeakProgressListener(adapter, accountId, originMsgId);
            }
            accountManager.addAttachmentListener(draftListener);
        }
    }

	private void unregisterDraftListener() {
        if (MODE_BLANK != startMode) {
            accountManager.removeAttachmentListener(draftListener);
        }
    }

	/**
	 * Blank mode loads only for the account; all other modes load the source message too. In both
	 * cases this activity receives the DataLoaderStateListener callbacks.
	 */
	private void loadDraftHelper() {
        if (MODE_BLANK == startMode) {
            draftLoader = MailDataLoader.create(accountId, this);
        } else {
            draftLoader = MailDataLoader.createForMessage(accountId, folderId, originMsgId, this);
        }
    }

	/**
	 * In blank mode folderId keeps its field default of 0 and originMsgId stays null, because
	 * launch never writes those extras for blank composers.
	 */
	private void readIntentExtras() {
        Intent triggerIntent = getIntent();
        startMode = triggerIntent.getIntExtra(EXTRA_KEY_START_AS, -1);
        accountId = triggerIntent.getLongExtra(EXTRA_KEY_ACCOUNT_ID, -1);
        if (MODE_BLANK != startMode) {
            folderId = triggerIntent.getLongExtra(EXTRA_KEY_FOLDER_ID, -1);
            originMsgId = triggerIntent.getStringExtra(EXTRA_KEY_ORIGIN_MSG_ID);
        }

        isFromOuterShare = triggerIntent.getBooleanExtra(EXTRA_KEY_IS_FROM_OUTER_SHARE, false);
    }

	/**
	 * MODE_NEW_MAIL starts with the "new" title; updateTitleForMailType may change it once the
	 * stored detail arrives.
	 */
	private void updateTitle() {
        switch (startMode) {
            case MODE_NEW_MAIL:
			case MODE_BLANK:
                titleView.setText(R.string.activity_msg_compose_title_new);
                break;

			case MODE_REPLY:
			case MODE_REPLY_ALL:
                titleView.setText(R.string.activity_msg_compose_title_reply);
                break;

			case MODE_FORWARD:
			case MODE_FORWARD_AS_ATTACHMENT:
                titleView.setText(R.string.activity_msg_compose_title_forward);
                break;

			default:
                break;
        }
    }

	private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

	/**
	 * Only a loaded composer snapshots the adapter, and it marks the bundle data-ready so onCreate
	 * restores it. A composer still loading a restored bundle forwards that bundle unchanged, so a
	 * second recreation before loading ends still restores the user's earlier state.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isLoaded) {
            outState.putBoolean(SAVE_KEY_IS_DATA_READY, isLoaded);

            outState.putParcelableArrayList(SAVE_KEY_TO_ADDRESS_LIST, adapter.getRecipients(RecipientType.TO));
            outState.putParcelableArrayList(SAVE_KEY_CC_ADDRESS_LIST, adapter.getRecipients(RecipientType.CC));
            outState.putParcelableArrayList(SAVE_KEY_BCC_ADDRESS_LIST, adapter.getRecipients(RecipientType.BCC));

            // The edit mode is stored as its int value and rebuilt with SubjectMode.fromValue in
            // applySavedState.
            outState.putInt(SAVE_KEY_CONTENT_EDIT_MODE, adapter.getEditMode().getValue());
            outState.putString(SAVE_KEY_EXPLICIT_SUBJECT, adapter.getSubject());
            outState.putString(SAVE_KEY_CONTENT, adapter.getContent());

            outState.putParcelableArrayList(SAVE_KEY_ATTACHMENT_LIST, adapter.getAttachments());

            outState.putLong(SAVE_KEY_FROM_ACCOUNT_ID, adapter.getFromAddress().getAccountId());

            outState.putString(SAVE_KEY_TAKEN_PHOTO_FILE_PATH, takenPhotoPath);
            outState.putString(SAVE_KEY_SCRAWL_ORIGIN_FILE_NAME, scrawlOriginName);
            outState.putString(SAVE_KEY_SCRAWL_ORIGIN_FILE_PATH, scrawlOriginPath);
            outState.putString(SAVE_KEY_SCRAWL_TEMP_FILE_PATH, scrawlTempPath);
        } else if (savedState != null) {
            outState.putAll(savedState);
        }
    }

	/**
	 * Reapplies every themed drawable and colour; the send button and the emoji button depend on
	 * current state, so they are chosen from the recipients and emojiconVisible rather than set to
	 * one fixed drawable.
	 */
	@Override
    protected void applyTheme(int themeId) {
        super.applyTheme(themeId);

        leftButton.setImageDrawable(themeManager.getDrawable(R.drawable.activity_msg_compose_close_btn_theme_l));
        updateSendButton();
        titleBar.applyTheme(themeId);
        rootView.setBackgroundColor(themeManager.getColor(R.color.activity_msg_compose_parent_bg_theme_l));
        bottomBar.setBackgroundDrawable(themeManager.getDrawable(R.drawable.quick_reply_bar_background_theme_l));
        cameraButton.setImageDrawable(themeManager.getDrawable(R.drawable.activity_msg_compose_camera_btn_theme_l));
        attachmentButton.setImageDrawable
                (themeManager.getDrawable(R.drawable.activity_msg_compose_attachment_btn_theme_l));
        if(emojiconVisible){
            emotionButton.setImageDrawable(themeManager.getDrawable(R.drawable.activity_msg_compose_virtual_keyboard_btn_theme_l));
        } else {
            emotionButton.setImageDrawable(themeManager.getDrawable(R.drawable.activity_msg_compose_emotion_btn_theme_l));
        }
        emojiconWidget.applyTheme();

    }

	/**
	 * Shows the save icon when To, Cc and Bcc are all empty and the send icon otherwise; it must
	 * be called after any recipient change to keep the icon in step.
	 */
	private void updateSendButton() {
        if (adapter.getRecipients(RecipientType.TO).isEmpty()
				&& adapter.getRecipients(RecipientType.CC).isEmpty()
				&& adapter.getRecipients(RecipientType.BCC).isEmpty()) {
            rightButton.setImageDrawable(themeManager.getDrawable(R.drawable.activity_msg_compose_save_btn_theme_l));
        } else {
            rightButton.setImageDrawable(themeManager.getDrawable(R.drawable.activity_msg_compose_send_btn_theme_l));
        }
    }

	/**
	 * toastType 1 marks this as the loading prompt; the dialog is dismissed in onLoadComplete or
	 * when the quoted content arrives.
	 */
	@Override
    public void onLoadStarted() {
        showWaitingDialog(R.string.activity_msg_compose_waiting_dialog_loading, 1);
    }

	
	/**
	 * Account data arrives before the message callbacks. A restored composer is rebuilt here
	 * first, and the share methods then run for blank mode only; when restoring, they just record
	 * baselines.
	 */
	@Override
    public void onAccountLoaded(AccountManager folders, Account current) {
        folderList = folders;
        defaultFolder = current;

        if (isDataReady) {
            applySavedState();
        }

        applyShareRecipients();
        applyShareSubject();
        applyShareAttachments();
    }

	/**
	 * Rebuilds the adapter from the bundle and side lists. Blank composers offer every account
	 * with the saved sender selected, while other modes offer only one account.
	 */
	private void applySavedState() {
        List<Account> accounts = new ArrayList<>();
		List<Account> folderAccounts = folderList.getAccounts();
		Account requestedFolder = folderList.getAccountById(fromAccountId);
        int composeFrom = 0;
		if (MODE_BLANK == startMode) {
            accounts.addAll(folderAccounts);
			Account effective = requestedFolder == null ? defaultFolder : requestedFolder;
            int selectedIndex = 0;
			// Example: accounts [id 5, id 9] with fromAccountId 9 select index 1. If fromAccountId
			// matches none, the default account is searched instead, and if that is missing too
			// the index stays 0.
			for (int i = 0, size = folderAccounts.size(); i < size; i++) {
				if (folderAccounts.get(i).getAccountId() == effective.getAccountId()) {
                    selectedIndex = i;
                    break;
                }
            }
            composeFrom = selectedIndex;
        } else {
			// Non-blank drafts keep a single sender: the saved account if it still exists,
			// otherwise the default.
			accounts.add(requestedFolder == null ? defaultFolder : requestedFolder);
        }

        ComposeAddresses addresses = new ComposeAddresses(extraToAddresses, extraCcAddresses, extraBccAddresses,
				accounts, composeFrom);
        adapter.addAddressItem(addresses);
        updateSendButton();

		// Missing subject or content restore as an empty string; a missing edit mode reads as 0
		// and goes through SubjectMode.fromValue.
		int editMode = savedState.getInt(SAVE_KEY_CONTENT_EDIT_MODE);
		String subject = savedState.getString(SAVE_KEY_EXPLICIT_SUBJECT, "");
		String content = savedState.getString(SAVE_KEY_CONTENT, "");
        ComposeOptionItem optionItem = new ComposeOptionItem(subject, content, SubjectMode.fromValue(editMode), false);
        adapter.addEditItem(optionItem);

        // The quotation starts empty; its text is filled later by onContentLoaded or onBodyReady
        // if a content loader runs.
        TextItem quotationItem = new TextItem(null);
        adapter.addQuotationItem(quotationItem);

		for (AttachmentItem attachment : savedAttachments) {
            adapter.addAttachment(attachment);
        }
        adapter.notifyDataSetChanged();
        // From here on, activity results go straight to the adapter.
        isAdapterReady = true;
    }

	
	/**
	 * The preset recipients from the Intent become both the adapter's address item and the
	 * baseline for change detection. The sender list offers every account, with the default one
	 * selected.
	 */
	private void applyShareRecipients() {
        if (MODE_BLANK == startMode) {
			Intent triggerIntent = getIntent();
            ArrayList<MailAddress> toRecipients = triggerIntent.getParcelableArrayListExtra(EXTRA_KEY_PRE_TO_ADDRESSES);
            ArrayList<MailAddress> ccRecipients = triggerIntent.getParcelableArrayListExtra(EXTRA_KEY_PRE_CC_ADDRESSES);
            ArrayList<MailAddress> bccRecipients = triggerIntent.getParcelableArrayListExtra(EXTRA_KEY_PRE_BCC_ADDRESSES);
            Pair<List<Account>, Integer> accountsAndIndex = buildRecipientList(false);
            ComposeAddresses composeInfo = new ComposeAddresses(toRecipients, ccRecipients, bccRecipients,
					accountsAndIndex.first, accountsAndIndex.second);
            // Baselines are taken from ComposeAddresses rather than the raw extras, so they match
            // what the adapter item holds, including when an extra is absent.
            toAddresses.addAll(composeInfo.getTo());
            ccAddresses.addAll(composeInfo.getCc());
            bccAddresses.addAll(composeInfo.getBcc());

            // When restoring, the adapter already holds the saved address item, so only the
            // baselines are updated.
            if (!isDataReady) {
                adapter.addAddressItem(composeInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

	private void applyShareSubject() {
        if (MODE_BLANK == startMode) {
			Intent triggerIntent = getIntent();
            String subject = triggerIntent.getStringExtra(EXTRA_KEY_PRE_SUBJECT);
            String content = triggerIntent.getStringExtra(EXTRA_KEY_PRE_CONTENT);

			// An empty or missing preset subject starts in auto-subject mode, where
			// getSubjectAndContent builds the subject from content and attachments; a non-empty
			// one is shown as an explicit subject.
			SubjectMode editMode = TextUtils.isEmpty(subject) ? SubjectMode.AUTO_SUBJECT_MODE
					: SubjectMode.EXPLICIT_SUBJECT_MODE;
            presetSubject = subject;
            presetContent = content;

            if (!isDataReady) {
                ComposeOptionItem composeOptionItem = new ComposeOptionItem(subject, content, editMode,
                        triggerIntent.getBooleanExtra(EXTRA_KEY_IF_CURSOR_IN_FRONT_OF_CONTENT, false));
                adapter.addEditItem(composeOptionItem);

                adapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * Each readable file path from the Intent becomes an attachment. Empty, missing or unreadable
	 * paths are skipped without notice, and a null list does nothing.
	 */
	private void applyShareAttachments() {
        if (MODE_BLANK == startMode) {
			Intent triggerIntent = getIntent();
            ArrayList<String> attachmentPaths = triggerIntent.getStringArrayListExtra(EXTRA_KEY_PRE_ATTACHMENT_PATHS);
            if (attachmentPaths != null) {
				for (String path : attachmentPaths) {
                    if (!TextUtils.isEmpty(path)) {
                        File attachmentFile = new File(path);
                        if (attachmentFile.exists() && attachmentFile.canRead()) {
                            AttachmentItem attachmentItem = new AttachmentItem(attachmentFile);
                            // Only the baseline is deduplicated here; the adapter receives every
                            // readable path, so duplicate paths in the Intent reach the adapter
                            // once per occurrence.
                            if (!attachments.contains(attachmentItem)) {
                                attachments.add(attachmentItem);
                            }

                            if (!isDataReady) {
                                adapter.addAttachment(attachmentItem);
                            }
                        }
                    }
                }

                if (!isDataReady) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

	/**
	 * Conversation updates do not affect the composer.
	 */
	@Override
    public void onConversationsUpdated(FolderCache store) {
    }

	@Override
    public void onConversationsLoaded(FolderCache store) {
    }

	
	/**
	 * Runs before onLoadComplete: it fills recipients and subject, so the baselines exist before
	 * the quotation and attachments are added.
	 */
	@Override
    public void onMessageLoaded(AccountMailCache account, AbstractMessage message) {
        contentLoader = account;
        originalMessage = message;
        loadOriginalContent();

        applyRecipientsByMode();
        applySubjectByMode();
        adapter.notifyDataSetChanged();
    }

	/**
	 * Clears the unread state of the source message through the account cache; blank composers
	 * have no source message and skip this.
	 */
	private void loadOriginalContent() {
        if (MODE_BLANK != startMode && originalMessage.isUnread()) {
            contentLoader.setMailRead(originalMessage.getFolderId(), originalMessage.getTitle(), false);
        }
    }

	/**
	 * Builds the address item and baselines for each mode. All non-blank modes offer only the
	 * default account as sender.
	 */
	private void applyRecipientsByMode() {
        switch (startMode) {
            // MODE_NEW_MAIL copies the source message's To, Cc and Bcc unchanged.
            case MODE_NEW_MAIL: {
				Pair<List<Account>, Integer> accountsListAndDefaultIndex = buildRecipientList(true);
				ComposeAddresses address = new ComposeAddresses(originalMessage.getTo(), originalMessage.getCc(),
						originalMessage.getBcc(), accountsListAndDefaultIndex.first,
                        accountsListAndDefaultIndex.second);
                toAddresses.addAll(address.getTo());
                ccAddresses.addAll(address.getCc());
                bccAddresses.addAll(address.getBcc());

                if (!isDataReady) {
                    adapter.addAddressItem(address);
                }
            }
            break;

			// A reply addresses the source's From list only; Cc and Bcc start empty and keep empty
			// baselines.
			case MODE_REPLY: {
                Pair<List<Account>, Integer> accountsListAndIndex = buildRecipientList(true);

				ComposeAddresses address = new ComposeAddresses(originalMessage.getFrom(), null, null,
						accountsListAndIndex.first, accountsListAndIndex.second);
                toAddresses.addAll(address.getTo());
                if (!isDataReady) {
                    adapter.addAddressItem(address);
                }
            }
            break;

			case MODE_REPLY_ALL: {
                Pair<List<Account>, Integer> accountsListAndDefaultIndex = buildRecipientList(true);

				// Reply-all recipients come from MailComposeUtils.resolveRecipients, which
				// receives the From, To and Cc lists and the default account's address header and
				// tail.
				RecipientPair recipientPair = MailComposeUtils.resolveRecipients(
						originalMessage.getFrom(), originalMessage.getTo(),
						originalMessage.getCc(), defaultFolder.getEmailAddrHeader(), defaultFolder.getEmailAddrTail());
				ComposeAddresses address = new ComposeAddresses(recipientPair.recipients,
						recipientPair.ccRecipients, null, accountsListAndDefaultIndex.first,
                        accountsListAndDefaultIndex.second);

                toAddresses.addAll(address.getTo());
                ccAddresses.addAll(address.getCc());
                bccAddresses.addAll(address.getBcc());

                if (!isDataReady) {
                    adapter.addAddressItem(address);
                }
            }
            break;

			// Forwards start with no recipients; the baselines stay empty, so adding any recipient
			// counts as a change.
			case MODE_FORWARD:
			case MODE_FORWARD_AS_ATTACHMENT: {
				Pair<List<Account>, Integer> accountsListAndDefaultIndex = buildRecipientList(true);
                if (!isDataReady) {
                    adapter.addAddressItem(new ComposeAddresses(null, null, null,
                            accountsListAndDefaultIndex.first, accountsListAndDefaultIndex.second));
                }
            }
            break;

			default:
                break;
        }
    }

	/**
	 * Returns the sender choices and the selected index: either the default account alone at index
	 * 0, or every managed account with the default's position.
	 */
	private Pair<List<Account>, Integer> buildRecipientList(boolean singleAccount) {
        List<Account> accounts = new ArrayList<>();
        int defaultIndex = 0;
		if (singleAccount) {
            accounts.add(defaultFolder);
        } else {
			List<Account> managedAccounts = folderList.getAccounts();
			// The loop does not stop at the first match, so if the same id appears twice the last
			// position wins. Example: ids [3, 8, 8] with default 8 give index 2; a default not in
			// the list gives 0.
			for (int i = 0, size = managedAccounts.size(); i < size; i++) {
                Account item = managedAccounts.get(i);
                accounts.add(item);
				if (item.getAccountId() == defaultFolder.getAccountId()) {
                    defaultIndex = i;
                }
            }
        }

		return Pair.create(accounts, defaultIndex);
    }

	/**
	 * Reply and forward subjects come from MailComposeUtils based on the source subject; the quick
	 * reply extra (possibly null) becomes the baseline body.
	 */
	private void applySubjectByMode() {
        switch (startMode) {
			case MODE_REPLY:
			case MODE_REPLY_ALL:
			case MODE_FORWARD:
			case MODE_FORWARD_AS_ATTACHMENT:
                if (MODE_FORWARD == startMode || MODE_FORWARD_AS_ATTACHMENT == startMode) {
                    presetSubject = MailComposeUtils.getForwardSubject(originalMessage.getSubject());
                } else {
                    presetSubject = MailComposeUtils.getReplySubject(originalMessage.getSubject());
                }

                presetContent = getIntent().getStringExtra(EXTRA_KEY_QUICK_REPLY_CONTENT);
                if (!isDataReady) {
                    adapter.addEditItem(new ComposeOptionItem(presetSubject, presetContent,
							SubjectMode.EXPLICIT_SUBJECT_MODE,
                            getIntent().getBooleanExtra(EXTRA_KEY_IF_CURSOR_IN_FRONT_OF_CONTENT, false)));
                }
                break;

                default:
                break;
        }
    }

	/**
	 * Only stored here; onLoadComplete and applyMailSubject read it later.
	 */
	@Override
    public void onFolderLoaded(MessageDetail details) {
        composeInfo = details;
    }

	/**
	 * Stored detail for MODE_NEW_MAIL; it updates the title and builds the edit item, which reads
	 * composeInfo when the detail is null.
	 */
	@Override
    public void onDetailLoaded(MailMessage mailMessage) {
        mailPreset = mailMessage;
        updateTitleForMailType();
        applyMailSubject();
    }

	/**
	 * Has an effect only for MODE_NEW_MAIL; an unrecognised relative type leaves the title from
	 * updateTitle unchanged.
	 */
	private void updateTitleForMailType() {
        if (MODE_NEW_MAIL == startMode) {
            if (mailPreset == null || mailPreset.getRelativeType().equals(MailRelativeType.NEW_MAIL)) {
                titleView.setText(R.string.activity_msg_compose_title_new);
            } else if (MailRelativeType.FORWARD_MAIL.equals(mailPreset.getRelativeType())) {
                titleView.setText(R.string.activity_msg_compose_title_forward);
            } else if (MailRelativeType.REPLY_MAIL.equals(mailPreset.getRelativeType())) {
                titleView.setText(R.string.activity_msg_compose_title_reply);
            }
        }
    }

	private void applyMailSubject() {
        if (MODE_NEW_MAIL == startMode) {
            String subject;
            String content;
            // Without a preset, the quoted body comes from composeInfo, so onFolderLoaded
            // must have run before this.
            if (mailPreset == null) {
                subject = originalMessage.getSubject();
                content = composeInfo.getPlainTextWrap();
            } else {
                // The subject always comes from the source message; only the body differs between
                // the two branches.
                subject = originalMessage.getSubject();
                content = mailPreset.getContent();
            }
            presetSubject = subject;
            presetContent = content;

            if (!isDataReady) {
                adapter.addEditItem(new ComposeOptionItem(subject, content, SubjectMode.EXPLICIT_SUBJECT_MODE,
                        getIntent().getBooleanExtra(EXTRA_KEY_IF_CURSOR_IN_FRONT_OF_CONTENT, false)));
                adapter.notifyDataSetChanged();
            }
        }
    }

	
	/**
	 * Final load step. It adds the quotation and attachments for each mode and may start a
	 * MailContentLoader for the quoted body, then marks the composer loaded and settles any
	 * deferred automatic save.
	 */
	@Override
    public void onLoadComplete() {
        switch (startMode) {
            case MODE_NEW_MAIL: {
                // A stored detail that relates to another mail quotes that mail. Its attachments
                // are queued as forwarded items but not fetched, and the waiting dialog stays up
                // until the content callbacks dismiss it.
                if (mailPreset != null && !mailPreset.getRelativeType().equals(MailRelativeType.NEW_MAIL)) {
                    if (!isDataReady) {
                        adapter.addQuotationItem(new TextItem(null));
                    }

					List<MessageInfo> attachments = composeInfo.getAttachments();
                    queueAttachments(attachments, true, false);
					// Arguments map by position onto header fields: the original From list fills
					// toRecipients, To fills ccRecipients, Cc fills bccRecipients, the original
					// plain text fills sender, and the stored attachment infos fill
					// attachmentNames.
					MailContentOptions composeOptions = buildComposeRequest(true, true,
							mailPreset.getOriginalFrom(), mailPreset.getOriginalTo(), mailPreset.getOriginalCc(),
							mailPreset.getOriginalDate(), mailPreset.getOriginalSubject(), mailPreset.getOriginalPlainText(),
							null, mailPreset.getAttachmentInfos());
                    draftSaveTask = MailContentLoader.create(accountId, folderId, originMsgId, mailPreset.getOriginalRawHtml(),
                            attachments, composeOptions, this);
                } else {
                    // Plain new mails show their attachments as forwarded items, and fetch them
                    // only when there is no stored detail; the dialog closes now because no
                    // content loader is started.
                    queueAttachments(composeInfo.getAttachments(), true, mailPreset == null);
                    dismissWaitingDialog();
                }

                if (!isDataReady) {
                    adapter.notifyDataSetChanged();
                }
            }
            break;

            case MODE_REPLY:
            case MODE_REPLY_ALL:
            case MODE_FORWARD:
            case MODE_FORWARD_AS_ATTACHMENT: {
                if (!isDataReady) {
                    adapter.addQuotationItem(new TextItem(null));
                }

				List<MessageInfo> attachments = composeInfo.getAttachments();
				// Only MODE_FORWARD adds and fetches the source attachments. Replies and
				// forward-as-attachment leave them out, while embedded parts still go to
				// originalAttachments for every mode.
				queueAttachments(attachments, MODE_FORWARD == startMode, MODE_FORWARD == startMode);
                if (!isDataReady) {
                    adapter.notifyDataSetChanged();
                }

				// Same positional mapping as above: From, To and Cc of the source fill to, cc and
				// bcc, the wrapped plain text fills sender, and the source attachments fill the
				// attachments field.
				MailContentOptions composeOptions = buildComposeRequest(true, true, originalMessage.getFrom(),
						originalMessage.getTo(), originalMessage.getCc(), originalMessage.getDate(),
						originalMessage.getSubject(), composeInfo.getPlainTextWrap(), composeInfo.getAttachments(), null);
                draftSaveTask = MailContentLoader.create(accountId, folderId, originMsgId, composeInfo.getRawHtml(),
                        attachments, composeOptions, this);
            }
            break;

			case MODE_BLANK: {
                dismissWaitingDialog();
            }
            break;

            default:
                break;
        }

        // Clearing savedState here ends the restoring phase: confirmExit stops refusing to close
        // and onSaveInstanceState snapshots the adapter instead of forwarding the old bundle.
        isLoaded = true;
        savedState = null;
        // If the activity was destroyed during a restoring load, the composer either saves its
        // changes as a draft now or, when nothing changed, releases itself from activeComposers.
        if (saveAfterLoad && hasUnsavedChanges()) {
            saveOrSend(false, false);
        } else if (saveAfterLoad) {
            activeComposers.remove(this);
        }
    }

	/**
	 * Builds the rendering options for the quoted body with quotes collapsed by default; the
	 * header fields are copied as given, without checking for null.
	 */
	private MailContentOptions buildComposeRequest(boolean inlineImagesEnabled, boolean hasHeaderInfo,
                                               List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc,
                                               long sentTime, String subject, String sender,
                                               List<MessageInfo> attachments, List<String> attachmentNames) {
        // The width is in density-independent units: screen pixels minus both side margins,
        // divided by density. Example: 1080 px, 48 px margins and density 3.0 give (1080 - 96) / 3
        // = 328.
        int contentWidth = (int) ((MailUiHelper.screenWidth - 2 * getResources()
				.getDimension(R.dimen.activity_msg_compose_child_horizontal_margin))
				/ MailUiHelper.screenDensity);
        MailContentOptions composeOptions = new MailContentOptions(contentWidth);
        composeOptions.inlineImagesEnabled = inlineImagesEnabled;
        composeOptions.hasHeaderInfo = hasHeaderInfo;
        composeOptions.expandQuoteByDefault = false;
        composeOptions.headerInfo = new MailHeaderInfo();
        composeOptions.headerInfo.toRecipients = to;
        composeOptions.headerInfo.ccRecipients = cc;
        composeOptions.headerInfo.bccRecipients = bcc;
        composeOptions.headerInfo.sentTime = sentTime;
        composeOptions.headerInfo.subject = subject;
        composeOptions.headerInfo.sender = sender;
        composeOptions.headerInfo.attachments = attachments;
        composeOptions.headerInfo.attachmentNames = attachmentNames;
        return composeOptions;
    }

	/**
	 * Sorts source attachments: embedded parts go to originalAttachments, and other parts are
	 * shown and put in the baseline when isForward is set and fetched when isEdit is set. The list
	 * must not be null.
	 */
	private void queueAttachments(List<MessageInfo> attachments, boolean isForward, boolean isEdit) {
		for (MessageInfo attachment : attachments) {
			if (attachment.isEmbedded()) {
                originalAttachments.add(attachment);
            } else {
                if (isForward) {
                    AttachmentItem item = new AttachmentItem(attachment);
                    if (!this.attachments.contains(item)) {
                        this.attachments.add(item);
                    }

					if (!isDataReady) {
                        adapter.addAttachment(item);
                    }
                }

				// A download starts only if the cache has no file info for that message and part,
				// so repeated loads do not fetch the same part twice.
				if (isEdit && accountManager.getFileInfo(attachment.getMsgId(), attachment.getIdInMail()) == null) {
                    accountManager.loadAttachment(folderId, attachment.getMsgId(), attachment.getIdInMail());
                }
            }
        }
    }

	/**
	 * Any load error ends the composer. Codes 1 and 2 each show their own toast, 3 and 4 share
	 * one, and other codes finish silently.
	 */
	@Override
    public void onLoadError(int error) {
        switch (error) {
            case 1:
                ToastHelper.showMessage(
                        getString(R.string.activity_msg_compose_cancel_due_to_account_not_found), true);
                break;

			case 2:
                ToastHelper.showMessage(
                        getString(R.string.activity_msg_compose_cancel_due_to_get_folder_list_fail), true);
                break;

			case 3:
			case 4:
                ToastHelper.showMessage(
                        getString(R.string.activity_msg_compose_cancel_due_to_origin_msg_not_found), true);
                break;

			default:
                break;
        }

        // Removed before finishing so a composer that was waiting to save after a restored load
        // does not stay in the set.
        activeComposers.remove(this);
        finishCompose();
    }

	/**
	 * Both content callbacks close the loading dialog and place the rendered body into the
	 * quotation item; the other arguments are not used.
	 */
	@Override
    public void onContentLoaded(String content, List<MessageInfo> inlineAttachments,
                                List<MessageInfo> unreadableAttachments, long folderId, long accountId,
                                String originMsgId) {
        dismissWaitingDialog();
        adapter.setQuotationText(content);
    }

	@Override
    public void onBodyReady(String content, List<MessageInfo> inlineAttachments, long folderId, long accountId,
                            String originMsgId) {
        dismissWaitingDialog();
        adapter.setQuotationText(content);
    }

	
	/**
	 * Shows a centred menu with optimise, original-size and cancel choices. Each listener receives
	 * isLarge and the dialog so it can act and then close the menu.
	 */
	void showImageOptionMenu(final boolean isLarge) {
        final Dialog menuDialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_msg_compose_image_optimize_option_menu, null);

        TextView optimizeButton = (TextView) rootView.findViewById(R.id.optimize_size_btn);
        TextView originalButton = (TextView) rootView.findViewById(R.id.origin_size_btn);
        TextView cancelButton = (TextView) rootView.findViewById(R.id.cancel_btn);
        View separator1 = rootView.findViewById(R.id.seperator1);
        View separator2 = rootView.findViewById(R.id.seperator2);

        optimizeButton.setBackgroundDrawable(themeManager.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
        optimizeButton.setTextColor(themeManager.
                getColor(R.color.dialog_msg_compose_optimize_option_positive_color_theme_l));
        originalButton.setBackgroundDrawable(themeManager.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        originalButton.setTextColor(themeManager.
                getColor(R.color.dialog_msg_compose_optimize_option_positive_color_theme_l));
        cancelButton.setBackgroundDrawable(themeManager.getDrawable(R.drawable.menu_dialog_bottom_bg_theme_l));
        cancelButton.setTextColor(themeManager.
                getColor(R.color.dialog_msg_compose_optimize_option_negative_color_theme_l));
        separator1.setBackgroundColor(themeManager.getColor(R.color.menu_dialog_sep_color_theme_l));
        separator2.setBackgroundColor(themeManager.getColor(R.color.menu_dialog_sep_color_theme_l));

        optimizeButton.setOnClickListener
                (new OptimizingChoiceClickListener(this, isLarge, menuDialog));
        originalButton.setOnClickListener
                (new OriginalChoiceClickListener(this, isLarge, menuDialog));
        cancelButton.setOnClickListener
                (new DialogCancelClickListener(this, menuDialog));

        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(rootView);
        menuDialog.setCancelable(true);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setOnCancelListener(new ComposeCancelListener(this));
        Window window = menuDialog.getWindow();
        // A ColorDrawable of 0 is fully transparent, so only the themed button backgrounds are
        // visible around the menu.
        window.setBackgroundDrawable(new ColorDrawable(0));
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        menuDialog.show();
    }

	/**
	 * Does nothing after onDestroy, since showing a dialog on a destroyed activity's window would
	 * fail. An already visible dialog only gets its new prompt.
	 */
	private void showWaitingDialog(int resId, int toastType) {
        if (!isDestroyed) {
            progressDialog.setPrompt(getResources().getString(resId));
            pendingToastCode = toastType;

			if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

	private void dismissWaitingDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

	
	/**
	 * Collects the reference data of the source mail for the current mode and passes it, with the
	 * adapter's recipients, subject, body, signatures and attachments, to the sender's sendMail,
	 * then finishes. saveOrSend must have set mailSender first.
	 */
	final void sendMail() {
        dismissWaitingDialog();

		String replyMsgId = null;
		String replyThreadId = null;
		List<MailAddress> replyTo = null;
		List<MailAddress> replyCc = null;
		List<MailAddress> replyBcc = null;
        List<MailAddress> replyReplyTo = null;
		String replySubject = null;
		long replyDate = 0;
		String replyText = null;
        MailRelativeType relation = MailRelativeType.NEW_MAIL;
		String replyHtml = null;
        List<String> referenceUids = new ArrayList<String>();

        long refFolderId = -1l;
		String refMsgId = null;

        Account sendAccount = null;

        switch (startMode) {
            case MODE_NEW_MAIL: {
                // The stored detail's fields go into the reference slots by position: original
                // From to replyTo, To to replyCc, Cc to replyBcc, Bcc to replyReplyTo, raw HTML to
                // replyText and plain text to replyHtml.
                if (mailPreset != null) {
                    replyMsgId = mailPreset.getRelativeMsgId();
                    replyThreadId = mailPreset.getRelativeRawMsgId();
                    replyTo = mailPreset.getOriginalFrom();
                    replyCc = mailPreset.getOriginalTo();
                    replyBcc = mailPreset.getOriginalCc();
                    replyReplyTo = mailPreset.getOriginalBcc();
                    replySubject = mailPreset.getOriginalSubject();
                    replyDate = mailPreset.getOriginalDate();
                    replyText = mailPreset.getOriginalRawHtml();
                    relation = mailPreset.getRelativeType();
                    replyHtml = mailPreset.getOriginalPlainText();

					// Stored attachment infos are passed as the reference list.
					if (mailPreset.getAttachmentInfos() != null) {
                        // For MODE_NEW_MAIL, the stored attachment infos are passed as the
                        // reference list unchanged.
                        referenceUids.addAll(mailPreset.getAttachmentInfos());
                    }
                }
                // MODE_NEW_MAIL references its own source folder and message even without a stored
                // detail.
                refFolderId = folderId;
				refMsgId = originMsgId;
            }
            break;

			case MODE_REPLY:
            case MODE_REPLY_ALL:
            case MODE_FORWARD:
            case MODE_FORWARD_AS_ATTACHMENT: {
                // Replies and forwards take the relation from the mode and the reference fields
                // from the source message, using the same positional mapping as the stored-detail
                // branch.
                if (MODE_REPLY == startMode || MODE_REPLY_ALL == startMode) {
                    relation = MailRelativeType.REPLY_MAIL;
                } else if (MODE_FORWARD == startMode || MODE_FORWARD_AS_ATTACHMENT == startMode) {
                    relation = MailRelativeType.FORWARD_MAIL;
                }

                replyMsgId = originalMessage.getTitle();
                replyThreadId = originalMessage.getRawMsgId();
                replyTo = originalMessage.getFrom();
                replyCc = originalMessage.getTo();
                replyBcc = originalMessage.getCc();
                replyReplyTo = originalMessage.getBcc();
                replySubject = originalMessage.getSubject();
                replyDate = originalMessage.getDate();

                replyText = composeInfo.getRawHtml();
                replyHtml = composeInfo.getPlainTextWrap();

				// The reference list for replies and forwards holds the file names of the
				// non-embedded source attachments; null entries and inline parts are skipped.
				List<MessageInfo> attachments = composeInfo.getAttachments();
                if (attachments != null) {
					for (MessageInfo attachment : attachments) {
                        if (attachment == null || attachment.isEmbedded()) {
                            continue;
                        }

                        referenceUids.add(attachment.getFileName());
                    }
                }
            }
            break;

			// Blank composers send with no reference data; refFolderId stays -1 and relation stays
			// NEW_MAIL.
			case MODE_BLANK: {
                replyMsgId = null;
                replyThreadId = null;
                replyTo = null;
                replyCc = null;
                replyBcc = null;
                replyReplyTo = null;
                replySubject = null;
                replyDate = 0;
                replyText = null;
                replyHtml = null;
				refMsgId = null;
            }
            break;
            // Reached when startMode is not one of the known modes, for example -1 when the Intent
            // had no start-mode extra.
            default:
                throw new IllegalStateException("Invalid StartMode.");
        }

        String[] subjectAndBody = getSubjectAndContent();
        // The sending account is looked up by fromAccountId, and its signature is passed together
        // with the app-wide signature from AppSettings.
        sendAccount = folderList.getAccountById(fromAccountId);

        mailSender.sendMail(relation, refFolderId, refMsgId, adapter.getRecipients(RecipientType.TO),
                adapter.getRecipients(RecipientType.CC), adapter.getRecipients(RecipientType.BCC),
				subjectAndBody[0], subjectAndBody[1], sendAccount.getSignature(),
                AppSettings.getInstance().getSignature(), buildAttachmentFiles(),
                loadMode == null ? LoadMode.Original : loadMode, replyMsgId,
                replyThreadId, replyTo, replyCc, replyBcc, replyReplyTo, replySubject, replyDate, replyHtml, replyText,
                referenceUids);

        finishCompose();
    }

    /**
     * @param isManual
     *            save operation is initiated by an explicit user action<br/>
     *            if true, the waiting dialog is dismissed and the composer
     *            finishes after drafting done.
     */
    void saveDraft(boolean isManual) {
        // Mirrors sendMail's collection of reference data and passes it to saveDraftMail. A manual
        // save closes the dialog first; an automatic save from onDestroy or a deferred load leaves
        // the dialog alone.
        if (isManual) {
            dismissWaitingDialog();
        }

		String replyMsgId = null;
		String replyThreadId = null;
		List<MailAddress> replyTo = null;
		List<MailAddress> replyCc = null;
		List<MailAddress> replyBcc = null;
        List<MailAddress> replyReplyTo = null;
		String replySubject = null;
		long replyDate = 0;
		String replyText = null;
        MailRelativeType relation = MailRelativeType.NEW_MAIL;
		String replyHtml = null;
        List<String> referenceUids = new ArrayList<String>();

        long refFolderId = -1l;
		String refMsgId = null;

        Account sendAccount = null;

        switch (startMode) {
            case MODE_NEW_MAIL: {
                if (mailPreset != null) {
                    replyMsgId = mailPreset.getRelativeMsgId();
                    replyThreadId = mailPreset.getRelativeRawMsgId();
                    replyTo = mailPreset.getOriginalFrom();
                    replyCc = mailPreset.getOriginalTo();
                    replyBcc = mailPreset.getOriginalCc();
                    replyReplyTo = mailPreset.getOriginalBcc();
                    replySubject = mailPreset.getOriginalSubject();
                    replyDate = mailPreset.getOriginalDate();
                    replyText = mailPreset.getOriginalRawHtml();
                    relation = mailPreset.getRelativeType();
                    replyHtml = mailPreset.getOriginalPlainText();

					if (mailPreset.getAttachmentInfos() != null) {
                        referenceUids.addAll(mailPreset.getAttachmentInfos());
                    }
                }
				refFolderId = folderId;
				refMsgId = originMsgId;
            }
            break;

			case MODE_REPLY:
            case MODE_REPLY_ALL:
            case MODE_FORWARD:
            case MODE_FORWARD_AS_ATTACHMENT: {
                if (MODE_REPLY == startMode || MODE_REPLY_ALL == startMode) {
                    relation = MailRelativeType.REPLY_MAIL;
                } else if (MODE_FORWARD == startMode || MODE_FORWARD_AS_ATTACHMENT == startMode) {
                    relation = MailRelativeType.FORWARD_MAIL;
                }

                replyMsgId = originalMessage.getTitle();
                replyThreadId = originalMessage.getRawMsgId();
                replyTo = originalMessage.getFrom();
                replyCc = originalMessage.getTo();
                replyBcc = originalMessage.getCc();
                replyReplyTo = originalMessage.getBcc();
                replySubject = originalMessage.getSubject();
                replyDate = originalMessage.getDate();

                replyText = composeInfo.getRawHtml();
                replyHtml = composeInfo.getPlainTextWrap();

				List<MessageInfo> attachments = composeInfo.getAttachments();
                if (attachments != null) {
					for (MessageInfo attachment : attachments) {
                        if (attachment == null || attachment.isEmbedded()) {
                            continue;
                        }

                        referenceUids.add(attachment.getFileName());
                    }
                }
            }
            break;

			case MODE_BLANK: {
                replyMsgId = null;
                replyThreadId = null;
                replyTo = null;
                replyCc = null;
                replyBcc = null;
                replyReplyTo = null;
                replySubject = null;
                replyDate = 0;
                replyText = null;
                replyHtml = null;
				refMsgId = null;
            }
            break;

            default:
                throw new IllegalStateException("Invalid StartMode.");
        }

        String[] subjectAndBody = getSubjectAndContent();
        sendAccount = folderList.getAccountById(fromAccountId);

        mailSender.saveDraftMail(relation, refFolderId, refMsgId, adapter.getRecipients(RecipientType.TO),
                adapter.getRecipients(RecipientType.CC), adapter.getRecipients(RecipientType.BCC),
				subjectAndBody[0], subjectAndBody[1], sendAccount.getSignature(),
                AppSettings.getInstance().getSignature(), buildAttachmentFiles(),
                loadMode == null ? LoadMode.Original : loadMode, replyMsgId,
                replyThreadId, replyTo, replyCc, replyBcc, replyReplyTo, replySubject, replyDate, replyHtml, replyText,
                referenceUids);

        // A manual save closes the composer. An automatic save releases the instance from
        // activeComposers and tells the user that a draft was kept because the composer closed
        // unexpectedly.
        if (isManual) {
            finishCompose();
        } else {
            activeComposers.remove(MessageComposeActivity.this);
            ToastHelper.showMessage(getString(R.string.msg_compose_activity_draft_saved_due_to_unexpected_exit), false);
        }
    }

    /**
     * In auto subject mode, subject and content are built from the content and attachments, otherwise the
     * explicit subject typed by the user is used
     * 
     * @return a pair of subject and content
     */
    private String[] getSubjectAndContent() {
		String[] subjectAndContent;
        // A null edit mode is treated like auto mode, so the subject is then built by
        // SnippetBuilder from the content and attachments.
        if (adapter.getEditMode() == null || adapter.getEditMode().equals(SubjectMode.AUTO_SUBJECT_MODE)) {
            subjectAndContent = SnippetBuilder.buildSnippet(adapter.getContent(), adapter.getAttachments());
        } else {
            subjectAndContent = new String[] { adapter.getSubject(), adapter.getContent() };
        }
        return subjectAndContent;
    }

	/**
	 * Builds the outgoing attachment list: embedded source parts first, then the adapter's
	 * attachments in display order, skipping null entries in both.
	 */
	private List<LocalAttachment> buildAttachmentFiles() {
        List<LocalAttachment> attachments = new ArrayList<>();
		for (MessageInfo attachment : originalAttachments) {
            if (attachment != null) {
                attachments.add(new LocalAttachment(attachment));
            }
        }

		for (AttachmentItem attachment : adapter.getAttachments()) {
            if (attachment != null) {
                attachments.add(attachment.toFile());
            }
        }

        return attachments;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the adapter when isAdapterReady is true, or otherwise to the side
        // lists that applySavedState will later use.
        switch (requestCode) {
            case REQ_PICK_RECIPIENT: {
                // Picker results replace all three recipient lists; a missing list becomes empty.
                if (data != null && RESULT_OK == resultCode) {
                    Bundle pickerResults = data.getExtras();
                    ArrayList<MailAddress> addressResults = pickerResults
                            .getParcelableArrayList("result_bundle_key_to_addresses");
                    ArrayList<MailAddress> ccResults = pickerResults
                            .getParcelableArrayList("result_bundle_key_cc_addresses");
                    ArrayList<MailAddress> bccResults = pickerResults
                            .getParcelableArrayList("result_bundle_key_bcc_addresses");

                    if (isAdapterReady) {
                        adapter.setRecipients(addressResults, RecipientType.TO);
                        adapter.setRecipients(ccResults, RecipientType.CC);
                        adapter.setRecipients(bccResults, RecipientType.BCC);

                        updateSendButton();
                        adapter.notifyDataSetChanged();
                    } else {
                        extraToAddresses.clear();
                        if (addressResults != null) {
                            extraToAddresses.addAll(addressResults);
                        }

                        extraCcAddresses.clear();
                        if (ccResults != null) {
                            extraCcAddresses.addAll(ccResults);
                        }

                        extraBccAddresses.clear();
                        if (bccResults != null) {
                            extraBccAddresses.addAll(bccResults);
                        }
                    }
                }
            }
            break;

			case REQ_SELECT_FILES: {
                if (data != null && RESULT_OK == resultCode) {
                    ArrayList<FileInfo> files = data.getParcelableArrayListExtra("file_pick_result");
                    if (files != null) {
                        List<AttachmentItem> pickedAttachments = new ArrayList<>();
						for (FileInfo file : files) {
                            // Entries without a path, and files that no longer exist or cannot be
                            // read, are skipped; the size comes from the file on disk and the
                            // dimensions from the picker.
                            if (file == null || TextUtils.isEmpty(file.getPath())) {
                                continue;
                            }
                            File attachmentFile = new File(file.getPath());
                            if (attachmentFile.exists() && attachmentFile.canRead()) {
                                pickedAttachments.add(new AttachmentItem(attachmentFile.getName(),
										file.getPath(), attachmentFile.length(), file.getWidth(), file.getHeight()));
                            }
                        }

                        if (isAdapterReady) {
                            // Nothing is redrawn when every picked file was skipped; otherwise the
                            // list scrolls to the new attachments after the layout pass.
                            if (!pickedAttachments.isEmpty()) {
								for (AttachmentItem item : pickedAttachments) {
                                    adapter.addAttachment(item);
                                }

                                adapter.notifyDataSetChanged();
                                listView.post(new ScrollToBottomDelayedRunnable(this));
                            }
                        } else {
							// Deduplicated against the side list so repeated picks during
							// restoration do not add the same file twice.
							for (AttachmentItem item : pickedAttachments) {
                                if (!savedAttachments.contains(item)) {
                                    savedAttachments.add(item);
                                }
                            }
                        }
                    }
                }
            }
            break;

			case REQ_START_CAMERA: {
                if (resultCode == RESULT_OK) {
                    // Relies on takenPhotoPath set before the camera was launched, or restored
                    // from the bundle after recreation.
                    File pictureFile = new File(takenPhotoPath);
                    if (pictureFile.exists() && pictureFile.canRead()) {
                        AttachmentItem newAttachment = new AttachmentItem(pictureFile);

                        if (isAdapterReady) {
                            adapter.addAttachment(newAttachment);
                            adapter.notifyDataSetChanged();
                            listView.post(new ScrollToBottomRetryRunnable(this));
                        } else {
                            // Unlike picked files, the photo is added to the side list without a
                            // duplicate check.
                            savedAttachments.add(newAttachment);
                        }
                    }
                }

                // Cleared for every result, including a cancelled capture, so a stale path is
                // never reused.
                takenPhotoPath = null;
            }
            break;

			case REQ_START_SCRAWL: {
                if (resultCode == RESULT_OK) {
                    File scrawledFile = new File(scrawlTempPath);
                    if (scrawledFile.exists() && scrawledFile.canRead()) {
                        // An item built from the original file path matches the attachment to
                        // replace by equality, both in the side list and in the adapter.
                        AttachmentItem originAttachmentItem = new AttachmentItem(new File(scrawlOriginPath));
                        // The painter reports the new size through these extras; -1 is stored if
                        // either one is missing.
                        int scrawledWidth = data.getIntExtra("SCRAWL_PIC_WIDTH", -1);
                        int scrawledHeight = data.getIntExtra("SCRAWL_PIC_HEIGHT", -1);
                        AttachmentItem scrawledAttachment
                                = new AttachmentItem(scrawlOriginName, scrawledFile.getAbsolutePath(),
                                scrawledFile.length(), scrawledWidth, scrawledHeight);

                        // Only the first equal item in the side list is replaced; if none matches,
                        // the scrawled image is dropped.
                        if (!isAdapterReady) {
                            ListIterator<AttachmentItem> attachmentIterator = savedAttachments.listIterator();
                            while (attachmentIterator.hasNext()) {
                                if (attachmentIterator.next().equals(originAttachmentItem)) {
                                    attachmentIterator.set(scrawledAttachment);
                                    break;
                                }
                            }
                        } else {
                            adapter.replaceAttachment(originAttachmentItem, scrawledAttachment);
                            adapter.notifyDataSetChanged();
                            listView.post(new ScrollToBottomRunnable(this));
                        }
                    }
                }

                // All three scrawl fields are cleared together whatever the result, so a later
                // scrawl starts from a clean state.
                scrawlTempPath = null;
                scrawlOriginPath = null;
                scrawlOriginName = null;
            }
            break;

			default:
                break;
        }
    }

	/**
	 * @param action 1 for the taken photo directory, 2 for the scrawl directory
	 */
	File createImageFile(int action) throws IOException {
        // Creates an empty image file in the camera directory (action 1) or the scrawl directory
        // (action 2); any other action, or a null directory, returns null. It throws if
        // createNewFile fails.
        File imageFileParentDir = null;
        if (1 == action) {
            imageFileParentDir = FileUtil.getTakenPicDir();
        } else if (2 == action) {
            imageFileParentDir = FileUtil.getScrawlPicDir();
        }

		if (imageFileParentDir != null) {
			// The timestamp uses the device's default locale and time zone, to the second.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String baseName = "JPEG_" + timeStamp + ".jpg";
            File imageFile = new File(imageFileParentDir, baseName);

            // A name collision gets a counter appended after the extension. Example: if
            // JPEG_20240101_120000.jpg exists, the next candidate is JPEG_20240101_120000.jpg(1),
            // then (2), and so on until a free name is found.
            int endNum = 1;
            while (imageFile.exists()) {
                imageFile = new File(imageFileParentDir, baseName + "(" + endNum + ")");
                ++endNum;
            }
            imageFile.createNewFile();

            return imageFile;
        }

        return null;
    }

	/**
	 * Returns false for a null view; otherwise returns the result of the input method manager's
	 * request.
	 */
	boolean showSoftInput(View view) {
        if (view == null) {
            return false;
        }
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(view, 0);
    }

	/**
	 * Back first closes the emoji panel if it is open; only a second press goes through the exit
	 * check.
	 */
	@Override
    public void onBackPressed() {
        if(emojiconVisible){
            hideEmojicon();
        } else {
            confirmExit();
        }
    }
	
	/**
	 * only valid when composer loaded
	 */
	private boolean hasUnsavedChanges() {
		// Before loading completes there are no baselines, so the answer is always false.
		boolean hasChanges = false;

        // Otherwise a change means any of To, Cc, Bcc, subject, body or attachments differs from
        // its baseline; recipients and attachments compare by position and equality, while subject
        // and body treat null and empty as equal.
        if (!isLoaded) {
            return hasChanges;
        }

		// recipients, subject, body or attachments
		hasChanges = recipientsChanged(adapter.getRecipients(RecipientType.TO), toAddresses)
				|| recipientsChanged(adapter.getRecipients(RecipientType.CC), ccAddresses)
				|| recipientsChanged(adapter.getRecipients(RecipientType.BCC), bccAddresses)
				|| subjectChanged(adapter.getSubject(), presetSubject)
				|| subjectChanged(adapter.getContent(), presetContent)
				|| recipientsChanged(adapter.getAttachments(), attachments);

		// A blank composer also counts as changed whenever any field is non-empty, even if it
		// still equals its preset values.
		if (!hasChanges) {
			// begin a new mail and write something
			hasChanges = MODE_BLANK == startMode
					&& (isNotEmpty(adapter.getRecipients(RecipientType.TO)) || isNotEmpty(adapter.getRecipients(RecipientType.CC)) || isNotEmpty(adapter.getRecipients(RecipientType.BCC)) ||
					!TextUtils.isEmpty(adapter.getSubject()) || !TextUtils.isEmpty(adapter.getContent()) || isNotEmpty(adapter.getAttachments()));
        }

        // A quick reply text in the Intent always counts as a change, so such composers always
        // prompt or save even if the text was never edited.
        if (!hasChanges) { // quick reply in message content
            String quickReplyContent = getIntent().getStringExtra(EXTRA_KEY_QUICK_REPLY_CONTENT);
            hasChanges = !TextUtils.isEmpty(quickReplyContent);
		}

		return hasChanges;
	}

	
	/**
	 * A loaded composer with changes asks whether to save; one still loading a restored state
	 * refuses to close with a toast, because its content is not on screen yet; everything else
	 * simply finishes.
	 */
	final void confirmExit() {
        if (isLoaded) {
            if (hasUnsavedChanges()) {
                showSaveDialog();
                return;
            }
        } else if (savedState != null) {
            ToastHelper.showMessage(getResources()
                    .getString(R.string.activity_msg_compose_toast_cannot_cancel), false);
            return;
        }

        finishCompose();
    }

	/**
	 * Setting isFinishing before finish makes onDestroy cancel the loaders instead of saving a
	 * draft automatically.
	 */
	final void finishCompose() {
        isFinishing = true;
        finish();
    }

	/**
	 * explicitly marks a user action: it records statistics, shows a waiting prompt while the
	 * account is not ready, and makes saveDraft close the composer. Automatic calls skip the
	 * prompt.
	 */
	void saveOrSend(boolean explicitly, boolean send) {
        if (explicitly) {
            logComposeAction();
        }

        // The sending account is resolved from fromAccountId at call time, so that field must
        // already hold the chosen sender.
        mailSender = AccountMailCache.forAccount(fromAccountId);
        if (mailSender.isReady()) {
            if (send) {
                sendMail();
            } else {
                saveDraft(explicitly);
            }
        } else {
            // explicit session, inform the user that operation is prepared
            if (explicitly) {
                showWaitingDialog(send ? R.string.activity_msg_compose_waiting_dialog_pre_sending
						: R.string.activity_msg_compose_waiting_dialog_pre_saving, 0);
            }
            // When the account is not ready, the same choice (send or save, explicit or not) is
            // replayed by a DelayedActivityCallback registered on the account.
            mailSender.addStateListener(new DelayedActivityCallback(this, fromAccountId, send, explicitly));
        }
    }

	/**
	 * Two-button prompt: button 0 discards and button 1 saves, and both go to the same
	 * ComposeChoiceListener, which tells them apart by index.
	 */
	private void showSaveDialog() {
        HashSet<Integer> buttonFlags = new HashSet<Integer>();
        // The flag set holds button index 1 and is passed to ConfirmDialog with the two-button
        // mode.
        buttonFlags.add(1);
        ConfirmDialog saveDialog = new ConfirmDialog(this, DialogMode.MODE_TWO_BUTTON, buttonFlags);
        saveDialog.setButtonText(0, R.string.activity_msg_compose_dialog_not_save);
        saveDialog.setButtonText(1, R.string.activity_msg_compose_dialog_save);
        saveDialog.setTitle(R.string.activity_msg_compose_dialog_save_or_not);
        ComposeChoiceListener choiceHandler = new ComposeChoiceListener(this);
        saveDialog.setButtonListener(0, choiceHandler);
        saveDialog.setButtonListener(1, choiceHandler);
        saveDialog.show();
    }

	/**
	 * Prepares a temp output file in the scrawl directory, remembers the source attachment so the
	 * result can replace it, and opens the painter with REQ_START_SCRAWL.
	 */
	public void startScrawl(String originName, String originPath) {
        File scrawlTarget = null;
        try {
            // An IOException leaves scrawlTarget null, which leads to the same error toast as a
            // missing directory.
            scrawlTarget = createImageFile(2);
        } catch (IOException e) {
            // do nothing
        }

		if (scrawlTarget == null) {
            ToastHelper.showMessage
                    (getResources().getString(R.string.activity_msg_compose_scrawl_file_create_error), true);
        } else {
            scrawlTempPath = scrawlTarget.getAbsolutePath();
            scrawlOriginPath = originPath;
            scrawlOriginName = originName;
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.setSavePath(scrawlTempPath);
            AttachmentInfo originAttachmentInfo = new AttachmentInfo(originName, originPath);
            itemInfo.setItem(originAttachmentInfo);
            // Maps the composer's theme id to the one passed to the painter: 0 to 1, 1 to 3, 2 to
            // 2, and any other id to 1.
            switch (themeManager.getThemeId()) {
                case 0:
                    itemInfo.setThemeId(1);
                    break;
                case 1:
                    itemInfo.setThemeId(3);
                    break;
                case 2:
                    itemInfo.setThemeId(2);
                    break;
                default:
                    itemInfo.setThemeId(1);
                    break;
            }
            FileOpener.openPainter(this, itemInfo, REQ_START_SCRAWL);
        }
    }

	/**
	 * Treats null the same as an empty list.
	 */
	private static <T> boolean isNotEmpty(List<T> list) {
        return list != null && !list.isEmpty();
    }

	/**
	 * Checks the adapter's attachments plus the embedded source parts and returns true at the
	 * first image larger than 563200 bytes. Example: a 600000-byte image returns true, while a
	 * 500000-byte image or any non-image does not.
	 */
	final boolean hasLargeAttachment() {
        List<AttachmentItem> allAttachments = new ArrayList<>(adapter.getAttachments());
		for (MessageInfo attachment : originalAttachments) {
            if (attachment != null) {
                allAttachments.add(new AttachmentItem(attachment));
            }
        }

		for (AttachmentItem item : allAttachments) {
			if (item != null && item.isImage() && item.getFileSize() > 563200L) {
				return true;
			}
		}

        return false;
    }

	/**
	 * Compares two lists by size and then element by element with equals, treating null as empty.
	 * Order matters: [a, b] against [b, a] counts as changed.
	 */
	private static <T> boolean recipientsChanged(ArrayList<T> listA, ArrayList<T> listB) {
		if (listA == null) {
            listA = new ArrayList<T>();
        }

		if (listB == null) {
			listB = new ArrayList<T>();
		}

		// The same list object is never a change; this also covers the case where both lists were
		// null.
		if (listA == listB) {
			return false;
		} else if (listA.size() != listB.size()) {
			return true;
		}

		for (int i = 0, size = listA.size(); i < size; i++) {
			T itemA = listA.get(i);
			T itemB = listB.get(i);
			if (!itemA.equals(itemB)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Empty and null count as equal. Example: "" against null gives false, "Hi" against null gives
	 * true, and "Hi" against "Hi" gives false.
	 */
	private static boolean subjectChanged(String subject1, String subject2) {
        if (TextUtils.isEmpty(subject1) && TextUtils.isEmpty(subject2)) {
            return false;
		} else if (TextUtils.isEmpty(subject1) || TextUtils.isEmpty(subject2)) {
			return true;
        }

        return !subject1.equals(subject2);
    }

	/**
	 * Records compose statistics for blank composers only, split by edit mode; any failure in the
	 * statistics call is swallowed so it cannot block sending or saving.
	 */
	private void logComposeAction() {
		try {
			if (MODE_BLANK == startMode) {
				PushStatistics.recordEvent("mail_compose_original_message");
				SubjectMode editMode = adapter.getEditMode();
				if (SubjectMode.AUTO_SUBJECT_MODE.equals(editMode)) {
					PushStatistics.recordEvent("mail_compose_simple_compose_action");
				} else {
					PushStatistics.recordEvent("mail_compose_tradition_compose_action");
                }
            }
		} catch (Throwable ignored) {
        }
    }

	/**
	 * Restores the emoji button's normal icon; onStart then switches the soft input mode back to
	 * resize on the next start.
	 */
	public void hideEmojicon() {
        emojiconWidget.setVisibility(View.GONE);
        emojiconVisible = false;
        emotionButton.setImageDrawable(themeManager.getDrawable(R.drawable.activity_msg_compose_emotion_btn_theme_l));
    }

	/**
	 * Records one event with a single key and value; failures are swallowed in the same way as in
	 * logComposeAction.
	 */
	static void logEvent(String eventName, String paramKey, String paramValue) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(paramKey, paramValue);
			PushStatistics.recordEventWithParams(eventName, params);
		} catch (Throwable ignored) {
        }
    }
}
