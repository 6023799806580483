/*
 * Expand states of a card, each checked against its data by CardStateInfo.
 */
package app.attachment;

/**
 * 卡片的展开状态定义。
 */
enum CardExpandState {
    LOADING,
    LOADING_MORE,
    MORE,
    DETAIL,
    CONTENT_EXPANDED,
    QUOTE,
    QUOTE_EXPANDED,
}
