/*
 * Shows a message's attachments as cards in a MessageListCardModeAttachmentListView, sometimes led
 * by a "download all" card, and turns taps into download, cancel or open requests on
 * MailContentCache. setAttachments stores the folder entry and wraps each MessageInfo in an
 * AttachmentItem; rebuildItems then decides whether the download-all item is needed and refills
 * the ArrayAdapter. Each bind and each refreshAttachment call re-reads the cache's file info and
 * download status to derive a DownloadState, which the view holder keeps so onItemClick knows
 * whether to start, cancel or open. onItemClick dereferences folder, so setAttachments must run
 * before any tap is handled.
 */
package app.attachment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.attachment2.MailContentCache;
import app.imageload.CropMode;
import app.imageload.ImageLoadOptions;
import app.imageload.ImageLoader;
import app.imageload.ImageSize;
import app.imageload.LoadCallback;
import app.imageload.LoadSource;
import app.mail.model.MessageInfo;
import app.theme.ThemeManager;
import account.AccountMailCache;
import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.AttachmentLauncher;
import com.syvafen.mail.helper.CardLayoutBuilder;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;
import com.syvafen.mail.widget.MessageListCardModeAttachmentListView;
import com.syvafen.mail.widget.ViewRecycleListener;

import lombok.val;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AttachmentListAdapter extends ArrayAdapter<ListItem>
							implements AdapterView.OnItemClickListener, ViewRecycleListener {
	/**
	 * One listener is shared by every thumbnail load; its callbacks read this adapter's theme.
	 */
	private final LoadCallback imageListener = new AttachmentImageListener(this);
	private final MessageListCardModeAttachmentListView listView;
	private final CardModeAdapter owner;
	/**
	 * The attachment rows in input order, kept apart from the adapter's contents because
	 * rebuildItems re-adds them with or without a DownloadAllItem in front.
	 */
	private final List<AttachmentItem> items;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	/**
	 * Target size for decoded thumbnails, taken from the attachment card's width and height
	 * dimensions.
	 */
	private final ImageSize imageOptions;
	/**
	 * Extension label text sizes keyed by extension length 1 to 6, with key -1 holding the size
	 * for longer extensions.
	 */
	private final SparseArray<Float> textSizes;
	private final Typeface typeface;
    /**
     * Computed once here; rebuildItems compares the summed card width against it.
     */
    private final int availableWidth;
    
    /**
     * Package-private so AttachmentImageListener can pick its placeholder drawables.
     */
    final ThemeManager theme;
    /**
     * The message entry these attachments belong to; it supplies the folder id for every download
     * request and the account id for download-all and mark-read calls. Null after clearItems.
     */
    private app.folder.ListItem folder;
	public AttachmentListAdapter(Context context, MessageListCardModeAttachmentListView listView, CardModeAdapter owner) {
        super(context, 0);
        this.theme = ThemeManager.getInstance();
        this.listView = listView;
        this.availableWidth =
                CardLayoutBuilder.getInstance().computeNarrowWidth();
        this.owner = owner;
        this.items = new ArrayList<AttachmentItem>();
        this.typeface = Typeface.createFromAsset(context.getAssets(),
        		"fonts/helvetica.ttf");
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        int width = context.getResources().getDimensionPixelSize(
        		R.dimen.listitem_message_list_card_mode_attachment_width);
        int height = context.getResources().getDimensionPixelSize(
        		R.dimen.listitem_message_list_card_mode_attachment_height);
        this.imageOptions =
        		new ImageSize(width, height);
        this.textSizes = new SparseArray<Float>();
        // Keys are extension lengths, so updateLabels can look a size up directly by
        // extension.length().
        textSizes.append(1, context.getResources()
				.getDimension(
						R.dimen.listitem_message_list_card_mode_attachment_extension_length_one_text_size));
		textSizes
				.append(2, context.getResources()
						.getDimension(
								R.dimen.listitem_message_list_card_mode_attachment_extension_length_two_text_size));
		textSizes
				.append(3, context.getResources()
						.getDimension(
								R.dimen.listitem_message_list_card_mode_attachment_extension_length_three_text_size));
		textSizes
				.append(4, context.getResources()
						.getDimension(
								R.dimen.listitem_message_list_card_mode_attachment_extension_length_four_text_size));
		textSizes
				.append(5, context.getResources()
						.getDimension(
								R.dimen.listitem_message_list_card_mode_attachment_extension_length_five_text_size));
		textSizes
				.append(6, context.getResources()
						.getDimension(
								R.dimen.listitem_message_list_card_mode_attachment_extension_length_six_text_size));
		// Key -1 is the fallback for extensions longer than six characters.
		textSizes
				.append(-1, context
						.getResources()
						.getDimension(
								R.dimen.listitem_message_list_card_mode_attachment_extension_length_too_long_text_size));
	}
	
	@Override
	public void resetPreview(View view) {
		// Swaps the thumbnail for an empty ShapeDrawable with the same intrinsic size, which drops
		// the old drawable while keeping the card measured as before; download-all views are left
		// as they are.
		if (view.getTag() instanceof AttachmentViewHolder) {
			AttachmentViewHolder holder = (AttachmentViewHolder) view.getTag();
			Drawable oldDrawable = holder.thumbnail.getDrawable();
			if (oldDrawable != null) {
				ShapeDrawable newDrawable = new ShapeDrawable();
				newDrawable.setIntrinsicWidth(oldDrawable.getIntrinsicWidth());
				newDrawable.setIntrinsicHeight(oldDrawable.getIntrinsicHeight());
				holder.thumbnail.setImageDrawable(newDrawable);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Attachment cards act on holder.state as derived by updateState at the last bind, not on
		// a fresh cache read.
		if (view.getTag() instanceof AttachmentViewHolder) {
			AttachmentViewHolder holder = (AttachmentViewHolder) view.getTag();
			val item = holder.item;
			val attachment = item.getAttachment();
			val cache = MailContentCache.getInstance(attachment.getAccountId());
			switch (holder.state) {
			// No file info and no download in progress: ask the cache to fetch this attachment.
			case UNDOWNLOAD: {
				cache.loadAttachment(folder.getFolderId(),
						attachment.getMsgId(), attachment.getIdInMail());
				break;
			}

			case DOWNLOADING: {
				cache.cancelAttachmentLoad(attachment.getMsgId(),
						attachment.getIdInMail());
				break;
			}

			// File info can exist while the file is gone from disk; both that case and missing
			// info fall back to downloading again.
			case DOWNLOADED: {
				val info = cache.getFileInfo(attachment.getMsgId(),
						attachment.getIdInMail());
				if (info != null) {
					if (new File(info.fileName).exists()) {
						// Embedded attachments are removed before launching, so the launcher gets
						// only regular attachments and the index is taken in that filtered list.
						val attachments = cache.getAttachments(attachment.getMsgId());
						Iterator<MessageInfo> iter = attachments.iterator();
						while (iter.hasNext()) {
							if (iter.next().isEmbedded()) {
								iter.remove();
							}
						}
						if (AttachmentLauncher.openSelectedItem((BaseActivity) getContext(),
								attachments, attachments.indexOf(attachment))) {
							AccountMailCache.forAccount(folder.getAccountId()).setMailRead(
									folder.getFolderId(),
									folder.getMsgId(), false);
						}
					} else {
						cache.loadAttachment(folder.getFolderId(),
								attachment.getMsgId(), attachment.getIdInMail());
					}
				} else {
					cache.loadAttachment(folder.getFolderId(),
							attachment.getMsgId(), attachment.getIdInMail());
				}
				break;
			}
			}
		} else {
			// Any view whose tag is not an AttachmentViewHolder is treated as the download-all
			// card; this card uses the folder's account rather than each attachment's.
			DownloadAllViewHolder holder = (DownloadAllViewHolder) view.getTag();
			val cache = MailContentCache.getInstance(folder.getAccountId());
			switch (holder.state) {
			case UNDOWNLOAD: {
				// Requests every attachment with no file info, which also re-requests ones already
				// in progress, since only file info is checked here.
				for (val item : items) {
					val attachment = item.getAttachment();
					val info = cache.getFileInfo(attachment.getMsgId(),
							attachment.getIdInMail());
					if (info == null) {
						cache.loadAttachment(folder.getFolderId(), attachment.getMsgId(),
								attachment.getIdInMail());
					}
				}
				break;
			}

			case DOWNLOADING: {
				// Cancels every attachment, including ones that have already finished.
				for (val item : items) {
					val attachment = item.getAttachment();
					cache.cancelAttachmentLoad(attachment.getMsgId(),
							attachment.getIdInMail());
				}
				break;
			}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		val item = getItem(position);
		// Type 0 for attachment cards and 1 for the download-all card; values must stay below
		// getViewTypeCount() so the list recycles each layout only into rows of its own type,
		// which keeps the getTag casts in the bind methods valid.
		if (item instanceof AttachmentItem) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (getItem(position) instanceof AttachmentItem) {
			return getAttachmentView(position, view, parent);
		} else {
			return getDownloadAllView(position, view, parent);
		}
	}

	private View getAttachmentView(int position, View view, ViewGroup parent) {
		AttachmentViewHolder viewHolder = null;
		// A new view gets its children looked up once and cached in the holder; a recycled one
		// reuses the holder from its tag.
		if (view == null) {
			viewHolder = new AttachmentViewHolder();
			view = inflater.inflate(
					R.layout.listitem_message_list_card_mode_attachment,
					parent, false);
			viewHolder.container = (FrameLayoutWithCoverAndProgress) view;
			viewHolder.thumbnail = (ImageView) view
					.findViewById(R.id.attachment_image);
			viewHolder.extensionLabel = (TextView) view
					.findViewById(R.id.attachment_extension);
			viewHolder.sizeLabel = (TextView) view
					.findViewById(R.id.attachment_size);
			// The bold typeface is applied once at creation and carries over when the view is
			// recycled.
			viewHolder.extensionLabel.setTypeface(typeface, Typeface.BOLD);
			view.setTag(viewHolder);
		} else {
			viewHolder = (AttachmentViewHolder) view.getTag();
		}
		// The item must be rebound before the update calls, since each of them reads holder.item.
		viewHolder.item = (AttachmentItem) getItem(position);
		updateThumbnail(view);
		updateLabels(view);
		updateState(view);
		updateBackground(view);
		return view;
	}

	private View getDownloadAllView(int position, View view, ViewGroup parent) {
		DownloadAllViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new DownloadAllViewHolder();
			view = inflater
					.inflate(
							R.layout.listitem_message_list_card_mode_attachment_download_all,
							parent, false);
			viewHolder.container = (FrameLayout) view
					.findViewById(R.id.animation);
			viewHolder.progressView = (ImageView) view
					.findViewById(R.id.progress);
			view.setTag(viewHolder);
		} else {
			viewHolder = (DownloadAllViewHolder) view.getTag();
		}
		// Only the state and theme need refreshing; this card shows no per-item data.
		updateDownloadAllState(view);
		updateBackground(view);
		return view;
	}

	private void updateBackground(View view) {
		if (view.getTag() instanceof AttachmentViewHolder) {
			AttachmentViewHolder holder = (AttachmentViewHolder) view.getTag();
			// themeId starts at -1, so the first bind always applies the drawable; after that it
			// is reapplied only when the theme id changes.
			if (holder.themeId != theme.getThemeId()) {
				holder.container
						.setCoverDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_attachment_cover_theme_l));
				holder.themeId = theme.getThemeId();
			}
		} else {
			DownloadAllViewHolder holder = (DownloadAllViewHolder) view.getTag();
			if (holder.themeId != theme.getThemeId()) {
				holder.progressView
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_download_all_progress_theme_l));
				holder.themeId = theme.getThemeId();
			}
		}
	}

	private void updateThumbnail(View view) {
		val holder = (AttachmentViewHolder) view.getTag();
		val attachment = holder.item.getAttachment();
		val cache = MailContentCache.getInstance(attachment.getAccountId());
		val info = cache.getFileInfo(attachment.getMsgId(),
				attachment.getIdInMail());
		// Cached file info is what marks an attachment as downloaded throughout this class.
		val loadComplete = info != null;
		val fileType = FileUtil.getFileType(attachment.getFileName());
		holder.thumbnail.setAlpha(1.0f);
		// A recycled view may still have a load registered for its previous item, so it is
		// cancelled before a new image is chosen.
		imageLoader.cancel(holder.thumbnail);
		switch (fileType) {
		case IMAGE: {
			if (!loadComplete) {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_image_undownloaded_theme_l));
			} else {
				// Non-positive dimensions in the file info mark an image that could not be
				// decoded.
				if (info.width <= 0 || info.height <= 0) {
					holder.thumbnail
							.setImageDrawable(theme
									.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_image_undecodable_theme_l));
				} else {
					File file = new File(info.fileName);
					// Loads the downloaded file at card size with a centre crop; the result or a
					// placeholder arrives through imageListener.
					imageLoader.load(holder.thumbnail, file.toURI(),
							new ImageLoadOptions(imageOptions, CropMode.CENTER,
									LoadSource.MEM_OR_IO), imageListener);
				}
			}
			break;
		}

		// The remaining file types only switch between a fixed undownloaded and a fixed downloaded
		// icon.
		case VIDEO: {
			if (!loadComplete) {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_video_undownloaded_theme_l));
			} else {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_video_downloaded_theme_l));
			}
			break;
		}

		case VOICE: {
			if (!loadComplete) {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_voice_undownloaded_theme_l));
			} else {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_voice_downloaded_theme_l));
			}
			break;
		}

		case TEXT: {
			if (!loadComplete) {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_text_undownloaded_theme_l));
			} else {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_text_downloaded_theme_l));
			}
			break;
		}

		case COMPRESS: {
			if (!loadComplete) {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_compress_undownloaded_theme_l));
			} else {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_compress_downloaded_theme_l));
			}
			break;
		}

		case OTHERS: {
			if (!loadComplete) {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_others_undownloaded_theme_l));
			} else {
				holder.thumbnail
						.setImageDrawable(theme
								.getDrawable(R.drawable.listitem_message_list_card_mode_ic_attachment_others_downloaded_theme_l));
			}
			break;
		}
		}
	}

	private void updateLabels(View view) {
		val holder = (AttachmentViewHolder) view.getTag();
		val attachment = holder.item.getAttachment();
		val fileType = FileUtil.getFileType(attachment.getFileName());
		val cache = MailContentCache.getInstance(attachment.getAccountId());
		val info = cache.getFileInfo(attachment.getMsgId(),
				attachment.getIdInMail());
		val loadComplete = info != null;
		// Image cards hide the extension, and show the size only until the image itself can be
		// shown.
		if (fileType == FileType.IMAGE) {
			holder.extensionLabel.setVisibility(View.INVISIBLE);
			if (!loadComplete) {
				holder.sizeLabel.setVisibility(View.VISIBLE);
				holder.sizeLabel.setText(FileUtil.formatFileSize(attachment
						.getSize()));
			} else {
				holder.sizeLabel.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.extensionLabel.setVisibility(View.VISIBLE);
			val rawExtension = FileUtil.getFileExtension(attachment
					.getFileName());
			// A fixed locale keeps the upper-casing the same on every device locale.
			val extension = rawExtension.toUpperCase(Locale.US);
			if (!TextUtils.isEmpty(extension)) {
				// For example "pdf" becomes "PDF", length 3, which takes the key 3 size; "torrent"
				// has length 7, finds no entry, and is shown as "TORRENT..." at the key -1 size.
				val textSize = textSizes.get(extension.length());
				if (textSize == null) {
					val defaultSize = textSizes.get(-1);
					holder.extensionLabel.setText(extension + "...");
					holder.extensionLabel.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							defaultSize);
				} else {
					holder.extensionLabel.setText(extension);
					holder.extensionLabel.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							textSize);
				}
			} else {
				holder.extensionLabel.setText("");
			}
			holder.sizeLabel.setVisibility(View.VISIBLE);
			// Once downloaded, the size comes from the file info; before that, from the size
			// declared in the attachment.
			if (loadComplete) {
				holder.sizeLabel.setText(FileUtil.formatFileSize(info.size));
			} else {
				holder.sizeLabel.setText(FileUtil.formatFileSize(attachment
						.getSize()));
			}
		}
		switch (fileType) {
		// Image cards set only the size color because their extension label is hidden.
		case IMAGE: {
			holder.sizeLabel
					.setTextColor(theme
							.getColor(R.color.image_attachment_size_text_color_theme_l));
			break;
		}
		case VIDEO: {
			holder.sizeLabel
					.setTextColor(theme
							.getColor(R.color.video_attachment_size_text_color_theme_l));
			holder.extensionLabel
					.setTextColor(theme
							.getColor(R.color.video_attachment_extension_text_color_theme_l));
			break;
		}
		case VOICE: {
			holder.sizeLabel
					.setTextColor(theme
							.getColor(R.color.voice_attachment_size_text_color_theme_l));
			holder.extensionLabel
					.setTextColor(theme
							.getColor(R.color.voice_attachment_extension_text_color_theme_l));
			break;
		}
		case TEXT: {
			holder.sizeLabel
					.setTextColor(theme
							.getColor(R.color.text_attachment_size_text_color_theme_l));
			holder.extensionLabel
					.setTextColor(theme
							.getColor(R.color.text_attachment_extension_text_color_theme_l));
			break;
		}
		case COMPRESS: {
			holder.sizeLabel
					.setTextColor(theme
							.getColor(R.color.compress_attachment_size_text_color_theme_l));
			holder.extensionLabel
					.setTextColor(theme
							.getColor(R.color.compress_attachment_extension_text_color_theme_l));
			break;
		}
		case OTHERS: {
			holder.sizeLabel
					.setTextColor(theme
							.getColor(R.color.others_attachment_size_text_color_theme_l));
			holder.extensionLabel
					.setTextColor(theme
							.getColor(R.color.others_attachment_extension_text_color_theme_l));
			break;
		}
		}
	}

	private void updateState(View view) {
		val holder = (AttachmentViewHolder) view.getTag();
		val attachment = holder.item.getAttachment();
		val cache = MailContentCache.getInstance(attachment.getAccountId());
		val info = cache.getFileInfo(attachment.getMsgId(),
				attachment.getIdInMail());
		val loadComplete = info != null;
		// Downloaded cards clear the progress to indeterminate; invalidate forces the container to
		// redraw with the new state.
		if (loadComplete) {
			holder.container.setIndeterminate();
			holder.container.invalidate();
			holder.state = DownloadState.DOWNLOADED;
		} else {
			val percent = cache.getAttachmentStatus(attachment.getMsgId(),
					attachment.getIdInMail());
			// A negative status means no download is running; any other value is taken as a
			// percentage, so a status of 40 draws setProgress(40, 100f).
			if (percent < 0) {
				holder.container.setIndeterminate();
				holder.container.invalidate();
				holder.state = DownloadState.UNDOWNLOAD;
			} else {
				holder.container.setProgress(percent, 100.0f);
				holder.container.invalidate();
				holder.state = DownloadState.DOWNLOADING;
			}
		}
	}

	private void updateDownloadAllState(View view) {
		val holder = (DownloadAllViewHolder) view.getTag();
		// true when every attachment is either downloaded or being downloaded
		boolean isAllLoading = true;
		for (val item : items) {
			val attachment = item.getAttachment();
			val cache = MailContentCache.getInstance(attachment.getAccountId());
			val info = cache.getFileInfo(attachment.getMsgId(),
					attachment.getIdInMail());
			val loadComplete = info != null;
			// An attachment counts as not loading only when it has no file info and a negative
			// status; the first such one ends the scan.
			if (!loadComplete) {
				val percent = cache.getAttachmentStatus(attachment.getMsgId(),
						attachment.getIdInMail());
				if (percent < 0) {
					isAllLoading = false;
					break;
				}
			}
		}
		// With no items the flag stays true, though rebuildItems never adds this card for an empty
		// list.
		if (isAllLoading) {
			holder.container
					.setBackgroundDrawable(theme
							.getDrawable(R.drawable.listitem_message_list_card_mode_btn_attachment_cancel_download_all_theme_l));
			// The rotation starts only when none is attached, so repeated binds do not restart it.
			if (holder.progressView.getAnimation() == null) {
				holder.progressView.startAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.progress_clockwise_rotate));
			}
			holder.state = DownloadState.DOWNLOADING;
		} else {
			holder.container
					.setBackgroundDrawable(theme
							.getDrawable(R.drawable.listitem_message_list_card_mode_btn_attachment_download_all_theme_l));
			holder.progressView.clearAnimation();
			holder.state = DownloadState.UNDOWNLOAD;
		}
	}

	public void refreshAttachment(int msgIds) {
		// Without a leading download-all card, only the matching on-screen card is updated in
		// place; with one, the whole list is rebuilt, because whether that card appears and what
		// state it shows depend on every attachment.
		if (!(getCount() > 0 && getItem(0) instanceof DownloadAllItem)) {
            View view = findVisibleView(msgIds);
            if (view != null) {
                updateThumbnail(view);
                updateLabels(view);
                updateState(view);
            }
        } else {
           rebuildItems();
        }
	}

	private View findVisibleView(int msgIds) {
		// A GONE list has no cards to refresh; off-screen rows pick up changes when getView binds
		// them later.
		if (listView.getVisibility() == View.GONE) {
			return null;
		}
		for (int i = 0; i < listView.getChildCount(); ++i) {
			val view = listView.getChildAt(i);
			if (view.getTag() instanceof AttachmentViewHolder) {
				val attachmentView = (AttachmentViewHolder) view.getTag();
				val att = attachmentView.item.getAttachment();
				// Matches on getIdInMail alone and returns the first child that matches.
				if (att.getIdInMail() == msgIds) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * Empties both the adapter's contents and the stored attachments, and drops the folder entry.
	 */
	public void clearItems() {
		clear();
		items.clear();
		folder = null;
	}

	public void setAttachments(app.folder.ListItem folder, Collection<? extends MessageInfo> attachments) {
		this.folder = folder;
		// Replaces any earlier attachments rather than adding to them.
		items.clear();
		for (val attachment : attachments) {
			items.add(AttachmentItem.of(attachment));
		}
		rebuildItems();
	}

	private void rebuildItems() {
		clear();
        // When every attachment already has file info there is nothing left to download, so no
        // download-all card is added; an empty list also ends up here.
        boolean allCached = true;
        for (val item : items) {
            val attachment = item.getAttachment();
            val cache = MailContentCache.getInstance(attachment.getAccountId());
            val info = cache.getFileInfo(attachment.getMsgId(),
                    attachment.getIdInMail());
            if (info == null) {
                allCached = false;
                break;
            }
        }
        if (allCached) {
            addAll(items);
        } else {
            // a "download all" entry leads the row when there are many attachments or they do not fit
            boolean needFolder = items.size() > 6;
            if (!needFolder) {
                // Summed card widths plus the gaps between cards; for example four cards of 80 px
                // with 8 px margins need 4 * 80 + 3 * 8 = 344 px, which adds the download-all card
                // when availableWidth is 300.
                int desiredWidth = (int) (items.size() * getContext().getResources().getDimension(
                                        R.dimen.listitem_message_list_card_mode_attachment_width))
                                + (items.size() - 1) * getContext().getResources().getDimensionPixelSize(
                                        R.dimen.listitem_message_list_card_mode_attachment_margin_right);
                if (desiredWidth > availableWidth) {   
                    needFolder = true;
                }
            }
            if (needFolder) {
                // This local list shadows the items field; the field is read as this.items below.
                List<ListItem> items = new ArrayList<ListItem>();
                items.add(DownloadAllItem.create());
                items.addAll(this.items);
                addAll(items);
            } else {
                addAll(this.items);
            }
        }
	}

	public app.folder.ListItem getFolder() {
		return folder;
	}
}
