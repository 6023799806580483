/*
 * Handles a click on the expand button of a card in LOADING_MORE. It records a statistics event
 * and calls setMailRead with false for the message. It then redraws the same row in DETAIL, QUOTE
 * or CONTENT_EXPANDED, whichever comes first with its layout present.
 */
package app.attachment;

import android.view.View;

import account.AccountMailCache;
import com.syvafen.mail.util.PushStatistics;

class ExpandClickListener implements View.OnClickListener {
    final CardModeAdapter adapter;
    final CardStateInfo state;
    final View view;

    ExpandClickListener(CardModeAdapter adapter, CardStateInfo state, View view) {
        this.adapter = adapter;
        this.state = state;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PushStatistics.recordEvent("msg_list_card_mode_click_more");
        AccountMailCache.forAccount(state.message.getAccountId()).setMailRead(state.message.getFolderId(),
                state.message.getTitle(), false);

        // The view is the row captured when the listener was set, not the clicked button.
        if (state.expandInfo.detailLayout != null) {
            adapter.showDetail(view, new CardStateInfo(
                    CardExpandState.DETAIL, state.message, state.quote, state.expandInfo));
        } else if (state.expandInfo.fullLayout != null) {
            adapter.showQuote(view, new CardStateInfo(
                    CardExpandState.QUOTE, state.message, state.quote, state.expandInfo));
        } else {
            adapter.showContentExpanded(view, new CardStateInfo(
                    CardExpandState.CONTENT_EXPANDED, state.message, state.quote, null));
        }
    }
}
