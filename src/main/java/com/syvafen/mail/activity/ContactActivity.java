/*
 * Picks To, Cc and Bcc recipients on a three-page ViewPager driven by a custom title bar. start
 * checks the account id and tab, keeps only preset addresses that have both a local part and a
 * domain, and passes them as extras. onCreate restores the saved tab, reads the extras and builds
 * the pager. finish, also reached by Back, gathers each page's added addresses plus any typed text
 * that parses as an address and returns them with RESULT_OK; finishWithoutResult leaves without
 * returning them.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;

import com.syvafen.mail.R;
import com.syvafen.mail.widget.TitleBar4ContactChoose;
import app.attachment.ContactPagerAdapter;
import app.mail.model.MailAddress;
import app.ui.ContactListFragment;

import java.util.ArrayList;
import java.util.List;

/**通讯*/
public class ContactActivity extends BaseActivity {


    public boolean enabled = true;



    /**
     * Extra names shared by start and readIntentExtras.
     */
    private static final String EXTRA_KEY_PRE_ADDED_TO_ADDRESSES    = "extra_key_pre_added_to_addresses";
    private static final String EXTRA_KEY_PRE_ADDED_CC_ADDRESSES    = "extra_key_pre_added_cc_add resses";
    private static final String EXTRA_KEY_PRE_ADDED_BCC_ADDRESSES   = "extra_key_pre_added_bcc_addresses";
    private static final String EXTRA_KEY_CURRENT_ACCOUNT_ID        = "extra_key_current_account_id";
    private static final String EXTRA_KEY_INITIAL_TAB_TYPE          = "extra_key_initial_tab_type";

    private static final String SAVE_BUNDLE_KEY_CURRENT_TAB_POSITION = "save_bundle_key_cur_tab_position";

    /**
     * Public so the caller can read the three lists from the returned Intent.
     */
    public static final String RESULT_BUNDLE_KEY_TO_ADDRESSES       = "result_bundle_key_to_addresses";
    public static final String RESULT_BUNDLE_KEY_CC_ADDRESSES       = "result_bundle_key_cc_addresses";
    public static final String RESULT_BUNDLE_KEY_BCC_ADDRESSES      = "result_bundle_key_bcc_addresses";

    public static void start(Activity activity,long currentAccountId,
                             int initialTabType,ArrayList<MailAddress> toAddresses,
                        ArrayList<MailAddress> ccAddresses,ArrayList<MailAddress> bccAddresses,
                        int requestCode){

        // Throws IllegalArgumentException for a negative id or for a tab that is not one of the
        // three title-bar constants.
        if(currentAccountId < 0){
            throw new IllegalArgumentException("Wrong account id");
        }

        if(initialTabType != TitleBar4ContactChoose.TAB_TO && initialTabType != TitleBar4ContactChoose.TAB_CC
                && initialTabType != TitleBar4ContactChoose.TAB_BCC){
            throw new IllegalArgumentException("Wrong tab position");
        }

        // Null input lists become empty lists, so readIntentExtras never passes null to addAll.
        ArrayList<MailAddress> refinedToAddresses = new ArrayList<MailAddress>();
        ArrayList<MailAddress> refinedCcAddresses = new ArrayList<MailAddress>();
        ArrayList<MailAddress> refinedBccAddresses = new ArrayList<MailAddress>();

        addValidRecipients(refinedToAddresses,toAddresses);
        addValidRecipients(refinedCcAddresses,ccAddresses);
        addValidRecipients(refinedBccAddresses,bccAddresses);


        Intent intent = new Intent(activity,ContactActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_KEY_PRE_ADDED_TO_ADDRESSES,refinedToAddresses);
        intent.putParcelableArrayListExtra(EXTRA_KEY_PRE_ADDED_CC_ADDRESSES,refinedCcAddresses);
        intent.putParcelableArrayListExtra(EXTRA_KEY_PRE_ADDED_BCC_ADDRESSES,refinedBccAddresses);
        intent.putExtra(EXTRA_KEY_CURRENT_ACCOUNT_ID,currentAccountId);
        intent.putExtra(EXTRA_KEY_INITIAL_TAB_TYPE,initialTabType);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * A null source adds nothing. An entry with an empty local part or domain is dropped; for
     * example, local "ann" with domain "" is not copied.
     */
    private   static void addValidRecipients(List<MailAddress> dest,List<MailAddress> source){
        if(source != null){
            for(MailAddress addr : source){
                if(!TextUtils.isEmpty(addr.getLocalPart())&& !TextUtils.isEmpty(addr.getDomain())){
                    dest.add(addr);
                }
            }
        }

    }

    private ArrayList<MailAddress> toAddresses = new ArrayList<MailAddress>();
    private ArrayList<MailAddress> ccAddresses = new ArrayList<MailAddress>();
    private ArrayList<MailAddress> bccAddresses = new ArrayList<MailAddress>();

    private TitleBar4ContactChoose titleBar;

    private ViewPager viewPager;
    private ContactPagerAdapter pagerAdapter;

    private long accountId;
    private int currentTab;

    /**
     * True when the activity is recreated from saved state. It stops readIntentExtras from
     * overwriting the restored tab and is passed on to ContactPagerAdapter.
     */
    boolean isRestored;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
        // restoreTab must run before readIntentExtras so the saved tab wins over the initial-tab
        // extra. setupViews runs last because it needs accountId, currentTab and the three lists.
        if(savedInstanceState != null){
            isRestored = true;
            restoreTab(savedInstanceState);
        }
        readIntentExtras();
        setupViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        ArrayList<MailAddress> prepareToRecipients = intent.getParcelableArrayListExtra(EXTRA_KEY_PRE_ADDED_TO_ADDRESSES);
        toAddresses.addAll(prepareToRecipients);
        ArrayList<MailAddress> prepareCcRecipients = intent.getParcelableArrayListExtra(EXTRA_KEY_PRE_ADDED_CC_ADDRESSES);
        ccAddresses.addAll(prepareCcRecipients);
        ArrayList<MailAddress> prepareBccRecipients = intent.getParcelableArrayListExtra(EXTRA_KEY_PRE_ADDED_BCC_ADDRESSES);
        bccAddresses.addAll(prepareBccRecipients);
        // Defaults to -1 when the extra is missing.
        accountId = intent.getLongExtra(EXTRA_KEY_CURRENT_ACCOUNT_ID,-1);
        if (!isRestored) {
            currentTab = intent.getIntExtra(EXTRA_KEY_INITIAL_TAB_TYPE,-1);
        }

    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab is read from the title bar rather than currentTab, so it reflects page changes
        // made after onCreate.
        outState.putInt(SAVE_BUNDLE_KEY_CURRENT_TAB_POSITION,titleBar.getCurrentTabPosition());
    }

    private void restoreTab(Bundle savedInstanceState) {
        currentTab = savedInstanceState.getInt(SAVE_BUNDLE_KEY_CURRENT_TAB_POSITION);
    }

    private void setupViews() {
        pagerAdapter = new ContactPagerAdapter(this,accountId,toAddresses,ccAddresses,bccAddresses,isRestored);
        titleBar = (TitleBar4ContactChoose)findViewById(R.id.activity_contact_titlebar);
        viewPager = (ViewPager) findViewById(R.id.activity_contact_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(titleBar);
        // A limit of 2 keeps both neighbours of any page, so all three pages stay in memory.
        viewPager.setOffscreenPageLimit(2);
        titleBar.setViewPager(viewPager);
        titleBar.setCurrentTab(currentTab,false);

        ContactFinishClickListener finishClickListener = new ContactFinishClickListener(this);
        ContactRefreshClickListener cancelClickListener = new ContactRefreshClickListener(this);

        titleBar.getConfirmButtonClickDelegator().setOnClickListener(finishClickListener);
        titleBar.getConfirmButton().setOnClickListener(finishClickListener);
        titleBar.getCancleButtonClickDelegator().setOnClickListener(cancelClickListener);
        titleBar.getCancleButton().setOnClickListener(cancelClickListener);

    }


    @Override protected void applyTheme(int theme) {
        super.applyTheme(theme);
        titleBar.applyTheme();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back goes through finish, so leaving with Back still returns the current selection as
        // RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        }

        return handled;
    }

    @Override public boolean isAppLockRequired() {
        return false;
    }

    @Override public void finish() {
        // Each page contributes its added addresses, plus the address parsed from its typed text
        // when there is one. Text that does not parse is dropped.
        ContactListFragment fragmentTo = pagerAdapter.getFirstFragment();
        ContactListFragment fragmentCc = pagerAdapter.getSecondFragment();
        ContactListFragment fragementBcc = pagerAdapter.getThirdFragment();

        ArrayList<MailAddress> toAddresses =  fragmentTo.getAddedMailAddresses() ;
        MailAddress toAddress  = parseRecipient(fragmentTo.getLeftText());
        if (toAddress != null) {
            toAddresses.add(toAddress);
        }

        ArrayList<MailAddress> ccAddresses =  fragmentCc.getAddedMailAddresses() ;
        MailAddress ccAddress  = parseRecipient(fragmentCc.getLeftText());
        if (ccAddress != null) {
            ccAddresses.add(ccAddress);
        }


        ArrayList<MailAddress> bccAddresses =  fragementBcc.getAddedMailAddresses() ;
        MailAddress bccAddress  = parseRecipient(fragementBcc.getLeftText());
        if (bccAddress != null) {
            bccAddresses.add(bccAddress);
        }

        Bundle b = new Bundle();
        b.putParcelableArrayList(RESULT_BUNDLE_KEY_TO_ADDRESSES, toAddresses);
        b.putParcelableArrayList(RESULT_BUNDLE_KEY_CC_ADDRESSES, ccAddresses);
        b.putParcelableArrayList(RESULT_BUNDLE_KEY_BCC_ADDRESSES, bccAddresses);
        Intent data = new Intent();
        data.putExtras(b);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }


    /**
     * The full-width at sign is turned into '@' before matching Patterns.EMAIL_ADDRESS. For
     * example, "ann＠example.com" becomes MailAddress("", "ann", "example.com"), and an empty or
     * non-matching string gives null.
     */
    private MailAddress parseRecipient(String recipient){
        MailAddress result = null;
        if (!TextUtils.isEmpty(recipient)) {
            recipient = recipient.replace('＠', '@');
            if (Patterns.EMAIL_ADDRESS.matcher(recipient).matches()) {
                String[] parts = recipient.split("@");
                result = new MailAddress("",parts[0],parts[1]);
            }
        }
        return result;
    }

    /**
     * Finishes without setting the selected addresses as result.
     */
    void finishWithoutResult() {
        // Calls super.finish directly and skips this class's finish, so no result is set and the
        // caller gets RESULT_CANCELED.
        super.finish();
    }

}
