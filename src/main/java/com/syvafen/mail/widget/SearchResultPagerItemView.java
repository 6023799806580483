/*
 * Shows one page of mail search results: a message list for a chosen scope, or an empty view when
 * there is nothing to show. bind must run first. It stores the data source, maps the scope to a
 * numeric search type, creates the adapter and list listeners, and starts on the empty view.
 * search passes the keyword and type to the current account's startTask along with a
 * SearchResultCallback. setMessages takes a result list, leaves out trashed items of a pending
 * delete, and switches between list and empty view.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.MailSearchListener;

import app.attachment.MessageListAdapter;
import account.FolderCache;
import app.folder.MailAccount;
import app.folder.MessageItem;
import app.mail.model.FolderType;
import app.theme.ThemeManager;
import app.ui.BatchDeleteOperation;
import app.ui.BatchMoveOperation;
import app.ui.OperationCallback;
import app.ui.SearchFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SearchResultPagerItemView extends FrameLayout {
  MessageListAdapter adapter;
  private MailAccount account;
  MailSearchListener searchCallback;

  SearchFragment dataSource;
  ListView messageList;
  private ThemeManager theme;
  private String searchKeyword;
  private View emptyView;
  private List<MessageItem> messages;
  /**
   * Scope code set by bind: 1 for from, 2 for to, 8 for subject, 63 otherwise. It is passed to
   * startTask with the keyword.
   */
  int searchType;

  public SearchResultPagerItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Clearing the keyword and account means the next search is not treated as a duplicate.
   */
  private void resetSearch() {
    searchKeyword = "";
    account = null;
    searchCallback = null;
    adapter.reset();
    showEmpty();
  }

  void setMessages(List<MessageItem> messages) {
    this.messages = messages;
    filterTrashed();
    // The list-or-empty choice uses the unfiltered list, not the items left in the adapter.
    if (this.messages.isEmpty()) {
      showEmpty();
    } else {
      showList();
    }
  }

  /**
   * If the data source reports a pending batch delete, messages from that batch that sit in a
   * trash folder are kept out of the adapter. With a move operation or no operation, all messages
   * are shown. Any other OperationCallback type is cast to BatchDeleteOperation.
   */
  public void filterTrashed() {
    OperationCallback info = dataSource.getSearchInfo();
    if (info == null) {
      adapter.setItems(messages);
    } else if (info instanceof BatchMoveOperation) {
      adapter.setItems(messages);
    } else {
      BatchDeleteOperation removeInfo = (BatchDeleteOperation) info;
      // Membership checks rely on MessageItem's equals and hashCode.
      Set<MessageItem> deleteSet = new HashSet<>();
      for (MessageItem ui : removeInfo.getItems()) {
        FolderCache cache = FolderCache.getInstance(ui.getAccountId());
        if (cache.getFolder(ui.getFolderId()).getFolderType() == FolderType.TRASH) {
          deleteSet.add(ui);
        }
      }
      if (deleteSet.isEmpty()) {
        adapter.setItems(messages);
      } else {
        // Filtering works on a copy, so the stored messages list stays whole and a later call can
        // filter it again.
        List<MessageItem> items = new ArrayList<>(messages);
        Iterator<MessageItem> iterator = items.iterator();
        while (iterator.hasNext()) {
          if (deleteSet.contains(iterator.next())) {
            iterator.remove();
          }
        }
        adapter.setItems(items);
      }
    }
  }

  private void showEmpty() {
    messageList.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
  }

  private void showList() {
    emptyView.setVisibility(View.GONE);
    // Jumping to the top happens only when the list was hidden, so a list that is already visible
    // keeps its scroll position.
    if (messageList.getVisibility() == View.GONE) {
      messageList.setVisibility(View.VISIBLE);
      messageList.setSelection(0);
    }
  }

  public void bind(SearchFragment dataSource, SearchScope scope) {
    theme = ThemeManager.getInstance();
    searchKeyword = "";
    this.dataSource = dataSource;
    messages = new ArrayList<MessageItem>();

    switch (scope) {
      case FROM:
        searchType = 1;
        break;
      case TO:
        searchType = 2;
        break;
      case SUBJECT:
        searchType = 8;
        break;
      default:
        searchType = 63;
    }

    messageList = (ListView) findViewById(R.id.message_list);
    adapter = new MessageListAdapter(messageList);
    messageList.setAdapter(adapter);
    messageList.setOnScrollListener(new SearchResultScrollListener(this));
    messageList.setOnItemClickListener(new SearchResultItemClickListener(this));

    // init empty view
    emptyView = findViewById(R.id.empty);

    applyTheme(theme.getThemeId());
    showEmpty();
  }

  /**
   * Maps a search type code to the value stored under search_type: 1 from, 2 to, 8 subject, and
   * anything else, including 63, all.
   */
  final HashMap<String, String> buildSearchParams(int searchType) {
    String searchTypeStr = null;
    switch (searchType) {
      case 1:
        searchTypeStr = "from";
        break;
      case 8:
        searchTypeStr = "subject";
        break;
      case 2:
        searchTypeStr = "to";
        break;
      default:
        searchTypeStr = "all";
        break;
    }

    HashMap<String, String> argument = new HashMap<>();
    argument.put("search_type", searchTypeStr);
    return argument;
  }

  public void updateMessage(long accountId, String msgId) {
    // Row updates are dropped while the empty view is showing.
    if (messageList.getVisibility() != View.GONE) {
      adapter.rebindMessage(accountId, msgId);
    }
  }

  /**
   * Like updateMessage, but rebinds only the header part of the row.
   */
  public void refreshMessage(long accountId, String msgId) {
    if (messageList.getVisibility() != View.GONE) {
      adapter.rebindHeader(accountId, msgId);
    }
  }

  /**
   * Clearing searchKeyword first gets past the duplicate check in search, so the same keyword runs
   * again for the same account without a reset.
   */
  public void retrySearch() {
    String lastKeyword = searchKeyword;
    searchKeyword = "";
    search(lastKeyword, false);
  }

  public void search(String keyword, boolean reset) {
    // The check below matches accounts by id and keywords by equals. It returns before any reset,
    // so a repeated search ignores reset.
    MailAccount account = dataSource.getCurrentAccount();
    // avoid duplicate search request
    if (account != null && this.account != null && this.account.getId() == account.getId()
        && this.searchKeyword.equals(keyword)) {
      return;
    }
    if (reset) {
      resetSearch();
    }
    // A null or empty keyword, or no current account, ends at the empty view and leaves the stored
    // keyword and account as they were.
    if (TextUtils.isEmpty(keyword)) {
      showEmpty();
    } else if (account == null) {
      showEmpty();
    } else {
      this.account = account;
      this.searchKeyword = keyword;
      // Each search gets a new callback object, and resetSearch drops the reference to it.
      searchCallback = new SearchResultCallback(this);
      this.account.startTask(searchKeyword, searchType, searchCallback);
    }
  }

  /**
   * Reads views inside emptyView, so bind must have run first. The themeId argument is not read.
   */
  public void applyTheme(int themeId) {
    ((ImageView) emptyView.findViewById(R.id.emotion))
        .setImageDrawable(theme.getDrawable(R.drawable.empty_attach_theme_l));
    ((TextView) emptyView.findViewById(R.id.prompt))
        .setTextColor(theme.getColor(R.color.attach_empty_text_theme_l));
  }
}
