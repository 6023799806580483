/*
 * Handles a tap on a card's "more" control: records a statistics event, calls setMailRead with
 * false for the message's folder and title, then asks the adapter to show the card's next state.
 * The next state depends on which layouts expandInfo holds, and each new CardStateInfo reuses the
 * same message and detail.
 */
package app.attachment;

import android.view.View;

import account.AccountMailCache;
import com.syvafen.mail.util.PushStatistics;

/**
 * 卡片模式 查看更多点击事件。
 */
class CardMoreClickListener implements View.OnClickListener {

    final CardModeAdapter cardActions;
    final CardStateInfo state;
    /**
     * The card's view handed to the adapter, which can differ from the clicked view passed to
     * onClick.
     */
    final View view;

    CardMoreClickListener(CardModeAdapter cardActions, CardStateInfo state, View view) {
        this.cardActions = cardActions;
        this.state = state;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PushStatistics.recordEvent("msg_list_card_mode_click_more");
        AccountMailCache.forAccount(state.message.getAccountId())
                .setMailRead(state.message.getFolderId(), state.message.getTitle(), false);
        // Detail layout wins over full layout; with neither, CONTENT_EXPANDED is built without
        // layouts, which its state check allows. The QUOTE branch also needs a non-negative quote
        // offset, or the constructor throws.
        if (null != state.expandInfo.detailLayout) {
            cardActions.showDetail(view, new CardStateInfo(CardExpandState.DETAIL,
                    state.message, state.quote, state.expandInfo));
        } else if (null != state.expandInfo.fullLayout) {
            cardActions.showQuote(view, new CardStateInfo(CardExpandState.QUOTE,
                    state.message, state.quote, state.expandInfo));
        } else {
            cardActions.showContentExpanded(view, new CardStateInfo(CardExpandState.CONTENT_EXPANDED,
                    state.message, state.quote, null));
        }
    }

}
