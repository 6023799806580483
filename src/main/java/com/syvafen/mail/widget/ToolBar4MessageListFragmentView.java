/*
 * Edit-mode action bar of the message list with move, archive, star, unstar, read, unread and
 * delete buttons. setFragmentView must run first, after the children exist, to look them up and
 * attach a click listener to each. Each selection change calls refreshButtons, which enables move
 * and archive by folder and shows exactly one of star/unstar and one of read/unread.
 * recordEditOperation reports an edit click to PushStatistics and is reached through the static
 * logEditOperation.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.attachment.SelectionListener;
import app.folder.FolderType;
import app.folder.MailFolder;
import app.folder.ListItem;
import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.fragmentview.MessageListFragmentView;
import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;
import java.util.Set;

public final class ToolBar4MessageListFragmentView extends LinearLayout implements SelectionListener {

    private ImageView moveBtn;
    private ImageView archiveBtn;
    private ImageView starBtn;
    private ImageView unstarBtn;
    private ImageView readBtn;
    private ImageView unreadBtn;
    private ImageView deleteBtn;

    private ThemeManager themeManager;
    MessageListFragmentView fragmentView;

    /**
     * Static route into the private recordEditOperation for code that holds a toolbar reference.
     */
    static void logEditOperation(ToolBar4MessageListFragmentView toolBar, String editOperation) {
        toolBar.recordEditOperation(editOperation);
    }

    public ToolBar4MessageListFragmentView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setFragmentView(MessageListFragmentView messageListFragmentView) {
        themeManager = ThemeManager.getInstance();
        this.fragmentView = messageListFragmentView;
        moveBtn = (ImageView) findViewById(R.id.move_btn);
        moveBtn.setOnClickListener(new MoveModeToggleListener(this));
        archiveBtn = (ImageView) findViewById(R.id.archive_btn);
        archiveBtn.setOnClickListener(new ArchiveClickListener(this));
        starBtn = (ImageView) findViewById(R.id.star_btn);
        starBtn.setOnClickListener(new StarClickListener(this));
        unstarBtn = (ImageView) findViewById(R.id.unstar_btn);
        unstarBtn.setOnClickListener(new UnstarClickListener(this));
        readBtn = (ImageView) findViewById(R.id.read_btn);
        readBtn.setOnClickListener(new MarkReadClickListener(this));
        unreadBtn = (ImageView) findViewById(R.id.unread_btn);
        unreadBtn.setOnClickListener(new MarkUnreadClickListener(this));
        deleteBtn = (ImageView) findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(new DeleteClickListener(this));
    }

    @Override
    public void onSelectionChanged(Set<ListItem> selected) {
        refreshButtons();
    }

    public void refreshButtons() {
        // Nothing changes when no folder is current, and canArchive relies on this null check.
        MailFolder folder = fragmentView.getCurrFolderItem();
        if (folder != null) {
            Set<ListItem> items = fragmentView.getMessageListAdapter()
                    .getSelectedItems();
            // An account id of -1L disables moving.
            if (folder.getAccountId() == -1L) {
                moveBtn.setEnabled(false);
            } else {
                moveBtn.setEnabled(true);
            }

            // archive
            if (canArchive()) {
                archiveBtn.setEnabled(true);
            } else {
                archiveBtn.setEnabled(false);
            }

            // star
            if (anyNotFlagged(items)) {
                starBtn.setVisibility(View.VISIBLE);
                unstarBtn.setVisibility(View.GONE);
            } else {
                starBtn.setVisibility(View.GONE);
                unstarBtn.setVisibility(View.VISIBLE);
            }

            // read/unread
            if (noneUnread(items)) {
                unreadBtn.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.GONE);
            } else {
                unreadBtn.setVisibility(View.GONE);
                readBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * False in the archive folder outside thread mode, and false when the folder's account has no
     * archive folder; otherwise true.
     */
    private boolean canArchive() {
        MailFolder mailFolder = fragmentView.getCurrFolderItem();
        if (mailFolder.getFolderType() == FolderType.ARCHIVE
                && !fragmentView.getIsThreadMode()) {
            return false;
        }
        if (MailFolder.listByType(
                mailFolder.getAccountId(), FolderType.ARCHIVE).isEmpty()) {
            return false;
        }
        return true;
    }

    private boolean anyNotFlagged(Set<ListItem> items) {
        for (ListItem k : items) {
            if (!k.isFlagged()) {
                return true;
            }
        }
        return false;
    }

    private boolean noneUnread(Set<ListItem> items) {
        for (ListItem k : items) {
            if (k.hasUnread()) {
                return false;
            }
        }
        return true;
    }

    public void applyTheme(int index) {
        setBackgroundDrawable(themeManager
                .getDrawable(R.drawable.quick_reply_bar_background_theme_l));
        moveBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_mail_edit_move_theme_l));
        archiveBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_mail_edit_archive_theme_l));
        starBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_mail_edit_star_theme_l));
        unstarBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_mail_edit_unstar_theme_l));
        readBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_mail_edit_read_theme_l));
        unreadBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_mail_edit_unread_theme_l));
        deleteBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_mail_edit_delete_theme_l));

    }

    private void recordEditOperation(String editOperation) {
        // TextUtils.isEmpty skips both null and empty operation names, so nothing is recorded for
        // them.
        if (!TextUtils.isEmpty(editOperation)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("operation", editOperation);
            // Sent as one event with the operation name under the "operation" key.
            PushStatistics.recordEventWithParams("msg_list_editmode_click_editarea", params);
        }
    }
}
