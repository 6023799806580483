/*
 * Renders the message rows of the list-mode message list on top of BaseMessageListAdapter, using
 * that base class's inflater, settings, scrolling, selection state and listView. getView reuses a
 * MessageItemViewHolder kept in the row's tag, then runs a fixed chain of binders that each read
 * the holder back from that tag. For this reason, the tag and holder.item must be set before any
 * binder runs. Row text combines a bold subject with a summary from the per-account
 * MailContentCache. When content changes later, rebindMessage finds the visible row by account id
 * and message id and rebinds only its content and header.
 */
package app.attachment;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.attachment2.MailContentCache;
import app.mail.model.AbstractMessage;
import app.mail.model.MailAddress;
import app.mail.model.MessageDetail;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.MailUtils;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.widget.MessageListItemHeaderView;

/**
 * List adapter of the message list in list mode.
 */
public final class MessageListAdapter extends BaseMessageListAdapter {
    public MessageListAdapter(ListView listView) {
        super(listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemViewHolder holder;
        if (convertView == null) {
            holder = new MessageItemViewHolder();
            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it, because the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.listitem_message_list_list_mode, parent, false);
            holder.root = convertView.findViewById(R.id.root);
            holder.senderAvatar = (ImageView) convertView.findViewById(R.id.sender_avatar);
            holder.header = (MessageListItemHeaderView) convertView.findViewById(R.id.header);
            // Called once, when the row is first inflated; recycled rows keep what was set here.
            holder.header.bindListMode(this);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.badge = (TextView) convertView.findViewById(R.id.badge);
            convertView.setTag(holder);
        } else {
            holder = (MessageItemViewHolder) convertView.getTag();
        }

        // The last row hides its divider with GONE, so no line is drawn under the final message.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // This must come before the binders below, since each of them reads holder.item through
        // the view's tag.
        holder.item = getItem(position);
        bindAvatar(convertView);
        bindHeader(convertView);
        updateBadge(convertView);
        bindContent(convertView);
        bindSelection(convertView);
        // Runs last, and restyles the row only when the theme changed since the row was last
        // styled.
        applyTheme(convertView);

        return convertView;
    }

    private void updateBadge(View convertView) {
        MessageItemViewHolder holder = (MessageItemViewHolder) convertView.getTag();
        // A count of exactly 1 hides the badge; any other value shows it.
        int count = holder.item.getCount();
        if (count == 1) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
            // Counts above 99 show as "99+": for example, 150 shows "99+" and 42 shows "42".
            holder.badge.setText(count > 99 ? "99+" : "" + count);
            // Padding is given in dp and converted to pixels by screen density with +0.5 rounding.
            // At density 2.0, 7 dp becomes (int)14.5 = 14 px and 2 dp becomes (int)4.5 = 4 px.
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Counts below 10 get 7 dp horizontal padding, counts from 10 to 99 get 4 dp, and
            // larger counts, shown as "99+", get 3 dp. Vertical padding is 2 dp in all three
            // cases.
            if (count < 10) {
                holder.badge.setPadding((int) (7 * scale + 0.5f), (int) (2 * scale + 0.5f),
                        (int) (7 * scale + 0.5f), (int) (2 * scale + 0.5f));
            } else if (count >= 10 && count <= 99) {
                holder.badge.setPadding((int) (4 * scale + 0.5f), (int) (2 * scale + 0.5f),
                        (int) (4 * scale + 0.5f), (int) (2 * scale + 0.5f));
            } else {
                holder.badge.setPadding((int) (3 * scale + 0.5f), (int) (2 * scale + 0.5f),
                        (int) (3 * scale + 0.5f), (int) (2 * scale + 0.5f));
            }
        }
    }

    private void bindContent(View convertView) {
        MessageItemViewHolder holder = (MessageItemViewHolder) convertView.getTag();
        AbstractMessage message = holder.item.getMessage();

        SpannableStringBuilder content = new SpannableStringBuilder();
        CharSequence subject = buildSubject(message);
        // A null summary means no cached detail yet and is shown as loading text. An empty summary
        // means the message has no body text.
        CharSequence summary = getSummary(message);

        // When MailUtils.isSubjectPrefixOf matches the raw subject against the summary text, the
        // subject is blanked and only the summary is shown.
        if (summary != null) {
            if (MailUtils.isSubjectPrefixOf(message.getSubject(), summary.toString())) {
                subject = "";
            }
        }

        // This gives six outcomes: subject, newline and loading text; subject, " - " and summary;
        // subject alone when the summary is empty; loading text then newline; summary alone; or
        // the no-content text when both are empty.
        if (subject.length() > 0) {
            content.append(subject);
            if (summary == null) {
                content.append("\n");
                content.append(getContext().getString(R.string.listitem_message_list_loading));
            } else if (summary.length() > 0) {
                content.append(getSeparator());
                content.append(summary);
            }
        } else {
            if (summary == null) {
                content.append(getContext().getString(R.string.listitem_message_list_loading));
                content.append("\n");
            } else if (summary.length() > 0) {
                content.append(summary);
            } else {
                content.append(getContext().getString(R.string.listitem_message_list_no_content));
            }
        }

        // truncate too long text
        holder.content.setText(content.subSequence(0, Math.min(content.length(), 300)));
    }

    private CharSequence getSeparator() {
        return " - ";
    }

    private CharSequence getSummary(AbstractMessage message) {
        MailContentCache cache = MailContentCache.getInstance(message.getAccountId());
        MessageDetail messageDetail = null;
        // While the list is scrolling, only getContent on the cache is used. When idle,
        // loadContent is called with the folder id and sender as well. A null detail makes
        // bindContent show the loading text until the row is bound again.
        if (scrolling) {
            messageDetail = cache.getContent(message.getTitle());
        } else {
            messageDetail = cache.loadContent(message.getTitle(), true, message.getFolderId(),
                    message.getFrom());
        }

        return messageDetail == null ? null : messageDetail.getPlainTextNoWrap();
    }

    private CharSequence buildSubject(AbstractMessage message) {
        String subject = message.getCollapsedSubject();
        // Bold style and the theme's subject colour both cover the whole collapsed subject. An
        // empty collapsed subject gives length 0, and bindContent then takes its subject-less
        // branches.
        Spannable ss = new SpannableString(subject);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, subject.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ForegroundColorSpan(
                        settings
                                .getColor(R.color.listitem_message_list_subject_text_color_theme_l)),
                0, subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void applyTheme(View convertView) {
        MessageItemViewHolder holder = (MessageItemViewHolder) convertView.getTag();
        // Comparing with the stored theme id avoids fetching drawables and colours on every bind.
        // After a theme switch, each recycled row restyles once, on its next bind.
        if (holder.appliedTheme != settings.getThemeId()) {
            holder.root
                    .setBackgroundDrawable(settings
                            .getDrawable(R.drawable.listitem_message_list_list_mode_background_theme_l));
            holder.divider
                    .setBackgroundColor(settings
                            .getColor(R.color.listitem_message_list_list_mode_divider_color_theme_l));
            holder.content
                    .setTextColor(settings
                            .getColor(R.color.listitem_message_list_list_mode_content_text_color_theme_l));

            holder.badge
                    .setTextColor(settings
                            .getColor(R.color.listitem_message_list_badge_text_color_theme_l));
            holder.badge
                    .setBackgroundDrawable(settings
                            .getDrawable(R.drawable.listitem_message_list_badge_background_theme_l));

            // The header view restyles itself; this adapter only triggers it, alongside its own
            // views.
            holder.header.refreshTheme();

            holder.appliedTheme = settings.getThemeId();
        }
    }

    private void bindAvatar(View convertView) {
        MessageItemViewHolder holder = (MessageItemViewHolder) convertView.getTag();
        // A message with no sender, or whose first sender has an empty local part, gets
        // avatarForDomain called with an empty string. Otherwise the first sender's domain selects
        // the avatar.
        if (holder.item.getMessage().getFrom().isEmpty()) {
            holder.senderAvatar
                    .setImageDrawable(MailUiHelper.avatarForDomain(""));
        } else {
            MailAddress frist = holder.item.getMessage().getFrom().get(0);
            if (frist.getLocalPart().isEmpty()) {
                holder.senderAvatar
                        .setImageDrawable(MailUiHelper.avatarForDomain(""));
            } else {
                holder.senderAvatar
                        .setImageDrawable(MailUiHelper.avatarForDomain(frist.getDomain()));
            }
        }

    }

    private void bindHeader(View convertView) {
        MessageItemViewHolder holder = (MessageItemViewHolder) convertView.getTag();
        // Rebinds the header from holder.item; rebindMessage and rebindHeader reuse this step for
        // a single visible row.
        holder.header.bindMessage(holder.item, false);
    }

    private void bindSelection(View convertView) {
        MessageItemViewHolder holder = (MessageItemViewHolder) convertView.getTag();
        // Outside selection mode every row is cleared, so a row recycled from a selection session
        // loses its highlight.
        if (selectionMode) {
            if (selectedItems.contains(holder.item)) {
                holder.root.setSelected(true);
            } else {
                holder.root.setSelected(false);
            }
        } else {
            holder.root.setSelected(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void rebindMessage(long accountId, String msgId) {
        // Only rows currently on screen are searched. A message that is off screen gets fresh
        // content from getView when it scrolls back into view.
        View view = findItemView(accountId, msgId);
        if (view != null) {
            bindContent(view);
            bindHeader(view);
        }
    }

    @Override
    public void rebindAttachment(long accountId, String msgId, int attachmentIndex) {
        // do nothing.
    }

    @Override
    public void rebindHeader(long accountId, String msgId) {
        View view = findItemView(accountId, msgId);
        if (view != null) {
            bindHeader(view);
        }
    }

    /**
     * Scans the list's visible children and compares account id and then msg id, with the argument
     * named email tested against getMsgId. Children with no holder tag are skipped, and null is
     * returned when nothing matches.
     */
    private View findItemView(long accountId, String email) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View item = listView.getChildAt(i);
            MessageItemViewHolder holder = (MessageItemViewHolder) item.getTag();
            if (holder != null && holder.item.getAccountId() == accountId
                    && holder.item.getMsgId().equals(email)) {
                return item;
            }
        }
        return null;
    }
}
