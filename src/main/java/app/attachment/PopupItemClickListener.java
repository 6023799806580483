/*
 * Reports the clicked popup row's account to the adapter's AccountSelectListener, then dismisses
 * the popup if one was given. The clicked view's tag must be an AccountChooseViewHolder.
 */
package app.attachment;

import android.view.View;

class PopupItemClickListener implements View.OnClickListener {
    final AccountPopupAdapter adapter;

    PopupItemClickListener(AccountPopupAdapter accountPopupAdapter) {
        adapter = accountPopupAdapter;
    }

    @Override
    public void onClick(View v) {
        AccountChooseViewHolder holder = (AccountChooseViewHolder) v.getTag();
        adapter.listener.onAccountSelected(holder.account);
        if (adapter.popupWindow != null) {
            adapter.popupWindow.dismiss();
        }
    }
}
