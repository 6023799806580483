/*
 * Drives the file picker grid by turning each FileGridEntry into a FilePickerGridItem cell.
 * getView reuses a recycled cell when one is given and shows exactly one of four sub-layouts,
 * chosen by the entry type. The PathFilter passed to the constructor decides whether a cell's
 * selection badge shows. The dimmed flag lowers the alpha of icons and thumbnails. Neither
 * setItems nor setDimmed notifies the view, so callers must follow them with notifyDataSetChanged,
 * as MainGridClickListener does.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;


import java.util.ArrayList;
import java.util.List;

public class FileGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter owns this list. setItems copies into it, so a caller's list can change later
	 * without affecting the grid.
	 */
	private List<FileGridEntry> items;
	private ThumbnailManager imageLoader;
	private PathFilter filter;

	private boolean dimmed;
	/**
	 * Alpha used for icons and thumbnails while dimmed; undimmed cells use 1.
	 */
	private final float dimAlpha = 0.38f;

	public FileGridAdapter(Context context, PathFilter filter) {

		this.context = context;

		imageLoader = ThumbnailManager.getInstance(context);
		items = new ArrayList<FileGridEntry>();
		this.filter = filter;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Clears the list, then copies the new entries. A null argument leaves the grid empty.
	 */
	public void setItems(List<FileGridEntry> newItems) {
		items.clear();
		if (newItems != null) {
			items.addAll(newItems);
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an entry after setItems reorders or
		// replaces the list.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilePickerGridItem v;

		// A recycled cell may have shown another entry type. Each branch below sets the visibility
		// of all four layouts, so only the layout for the current type stays visible.
		if (convertView == null) {
			v = new FilePickerGridItem(context);
		} else {
			v = (FilePickerGridItem) convertView;
		}

		FileGridEntry entry = (FileGridEntry) getItem(position);

		// Records the type and path on the cell so the click listeners can read what was bound
		// here.
		v.bind(entry.getType(), entry.getPath());
		v.setCategoryItemType(entry.getCategoryItemType());

		// The badge visibility is recomputed for every bind, so recycled cells never keep a
		// previous entry's badge.
		if (filter.accept(entry.getPath())) {
			v.selectView.setVisibility(View.VISIBLE);
		} else {
			v.selectView.setVisibility(View.GONE);
		}

		// Type 0 is a category tile. Category types 0 to 3 pick the icon and label, and any other
		// value sets neither.
		if (entry.getType() == 0) {

			v.categoryLayout.setVisibility(View.VISIBLE);
			v.imageItemLayout.setVisibility(View.GONE);
			v.videoItemLayout.setVisibility(View.GONE);
			v.fileItemLayout.setVisibility(View.GONE);

			v.categoryImage.setAlpha(dimmed ? dimAlpha : 1f);

			switch (entry.getCategoryItemType()) {
			case 0:
				v.categoryImage.setImageResource(R.drawable.fp_detail_edit_photo);
				v.categoryName.setText(R.string.fp_gallery_item_gallery);
				break;
			case 1:
				v.categoryImage.setImageResource(R.drawable.fp_detail_edit_camera);
				v.categoryName.setText(R.string.fp_gallery_item_camera);
				break;
			case 2:
				v.categoryImage.setImageResource(R.drawable.fp_detail_edit_screenshot);
				v.categoryName.setText(R.string.fp_gallery_item_screenshot);
				break;
			case 3:
				v.categoryImage.setImageResource(R.drawable.fp_detail_edit_sd);
				v.categoryName.setText(R.string.fp_gallery_item_sd);
				break;
			default:
				break;

			}

		} else if (entry.getType() == 5) {
			v.categoryLayout.setVisibility(View.VISIBLE);
			v.imageItemLayout.setVisibility(View.GONE);
			v.videoItemLayout.setVisibility(View.GONE);
			v.fileItemLayout.setVisibility(View.GONE);

			// Type 5 reuses the category layout with a back icon and clears the name.
			v.categoryImage.setImageResource(R.drawable.fp_garllery_grid_back);
			v.categoryName.setText("");

		} else if (entry.getType() == 4) {
			// Type 4 is a folder, drawn with the file layout and a folder icon.
			v.categoryLayout.setVisibility(View.GONE);
			v.imageItemLayout.setVisibility(View.GONE);
			v.videoItemLayout.setVisibility(View.GONE);
			v.fileItemLayout.setVisibility(View.VISIBLE);

			v.fileImageView.setImageResource(R.drawable.fp_file_picker_folder);
			v.fileImageView.setAlpha(dimmed ? dimAlpha : 1f);
			v.fileNameView.setText(entry.getName());

		} else if (entry.getType() == 1) {
			v.categoryLayout.setVisibility(View.GONE);
			v.imageItemLayout.setVisibility(View.VISIBLE);
			v.videoItemLayout.setVisibility(View.GONE);
			v.fileItemLayout.setVisibility(View.GONE);

			// For example, with dimmed true the thumbnail is drawn at 0.38 alpha, otherwise at 1.
			float alpha = 1f;
			if (dimmed) {
				alpha = dimAlpha;
			}

			// Loaded through the shared ThumbnailManager at the common thumbSize, with the dim
			// alpha applied.
			imageLoader.loadInto(v.imageView, entry.getPath(), FilePickerGridItem.thumbSize, alpha);

		} else if (entry.getType() == 2) {
			v.categoryLayout.setVisibility(View.GONE);
			v.imageItemLayout.setVisibility(View.GONE);
			v.videoItemLayout.setVisibility(View.VISIBLE);
			v.fileItemLayout.setVisibility(View.GONE);

			float alpha = 1f;
			if (dimmed) {
				alpha = dimAlpha;
			}

			// The video type overlay is dimmed together with its thumbnail.
			v.videoTypeView.setAlpha(alpha);

			imageLoader.loadInto(v.videoImageView, entry.getPath(), FilePickerGridItem.thumbSize, alpha);

		} else if (entry.getType() == 3) {
			// Type 3 is a plain file, with its name in the file name color.
			v.categoryLayout.setVisibility(View.GONE);
			v.imageItemLayout.setVisibility(View.GONE);
			v.videoItemLayout.setVisibility(View.GONE);
			v.fileItemLayout.setVisibility(View.VISIBLE);

			v.fileNameView.setText(entry.getName());
			v.fileNameView.setTextColor(context.getResources().getColor(R.color.fp_file_name_color));

			v.fileImageView.setImageResource(R.drawable.fp_file_picker_default);
			// The generic file icon is always drawn at full alpha, whatever the dimmed flag.
			v.fileImageView.setAlpha(1f);

		}

		return v;
	}

	/**
	 * Only stores the flag. Cells pick it up at their next getView, so existing cells redraw only
	 * after notifyDataSetChanged.
	 */
	public void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
	}
}
