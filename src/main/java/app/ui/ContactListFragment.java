package app.ui;

import android.util.LongSparseArray;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.ContactSelectionCallback;
import com.syvafen.mail.helper.ContactSessionHelper;
import com.syvafen.mail.helper.SearchCallback;
import com.syvafen.mail.helper.SearchSession;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.widget.ContactEditView;
import com.syvafen.mail.widget.ContactIndexView;
import com.syvafen.mail.widget.IndexClickListener;
import com.syvafen.mail.widget.ScrollViewWithVariableHeight;

import account.AccountManager;
import app.attachment.ContactExpandableAdapter;
import app.attachment.ContactListAdapter;
import app.folder.ContactGroup;
import app.folder.ContactItem;
import app.folder.MatchedAddress;
import app.mail.model.Account;
import app.mail.model.EmailContact;
import app.mail.model.MailAddress;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Fragment for displaying and handling recipients.
 */
public class ContactListFragment extends BaseFragment implements ContactSelectionCallback, SearchCallback {
    /**
     * The amount of pixels above the selection in which it should be placed when a list item is selected.
     */
    private final static int selectionYOffset =
            LightMailApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.activity_contact_list_selection_y_offset);

    /**
     * Account whose contact group is expanded by default in showContacts; newInstance rejects
     * negative values.
     */
    long currentAccountId;

    /**
     * Recipient field: 0 is To, 1 is Cc, 2 is Bcc. newInstance checks the range, and applyTheme
     * uses it to pick address colors.
     */
    private int addressType;

    /**
     * Text that was typed but not yet turned into an address. It is restored from saved state and
     * put back into the editor by fillPreSelected.
     */
    private String savedLeftText;

    /**
     * Contact editor view which shows the addresses picked by the user.
     */
    ContactEditView contactEditView;

    /**
     * Scroll view contains the contact editor
     */
    ScrollViewWithVariableHeight editorScroller;

    /**
     * ExpandableList which presents contact groups at first level, and their contacts at second level.
     */
    ExpandableListView expandableList;

    /**
     * View to show from which kind of characters the contacts start letters under this index.
     */
    TextView indexTip;

    /**
     * View to allocate quickly which index letter the expandableList stay on.
     */
    ContactIndexView indexView;

    /**
     * In search state, this ListView display mail addresess matching with user inputting.
     */
    private ListView searchResultList;

    /**
     * On screen progress bar.
     */
    private ProgressBar progressBar;

    /**
     * Adapter used to fill the expandableList.
     */
    ContactExpandableAdapter groupAdapter;

    /**
     * Adapter used to fill the search result list.
     */
    private ContactListAdapter searchAdapter;

    /**
     * Flag used to attach the session helper only on the first start.
     */
    private boolean firstStart;

    /**
     * Flag used to record if there is a restored state before.
     */
    private boolean restored;

    /**
     * Session helper attached on first start.
     */
    private ContactSessionHelper contactSessionHelper;

    /**
     * Holds the accounts whose contacts are shown.
     */
    private AccountManager contactGroupData;

    /**
     * Recipients specified outside.
     */
    private ArrayList<MailAddress> preSelectedAddresses = new ArrayList<MailAddress>();

    /**
     * tags added in {@link #contactEditView}.
     */
    HashSet<String> addedAddressTags = new HashSet<String>();

    /**
     * Shows the index tip and jumps to the matching contact when the fast index is touched.
     */
    private IndexClickListener searchTipListener = new ContactSearchListener(this);

    /**
     * Current expanded group.
     */
    int expandedGroup = -1;

    /**
     * Delayed task to hide tip.
     * @see HideTipTask
     */
    HideTipTask hideTipTask;

    /**
     * Toggles groups so that at most one is expanded at a time.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener(this);

    /**
     * current search session.
     */
    SearchSession contactSearcher;

    /**
     * Ids of non-null accounts with a non-negative id, passed to every search. Each call to
     * setContactGroups appends to this list.
     */
    List<Long> accountIds = new ArrayList<Long>();

    /**
     * Returns a new ContactListFragment instance.
     *
     * @param addressType
     *         The address type (To/Cc/Bcc).
     * @param currentAccountId
     *         The account id of the current account.
     * @param preSelectedAddresses
     *         addresses used for pre-selection showed in editor.
     *
     * @return ContactListFragment instance with specified account.
     *
     * @throws IllegalArgumentException
     *         if accountId is smaller than 0
     */
    public static ContactListFragment newInstance(long currentAccountId, int addressType, ArrayList<MailAddress> preSelectedAddresses) {
        // Precondition: negative ids are refused here, so readArguments can take the stored id as
        // it is.
        if (currentAccountId < 0)
            throw new IllegalArgumentException("Not a valid accountId");

        // Only 0, 1 and 2 (To/Cc/Bcc) are accepted. applyTheme treats anything other than 0 and 1
        // as Bcc.
        if (addressType != 0 && addressType != 1 && addressType != 2)
            throw new IllegalArgumentException("Not a valid type");

        ContactListFragment fragment = new ContactListFragment();
        // Arguments go in a Bundle so the framework can recreate the fragment with them.
        // readArguments reads these same keys back.
        Bundle args = new Bundle();
        args.putInt("data_key_type", addressType);
        args.putLong("key_current_account_id", currentAccountId);
        args.putParcelableArrayList("data_key_pre_data", preSelectedAddresses);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the fragment is being recreated. The saved addresses then take
        // the place of the argument pre-selection.
        if (savedInstanceState != null) {
            restored = true;
            restoreState(savedInstanceState);
        }

        // Set on every onCreate, so a recreated instance attaches its session helper again in its
        // first onStart.
        firstStart = true;
        // Must run after restoreState, because the restored flag decides whether argument
        // addresses are added.
        readArguments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves what the editor holds now, not the original arguments, so edits survive
        // recreation. Before the view exists, this is the pre-selected list.
        ArrayList<MailAddress> addedAddresses = getAddedMailAddresses();
        outState.putParcelableArrayList("save_bundle_key_mail_addresses", addedAddresses);
        outState.putString("save_bundle_key_left_string_in_edittext", getLeftText());
    }

    /**
     * Restore the fragment state from bundle {@code outState}
     *
     * @param outState
     *         The bundle contains state info.
     */
    public void restoreState(Bundle outState) {
        // Key must match the one written in onSaveInstanceState.
        ArrayList<MailAddress> addresses = outState.getParcelableArrayList("save_bundle_key_mail_addresses");
        // Runs in onCreate before readArguments. Since readArguments then skips the argument list,
        // these addresses become the whole pre-selection.
        preSelectedAddresses.addAll(addresses);
        savedLeftText = outState.getString("save_bundle_key_left_string_in_edittext");
    }

    /**
     * Read and parse the arguments.
     *
     * @see #newInstance(long, int, java.util.ArrayList)
     */
    private void readArguments() {
        Bundle args = getArguments();
        addressType = args.getInt("data_key_type");
        currentAccountId = args.getLong("key_current_account_id");

        // Argument addresses are used only on a fresh start. After a restore, the saved editor
        // content is used instead.
        if (!restored) {
            ArrayList<MailAddress> addresses = args.getParcelableArrayList("data_key_pre_data");
            preSelectedAddresses.addAll(addresses);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);

        contactEditView = (ContactEditView) rootView.findViewById(R.id.fragment_contact_list_contact_editor);
        editorScroller = (ScrollViewWithVariableHeight) rootView.findViewById(R.id.fragment_contact_list_contact_editor_scroller);
        expandableList = (ExpandableListView) rootView.findViewById(R.id.fragment_contact_list_expandable_list);
        indexTip = (TextView) rootView.findViewById(R.id.fragment_contact_list_index_tip);
        indexView = (ContactIndexView) rootView.findViewById(R.id.fragment_contact_list_index);
        searchResultList = (ListView) rootView.findViewById(R.id.fragment_contact_list_search_result_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_contact_list_progressbar);

        // Hidden until showProgress; showContacts hides it again when the groups are built.
        progressBar.setVisibility(View.INVISIBLE);
        indexTip.setVisibility(View.INVISIBLE);

        Resources res = LightMailApplication.getInstance().getResources();
        int padding = res.getDimensionPixelOffset(R.dimen.fragment_contact_list_contact_editor_padding);
        contactEditView.setLayoutSpacing(
                padding,
                padding,
                padding,
                padding,
                res.getDimensionPixelOffset(R.dimen.fragment_contact_list_contact_editor_mutal_margin_horizontal),
                res.getDimensionPixelOffset(R.dimen.fragment_contact_list_contact_editor_mutal_margin_vertical));
        // Keeps addedAddressTags in step with the editor as addresses are added, removed or
        // searched for.
        contactEditView.setOnAddressStateChangedListener(new AddressChangeListener(this));

        groupAdapter = new ContactExpandableAdapter(this);
        expandableList.setAdapter(groupAdapter);
        expandableList.setOnGroupClickListener(groupClickListener);
        expandableList.setOnScrollListener(new ListScrollListener(this));

        searchResultList.setVisibility(View.INVISIBLE);
        searchAdapter = new ContactListAdapter(this, searchResultList);
        searchResultList.setAdapter(searchAdapter);
        // Both lists share one scroll listener type: starting a scroll hides the keyboard.
        searchResultList.setOnScrollListener(new ListScrollListener(this));

        // Set max height of contact editor
        editorScroller.setMaxHeightInPx(res.getDimensionPixelOffset(R.dimen.fragment_contact_list_contact_editor_max_height));

        // Make sure EditText get focus when user touch the blank area
        rootView.setFocusableInTouchMode(true);
        rootView.setOnFocusChangeListener(new ContactListFocusListener(this));

        // Must come after contactEditView, editorScroller and groupAdapter are set, since
        // addRecipient uses all three.
        fillPreSelected();

        return rootView;
    }

    /**
     * Fill in pre-selected recipients into contact editor view.
     */
    private void fillPreSelected() {
        for (MailAddress addr : preSelectedAddresses) {
            // Addresses lacking a local part or a domain are skipped rather than added as empty
            // entries.
            if (TextUtils.isEmpty(addr.getLocalPart()) || TextUtils.isEmpty(addr.getDomain())) {
                continue;
            }

            addRecipient(addr.getDisplayName(), addr.getLocalPart(), addr.getDomain());
        }

        // Puts back partially typed text after the complete addresses are added.
        if (!TextUtils.isEmpty(savedLeftText)) {
            contactEditView.setTextToEditText(savedLeftText);
        }
    }

    /**
     * Add the recipient to the editor view.
     */
    public void addRecipient(String displayName, String localPart, String domain) {
        // Stays null for a duplicate address. The repeated entry is added untagged, so removing it
        // does not clear the first entry's tag.
        String tag = null;

        String address = buildAddressKey(localPart, domain);

        String tagKey = buildTagKey(address);
        if (!addedAddressTags.contains(tagKey)) {
            addedAddressTags.add(tagKey);
            tag = tagKey;

            // The group list is redrawn only when the set of tags actually changes.
            groupAdapter.notifyDataSetChanged();
        }

        contactEditView.addAddress(displayName, localPart, domain, tag);

        // Posted so the scroll runs after the new address has been laid out; scrolling at once
        // would use the old content height.
        editorScroller.post(new ScrollToBottomTask(this));
    }

    /**
     * @param address
     *         the address to check
     * @return {@literal true} if address has been added to contact editor
     */
    public boolean containsAddress(String address) {
        // address must be in "local@domain" form, as built by buildAddressKey.
        return addedAddressTags.contains(buildTagKey(address));
    }

    /**
     * If the address has been added to contact editor, then remove it from contact editor
     */
    public void removeAddress(String address) {
        contactEditView.removeAddress(buildTagKey(address));
    }

    public void clearInput() {
        contactEditView.clearEditText();
    }

    /**
     * @return a list of {@link MailAddress}s in contact editor view.
     */
    public ArrayList<MailAddress> getAddedMailAddresses() {
        // Before onCreateView, returns the pre-selection field itself rather than a copy.
        if (contactEditView == null)
            return preSelectedAddresses;

        return contactEditView.getAddedMailAddresses();
    }

    /**
     * @return manual inputted text
     */
    public String getLeftText() {
        // Empty string while no view exists.
        return contactEditView == null ? "" : contactEditView.getLeftStringInEditText();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attaches once per fragment instance, not on every onStart.
        if (firstStart) {
            initSessionHelper();
            firstStart = false;
        }

    }

    private void initSessionHelper() {
        contactSessionHelper = ContactSessionHelper.attach(this);
    }

    @Override
    public void onDestroyView() {
        // Keep the editor content so a view recreated from the back stack shows it again.
        if (contactEditView != null) {
            ArrayList<MailAddress> added = new ArrayList<MailAddress>(contactEditView.getAddedMailAddresses());
            savedLeftText = contactEditView.getLeftStringInEditText();
            preSelectedAddresses.clear();
            preSelectedAddresses.addAll(added);
        }
        addedAddressTags.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null check covers onDestroy without a prior onStart. Clearing the field makes release
        // run once.
        if (contactSessionHelper != null) {
            contactSessionHelper.release();
            contactSessionHelper = null;
        }
    }

    /**
     * Init views using color resources.
     */
    @Override
    protected void applyTheme(int theme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        Resources resources = LightMailApplication.getInstance().getResources();

        expandableList.setBackgroundColor(themeManager.getColor(R.color.fragment_contact_list_bg_color_theme_l));
        searchResultList.setBackgroundColor(themeManager.getColor(R.color.fragment_contact_list_bg_color_theme_l));

        editorScroller.setBackgroundDrawable(this.theme.getDrawable(R.drawable.fragment_contact_list_contact_editor_bg_theme_l));

        int addressItemTextSize = resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_expanded_addr_item_text_size);
        int editTextMinWidth = resources.getDimensionPixelOffset(R.dimen.fragment_contact_list_contact_editor_min_width);
        int editTextBgColor = themeManager.getColor(R.color.fragment_contact_list_contact_editor_bg_theme_l);
        int editTextColor = themeManager.getColor(R.color.fragment_contact_list_contact_editor_input_color_theme_l);
        // The editor's text field gets no inner padding.
        int padding = 0;
        contactEditView.setEditTextStyle(editTextColor, new ColorDrawable(editTextBgColor), addressItemTextSize, editTextMinWidth, padding, padding, padding, padding);

        int hPadding = resources.getDimensionPixelSize(R.dimen.listitem_msg_compose_address_text_horizontal_padding);
        int vPadding = resources.getDimensionPixelSize(R.dimen.listitem_msg_compose_address_text_vertical_padding);
        int addrItemTxtColor = 0;
        Drawable addrItemBg = null;
        if (addressType == 0) { // To
            addrItemTxtColor = themeManager.getColor(R.color.listitem_msg_compose_address_color_to_theme_l);
            addrItemBg = themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_addr_item_to_bg_theme_l);
        } else if (addressType == 1) { // Cc
            addrItemTxtColor = themeManager.getColor(R.color.listitem_msg_compose_address_color_cc_theme_l);
            addrItemBg = themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_addr_item_cc_bg_theme_l);
        } else { // Bcc
            addrItemTxtColor = themeManager.getColor(R.color.listitem_msg_compose_address_color_bcc_theme_l);
            addrItemBg = themeManager.getDrawable(R.drawable.listitem_mail_detail_expanded_addr_item_bcc_bg_theme_l);
        }
        contactEditView.setAddressStyle(addrItemTxtColor, addrItemBg, addressItemTextSize, hPadding, vPadding, hPadding, vPadding);

        Drawable indexBg = themeManager.getDrawable(R.drawable.fragment_contact_list_index_bg_theme_l);
        indexView.setBackgroundDrawable(indexBg);

        int indexTxtColor = (themeManager.getColor(R.color.fragment_contact_list_index_text_color_theme_l));
        indexView.setTextColor(indexTxtColor);

        int indexTipTextColor = themeManager.getColor(R.color.fragment_contact_list_index_tip_text_color_theme_l);
        indexTip.setTextColor(indexTipTextColor);

        Drawable tipBg = themeManager.getDrawable(R.drawable.fragment_contact_list_index_tip_bg_theme_l);
        indexTip.setBackgroundDrawable(tipBg);
    }

    /**
     * Show progress bar
     */
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContactGroups(AccountManager data) {
        contactGroupData = data;
        for (Account account : contactGroupData.getAccounts()) {
            // Null accounts and negative ids are left out of the search ids.
            if (account != null && account.getAccountId() >= 0) {
                accountIds.add(account.getAccountId());
            }
        }
    }

    /**
     * Show contacts for the user to pick from, grouped by account.
     */
    @Override
    public void showContacts(LongSparseArray<List<EmailContact>> cachedContacts) {
        List<ContactGroup> groups = new ArrayList<ContactGroup>();

        // Position of the current account's group in groups, or -1 when that account has no group.
        int defaultIndex = -1;
        ContactGroup defaultGroup = null;
        for (int i = 0, groupCount = cachedContacts.size(); i < groupCount; i++) {
            List<EmailContact> contacts = cachedContacts.valueAt(i);

            // Shadows the field, so the fragment's own account is this.currentAccountId. -10 is
            // the only negative id kept; it becomes the local contact group.
            long currentAccountId = cachedContacts.keyAt(i);
            // Skip invalid accounts
            if (currentAccountId != -10L && currentAccountId < 0)
                continue;
            if (contacts == null || contacts.size() <= 0) {
                continue;
            }

            ContactGroup group;
            if (currentAccountId == -10L) {
                group = new ContactGroup(getResources().getString(R.string.local_contact_group_name), currentAccountId);
            } else {
                // Account groups are titled by the account's display name.
                Account account = contactGroupData.getAccountById(currentAccountId);
                group = new ContactGroup(account.getDisplayName(), currentAccountId);
            }

            for (EmailContact contact : contacts) {
                if (TextUtils.isEmpty(contact.getLocalPart()) || TextUtils.isEmpty(contact.getDomain())) {
                    continue;
                }

                group.addContact(new ContactItem(null, contact.getDisplayName(), contact.getNicknameHint(), contact.getLocalPart(), contact.getDomain()));
            }

            // A group whose contacts all lacked a local part or domain is not shown.
            if (group.getContacts().size() == 0) {
                continue;
            }

            group.sort();

            if (this.currentAccountId == currentAccountId)
                defaultGroup = group;

            groups.add(group);
        }

        Collections.sort(groups);
        defaultIndex = groups.indexOf(defaultGroup);

        groupAdapter.setGroups(groups);

        // Any failure while counting or recording statistics is swallowed, so the list is still
        // expanded and the progress bar hidden.
        try {
            int count = 0;
            for (ContactGroup group : groups) {
                count += group.getContactCount();
            }
            Map<String, String> params = new HashMap<String, String>();
            // Count sent as a decimal string, e.g. 42 becomes "42".
            params.put("contact_count", count + "");
            PushStatistics.recordEventWithParams("mail_compose_contact_number_when_enter", params);
        } catch (Throwable e) {

        }

        // If there are groups, expand first group as default state.
        // Or if there is default account contacts, expand that group.
        if (defaultIndex != -1)
            expandGroup(defaultIndex);
        else if (groups.size() != 0)
            expandGroup(0);

        // Hidden even when no group was built.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Refresh the shown contacts.
     */
    @Override
    public void refreshContacts(LongSparseArray<List<EmailContact>> cachedContacts) {
        // Rebuilds all groups from scratch, as on first display.
        showContacts(cachedContacts);
    }

    @Override
    public void onSearchStart(String prefix) {
    }

    @Override
    public void onResults(List<MatchedAddress> addresses, String prefix) {
        searchAdapter.setContacts(addresses);
        // Jumps back to the top for each new result set.
        searchResultList.setSelection(0);
    }

    /**
     * Expand the specified group in expandable list view and set fast index view as well.
     */
    void expandGroup(int groupToExpand) {
        // Collapses the previous group so that only one stays expanded.
        if (-1 != expandedGroup) {
            expandableList.collapseGroup(expandedGroup);
        }

        expandableList.expandGroup(groupToExpand, false);
        // Places the group header selectionYOffset pixels below the top of the list.
        expandableList.setSelectionFromTop(groupToExpand, selectionYOffset);

        // The fast index is rebuilt from the emails of the newly expanded group.
        indexView.setIndexes(groupAdapter.getGroupEmails(groupToExpand), searchTipListener);
        indexView.setVisibility(View.VISIBLE);

        expandedGroup = groupToExpand;
    }

    public static String buildAddressKey(String local, String domain) {
        return local + "@" + domain;
    }

    public static String buildTagKey(String address) {
        return "tag: " + address;
    }
}
