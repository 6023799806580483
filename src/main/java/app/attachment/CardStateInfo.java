/*
 * Pairs a card's expand state with the message summary, its detail and its layouts, and checks
 * them in the constructor so an instance exists only when its state has the data it needs. LOADING
 * needs only the message; CONTENT_EXPANDED needs message and detail; the other states also need
 * layouts with one specific layout set, and both quote states further need a non-negative quote
 * offset. A failed check throws IllegalArgumentException, so no instance with missing data is
 * returned.
 */
package app.attachment;

import app.mail.model.AbstractMessage;
import app.mail.model.MessageDetail;
import com.syvafen.mail.helper.CardLayouts;

/**
 * 保存了用于关联到卡片及其状态的数据。
 */
class CardStateInfo {

    final CardExpandState state; // 状态
    final AbstractMessage message; // 消息概要
    final MessageDetail quote; // 消息详细
    final CardLayouts expandInfo; // 卡片布局

    public CardStateInfo(CardExpandState state, AbstractMessage message, MessageDetail quote,
                         CardLayouts expandInfo) {
        this.state = state;
        this.message = message;
        this.quote = quote;
        this.expandInfo = expandInfo;

        // Checked before the switch, since switching on a null enum would throw
        // NullPointerException instead of this exception.
        if (null == this.state) {
            throw new IllegalArgumentException("expand state is illegal!");
        }

        switch (this.state) {
        case LOADING:
            if (null == this.message) {
                throw new IllegalArgumentException("no enough info for loading state!");
            }
            break;

        case LOADING_MORE:
            if ((null == this.message) || (null == this.quote) || (null == this.expandInfo)
                    || (null == this.expandInfo.moreLayout)) {
                throw new IllegalArgumentException("no enough info for loading more state!");
            }
            break;

        case MORE:
            if ((null == this.message) || (null == this.quote) || (null == this.expandInfo)
                    || (null == this.expandInfo.truncatedLayout)) {
                throw new IllegalArgumentException("no enough info for more state!");
            }
            break;

        case DETAIL:
            if ((null == this.message) || (null == this.quote) || (null == this.expandInfo)
                    || (null == this.expandInfo.detailLayout)) {
                throw new IllegalArgumentException("no enough info for detail state!");
            }
            break;

        // The only state besides LOADING that accepts null layouts, as built by
        // CardMoreClickListener when no detail or full layout exists.
        case CONTENT_EXPANDED:
            if ((null == this.message) || (null == this.quote)) {
                throw new IllegalArgumentException("no enough info for content expanded state!");
            }
            break;

        case QUOTE:
        case QUOTE_EXPANDED:
            if ((null == this.message) || (null == this.quote) || (null == this.expandInfo)
                    || (null == this.expandInfo.fullLayout)) {
                throw new IllegalArgumentException("no enough info for quote state!");
            }
            // A negative offset means no quote to show, so both quote states are refused.
            if (this.quote.getQuotOffsetWrap() < 0) {
                throw new IllegalArgumentException("no quote!");
            }
            break;

        // Every current constant has its own case, so a constant added later passes without
        // checks.
        default:
            break;
        }        
    }
}
