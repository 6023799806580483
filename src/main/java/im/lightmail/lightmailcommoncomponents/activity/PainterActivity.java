/*
 * Lets the user draw colored strokes over an image and save the result. onCreate wires the pen,
 * eraser, OK and cancel buttons and starts with OK disabled and the toolbar untouchable. It then
 * restores a PainterTaskState kept across a configuration change, or selects the red pen and
 * starts a BitmapLoadTask on the path in IMAGE_PATH_KEY. onRetainCustomNonConfigurationInstance
 * packs tasks, bitmaps, geometry and strokes into that state and sets stateSaved, which makes
 * onDestroy leave the tasks running and the bitmaps alive for the next instance. OK with strokes
 * starts a BitmapSaveTask on resultBitmap; OK without strokes ends with RESULT_CANCELED, as cancel
 * does.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.filebrowser.FileBrowserStats;
import app.theme2.ThemeHelper;

import im.lightmail.lightmailcommoncomponents.view.CustomLinearLayout;
import im.lightmail.lightmailcommoncomponents.view.PainterView;

import java.io.File;

public class PainterActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Fields shared with the load and save tasks and copied field by field into PainterTaskState,
	 * so any new state field must be added in both places.
	 */
	ImageView imageView = null;
	PainterView painterView = null;
	CustomLinearLayout toolbarLayout;
	View okButton;
	private View selectedPenButton = null;

	Bitmap previewBitmap = null;
	Bitmap resultBitmap = null;

	Point imageOffset = new Point();
	Point imageSize = new Point();
	int canvasWidth;
	int canvasHeight;
	int imageWidth;
	int imageHeight;
	int orientation;
	Matrix imageMatrix;
	String savePath = null;
	String imagePath = null;
	private String imageName = null;
	private Uri imageUri = null;
	BitmapLoadTask loadTask = null;
	BitmapSaveTask saveTask = null;
	private boolean stateSaved = false;
	/**
	 * Alpha for the OK button while it is disabled.
	 */
	private final float disabledAlpha = 0.2f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applyActivityTheme(this);
		FileBrowserStats.setContext(this.getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fo_painter_activity_main);
		painterView = (PainterView) findViewById(R.id.fo_painterView);
		imageView = (ImageView) findViewById(R.id.fo_imageView);
		// Stroke width of 4 scaled pixels, e.g. 8 px when scaledDensity is 2.0.
		int storkeWidth = (int) (4.0F * getResources().getDisplayMetrics().scaledDensity);
		painterView.setStrokeWidth(storkeWidth);
		okButton = findViewById(R.id.fo_okBtn);
		toolbarLayout = (CustomLinearLayout) okButton.getParent();
		okButton.setOnClickListener(this);
		findViewById(R.id.fo_cancelBtn).setOnClickListener(this);
		findViewById(R.id.fo_blackPen).setOnClickListener(this);
		findViewById(R.id.fo_bluePen).setOnClickListener(this);
		findViewById(R.id.fo_yellowPen).setOnClickListener(this);
		findViewById(R.id.fo_redPen).setOnClickListener(this);
		findViewById(R.id.fo_eraserAll).setOnClickListener(this);
		toolbarLayout.setTouchable(false);
		okButton.setEnabled(false);
		okButton.setAlpha(disabledAlpha);
		Intent intent = getIntent();
		if (intent != null) {
			imagePath = intent
					.getStringExtra("IMAGE_PATH_KEY");
			savePath = intent
					.getStringExtra("IMAGE_PATH_SAVE_KEY");
			imageName = intent
					.getStringExtra("IMAGE_NAME_KEY");
			imageUri = (Uri) intent.getParcelableExtra("IMAGE_URI_KEY");
			PainterTaskState state = (PainterTaskState) getLastCustomNonConfigurationInstance();
			if (imagePath != null) {
				// Retained state is reused only when it belongs to the same image path; otherwise
				// the image is loaded afresh.
				if (state != null && imagePath.equals(state.path)) {
					loadTask = state.loadTask;
					saveTask = state.saveTask;
					int id = state.stage;
					// -1 means no pen was selected; replaying onClick with the saved button
					// restores both the pen color and its highlight.
					if (id != -1) {
						onClick(findViewById(id));
					}
					imagePath = state.path;
					canvasWidth = state.canvasWidth;
					canvasHeight = state.canvasHeight;
					imageWidth = state.imageWidth;
					imageHeight = state.imageHeight;
					orientation = state.sampleSize;
					previewBitmap = state.originalBitmap;
					resultBitmap = state.resultBitmap;
					imageOffset = state.displaySize;
					imageSize = state.offsetPoint;
					painterView.setPainterInfoForRestore(state.payload);
					// Puts the restored preview back at the saved offset and size, since a new
					// view gets none of the old layout.
					if (previewBitmap != null) {
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								imageSize.x, imageSize.y);
						params.leftMargin = imageOffset.x;
						params.topMargin = imageOffset.y;
						imageView.setLayoutParams(params);
						imageView.setImageBitmap(previewBitmap);
					}
				} else {
					onClick(findViewById(R.id.fo_redPen));
					loadTask = new BitmapLoadTask(this);
					loadTask.execute(imagePath);
				}
			}
		}
		if (imagePath != null) {
			Uri.fromFile(new File(imagePath));

			((TextView) findViewById(R.id.fo_imageName))
					.setText(imageName);
		}

		// Reset so that this instance's onDestroy frees its tasks and bitmaps unless a later
		// configuration change retains them.
		stateSaved = false;
		painterView
				.setPaintPathStatusListenter(new PainterToolbarLock(
						this));
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Set before building the state so onDestroy of this instance keeps what the next one
		// takes over.
		stateSaved = true;
		PainterTaskState state = new PainterTaskState();
		state.loadTask = loadTask;
		state.saveTask = saveTask;
		state.payload = painterView.getPainterForRestore();
		if (selectedPenButton != null) {
			state.stage = selectedPenButton.getId();
		} else {
			state.stage = -1;
		}
		state.path = imagePath;
		state.canvasWidth = canvasWidth;
		state.canvasHeight = canvasHeight;
		state.imageWidth = imageWidth;
		state.imageHeight = imageHeight;
		state.sampleSize = orientation;
		state.originalBitmap = previewBitmap;
		state.resultBitmap = resultBitmap;
		state.displaySize = imageOffset;
		state.offsetPoint = imageSize;
		return state;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only when nothing was handed over are the tasks cancelled and bitmaps recycled; a
		// retained bitmap must stay usable by the next instance.
		if (!stateSaved) {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			if (saveTask != null) {
				saveTask.cancel(true);
			}
		}

		if (resultBitmap != null && !stateSaved) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		if (previewBitmap != null && !stateSaved) {
			previewBitmap.recycle();
			previewBitmap = null;
		}

	}

	@Override
	public void onClick(View v) {
		// For pen buttons, the previous pen first gets its normal background back before the new
		// one is chosen.
		if (v.getId() != R.id.fo_okBtn
				&& v.getId() != R.id.fo_cancelBtn
				&& v.getId() != R.id.fo_eraserAll) {
			if (selectedPenButton != null) {
				int id = selectedPenButton.getId();
				if (id == R.id.fo_redPen) {
					selectedPenButton.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_red_btn_drawable,-1));
				} else if (id == R.id.fo_blackPen) {
					selectedPenButton.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_black_btn_drawable,-1));
				} else if (id == R.id.fo_bluePen) {
					selectedPenButton.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_blue_btn_drawable,-1));
				} else if (id == R.id.fo_yellowPen) {
					selectedPenButton
							.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_yellow_btn_drawable,-1));
				}
				selectedPenButton = null;
			}

		}
		int id = v.getId();
		if (id == R.id.fo_okBtn) {

			// Without strokes there is nothing to save, so the screen closes as a cancel.
			if (!painterView.hasStrokes()) {
				setResult(RESULT_CANCELED);
				finish();
			} else {

				saveTask = new BitmapSaveTask(this);
				saveTask.execute(resultBitmap);

			}
		} else if (id == R.id.fo_cancelBtn) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.fo_redPen) {
			painterView.setColor(Color.RED);
			selectedPenButton = v;
			FileBrowserStats.trackPenRed();
		} else if (id == R.id.fo_blackPen) {
			painterView.setColor(Color.BLACK);
			selectedPenButton = v;
			FileBrowserStats.trackPenBlack();
		} else if (id == R.id.fo_bluePen) {
			painterView.setColor(Color.BLUE);
			selectedPenButton = v;
			FileBrowserStats.trackPenBlue();
		} else if (id == R.id.fo_yellowPen) {
			painterView.setColor(Color.YELLOW);
			selectedPenButton = v;
			FileBrowserStats.trackPenYellow();
		} else if (id == R.id.fo_eraserAll) {
			painterView.clearAll();
			FileBrowserStats.trackEraserClick();
		}

		// The pen branch above has just set selectedPenButton to v, so its pressed drawable is
		// applied here.
		if (v.getId() != R.id.fo_okBtn
				&& v.getId() != R.id.fo_cancelBtn
				&& v.getId() != R.id.fo_eraserAll) {
			int id1 = selectedPenButton.getId();
			if (id1 == R.id.fo_redPen) {
				selectedPenButton
						.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_red_btn_pressed_drawable,-1));
			} else if (id1 == R.id.fo_blackPen) {
				selectedPenButton
						.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_black_btn_pressed_drawable,-1));
			} else if (id1 == R.id.fo_bluePen) {
				selectedPenButton
						.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_blue_btn_pressed_drawable,-1));
			} else if (id1 == R.id.fo_yellowPen) {
				selectedPenButton
						.setBackgroundResource(ThemeHelper.getAttrResourceId(this, R.attr.fo_painter_yellow_btn_pressed_drawable,-1));
			}

		}

	}
}
