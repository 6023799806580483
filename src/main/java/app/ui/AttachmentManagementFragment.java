/*
 * Shows the attachment list and stages undoable moves and deletes of single messages. On each
 * start, ListLoader fills the adapter, either at once or behind a cancelable waiting dialog. When
 * the detail screen returns a move or delete result, a matching operation is registered as
 * pendingOperation and the undo popup is shown. UndoPopupListener then commits or cancels that
 * operation, and only a commit reaches SyncTaskManager. Theme changes arrive through
 * BaseFragment.onResume calling applyTheme.
 */
package app.ui;

import app.folder.EmailAddressItem;
import app.folder.MessageItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.widget.TitleBar;
import com.syvafen.mail.widget.UndoActionListener;
import com.syvafen.mail.widget.UndoPopupWindow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import account.AccountMailCache;
import account.FolderCache;
import app.attachment.AttachmentAdapter;
import app.dialog.WaitingDialog;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;

public class AttachmentManagementFragment extends BaseFragment{
    
	private View rootView = null;
    private ImageView emptyImage = null;
    private TextView emptyText = null;
    private ListView listView = null;
    /**
     * Package-private so ListLoader can clear and refill it after a load.
     */
    AttachmentAdapter adapter = null;    
    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;
    private Activity activity;

    /**
     * Assigned by ListLoader.applyAttachments each time a load completes.
     */
    List<EmailAddressItem> attachments = null;
    private ListLoader loader = new ListLoader(this);
    
    /**
     * Non-null only while the waiting dialog is showing.
     */
    private Dialog loadingDialog = null;

    private UndoPopupWindow undoPopup;
    private final UndoActionListener undoListener = new UndoPopupListener(this);

    /**
     * Holds at most one staged operation; the operation's start sets it, and its commit or cancel
     * resets it to null.
     */
    UndoOperationCallback pendingOperation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field keeps the inner root view, which is used for the background colour and as the
        // popup anchor. The whole inflated layout, held locally, is what gets returned.
        final View rootView = inflater.inflate(R.layout.fragment_attachment_management, null, false);
        this.rootView = rootView.findViewById(R.id.root);
        initTitleBar(rootView);
        listView = (ListView)rootView.findViewById(R.id.list);
        // The activity is set in onAttach, which runs before onCreateView, so it is available
        // here.
        adapter = new AttachmentAdapter(activity);
        // Must run after listView is found, because the empty view is added to the list's parent.
        loadEmptyView();
        listView.setAdapter(adapter);
        undoPopup = new UndoPopupWindow(this.getActivity());
        undoPopup.setUndoActionListener(undoListener);
        return rootView;
    }

    private void loadEmptyView() {
        // Inflated without a parent and then added to the list's parent at full size; setEmptyView
        // lets the list swap between itself and this view.
        View view = LayoutInflater.from(activity).inflate(R.layout.empty_view_attachment_management_detail, null); 
        emptyImage = (ImageView)(view.findViewById(R.id.empty_image)); 
        emptyText = (TextView)(view.findViewById(R.id.empty_text)); 
        ((ViewGroup)listView.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
        listView.setEmptyView(view); 
    }

	private void initTitleBar(View rootView) {
		titleBar = (TitleBar) rootView.findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();
        titleBar.setTitle(getString(R.string.attachment_management_main_title));
        // Both title-bar buttons are hidden, so the bar shows only the title.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
	}

    @Override
    public void onStart() {
        super.onStart();
        // The same key is recorded here and again in onStop, bracketing each visible period.
        PushStatistics.recordCounter("attachment_management_used_time");
        // Runs on every start, so returning from the detail screen reloads the list.
        loader.load();
    }
    
    @Override
    public void onStop() {
        PushStatistics.recordValue("attachment_management_used_time");
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only these references are cleared; the next onCreateView assigns all of them again.
        rootView = null;
        listView = null;
        titleBar = null;
        leftButton = null;
        rightButton = null;
    }
    
    final void finishActivity() {
        // Called when the waiting dialog is cancelled and when a load fails.
        activity.finish();
    }

	@Override
	protected void applyTheme(int theme) {
		super.applyTheme(theme);
		titleBar.applyTheme(theme);
		rootView.setBackgroundColor(this.theme.getColor(R.color.attach_manage_main_background_theme_l));
        emptyImage.setImageDrawable(this.theme.getDrawable(R.drawable.empty_attach_theme_l));
        emptyText.setTextColor(this.theme.getColor(R.color.attach_empty_text_theme_l));
        adapter.notifyDataSetChanged();
        undoPopup.applyTheme(theme);
	}
	
    final void showLoading() {
        // Does nothing when no activity is attached.
        if (activity != null) {
            loadingDialog = new WaitingDialog(activity);
            ((WaitingDialog)loadingDialog).setPrompt(getString(R.string.loading));
            // Back can cancel the dialog but an outside touch cannot; cancelling finishes the
            // activity.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogCancelListener(this));
            loadingDialog.show();
        }
    }
    
    final void hideLoading() {
        // Clearing the field makes repeated calls do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK is handled. Action 1 moves, action 2 deletes, and
        // any other value, including the -1 default, is ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                int actionId = data.getIntExtra("extra_key_result_action", -1);
                    if(actionId == 1) {
                        long accountId = data.getLongExtra("extra_key_result_account_id", -1);
                        long folderId = data.getLongExtra("extra_key_result_folder_id", -1);
                        String msgId = data.getStringExtra("extra_key_result_msg_id");
                        long dragFolderId = data.getLongExtra("extra_key_result_dest_folder_id", -1);
                        // If the message is not in the cache, for example when defaults of -1 are
                        // used, nothing happens.
                        final AbstractMessage message = AccountMailCache.forAccount(accountId).getMail(folderId, msgId);
                        if(message != null) {
                            final MailFolder folderDest = FolderCache.getInstance(accountId).getFolder(dragFolderId);
                            if (folderDest != null) {
                                Set<MessageItem> items = new HashSet<MessageItem>(1);
                                items.add(MessageItem.of(message));
                                // This only registers the move as pending; the move itself runs
                                // when the popup confirms.
                                new UndoMoveOperation(this, items, folderDest).start();
                                // Archive folders get their own prompt without a folder name.
                                if (folderDest.getFolderType().equals(FolderType.ARCHIVE)) {
                                      String prompt = this.getResources().getQuantityString(R.plurals.undo_popup_window_archive_prompt, items.size());
                                      // The count is capped for display: 1 gives "1" and 150 would
                                      // give "99+". Here the set always holds exactly one item.
                                      undoPopup.setPromptText(prompt.replace("*@count*", items.size() > 99 ? "99+" : "" + items.size()));
                                } else {
                                    String prompt = this.getResources().getQuantityString(R.plurals.undo_popup_window_move_prompt, items.size());
                                    undoPopup.setPromptText(prompt.replace("*@folder*", folderDest.getName()).replace("*@count*", items.size() > 99 ? "99+" : "" + items.size()));
                                }
                                showUndoPopup();
                            }
                        }
                    } else if (actionId == 2) {
                        long accountId = data.getLongExtra("extra_key_result_account_id", -1);
                        long folderId = data.getLongExtra("extra_key_result_folder_id", -1);
                        String msgId = data.getStringExtra("extra_key_result_msg_id");
                        final AbstractMessage message = AccountMailCache.forAccount(accountId).getMail(folderId, msgId);
                        if(message != null) {
                            Set<MessageItem> items = new HashSet<MessageItem>(1);
                            items.add(MessageItem.of(message));
                            // Registers the delete as pending; messages are deleted only on
                            // confirm.
                            new UndoDeleteOperation(this, items).start();
                            String prompt = this.getResources().getQuantityString(R.plurals.undo_popup_window_delete_prompt, items.size());
                            undoPopup.setPromptText(prompt.replace("*@count*", items.size() > 99 ? "99+" : "" + items.size()));
                            showUndoPopup();
                        }
                    }
            }
        }
    }

    private void showUndoPopup() {
        // Centers the popup horizontally; for example, a screen width of 1080 and a popup width of
        // 600 give x = 240. The negative y offset lifts the popup by its height plus the margin; a
        // height of 120 and a margin of 40 give -160.
        undoPopup.showAsDropDown(rootView, (MailUiHelper.screenWidth - undoPopup.getWidth()) / 2, -this.getResources().getDimensionPixelSize(R.dimen.undo_popup_window_margin_bottom) - undoPopup.getHeight());
    }

}
