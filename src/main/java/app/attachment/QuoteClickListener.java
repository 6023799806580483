/*
 * Tapping quoted content records the reference event and moves the card to QUOTE with the same
 * message, detail and layouts; unlike CardReferenceClickListener it does not call setMailRead, and
 * its constructor takes the view before the state.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

/**
 * 点击引用内容，切换为引用状态。
 */
class QuoteClickListener implements View.OnClickListener {

    final CardModeAdapter cardActions;
    final View view;
    final CardStateInfo state;

    QuoteClickListener(CardModeAdapter cardActions, View view, CardStateInfo state) {
        this.cardActions = cardActions;
        this.view = view;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        PushStatistics.recordEvent("msg_list_card_mode_click_reference");
        cardActions.showQuote(view, new CardStateInfo(CardExpandState.QUOTE,
                state.message, state.quote, state.expandInfo));
    }

}
