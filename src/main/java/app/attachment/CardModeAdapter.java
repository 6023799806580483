/*
 * Binds message rows in a card-style list, where each row shows an avatar, a header, a body whose
 * expansion state is kept per item, and a horizontal attachment list. getView fills or reuses a
 * CardViewHolder, then binds avatar, header, body state, attachments, selection and theme in that
 * order. Body and attachment content comes from MailContentCache, and while scrolling only a cache
 * lookup is made. The current card state of each bound item lives in expandStates: every show
 * method writes it, onScroll prunes it to the visible items, reset clears it, and the rebind
 * methods use its keys to find rows to refresh. Click listeners call the package-visible show
 * methods to move a card from one state to the next.
 */
package app.attachment;

import android.os.Parcelable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.fragmentview.MessageListFragmentView;
import com.syvafen.mail.helper.CardLayouts;
import com.syvafen.mail.helper.CardLayoutBuilder;
import com.syvafen.mail.helper.MailInfo;
import com.syvafen.mail.helper.SharedInstance;
import com.syvafen.mail.helper.SpanHolder;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.widget.MessageListCardModeAttachmentListView;
import com.syvafen.mail.widget.MessageListItemHeaderView;

import app.attachment2.MailContentCache;
import app.folder.FolderType;
import app.folder.ListItem;
import app.folder.MailFolder;
import app.mail.model.AbstractMessage;
import app.mail.model.MailAddress;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CardModeAdapter extends BaseMessageListAdapter {
    private final MessageListFragmentView fragmentView;
    private final int firstItemPaddingTop;
    private final int expandButtonPaddingTop;
    private final int expandButtonPaddingSide;
    private final int contentPaddingTop;
    private final int quoteArrowWidth;
    /**
     * Current card state for each bound item. Every show method writes it, onScroll drops items
     * that leave the screen, and reset clears it; its keys are also the only items the rebind
     * methods look at.
     */
    private final HashMap<ListItem, CardStateInfo> expandStates;
    /**
     * Saved scroll positions of the per-row attachment lists, keyed like expandStates and pruned
     * the same way. bindAttachments restores from it, and it is package-private, so other classes
     * in this package can fill it.
     */
    final HashMap<ListItem, Parcelable> savedListStates;
    private CardLayoutBuilder contentFormatter;
    /**
     * One listener instance, built with this adapter, is set on the attachment list of every row.
     */
    private final ListStateRecorder attachmentScrollListener;

    /**
     * Reads the pixel sizes used later by getView, sizeExpandButton and positionQuoteArrow once.
     * It also takes the quote arrow's width from its drawable's intrinsic width, so the arrow can
     * be centred without measuring the view.
     */
    public CardModeAdapter(MessageListFragmentView fragmentView) {
        super(fragmentView.getMessageListView());
        this.fragmentView = fragmentView;
        this.listView.setSmoothScrollbarEnabled(false);

        firstItemPaddingTop = getContext().getResources().getDimensionPixelSize(
                R.dimen.listitem_message_list_first_item_padding_top);
        expandButtonPaddingTop = getContext().getResources().getDimensionPixelSize(
                R.dimen.listitem_message_list_card_mode_expand_btn_padding_top);
        expandButtonPaddingSide = getContext().getResources().getDimensionPixelSize(
                R.dimen.listitem_message_list_card_mode_expand_btn_padding_left_right);
        contentPaddingTop = getContext().getResources().getDimensionPixelSize(
                R.dimen.listitem_message_list_content_padding_top);
        quoteArrowWidth = settings.getDrawable(
                R.drawable.listitem_message_list_card_mode_quote_arrow_theme_l).
                getIntrinsicWidth();

        expandStates = new HashMap<ListItem, CardStateInfo>();
        savedListStates = new HashMap<ListItem, Parcelable>();
        contentFormatter = CardLayoutBuilder.getInstance();

        attachmentScrollListener = new ListStateRecorder(this);
    }

    @Override
    public void reset() {
        // Clears all per-item state together with the base adapter's state, so no card keeps an
        // old expansion or scroll position after a reset.
        super.reset();
        expandStates.clear();
        savedListStates.clear();
    }

    /**
     * Keeps expandStates and savedListStates limited to the items currently visible, so neither
     * map grows with the length of the list.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (totalItemCount == 0) {
            // Clear this out and return.
            expandStates.clear();
            savedListStates.clear();
            return;
        }

        // Positions from the list view include header rows, and subtracting them gives adapter
        // positions. Example: one header, firstVisibleItem 3 and visibleItemCount 5 give the
        // adapter range 2 to 6.
        firstVisibleItem -= listView.getHeaderViewsCount();
        final int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        int i = 0;
        int j = getCount() - 1;

        // Nothing on screen maps to an adapter item, for example when only non-adapter rows are
        // visible, so every saved state is dropped.
        if (isEmpty() || firstVisibleItem >= getCount() ||
                lastVisibleItem < 0) {
            // Clear this out and return.
            expandStates.clear();
            savedListStates.clear();
            return;
        }

        // Clamps the range to 0..getCount()-1. In the example above with getCount() of 5, items 2
        // to 4 are kept.
        if (firstVisibleItem >= 0) {
            i = firstVisibleItem;
        }

        if (lastVisibleItem < getCount()) {
            j = lastVisibleItem;
        }

        final Set<ListItem> itemsOnScreen = new HashSet<ListItem>();

        for (; i <= j; i++) {
            // Add the item.
            itemsOnScreen.add(getItem(i));
        }

        final Iterator<Map.Entry<ListItem, CardStateInfo>> entryIter =
                expandStates.entrySet().iterator();
        while (entryIter.hasNext()) {
            // Remove the entries that are not on screen.
            if (!itemsOnScreen.contains(entryIter.next().getKey())) {
                entryIter.remove();
            }
        }

        final Iterator<Map.Entry<ListItem, Parcelable>> listIter =
                savedListStates.entrySet().iterator();
        while (listIter.hasNext()) {
            // Remove the entries that are not on screen.
            if (!itemsOnScreen.contains(listIter.next().getKey())) {
                listIter.remove();
            }
        }
    }

    /**
     * Fills a holder once per inflated row and then rebinds every part on each call, because a
     * recycled row still carries the previous item's text, listeners, padding and visibilities.
     */
    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        final CardViewHolder holder;
        final View v;

        if (convertView == null) {
            // The holder fields do not match the view ids one to one: divider holds expand_btn,
            // bodyView holds divider, dateText holds content, contentView holds quote, and
            // countText holds quote_content. The show methods go by the field names.
            holder = new CardViewHolder();
            v = inflater.inflate(R.layout.listitem_message_list_card_mode, parent, false);
            holder.root = v.findViewById(R.id.root);
            holder.avatar = (ImageView) v.findViewById(R.id.sender_avatar);
            holder.headerView = (MessageListItemHeaderView) v.findViewById(R.id.header);
            holder.headerView.bindListMode(this);
            holder.bodyView = v.findViewById(R.id.divider);
            holder.dateText = (TextView) v.findViewById(R.id.content);
            holder.divider = v.findViewById(R.id.expand_btn);
            holder.contentView = v.findViewById(R.id.quote);
            holder.arrow = (ImageView) v.findViewById(R.id.quote_arrow);
            holder.countText = (TextView) v.findViewById(R.id.quote_content);
            holder.attachmentList = (MessageListCardModeAttachmentListView) v.findViewById(
                    R.id.attachment_list);
            holder.attachmentList.setFragmentView(fragmentView);
            // Each row gets its own attachment adapter, which also serves as the list's recycler
            // and item-click listener; bindAttachments clears and refills it.
            holder.adapter = new AttachmentListAdapter(getContext(), holder.attachmentList, this);
            holder.attachmentList.setAdapter(holder.adapter);
            holder.attachmentList.setRecyclerListener(holder.adapter);
            holder.attachmentList.setOnItemClickListener(holder.adapter);
            holder.attachmentList.setOnScrollListener(attachmentScrollListener);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CardViewHolder) v.getTag();
        }

        if (position == 0) {
            // Set the padding at the top of the list.
            v.setPadding(v.getPaddingLeft(), firstItemPaddingTop, v.getPaddingRight(),
                    v.getPaddingBottom());
        } else {
            // A recycled row may have been at position 0, so the top padding is reset explicitly
            // here.
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
        }

        // While refreshing, the left padding drops to 0; otherwise it is copied from the right
        // padding, which restores it once refreshing ends. The same flag picks the move-mode
        // layouts in bindBodyState.
        if (refreshing) {
            v.setPadding(0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        } else {
            v.setPadding(v.getPaddingRight(), v.getPaddingTop(), v.getPaddingRight(),
                    v.getPaddingBottom());
        }

        // cardData must be set before the bind calls, because all of them read the item from the
        // holder.
        holder.cardData = getItem(position);
        bindAvatar(v);
        bindHeader(v);
        bindBodyState(v);
        bindAttachments(v);
        updateSelection(v);
        applyTheme(v);
        return v;
    }

    /**
     * Skips re-theming when the row was last themed with the current theme id, which it keeps in
     * boundPosition. After a theme change, each row applies all drawables and colours again on its
     * next bind.
     */
    private void applyTheme(View v) {
        CardViewHolder holder=(CardViewHolder) v.getTag();
        if(holder.boundPosition==settings.getThemeId()){
            return;
        }

        holder.root.setBackgroundDrawable(settings.getDrawable(
                R.drawable.listitem_message_list_card_mode_background_theme_l));
        holder.bodyView.setBackgroundDrawable(settings.getDrawable(
                R.drawable.listitem_message_list_card_mode_divider_theme_l));
        holder.dateText.setTextColor(settings.getColor(
                R.color.listitem_message_list_card_mode_content_text_color_theme_l));
        holder.countText.setTextColor(settings.getColor(
                R.color.listitem_message_list_card_mode_content_text_color_theme_l));
        holder.countText.setBackgroundDrawable(settings.getDrawable(
                R.drawable.listitem_message_list_card_mode_quote_content_background_theme_l));
        holder.arrow.setImageDrawable(settings.getDrawable(
                R.drawable.listitem_message_list_card_mode_quote_arrow_theme_l));
        holder.headerView.refreshTheme();
        holder.boundPosition=settings.getThemeId();
    }

    /**
     * In DRAFT and SENT folders the avatar comes from the first address with a non-empty domain in
     * getTo, then getCc, then getBcc. Elsewhere it comes from the first getFrom entry, and
     * only when that entry's local part is non-empty.
     */
    private void bindAvatar(View v) {
        CardViewHolder holder = (CardViewHolder) v.getTag();
        MailFolder folder = fragmentView.getCurrFolderItem();
        boolean showToInformation = folder != null &&
                (folder.getFolderType() == FolderType.DRAFT ||
                        folder.getFolderType() == FolderType.SENT);

        if (showToInformation) {
            MailAddress toList = null;
            for (MailAddress address : holder.cardData.getMessage().getTo()) {
                if (!TextUtils.isEmpty(address.getDomain())) {
                    toList = address;
                    break;
                }
            }

            if (toList == null) {
                for (MailAddress address : holder.cardData.getMessage().getCc()) {
                    if (!TextUtils.isEmpty(address.getDomain())) {
                        toList = address;
                        break;
                    }
                }
            }

            if (toList == null) {
                for (MailAddress address : holder.cardData.getMessage().getBcc()) {
                    if (!TextUtils.isEmpty(address.getDomain())) {
                        toList = address;
                        break;
                    }
                }
            }

            if (toList == null) {
                holder.avatar.setImageDrawable(MailUiHelper.avatarForDomain(""));
            } else {
                holder.avatar.setImageDrawable(MailUiHelper.avatarForDomain(toList.getDomain()));
            }
        } else {
            // Only the first sender is used. An empty sender list or an empty local part gets the
            // same fallback avatar call as a draft or sent message with no qualifying recipient.
            if (holder.cardData.getMessage().getFrom().isEmpty()) {
                holder.avatar.setImageDrawable(MailUiHelper.avatarForDomain(""));
            } else {
                MailAddress toAddress = holder.cardData.getMessage().getFrom().get(0);
                if (toAddress.getLocalPart().isEmpty()) {
                    holder.avatar.setImageDrawable(MailUiHelper.avatarForDomain(""));
                } else {
                    holder.avatar.setImageDrawable(MailUiHelper.avatarForDomain(
                            toAddress.getDomain()));
                }
            }
        }
    }

    /**
     * Passes the same DRAFT/SENT flag that bindAvatar computes to the header view. rebindHeader
     * calls this on its own when only header data changed.
     */
    private void bindHeader(View v) {
        CardViewHolder holder = (CardViewHolder) v.getTag();
        MailFolder folder = fragmentView.getCurrFolderItem();
        boolean showToInformation = folder != null &&
                (folder.getFolderType() == FolderType.DRAFT ||
                        folder.getFolderType() == FolderType.SENT);
        holder.headerView.bindMessage(holder.cardData, showToInformation);
    }

    /**
     * Chooses the body state from the message content and any saved state. With scrolling set only
     * the cache is read; otherwise loadContent is asked for it. Every show method records its
     * state in expandStates.
     */
    private void bindBodyState(View v) {
        CardViewHolder holder = (CardViewHolder) v.getTag();
        AbstractMessage fullMessage = holder.cardData.getMessage();
        MessageDetail quote;

        // While scrolling only the cache lookup is made. A miss leaves the row in the loading
        // state until a later bind or rebindMessage finds content.
        if (scrolling) {
            quote = MailContentCache.getInstance(
                    fullMessage.getAccountId()).getContent(fullMessage.getTitle());
        } else {
            quote = MailContentCache.getInstance(fullMessage.getAccountId()).loadContent(
                    fullMessage.getTitle(), true, fullMessage.getFolderId(),
                    fullMessage.getFrom());
        }

        // The saved state is read before any show method runs, since each show method replaces it.
        final CardStateInfo state = expandStates.get(holder.cardData);

        if (quote == null && state != null) {
            // Fall back to the content kept in the saved state.
            quote = state.quote;
        }

        // The LOADING state is stored too, so the item is in expandStates and rebindMessage can
        // rebind this row when the content arrives.
        if (quote == null) {
            // No content available yet; show the loading state.
            showLoading(v, new CardStateInfo(CardExpandState.LOADING, fullMessage, null, null));
            return;
        }

        if (state == null) {
            // No saved state: pick the initial state from the available layouts.
            CardLayouts layouts;
            if (refreshing) {
                layouts = quote.getMoveModeLayout();
            } else {
                layouts = quote.getNonMoveModeLayout();
            }

            // Example: a body with a truncated layout starts in MORE, one with only a full layout
            // starts in QUOTE, and one with neither goes straight to the summary in
            // CONTENT_EXPANDED.
            if (layouts.truncatedLayout != null) {
                showMoreButton(v, new CardStateInfo(
                        CardExpandState.MORE, fullMessage, quote, layouts));
                return;
            } else if (layouts.fullLayout != null) {
                showQuote(v, new CardStateInfo(CardExpandState.QUOTE, fullMessage, quote, layouts));
                return;
            } else {
                showContentExpanded(v, new CardStateInfo(
                        CardExpandState.CONTENT_EXPANDED, fullMessage, quote, null));
                return;
            }
        } else {
            CardLayouts layouts;
            if (refreshing) {
                layouts = quote.getMoveModeLayout();
            } else {
                layouts = quote.getNonMoveModeLayout();
            }

            // A saved state is carried over but checked against the layouts available now, with a
            // fall back to CONTENT_EXPANDED whenever the needed layout is missing. LOADING and
            // LOADING_MORE move to LOADING_MORE when moreLayout exists (not to MORE), and DETAIL
            // and CONTENT_EXPANDED both move to DETAIL once detailLayout exists.
            switch (state.state) {
                case LOADING: {
                    if (layouts.moreLayout != null) {
                        showLoadingMore(v, new CardStateInfo(
                                CardExpandState.LOADING_MORE, fullMessage, quote, layouts));
                        return;
                    } else if (layouts.fullLayout != null) {
                        showQuote(v, new CardStateInfo(
                                CardExpandState.QUOTE, fullMessage, quote, layouts));
                        return;
                    } else {
                        showContentExpanded(v, new CardStateInfo(CardExpandState.
                                CONTENT_EXPANDED, fullMessage, quote, null));
                        return;
                    }
                }
                case LOADING_MORE: {
                    if (layouts.moreLayout != null) {
                        showLoadingMore(v, new CardStateInfo(
                                CardExpandState.LOADING_MORE, fullMessage, quote, layouts));
                        return;
                    } else if (layouts.fullLayout != null) {
                        showQuote(v, new CardStateInfo(
                                CardExpandState.QUOTE, fullMessage, quote, layouts));
                        return;
                    } else {
                        showContentExpanded(v, new CardStateInfo(CardExpandState.CONTENT_EXPANDED,
                                fullMessage, quote, null));
                        return;
                    }
                }
                case MORE: {
                    if (layouts.truncatedLayout != null) {
                        showMoreButton(v, new CardStateInfo(
                                CardExpandState.MORE, fullMessage, quote, layouts));
                        return;
                    } else if (layouts.fullLayout != null) {
                        showQuote(v, new CardStateInfo(
                                CardExpandState.QUOTE, fullMessage, quote, layouts));
                        return;
                    } else {
                        showContentExpanded(v, new CardStateInfo(CardExpandState.CONTENT_EXPANDED,
                                fullMessage, quote, null));
                        return;
                    }
                }
                case DETAIL: {
                    if (layouts.detailLayout != null) {
                        showDetail(v, new CardStateInfo(
                                CardExpandState.DETAIL, fullMessage, quote, layouts));
                    } else {
                        showContentExpanded(v, new CardStateInfo(CardExpandState.CONTENT_EXPANDED,
                                fullMessage, quote, null));
                        return;
                    }
                    break;
                }
                case CONTENT_EXPANDED: {
                    if (layouts.detailLayout != null) {
                        showDetail(v, new CardStateInfo(
                                CardExpandState.DETAIL, fullMessage, quote, layouts));
                    } else {
                        showContentExpanded(v, new CardStateInfo(CardExpandState.CONTENT_EXPANDED,
                                fullMessage, quote, null));
                    }
                    break;
                }
                // QUOTE and QUOTE_EXPANDED fall back to the summary when fullLayout is missing;
                // both show methods read it without a check.
                case QUOTE: {
                    if (layouts.fullLayout != null) {
                        showQuote(v, new CardStateInfo(
                                CardExpandState.QUOTE, fullMessage, quote, layouts));
                    } else {
                        showContentExpanded(v, new CardStateInfo(CardExpandState.CONTENT_EXPANDED,
                                fullMessage, quote, null));
                    }
                    break;
                }
                case QUOTE_EXPANDED: {
                    if (layouts.fullLayout != null) {
                        showQuoteExpanded(v, new CardStateInfo(CardExpandState.QUOTE_EXPANDED,
                                fullMessage, quote, layouts));
                    } else {
                        showContentExpanded(v, new CardStateInfo(CardExpandState.CONTENT_EXPANDED,
                                fullMessage, quote, null));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows only the subject-based loading text and hides the expand button and quote panel. The
     * stored state carries neither content nor layouts, which is why bindBodyState falls back only
     * when state.quote is set.
     */
    private void showLoading(View v, CardStateInfo state) {
        assert (state.state == CardExpandState.LOADING);
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        assert (holder.cardData.getMessage().equals(state.message));
        // MailInfo gets the subject fields only; the body text, quote offset and attachment flag
        // are left unset.
        CharSequence loadingText = contentFormatter.buildLoadingText(
                new MailInfo(state.message.getSubject(), state.message.getCollapsedSubject(),
                        state.message.getEllipsizedSubject(), "", -1, false));
        // Highlight the spans.
        highlightSpans(loadingText);

        // Only show the loading text.
        holder.dateText.setText(loadingText);
        holder.dateText.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);

        expandStates.put(holder.cardData, state);
    }

    /**
     * Shows the moreLayout text with an expand button sized over the marked span. Tapping the
     * button runs ExpandClickListener, which moves the card on to DETAIL, QUOTE or
     * CONTENT_EXPANDED.
     */
    private void showLoadingMore(View v, CardStateInfo state) {
        assert (state.state == CardExpandState.LOADING_MORE);
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        assert (holder.cardData.getMessage().equals(state.message));
        CharSequence truncatedText = state.expandInfo.moreLayout.getText();

        highlightSpans(truncatedText);

        holder.dateText.setText(truncatedText);
        holder.dateText.setVisibility(View.VISIBLE);
        sizeExpandButton(v, state.expandInfo.moreLayout);
        holder.divider.setVisibility(View.VISIBLE);
        // The listener keeps this state and the whole row view, and calls back into this adapter's
        // show methods with that row.
        holder.divider.setOnClickListener(new ExpandClickListener(this, state, v));
        holder.contentView.setVisibility(View.GONE);

        expandStates.put(holder.cardData, state);
    }

    /**
     * Same pattern as showLoadingMore, but it uses the truncated layout and puts a
     * CardMoreClickListener on the button.
     */
    private void showMoreButton(View v, CardStateInfo state) {
        assert (state.state == CardExpandState.MORE);
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        assert (holder.cardData.getMessage().equals(state.message));
        CharSequence truncatedText = state.expandInfo.truncatedLayout.getText();

        highlightSpans(truncatedText);

        holder.dateText.setText(truncatedText);
        holder.dateText.setVisibility(View.VISIBLE);
        sizeExpandButton(v, state.expandInfo.truncatedLayout);
        holder.divider.setVisibility(View.VISIBLE);
        holder.divider.setOnClickListener(new CardMoreClickListener(this, state, v));
        holder.contentView.setVisibility(View.GONE);

        expandStates.put(holder.cardData, state);
    }

    /**
     * DETAIL keeps the button visible and sized over the marked text but makes it unclickable. A
     * listener set by an earlier state stays attached, and the next setOnClickListener call makes
     * the view clickable again.
     */
    final void showDetail(View v, CardStateInfo state) {
        assert (state.state == CardExpandState.DETAIL);
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        assert (holder.cardData.getMessage().equals(state.message));
        CharSequence truncatedText = state.expandInfo.detailLayout.getText();

        highlightSpans(truncatedText);

        holder.dateText.setText(truncatedText);
        holder.dateText.setVisibility(View.VISIBLE);
        sizeExpandButton(v, state.expandInfo.detailLayout);
        holder.divider.setVisibility(View.VISIBLE);
        holder.divider.setClickable(false);
        holder.contentView.setVisibility(View.GONE);

        expandStates.put(holder.cardData, state);
    }

    /**
     * Shows the full layout with a button handled by CardReferenceClickListener, while the quote
     * panel stays hidden.
     */
    final void showQuote(View v, CardStateInfo state) {
        assert (state.state == CardExpandState.QUOTE);
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        assert (holder.cardData.getMessage().equals(state.message));
        CharSequence truncatedText = state.expandInfo.fullLayout.getText();

        highlightSpans(truncatedText);

        holder.dateText.setText(truncatedText);
        holder.dateText.setVisibility(View.VISIBLE);
        sizeExpandButton(v, state.expandInfo.fullLayout);
        holder.divider.setVisibility(View.VISIBLE);
        holder.divider.setOnClickListener(new CardReferenceClickListener(this, state, v));
        holder.contentView.setVisibility(View.GONE);

        expandStates.put(holder.cardData, state);
    }

    /**
     * Shows the full text plus the wrapped plain text from getQuotOffsetWrap on, trimmed. The
     * offset must lie within that text or substring throws.
     */
    final void showQuoteExpanded(View v, CardStateInfo state) {
        assert (state.state == CardExpandState.QUOTE_EXPANDED);
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        assert (holder.cardData.getMessage().equals(state.message));
        CharSequence truncatedText = state.expandInfo.fullLayout.getText();

        highlightSpans(truncatedText);

        holder.dateText.setText(truncatedText);
        holder.dateText.setVisibility(View.VISIBLE);
        sizeExpandButton(v, state.expandInfo.fullLayout);
        holder.divider.setVisibility(View.VISIBLE);
        holder.divider.setOnClickListener(new QuoteClickListener(this, v, state));
        // The arrow is placed under the marked text before the quote panel becomes visible.
        positionQuoteArrow(v, state.expandInfo.fullLayout);
        holder.contentView.setVisibility(View.VISIBLE);
        String quote = state.quote.getPlainTextWrap().substring(
                state.quote.getQuotOffsetWrap()).trim();
        holder.countText.setText(quote);

        expandStates.put(holder.cardData, state);
    }

    /**
     * Shows the summary built from the subject and body. state.quote is read without a null check,
     * so it must be set, while expandInfo is never read here.
     */
    final void showContentExpanded(View v, CardStateInfo state) {
        assert (state.state == CardExpandState.CONTENT_EXPANDED);
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        assert (holder.cardData.getMessage().equals(state.message));
        CharSequence summary = contentFormatter.buildSummaryText(
                new MailInfo(state.message.getSubject(), state.message.getCollapsedSubject(),
                        state.message.getEllipsizedSubject(), state.quote.getPlainTextWrap(),
                        state.quote.getQuotOffsetWrap(), !state.quote.getNonEmbeddedAttachments().
                        isEmpty()));

        // An empty summary hides the text view instead of leaving it visible with no text.
        if (summary.length() == 0) {
            holder.dateText.setVisibility(View.GONE);
        } else {
            // Highlight the spans.
            highlightSpans(summary);
            holder.dateText.setText(summary);
            holder.dateText.setVisibility(View.VISIBLE);
        }

        // The summary state has no expand button and no quote panel.
        holder.divider.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);

        expandStates.put(holder.cardData, state);
    }

    /**
     * Fits the expand button over the text marked with SpanHolder. The height is the smaller of
     * the whole text plus contentPaddingTop and the last line plus expandButtonPaddingTop. The
     * layout text must be a Spannable, or the cast throws.
     */
    private void sizeExpandButton(View v, Layout mLayout) {
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
        // Height of the last line: the top of the line after it minus its own top.
        final int cutoffHeight = mLayout.getLineTop(mLayout.getLineCount()) -
                mLayout.getLineTop(mLayout.getLineCount() - 1);
        params.height = Math.min(mLayout.getHeight() + contentPaddingTop,
                cutoffHeight + expandButtonPaddingTop);
        final Spannable str = (Spannable) mLayout.getText();
        final int start = str.getSpanStart(SpanHolder.getInstance());
        final int end = str.getSpanEnd(SpanHolder.getInstance());
        final float startPos = mLayout.getPrimaryHorizontal(start);
        final float endPos = mLayout.getPrimaryHorizontal(end);

        // The width starts as the marked text's width and grows by the side padding on each side,
        // but never past the text edges. Example: a span from 300 to 360 in a 400-pixel layout
        // with padding 16 gives width 60, then margin 284 and width 76, then 40 pixels remain on
        // the right, so the width becomes 92.
        params.width = (int) (endPos - startPos);

        // With too little room on the left, the button starts at 0 and takes only the space up to
        // startPos. For example, startPos 10 gives a width of 60 + 10 = 70.
        if (expandButtonPaddingSide >= startPos) {
            // We need to remove padding and size down.
            params.setMargins(0, 0, 0, 0);
            params.width += (int) startPos;
        } else {
            params.setMargins((int) (startPos - expandButtonPaddingSide), 0, 0, 0);
            params.width += expandButtonPaddingSide;
        }

        // The same clamp on the right, using the space between endPos and the layout width.
        if (expandButtonPaddingSide >= mLayout.getWidth() - endPos) {
            // We need to remove padding and size down.
            params.width += (int) (mLayout.getWidth() - endPos);
        } else {
            params.width += expandButtonPaddingSide;
        }

        holder.divider.setLayoutParams(params);
    }

    /**
     * Centres the quote arrow under the marked text. Example: a span from 300 to 360 with a
     * 20-pixel arrow gives (300 + 360) / 2 - 10 = 320, and negative results are clamped to 0.
     */
    private void positionQuoteArrow(View v, Layout mLayout) {
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        final LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) holder.arrow.getLayoutParams();
        final Spannable str = (Spannable) mLayout.getText();
        final int start = str.getSpanStart(SpanHolder.getInstance());
        final int end = str.getSpanEnd(SpanHolder.getInstance());
        final float startPos = mLayout.getPrimaryHorizontal(start);
        final float endPos = mLayout.getPrimaryHorizontal(end);
        int leftMargin = (int) ((startPos + endPos) / 2.0f - quoteArrowWidth / 2.0f);
        params.setMargins(Math.max(leftMargin, 0), 0, 0, 0);
        holder.arrow.setLayoutParams(params);
    }

    /**
     * Recolours the marker spans in place on the given text. It removes every ForegroundColorSpan
     * first because the same cached text can be bound again; otherwise colour spans would pile up
     * and an older theme colour could remain. Null or non-Spannable text is left as it is.
     */
    private void highlightSpans(CharSequence loadingText) {
        if (loadingText == null || !(loadingText instanceof Spannable)) {
            return;
        }

        final Spannable str = (Spannable) loadingText;
        ForegroundColorSpan[] spans = str.getSpans(0, str.length(), ForegroundColorSpan.class);

        for (ForegroundColorSpan span : spans) {
            str.removeSpan(span);
        }

        final SharedInstance instance = SharedInstance.getInstance();
        int start = str.getSpanStart(instance);

        if (start >= 0) {
            int end = str.getSpanEnd(instance);
            // The colour span takes the marker's range and flags, so it covers exactly the text
            // the marker covers.
            str.setSpan(new ForegroundColorSpan(settings.getColor(
                    R.color.listitem_message_list_subject_text_color_theme_l)),
                    start, end, str.getSpanFlags(instance));
        }

        final SpanHolder summaryInstance = SpanHolder.getInstance();
        start = str.getSpanStart(summaryInstance);

        if (start >= 0) {
            int end = str.getSpanEnd(summaryInstance);
            str.setSpan(new ForegroundColorSpan(settings.getColor(
                    R.color.listitem_message_list_card_mode_expand_text_color_theme_l)),
                    start, end, str.getSpanFlags(summaryInstance));
        }
    }

    /**
     * Reads content the same way as bindBodyState, so while scrolling a cache miss leaves the list
     * in its no-content state.
     */
    private void bindAttachments(View v) {
        final CardViewHolder holder = (CardViewHolder) v.getTag();
        AbstractMessage fullMessage = holder.cardData.getMessage();
        MessageDetail quote;

        if (scrolling) {
            quote = MailContentCache.getInstance(fullMessage.getAccountId()).getContent(
                    fullMessage.getTitle());
        } else {
            quote = MailContentCache.getInstance(fullMessage.getAccountId()).loadContent(
                    fullMessage.getTitle(), true, fullMessage.getFolderId(),
                    fullMessage.getFrom());
        }

        // Clearing first keeps a recycled row from showing the previous item's attachments.
        holder.adapter.clearItems();

        if (quote == null) {
            // Without content, the list is shown with no items when isMaybeNormalAttachment is
            // true and hidden otherwise.
            if (fullMessage.isMaybeNormalAttachment()) {
                holder.attachmentList.setVisibility(View.VISIBLE);
            } else {
                holder.attachmentList.setVisibility(View.GONE);
            }
        } else {
            // Show the attachments and restore the saved list position if there is one.
            List<MessageInfo> references = quote.getNonEmbeddedAttachments();

            if ((references != null && !references.isEmpty())) {
                holder.adapter.setAttachments(holder.cardData, references);
                Parcelable state = savedListStates.get(holder.cardData);

                if (state != null) {
                    holder.attachmentList.onRestoreInstanceState(state);
                } else {
                    // With no saved position the list scrolls back to the start, because a
                    // recycled list may still be scrolled for another item.
                    holder.attachmentList.setSelection(0);
                }

                holder.attachmentList.setVisibility(View.VISIBLE);
            } else {
                holder.attachmentList.setVisibility(View.GONE);
            }
        }
    }

    private void updateSelection(View v) {
        final CardViewHolder holder = (CardViewHolder) v.getTag();

        if (selectionMode) {
            // We only show selected state during selection mode.
            if (selectedItems.contains(holder.cardData)) {
                holder.root.setSelected(true);
            } else {
                holder.root.setSelected(false);
            }
        } else {
            // Outside selection mode no row is shown selected, even if selectedItems still holds
            // it.
            holder.root.setSelected(false);
        }
    }

    /**
     * Rebinds the body and attachments of the visible row for one message, searching only the keys
     * of expandStates. bindBodyState puts into expandStates during the iteration, but only under
     * the key already present, so the HashMap sees no structural change and the iterator stays
     * valid.
     */
    @Override
    public void rebindMessage(long accountId, String msgId) {
        final Set<ListItem> items = expandStates.keySet();
        final Iterator<ListItem> iter = items.iterator();
        View listItem;
        ListItem item;

        while (iter.hasNext()) {
            item = iter.next();

            // Items match by account id and message id, so every listed item for that message is
            // rebound.
            if (item.getAccountId() != accountId || !item.getMsgId().equals(msgId)) {
                continue;
            }

            // Find the view for the item.
            listItem = findItemView(item);

            if (listItem == null) {
                // We're not showing this at all?
                continue;
            }

            bindBodyState(listItem);
            bindAttachments(listItem);
        }
    }

    /**
     * Refreshes the attachment at imagePos in the attachment adapter of each matching visible row.
     */
    @Override
    public void rebindAttachment(long accountId, String msgId, int imagePos) {
        final Set<ListItem> items = expandStates.keySet();
        final Iterator<ListItem> iter = items.iterator();
        View listItem;
        ListItem item;

        while (iter.hasNext()) {
            item = iter.next();

            if (item.getAccountId() != accountId || !item.getMsgId().equals(msgId)) {
                continue;
            }

            // Find the view for the item.
            listItem = findItemView(item);

            if (listItem == null) {
                // We're not showing this at all?
                continue;
            }

            CardViewHolder holder = (CardViewHolder) listItem.getTag();
            holder.adapter.refreshAttachment(imagePos);
        }
    }

    /**
     * Rebinds only the header of each matching visible row.
     */
    @Override
    public void rebindHeader(long accountId, String msgId) {
        final Set<ListItem> items = expandStates.keySet();
        final Iterator<ListItem> iter = items.iterator();
        View listItem;
        ListItem item;

        while (iter.hasNext()) {
            item = iter.next();

            if (item.getAccountId() != accountId || !item.getMsgId().equals(msgId)) {
                continue;
            }

            // Find the view for the item.
            listItem = findItemView(item);

            if (listItem == null) {
                // We're not showing this at all?
                continue;
            }

            bindHeader(listItem);
        }
    }

    /**
     * Linear search over the list view's current children. Children without a holder tag are
     * skipped, and null means the item has no visible row.
     */
    private View findItemView(ListItem item) {
        // Find the view for the item.
        View listItem = null;
        CardViewHolder holder;

        for (int i = 0; i < listView.getChildCount(); i++) {
            listItem = listView.getChildAt(i);
            holder = (CardViewHolder) listItem.getTag();

            if (holder == null) {
                // Something else? Try the next one.
                listItem = null;
                continue;
            }

            if (holder.cardData.equals(item)) {
                break;
            } else {
                // Reset back to null, because we haven't found it yet.
                listItem = null;
            }
        }

        return listItem;
    }
}
