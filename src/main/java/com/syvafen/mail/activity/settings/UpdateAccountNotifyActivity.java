/*
 * Lets the user pick a notification sound either for one account or for all accounts. The start
 * methods set the static mode flag and put the mode, account id and current sound into the intent.
 * The list holds the system default notification sound first, then each notification ringtone that
 * RingtoneManager reports, with the current choice preselected. Confirm writes the chosen URI to
 * one account or to every account and closes; onStop stops any preview playback.
 */
package com.syvafen.mail.activity.settings;

import app.attachment.RingtoneAdapter;
import app.folder.RingtoneItem;
import account.AccountManager;
import app.mail.model.Account;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.widget.TitleBar;

import java.util.List;

public class UpdateAccountNotifyActivity extends BaseActivity {
    /**
     * Static and set by the start methods before launching, and also carried in the intent so it
     * is read back when the screen is created, including in a fresh process.
     */
    private static boolean applyToAll = false;

    /**
     * No "apply_to_all" extra is sent, so readArguments reads false and takes the account id.
     */
    public static void startForAccount(Activity context,
            long accountId, RingtoneItem selectedRingtone){
        applyToAll = false;

        Intent intent = new Intent(context, UpdateAccountNotifyActivity.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("ringtone", selectedRingtone);
        context.startActivity(intent);
    }
    /**
     * No account id is sent; the choice later goes to every account.
     */
    public static void startForAll(Activity context, RingtoneItem selectedRingtone){
        applyToAll = true;

        Intent intent = new Intent(context, UpdateAccountNotifyActivity.class);
        intent.putExtra("apply_to_all", true);
        intent.putExtra("ringtone", selectedRingtone);
        context.startActivity(intent);
    }

    @Override
    public boolean isAppLockRequired() {
        // In all mode the app-wide check applies; otherwise only this account's folder protection
        // decides.
        return applyToAll ? AppLockManager.INSTANCE.isProtectionRequired() :
                AppLockManager.INSTANCE.isFolderProtected(accountId);
    }

    private ListView ringtoneList = null;
    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    private RingtoneAdapter ringtoneAdapter = null;
    /**
     * Stays -1 in all mode, since readArguments reads the id only in single-account mode.
     */
    private long accountId = -1L;
    /**
     * Holds the selection between reads of the intent, saved state and the adapter.
     */
    private RingtoneItem selectedRingtone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_ringtone_list);

        if(!readArguments(savedInstanceState)) {
            finish();//cannot process without the launching intent
        }

        initList();
        setFlingListener(new AccountNotifyBackListener(this));
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(ringtoneAdapter != null) {
            // Guarded because the adapter may not exist yet when stop comes early.
            ringtoneAdapter.stopPlayback();
        }
    }
    private boolean readArguments(Bundle savedInstanceState) {
        boolean hasIntent = false;
        Intent intent = getIntent();
        if(intent != null){
            hasIntent = true;
            // The intent gives the starting selection; saved state below overrides it, so a choice
            // made before rotation is kept.
            selectedRingtone = intent.getParcelableExtra("ringtone");
            applyToAll = intent.getBooleanExtra("apply_to_all", false);
            if(!applyToAll) {
                accountId = intent.getLongExtra("account_id", -1L);
            }
            if(savedInstanceState != null){
                selectedRingtone = savedInstanceState.getParcelable("ringtone");
            }
        }

        return hasIntent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the adapter's current selection so the saved value matches what the user sees.
        selectedRingtone = ringtoneAdapter.getSelectedItem();
        outState.putParcelable("ringtone", selectedRingtone);
    }

    private void initList() {
        initTitleBar();
        ringtoneList = (ListView) findViewById(R.id.list);
        ringtoneAdapter = new RingtoneAdapter(this);
        ringtoneList.setAdapter(ringtoneAdapter);

        loadRingtones();
    }
    private void loadRingtones() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // The cursor yields the notification-type ringtones, read below by the column indexes
        // RingtoneManager defines.
        Cursor cursor = manager.getCursor();

        // Clearing before adding keeps a reload from duplicating entries; the default entry comes
        // first, built from getDefaultUri.
        ringtoneAdapter.clear();
        //add default ringtone
        ringtoneAdapter.add(new RingtoneItem(
                getString(R.string.settings_notification_default),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));

        while(cursor.moveToNext()){
            String uri = cursor.getString( RingtoneManager.URI_COLUMN_INDEX );
            String id = cursor.getString( RingtoneManager.ID_COLUMN_INDEX );
            long expectedId = -1L;
            // parseId throws when the URI is not hierarchical or its last segment is not a number
            // and returns -1 when there is no last segment; all of these leave expectedId at -1.
            try {
                Uri ringtoneUri = Uri.parse(uri);
                expectedId = ContentUris.parseId( ringtoneUri );
            } catch (UnsupportedOperationException | NumberFormatException ignore) {
            }

            if(expectedId == -1L){
                //concatenate with id to make path part
                uri = uri + "/" + id;
            }

            RingtoneItem item = new RingtoneItem(
                    cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                    uri);

            ringtoneAdapter.add(item);
        }

        // The selection is applied only after every item is added, so it can match any entry in
        // the list.
        ringtoneAdapter.setSelectedItem(selectedRingtone);
        ringtoneAdapter.notifyDataSetChanged();
    }
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings_notification_sound_title));
        leftButton.setOnClickListener(new AccountNotifyCloseClickListener(this));
        rightButton.setOnClickListener(new AccountNotifySaveClickListener(this));
    }
    protected void saveAndFinish() {
        AccountManager accountManager = AccountManager.getInstance();
        // Takes the selection from the adapter at confirm time, ignoring the value passed at
        // start.
        selectedRingtone = ringtoneAdapter.getSelectedItem();
        if(applyToAll){
            List<Account> accounts = accountManager.getAccounts();
            // Every account returned by getAccounts gets the same URI.
            for(Account account : accounts){
                accountManager.setNotificationSound(account.getAccountId(), selectedRingtone.getUri());
            }
        } else {
            accountManager.setNotificationSound(accountId, selectedRingtone.getUri());
        }

        finish();
    }
    /////////////////////////////////////////////////////////////////////////////////////////
    //                                         APPLY THEME IN JAVA CODE                    //
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById( R.id.root ).setBackgroundDrawable( themeHelper
                .getDrawable( R.drawable.activity_background_theme_l ) );
        titleBar.applyTheme( theme );
        leftButton.setImageDrawable( themeHelper.getDrawable( R.drawable.btn_back_theme_l ) );
        rightButton.setImageDrawable( themeHelper.getDrawable( R.drawable.btn_ok_theme_l ) );

        // Rebinds rows so the list is drawn with the new theme.
        ringtoneAdapter.notifyDataSetChanged();
    }
}
