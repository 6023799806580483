/*
 * Fills one message-list row header: the first sender's name (or, when expanded, all To, Cc and
 * Bcc recipients in per-kind colours), the unread, send-state, replied, forwarded, starred,
 * selection and attachment icons, and the send time. bindListMode must run first, because it
 * stores the adapter and theme and looks up the child views that every other method uses. Each
 * bindMessage sets texts and icon visibilities, then calls updateLayoutWidths. That method
 * subtracts each visible element from the screen width, hides some icons if a short prefix of the
 * name would not fit, and caps the name at what remains. refreshTheme reloads themed colours and
 * drawables only when the theme id has changed.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attachment.CardModeAdapter;
import app.attachment.BaseMessageListAdapter;
import app.attachment2.MailContentCache;
import app.folder.ListItem;
import app.folder.MessageItem;
import app.mail.model.MailAddress;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;
import app.theme.ThemeManager;
import account.AccountMailCache;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Item中头部部分的封装
 */
public final class MessageListItemHeaderView extends RelativeLayout {

	/**
	 * Adapter that owns this row; it is asked for selection mode, scrolling and refreshing, and
	 * whether it is a CardModeAdapter, which changes both the attachment check and the width
	 * arithmetic.
	 */
	private BaseMessageListAdapter mode;
	private ImageView unreadIcon;
	private TextView senderNickname;
	private ImageView sendIcon;
	private ImageView repliedIcon;
	private ImageView forwardedIcon;
	private ImageView selectedIcon;
	private TextView sendTime;
	private ImageView attachmentIcon;
	private ImageView starredIcon;
	private ImageView alarmedIcon;
	/**
	 * Whether the row shows recipients instead of the sender; refreshTheme reads it to decide
	 * whether the recipient spans must be rebuilt.
	 */
	private boolean expanded = false;
	/**
	 * Recipient lists kept from the last expanded bind, so refreshTheme can rebuild the coloured
	 * recipient text without the message.
	 */
	private List<MailAddress> toList;
	private List<MailAddress> ccList;
	private List<MailAddress> bccList;
	private ThemeManager theme;
	/**
	 * Theme id last applied to the child views; -1 means none yet.
	 */
	private int themeId;

	/**
	 * 默认构造方法
	 * 
	 * @param context
	 *            上下文信息
	 * @param attrs
	 *            属性集
	 */
	public MessageListItemHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 绑定列表适配器并查找子视图
	 * 
	 * @param adapter
	 *            列表适配器实例
	 */
	public void bindListMode(final BaseMessageListAdapter adapter) {
		mode = adapter;
		theme = ThemeManager.getInstance();
		// Resetting to -1 makes the first updateLayoutWidths after binding call refreshTheme, so
		// theme resources are applied even if the theme id never changes.
		themeId = -1;

		// Ids are looked up among this view's own children, so the row layout must already be
		// inflated when this runs.
		unreadIcon = (ImageView) findViewById(R.id.unread_icon);
		senderNickname = (TextView) findViewById(R.id.sender_nickname);
		sendIcon = (ImageView) findViewById(R.id.send_icon);
		repliedIcon = (ImageView) findViewById(R.id.replied_icon);
		forwardedIcon = (ImageView) findViewById(R.id.forwarded_icon);
		selectedIcon = (ImageView) findViewById(R.id.selected_icon);
		sendTime = (TextView) findViewById(R.id.send_time);
		attachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
		starredIcon = (ImageView) findViewById(R.id.starred_icon);
		alarmedIcon = (ImageView) findViewById(R.id.alarmed_icon);
	}

	/**
	 * 刷新主题资源的方法
	 */
	public void refreshTheme() {
		// Comparing with the cached id keeps repeated calls cheap: resources reload only after a
		// theme change or after bindListMode reset themeId.
		if (themeId != theme.getThemeId()) {
			themeId = theme.getThemeId();
			senderNickname.setTextColor(theme
					.getColor(R.color.listitem_message_list_sender_display_name_text_color_theme_l));
			// Recipient colours are fixed into spans when the text is built, so an expanded row
			// must rebuild its text to pick up the new theme colours.
			if (expanded) {
				senderNickname.setText(buildRecipientText(toList, ccList,
						bccList));
			}
			unreadIcon.setImageDrawable(theme
					.getDrawable(R.drawable.listitem_message_list_ic_unread_theme_l));
			repliedIcon.setImageDrawable(theme
					.getDrawable(R.drawable.listitem_message_list_ic_replied_theme_l));
			forwardedIcon.setImageDrawable(theme
					.getDrawable(R.drawable.listitem_message_list_ic_forwarded_theme_l));
			alarmedIcon.setImageDrawable(theme
					.getDrawable(R.drawable.listitem_message_list_ic_alarmed_theme_l));
			attachmentIcon
					.setImageDrawable(theme
							.getDrawable(R.drawable.listitem_message_list_ic_attachment_theme_l));
			starredIcon.setImageDrawable(theme
					.getDrawable(R.drawable.listitem_message_list_ic_starred_theme_l));
			sendTime.setTextColor(theme
					.getColor(R.color.listitem_message_list_send_time_text_color_theme_l));
			selectedIcon.setImageDrawable(theme
					.getDrawable(R.drawable.listitem_message_list_ic_selected_theme_l));
		}
	}

	/**
	 * Binds one list item: expanded shows its recipients, otherwise the first From address. The
	 * send-state drawables come from theme, so bindListMode must have run before this.
	 */
	public void bindMessage(final ListItem message, boolean expanded) {
		this.expanded = expanded;
		if (this.expanded) {
			toList = message.getMessage().getTo();
			ccList = message.getMessage().getCc();
			bccList = message.getMessage().getBcc();
			senderNickname.setText(buildRecipientText(toList, ccList, bccList));
		} else {
			// An empty From list shows the "unrecognized sender" string instead of a name.
			if (message.getMessage().getFrom().isEmpty()) {
				senderNickname.setText(getContext().getString(
						R.string.listitem_message_list_sender_nickname_unrecognized));
			} else {
				MailAddress sender = message.getMessage().getFrom()
						.get(0);
				// Name rule, also used by buildRecipientText: with no local part the full address
				// is shown; otherwise the display name, or the local part when the display name is
				// empty. Example: display name "Ann Lee" gives "Ann Lee"; an empty display name
				// with local part "ann" gives "ann".
				if (sender.getLocalPart().isEmpty()) {
					senderNickname.setText(sender.getAddress());
				} else {
					if (sender.getDisplayName().isEmpty()) {
						senderNickname.setText(sender.getLocalPart());
					} else {
						senderNickname.setText(sender.getDisplayName());
					}
				}
			}
		}

		// The typeface is set before updateLayoutWidths measures the name with this TextView's
		// paint, so unread rows are measured in bold.
		if (message.hasUnread()) {
			unreadIcon.setVisibility(View.VISIBLE);
			senderNickname.setTypeface(null, Typeface.BOLD);
		} else {
			unreadIcon.setVisibility(View.GONE);
			senderNickname.setTypeface(null, Typeface.NORMAL);
		}
		AccountMailCache target = AccountMailCache.forAccount(message
				.getAccountId());
		// Send state shows only in folders that MailUiHelper.isSpecialFolder accepts. A
		// non-negative send progress means sending, with the cancelling icon if a cancel was
		// recorded; otherwise a failed send shows the failure icon; in all other cases the icon is
		// hidden.
		if (MailUiHelper.isSpecialFolder(message.getAccountId(),
				message.getFolderId())) {
			if (target.getSendProgress(message.getMsgId()) >= 0) {
				sendIcon.setVisibility(View.VISIBLE);
				if (target.isSendCancelled(message.getMsgId())) {
					sendIcon.setImageDrawable(theme
							.getDrawable(R.drawable.listitem_message_list_ic_cancelling_send_theme_l));
				} else {
					sendIcon.setImageDrawable(theme
							.getDrawable(R.drawable.listitem_message_list_ic_sending_theme_l));
				}
			} else if (target.isSendFailed(message.getMsgId())) {
				sendIcon.setVisibility(View.VISIBLE);
				sendIcon.setImageDrawable(theme
						.getDrawable(R.drawable.listitem_message_list_ic_send_failed_theme_l));
			} else {
				sendIcon.setVisibility(View.GONE);
			}
		} else {
			sendIcon.setVisibility(View.GONE);
		}
		repliedIcon
				.setVisibility(target.hasReplyState(message.getMsgId()) ? View.VISIBLE
						: View.GONE);
		forwardedIcon
				.setVisibility(target.isForwarded(message.getMsgId()) ? View.VISIBLE
						: View.GONE);
		// The alarm icon is hidden on every bind, so its width term in updateLayoutWidths does not
		// apply to rows bound here.
		alarmedIcon.setVisibility(View.GONE);
		starredIcon.setVisibility(message.isFlagged() ? View.VISIBLE
				: View.GONE);
		sendTime.setText(MailUiHelper.formatMailDate(message.getMessage()
				.getDate()));
		// In selection mode every row shows the selection icon, and updateLayoutWidths subtracts
		// its width.
		selectedIcon
				.setVisibility(mode.isSelectionMode() ? View.VISIBLE : View.GONE);
		// Card mode never shows the attachment icon; list mode checks the item's messages until
		// one has an attachment.
		if (!(mode instanceof CardModeAdapter)) {
			MailContentCache cache = MailContentCache.getInstance(message
					.getAccountId());
			// 任一邮件带有附件即显示附件图标
			boolean hasAttachments = false;
			for (MessageItem clips : message.getMessageItems()) {
				MessageDetail info = null;
				// While the list scrolls, only the detail already in the cache is read, so
				// scrolling never calls loadContent; once scrolling stops, loadContent is asked
				// with the item's folder and From list, and may still return null.
				if (mode.isScrolling()) {
					info = cache.getContent(clips.getMsgId());
				} else {
					info = cache.loadContent(clips.getMsgId(), true,
							clips.getFolderId(), clips.getMessage()
									.getFrom());
				}
				// With no content detail available, the header's maybe-attachment flag decides instead.
				if (info == null) {
					if (clips.getMessage().isMaybeNormalAttachment()) {
						hasAttachments = true;
						break;
					}
				} else {
					// Only non-embedded attachments count, so a message whose attachments are all
					// embedded does not show the icon.
					List<MessageInfo> list = info.getNonEmbeddedAttachments();
					if (list != null && !list.isEmpty()) {
						hasAttachments = true;
						break;
					}
				}
			}
			attachmentIcon.setVisibility(hasAttachments ? View.VISIBLE
					: View.GONE);
		} else {
			attachmentIcon.setVisibility(View.GONE);
		}
		// This must come after all visibilities and texts above are set, because the width pass
		// measures them.
		updateLayoutWidths();
	}

	/**
	 * 计算发件人昵称可用的最大宽度，空间不足时依次隐藏转发、回复、附件图标
	 */
	private void updateLayoutWidths() {
		if (themeId == -1) {
			refreshTheme();
		}
		// The starting width is the screen width minus the row's fixed padding and avatar space.
		// The amounts depend on the adapter kind and, when isRefreshing is true, on the move-list
		// width.
		int totalWidth = 0;
		if (mode instanceof CardModeAdapter) {
			// In card mode while refreshing, the move-list width is removed and only one side
			// padding is subtracted.
			if (mode.isRefreshing()) {
				totalWidth = MailUiHelper.screenWidth
						- getResources()
								.getDimensionPixelSize(
										R.dimen.fragmentview_message_list_move_list_width)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_padding_left_right)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_content_margin_left_right)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_card_mode_sender_avatar_margin_left)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_card_mode_sender_avatar_margin_right)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_card_mode_sender_avatar_width_height);
			} else {
				// In card mode when not refreshing, both side paddings are removed.
				totalWidth = MailUiHelper.screenWidth
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_padding_left_right)
						* 2
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_content_margin_left_right)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_card_mode_sender_avatar_margin_left)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_card_mode_sender_avatar_margin_right)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.listitem_message_list_card_mode_sender_avatar_width_height);
			}
		} else {
			// List mode removes the avatar margins and size and the header's right margin;
			// refreshing also removes the move-list width.
			totalWidth = MailUiHelper.screenWidth
					- getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_list_mode_sender_avatar_margin_left)
					- getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_list_mode_sender_avatar_margin_right)
					- getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_list_mode_sender_avatar_width_height)
					- getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_list_mode_header_margin_right);
			if (mode.isRefreshing()) {
				totalWidth -= getResources()
						.getDimensionPixelSize(
								R.dimen.fragmentview_message_list_move_list_width);
			}
		}
		// Each visible icon costs its drawable's intrinsic width plus its margin; GONE icons cost
		// nothing.
		if (unreadIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= unreadIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_unread_icon_margin_right);
		}
		totalWidth -= getResources()
				.getDimensionPixelSize(
						R.dimen.listitem_message_list_header_sender_nickname_margin_right);
		if (sendIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= sendIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_send_icon_margin_right);
		}
		if (repliedIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= repliedIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_replied_icon_margin_right);
		}
		// The forwarded icon costs only its drawable width, with no margin, and the add-back below
		// returns the same amount.
		if (forwardedIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= forwardedIcon.getDrawable().getIntrinsicWidth();
		}
		if (selectedIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= selectedIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_selected_icon_margin_left);
		}
		// The send time is measured with its own paint and rounded to the nearest pixel; for
		// example, 41.6 px becomes 42.
		totalWidth -= (int) (sendTime.getPaint().measureText(
				sendTime.getText().toString())
				+ 0.5f);
		totalWidth -= getResources()
				.getDimensionPixelSize(
						R.dimen.listitem_message_list_header_send_time_margin_left);
		if (attachmentIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= attachmentIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_attachment_icon_margin_left);
		}
		if (starredIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= starredIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_starred_icon_margin_left);
		}
		if (alarmedIcon.getVisibility() == View.VISIBLE) {
			totalWidth -= alarmedIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_alarmed_icon_margin_left);
		}
		// Only a prefix is measured: 8 characters for ASCII-only text, 5 otherwise. Example:
		// "christopher" is measured as "christop". So icons are hidden only when even this prefix
		// does not fit.
		String sender = senderNickname.getText().toString();
		if (isAsciiOnly(sender)) {
			if (sender.length() > 8) {
				sender = sender.substring(0, 8);
			}
		} else {
			if (sender.length() > 5) {
				sender = sender.substring(0, 5);
			}
		}
		int senderLength = (int) (senderNickname.getPaint().measureText(sender) + 0.5f);
		// Icons are dropped in a fixed order, forwarded, then replied, then attachment, each
		// giving its width back. Dropping stops once the prefix fits. Example: a 120 px prefix
		// with 100 px free and a 24 px forwarded icon gives 124 px, so only the forwarded icon
		// goes.
		if (senderLength > totalWidth && forwardedIcon.getVisibility() == View.VISIBLE) {
			forwardedIcon.setVisibility(View.GONE);
			totalWidth += forwardedIcon.getDrawable().getIntrinsicWidth();
		}
		if (senderLength > totalWidth && repliedIcon.getVisibility() == View.VISIBLE) {
			repliedIcon.setVisibility(View.GONE);
			totalWidth += repliedIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_replied_icon_margin_right);
		}
		if (senderLength > totalWidth && attachmentIcon.getVisibility() == View.VISIBLE) {
			attachmentIcon.setVisibility(View.GONE);
			totalWidth += attachmentIcon.getDrawable().getIntrinsicWidth()
					+ getResources()
							.getDimensionPixelSize(
									R.dimen.listitem_message_list_header_attachment_icon_margin_left);
		}
		// Whatever remains after every visible element becomes the name's maximum width.
		senderNickname.setMaxWidth(totalWidth);
	}

	/**
	 * Returns true for null or empty text and for text whose characters are all at most 127;
	 * returns false at the first character above 127. Example: "Ann" gives true, "Zoë" gives
	 * false.
	 */
	private boolean isAsciiOnly(String s) {
		boolean flag = false;
		if (TextUtils.isEmpty(s)) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if ((int) s.charAt(i) > 127) {
				return flag;
			}
		}
		return true;
	}

	/**
	 * Builds the expanded header text: To, then Cc, then Bcc entries, each named by the same rule
	 * as the collapsed sender and followed by ", ". Each kind gets its own ForegroundColorSpan
	 * colour. Null lists count as empty; if all three are empty, the "unrecognized receiver"
	 * string is returned.
	 */
	private CharSequence buildRecipientText(List<MailAddress> sender,
			List<MailAddress> cc, List<MailAddress> bcc) {
		List<MailAddress> emptyList = new ArrayList<MailAddress>();
		if (sender == null) {
			sender = emptyList;
		}
		if (cc == null) {
			cc = emptyList;
		}
		if (bcc == null) {
			bcc = emptyList;
		}
		if (sender.isEmpty() && cc.isEmpty() && bcc.isEmpty()) {
			return getContext()
					.getString(
							R.string.listitem_message_list_receiver_nickname_unrecognized);
		}
		SpannableStringBuilder receiver = new SpannableStringBuilder();
		int color = theme
				.getColor(R.color.listitem_message_list_sender_display_name_text_color_theme_l);
		for (MailAddress info : sender) {
			String recipient = null;
			if (info.getLocalPart().isEmpty()) {
				recipient = info.getAddress() + ", ";
			} else {
				if (info.getDisplayName().isEmpty()) {
					recipient = info.getLocalPart() + ", ";
				} else {
					recipient = info.getDisplayName() + ", ";
				}
			}
			Spannable spanRecipient = new SpannableString(recipient);
			spanRecipient.setSpan(new ForegroundColorSpan(color), 0,
					recipient.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			receiver.append(spanRecipient);
		}
		color = theme
				.getColor(R.color.listitem_mail_detail_expanded_addr_item_cc_text_color_theme_l);
		for (MailAddress info : cc) {
			String recipient = null;
			if (info.getLocalPart().isEmpty()) {
				recipient = info.getAddress() + ", ";
			} else {
				if (info.getDisplayName().isEmpty()) {
					recipient = info.getLocalPart() + ", ";
				} else {
					recipient = info.getDisplayName() + ", ";
				}
			}
			Spannable spanRecipient = new SpannableString(recipient);
			spanRecipient.setSpan(new ForegroundColorSpan(color), 0,
					recipient.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			receiver.append(spanRecipient);
		}
		color = theme
				.getColor(R.color.listitem_mail_detail_expanded_addr_item_bcc_text_color_theme_l);
		for (MailAddress info : bcc) {
			String recipient = null;
			if (info.getLocalPart().isEmpty()) {
				recipient = info.getAddress() + ", ";
			} else {
				if (info.getDisplayName().isEmpty()) {
					recipient = info.getLocalPart() + ", ";
				} else {
					recipient = info.getDisplayName() + ", ";
				}
			}
			Spannable spanRecipient = new SpannableString(recipient);
			spanRecipient.setSpan(new ForegroundColorSpan(color), 0,
					recipient.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			receiver.append(spanRecipient);
		}
		// Cutting the last two characters removes the trailing ", "; subSequence keeps the spans.
		// Example: "Ann, bob, " becomes "Ann, bob".
		return receiver.length() < 2 ? getContext()
				.getString(
						R.string.listitem_message_list_receiver_nickname_unrecognized)
				: receiver.subSequence(0, receiver.length() - 2);
	}
}
