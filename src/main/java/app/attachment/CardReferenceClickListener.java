/*
 * Handles a tap on a card's reference: records the reference event, calls setMailRead with false
 * for the message, and moves the card to QUOTE_EXPANDED with the same message, detail and layouts.
 * The CardStateInfo constructor throws if fullLayout is null or the quote offset is negative.
 */
package app.attachment;

import android.view.View;

import account.AccountMailCache;
import com.syvafen.mail.util.PushStatistics;

/**
 * 卡片模式 查看引用点击事件。
 */
class CardReferenceClickListener implements View.OnClickListener {

    final CardModeAdapter cardActions;
    final CardStateInfo state;
    final View view;

    CardReferenceClickListener(CardModeAdapter cardActions, CardStateInfo state, View view) {
        this.cardActions = cardActions;
        this.state = state;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PushStatistics.recordEvent("msg_list_card_mode_click_reference");
        AccountMailCache.forAccount(state.message.getAccountId())
                .setMailRead(state.message.getFolderId(), state.message.getTitle(), false);
        cardActions.showQuoteExpanded(view, new CardStateInfo(CardExpandState.QUOTE_EXPANDED,
                state.message, state.quote, state.expandInfo));
    }

}
