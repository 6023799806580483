/*
 * A square grid cell that inflates one layout holding four alternative sub-layouts (category,
 * image, video and file) plus a selection badge. These are exposed as public fields so
 * FileGridAdapter can toggle and fill them. The cell also records the bound type, path and
 * category type for the click listeners. Its side length is computed once into the static
 * thumbSize from the screen width and is shared by every cell and by ThumbnailHelper.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


public class FilePickerGridItem extends FrameLayout {

	/**
	 * -1 means not yet computed. Once set, it is not recomputed, even if the screen width later
	 * changes.
	 */
	public static int thumbSize = -1;

	private String itemPath;
	private int itemType;
	private int categoryItemType;

	public RelativeLayout categoryLayout;
	public ImageView categoryImage;
	public TextView categoryName;

	public RelativeLayout imageItemLayout;
	public ImageView imageView;

	public RelativeLayout videoItemLayout;
	public ImageView videoImageView;
	public ImageView videoTypeView;

	public RelativeLayout fileItemLayout;
	public ImageView fileImageView;
	public TextView fileNameView;

	public ImageView selectView;

	public FilePickerGridItem(Context context) {
		super(context);
		View.inflate(context, R.layout.fp_file_picker_grid_item, this);

		if (thumbSize < 0) {
			// calculate default thumb size from the screen width
			DisplayMetrics dm = new DisplayMetrics();
			// The first cell built must receive an Activity context, or this cast throws.
			Activity activity = (Activity) context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// divide by 4 number of images in row
			thumbSize = (dm.widthPixels - 20) / 4;
		}

		// Pushed again on every construction, so ThumbnailHelper always holds the shared cell
		// size.
		ThumbnailHelper.setMaxThumbnailSize(thumbSize);
		// Uses AbsListView.LayoutParams so the grid sizes each cell as a thumbSize square.
		setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));

		categoryLayout = (RelativeLayout) findViewById(R.id.fp_category_item);
		categoryImage = (ImageView) findViewById(R.id.fp_category_image);
		categoryName = (TextView) findViewById(R.id.fp_category_name);

		imageItemLayout = (RelativeLayout) findViewById(R.id.fp_image_item);
		imageView = (ImageView) findViewById(R.id.fp_image_item_image_view);

		videoItemLayout = (RelativeLayout) findViewById(R.id.fp_video_item);
		videoImageView = (ImageView) findViewById(R.id.fp_video_item_image_view);
		videoTypeView = (ImageView) findViewById(R.id.fp_video_item_type_view);

		fileItemLayout = (RelativeLayout) findViewById(R.id.fp_file_item);
		fileImageView = (ImageView) findViewById(R.id.fp_file_item_image_view);
		fileNameView = (TextView) findViewById(R.id.fp_file_item_name);

		selectView = (ImageView) findViewById(R.id.fp_grid_select_view);
	}

	/**
	 * Called by FileGridAdapter on every getView, so a recycled cell reports its current entry to
	 * MainGridClickListener.
	 */
	public void bind(int type, String path) {
		setItemType(type);
		setItemPath(path);
	}

	private void setItemPath(String path) {
		this.itemPath = path;
	}

	public String getItemPath() {
		return itemPath;
	}

	private void setItemType(int type) {
		this.itemType = type;
	}

	public int getItemType() {
		return itemType;
	}

	public void setCategoryItemType(int type) {
		this.categoryItemType = type;
	}

	public int getCategoryItemType() {
		return categoryItemType;
	}

}
