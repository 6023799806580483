/*
 * Opens a drop-down list of the other sender accounts under the compose address row. The adapter's
 * address item supplies the accounts, and the list height is capped by the space left below the
 * address view. Picking a row goes through AccountSelectCallback, which may ask for an unlock
 * before changing the sender.
 */
package app.attachment;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.List;

import app.folder.ComposeAddresses;
import app.mail.model.Account;

class AccountPopupClickListener implements View.OnClickListener {
  final MessageComposeAdapter owner;

  AccountPopupClickListener(MessageComposeAdapter owner) {
    this.owner = owner;
  }

  public void onClick(View v) {
    MailUiHelper.hideKeyboard(owner.activity, owner.addressView);

    FrameLayout.LayoutParams params;
    ComposeAddresses addresses = (ComposeAddresses) owner.items
        .get(owner.addressItemIndex);
    List<Account> accounts = new ArrayList<Account>();
    // The accounts are copied before removal, and remove(int) drops the current sender by
    // position: possible accounts [A, B, C] with current index 1 leave [A, C].
    accounts.addAll(addresses.getPossibleSendAccounts());
    accounts.remove(addresses.getCurrentSendAccountIndex());

    // With a single possible sender nothing remains and no popup opens.
    if (!accounts.isEmpty()) {
      LinearLayout col = new LinearLayout(owner.activity);
      // The background fills the whole popup.
      params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      col.setLayoutParams(params);
      col.setBackgroundColor(owner.themeManager
          .getColor(R.color.popupwindow_send_account_choose_bg_theme_l));

      Resources res = owner.activity.getResources();

      // Height needed to show every account at once; for example 3 accounts at 60 px each give 180
      // px.
      int currentItemMaxHeight = accounts.size()
          * owner.measureAccountPopupHeight();

      Rect rect = new Rect();
      owner.addressView.getGlobalVisibleRect(rect);

      // Space from the visible bottom of the address view to the bottom of the screen.
      int remaining = MailUiHelper.screenHeight - rect.bottom;

      ListView accountPopup = new ListView(owner.activity);
      accountPopup.setCacheColorHint(res
          .getColor(android.R.color.transparent));
      accountPopup.setDivider(null);
      accountPopup.setOverScrollMode(View.OVER_SCROLL_NEVER);
      accountPopup.setVerticalScrollBarEnabled(false);
      // The list takes the smaller of the two heights, so with 120 px left the 180 px list is 120
      // px tall and scrolls.
      col.addView(
          accountPopup,
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              Math.min(remaining, currentItemMaxHeight)));

      PopupWindow popup = new PopupWindow(col, MailUiHelper.screenWidth,
          MailUiHelper.screenHeight);
      AccountPopupAdapter adapter = new AccountPopupAdapter(
          owner.activity, popup, accounts, new AccountSelectCallback(
    		  owner));
      accountPopup.setAdapter(adapter);

      popup.setOutsideTouchable(true);
      popup.setFocusable(true);

      col.setFocusableInTouchMode(true);
      col.setOnKeyListener(new PopupKeyListener(this, popup));
      col
          .setOnTouchListener(new PopupTouchListener(this,
              popup));

      popup.showAsDropDown(owner.addressView);
    }
  }
}
