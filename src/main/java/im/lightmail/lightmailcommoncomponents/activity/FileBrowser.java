/*
 * Shows the contents of a directory, or of an archive unpacked into a new folder, and lets the
 * user open, save, inspect or re-decode its entries. onCreate reads the extraction root, initial
 * path, display name, save folder and theme from the intent. A directory is listed at once into
 * fileList and the adapter. An archive instead gets a unique output folder and is handed to an
 * ArchiveListTask. Tapping a subfolder or an existing zip/rar starts another instance through
 * openFileBrowser with the same extras, so screens stack, and touch callbacks slide the bottom bar
 * by changing its bottom margin between shownOffset and -hiddenOffset.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.filebrowser.ArchiveExtractor;
import app.filebrowser.FileBrowserStats;
import app.filebrowser.FileOpener;
import app.filebrowser.FileUtils;
import app.filebrowser.ToastUtils;
import icon.IconLoader;
import app.model.AttachmentInfo;
import app.model.ListInfo;
import app.theme2.ThemeHelper;

import im.lightmail.lightmailcommoncomponents.view.FileListView;
import im.lightmail.lightmailcommoncomponents.view.MenuDialog;
import im.lightmail.lightmailcommoncomponents.view.PointCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileBrowser extends BaseFlingActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnFlingListener, PointCallback {

	/**
	 * Intent keys that openFileBrowser writes and onCreate reads, so a nested screen inherits the
	 * extraction root, display name, save folder and theme of the one that opened it.
	 */
	private static final String SELECTED_INITIAL_PATH = "EXTRA_FILE_PATH";
	private static final String SELECTED_NAME = "EXTRA_FILE_NAME";
	private static final String SELECTED_SAVE_PATH = "EXTRA_FILE_SAVE_PATH";
	private static final String SELECTED_ZIPPED_PATH = "EXTRA_FILE_ZIPPED_PATH";
	private static final String THEME_ID_EXTRA = "THEME_ID";
	FileListView fileListView;
	
	
	private String zippedPath;
	private int themeId;
	private View titleLayout;
	private TextView titleView;
	private float shownOffset;
	
	String[] fileNames;
	private String baseName;
	String extension;

	File sourceFile;

	IconLoader iconLoader;
	/**
	 * Static, so one value is shared by every instance; the save and detail buttons act on it, and
	 * it changes only through setSelectedPath.
	 */
	private static String selectedPath = "";
	private Handler handler;
	private String saveDirectory;
	private ImageButton backButton;
	private ImageButton saveButton;
	private ImageButton detailButton;
	private ImageButton encodeButton;
	private String fileName;
	private View mainView;
	LinearLayout bottomBar;
	float hiddenOffset;
	LayoutInflater inflater;
	File outputDir;

	/**
	 * Number of live instances; onDestroy uses it to start a ScanPathRunnable only when the last
	 * one goes away.
	 */
	private static int instanceCount = 0;
	String pendingCharset;
	String currentPath = "";
	private static String charsetName = "GBK";
	/**
	 * Run at the end of each successful onCreate while non-null; onItemClick clears it before
	 * opening a nested archive, so that nested instance does not run it.
	 */
	public static DoneListener sharedCallback;
	MenuDialog encodeDialog;
	boolean hasPassword = false;
	private ArrayList<String> nameList = new ArrayList<String>();

	public static void clearSharedCallback() {
		sharedCallback = null;
	}

	public static void setSelectedPath(String path){
		selectedPath = path;
	}
	
	private String workingPath = "";
	private String filePath;

	/**
	 * Starts a new instance for path, copying the current name, save folder, extraction root and
	 * theme; the new screen stacks on top of this one instead of replacing it.
	 */
	final void openFileBrowser(String path) {
		Intent intent = new Intent(this, FileBrowser.class);
		intent.putExtra(SELECTED_INITIAL_PATH, path);
		intent.putExtra(SELECTED_NAME, fileName);
		intent.putExtra(SELECTED_SAVE_PATH, saveDirectory);
		intent.putExtra(SELECTED_ZIPPED_PATH, zippedPath);
		intent.putExtra(THEME_ID_EXTRA, themeId);
		startActivity(intent);
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counted before the early-exit checks below; finish() still leads to onDestroy, which
		// decrements it, so the count stays balanced.
		instanceCount++;
		ThemeHelper.applyActivityTheme(this);
		FileBrowserStats.setContext(this.getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		zippedPath = getIntent().getStringExtra(SELECTED_ZIPPED_PATH);
		if (zippedPath == null) {
			// The calling activity didn't specify the directory used for
			// extraction, we can't operate without it
			showToast(R.string.fo_decompress_file_error);
			finish();
			return;
		}
		// Ensures a trailing separator so later concatenation makes a child path, e.g.
		// "/sdcard/unzip" becomes "/sdcard/unzip/" and then "/sdcard/unzip/docs".
		if (!zippedPath.subSequence(zippedPath.length() - 1, zippedPath.length())
				.equals(File.separator))
			zippedPath += File.separator;

		// Null when external storage is not mounted, since extraction needs it.
		String zipPath = resolveZipDirectory();
		if (zipPath == null) {
			// Show the error info in the toast
			showToast(R.string.fo_decompress_file_error);
			finish();
			return;
		}

		setContentView(R.layout.fo_file_brower);
		shownOffset = 0;
		iconLoader = createIconLoader(this);
		handler = new Handler();
		setSwipeListener(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		initButtons();
		mainView = findViewById(R.id.fo_main_view);
		bottomBar = (LinearLayout) findViewById(R.id.fo_bottomBar);
		bottomBar.getViewTreeObserver().addOnPreDrawListener(new ViewHeightListener(this));

		filePath = getIntent().getStringExtra(SELECTED_INITIAL_PATH);
		this.fileName = getIntent().getStringExtra(SELECTED_NAME);
		saveDirectory = getIntent().getStringExtra(SELECTED_SAVE_PATH);
		// Theme 1 is used when the caller passed none.
		themeId = getIntent().getIntExtra(THEME_ID_EXTRA, 1);

		currentPath = filePath;
		sourceFile = new File(filePath);
		// Splits at the last dot, e.g. "report.tar.zip" gives baseName "report.tar" and extension
		// "zip"; a name without a dot keeps the whole name and an empty extension.
		if (!sourceFile.isDirectory()) {
			String name = sourceFile.getName();
			int dot = name.lastIndexOf(".");
			baseName = dot != -1 ? name.substring(0, dot) : name;
			extension = dot != -1 ? name.substring(dot + 1) : "";
		}
				
		titleView.setText(this.fileName != null ? this.fileName : trimName(sourceFile.getName()));

		// if the sourceFile is directory, then show the contents; while it is
		// simply a zip file, go on to get its contents
		if (sourceFile.exists() && sourceFile.isDirectory()) {
			// workingPath is the prefix that toRelativePaths strips from every entry path.
			workingPath = sourceFile.getAbsolutePath();
			fileNames = sourceFile.list();
			
			// Sorted with nameComparator before the File objects are built, so the list order
			// follows that comparator.
			Arrays.sort(fileNames, nameComparator);
			
			for (String name : fileNames) {
				File file = new File(sourceFile.getAbsolutePath(), name);
				fileList.add(file);
			}
			fileListView.setAdapter(new FileListAdapter(this));
			fileListView.setOnItemClickListener(this);
		} else {
			// an archive outside the zipPath dir is extracted into a new folder
			// under zipPath; one inside it is extracted next to the archive
			if (!filePath.contains(zipPath)) {
				// Picks the first name that is not an existing directory, e.g. "docs", then
				// "docs(1)", "docs(2)".
				outputDir = new File(zipPath + baseName);
				int i = 1;
				while (outputDir.exists() && outputDir.isDirectory()) {
					outputDir = new File(zipPath + baseName + "(" + i + ")");
					i++;
				}
				workingPath = outputDir.getAbsolutePath();			
			} else {
				outputDir = new File(sourceFile.getParent(), baseName);
				int i = 1;			
				while (outputDir.exists() && outputDir.isDirectory()) {
					outputDir = new File(sourceFile.getParent(), baseName + "(" + i + ")");
					i++;
				}
				workingPath = outputDir.getAbsolutePath();
			}
			
			if (!outputDir.exists() || !outputDir.isDirectory()) {
				outputDir.mkdirs();
			}
			Log.d("FileBrowser A", outputDir.getAbsolutePath());
			// fileList is not filled here; the listing is left to ArchiveListTask with the archive
			// path, the chosen output folder and the extension.
			new ArchiveListTask(this,
					sourceFile.getAbsolutePath(),
					outputDir.getAbsolutePath(),
					extension, false).execute();
		
		}
		if (sharedCallback != null) {
			sharedCallback.onDone();
		}
	}

	private static IconLoader createIconLoader(Context context) {
		return new IconLoader(context, ThemeHelper.getAttrResourceId(context,
				R.attr.fo_file_type_default_drawable,
				-1));
	}
	
	/**
	 * Returns the icon loader for the key "com.imagedownloader", so views holding this context can
	 * reach it; it is null before creation and after onDestroy, and every other name goes to the
	 * platform.
	 */
	@Override
	public Object getSystemService(String name) {
		return "com.imagedownloader".equals(name) ? iconLoader :
				super.getSystemService(name);
	}

	List<File> fileList = new ArrayList<File>();

	private void initViews() {
		fileListView = (FileListView) findViewById(R.id.fo_fileListView);
		fileListView.setListener(this);
	
		titleView = (TextView) findViewById(R.id.fo_package_name);
		titleLayout = findViewById(R.id.fo_layout_title);

		findViewById(R.id.fo_file_browser_cancelBtn).setOnClickListener(
				new CloseOnClickListener(this));

	}

	/**
	 * Cuts the text from the last underscore up to the extension, e.g. "photo_123.jpg" becomes
	 * "photo.jpg" and "a_b" becomes "a"; a name without an underscore is returned unchanged.
	 */
	private String trimName(String name) {
		StringBuilder sb;
		int count = name.lastIndexOf("_");
		if (count != -1){
			sb = new StringBuilder();
			sb.append(name.subSequence(0, count));
			count = name.lastIndexOf(".");
			if (count == -1)
				name = sb.toString();
			else
				name = sb.append(name.substring(count)).toString();
			
		}
		return name;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only DIALOG_ZIP_FILE_LIST_PROGRESSING is handled; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ZIP_FILE_LIST_PROGRESSING:
			dialog = new ProgressDialog(FileBrowser.this);
			((ProgressDialog) dialog)
					.setMessage(getResources()
							.getString(
									R.string.fo_file_brower_dempress_please_wait));
			((ProgressDialog) dialog).setIndeterminate(false);
			dialog.setCancelable(false);
			break;
			
		}
		return dialog;
	}

	/**
	 * Strips workingPath plus one separator from each path, e.g. with workingPath "/s/docs" the
	 * file "/s/docs/a/b.txt" becomes "a/b.txt"; every file must lie under workingPath or the
	 * substring is wrong or throws.
	 */
	String[] toRelativePaths(ArrayList<File> fileList) {
		final int arrayLength = fileList.size();
		String[] fileArray = new String[arrayLength];

		for (int i = 0; i < fileArray.length; ++i) {
			String absPath = fileList.get(i).getAbsolutePath();
			fileArray[i] = absPath.substring(workingPath.length() + 1);
		}
		return fileArray;
	}

	private static final int DIALOG_ZIP_FILE_LIST_PROGRESSING = 1;

	/**
	 * Posted to the UI thread so background work can call it as well.
	 */
	void showToast(int error) {
		runOnUiThread(new TopBarOffsetRunnable(this, error)
		);
	}

	private void initButtons() {
		backButton = (ImageButton) findViewById(R.id.fo_lightmail_btn_viewpager_openother);
		backButton.setOnClickListener(this);
		saveButton = (ImageButton) findViewById(R.id.fo_lightmail_btn_save);
		saveButton.setOnClickListener(this);
		detailButton = (ImageButton) findViewById(R.id.fo_lightmail_btn_detail);
		detailButton.setOnClickListener(this);
		encodeButton = (ImageButton) findViewById(R.id.fo_lightmail_btn_encode);
		encodeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.fo_lightmail_btn_viewpager_openother) {
			FileOpener.openByListener(this, sourceFile.getAbsolutePath(), null, null);
			FileBrowserStats.trackCompressOpenByOtherApp();
		} else if (id == R.id.fo_lightmail_btn_save) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showToast(R.string.fo_no_sdcard_error);
			} else {
				saveFileToDirectory(selectedPath);
			}
		} else if (id == R.id.fo_lightmail_btn_detail) {
			AttachmentDetail.start(	this, selectedPath, fileName, themeId);
			FileBrowserStats.trackCompressInfo();
		} else if (id == R.id.fo_lightmail_btn_encode) {
			// The encoding menu is not offered for .rar paths or for a password-protected archive.
			if (currentPath.endsWith(".rar")) {
				showToast(R.string.fo_filebrowser_noother_encode);
			} else if (hasPassword) {
				showToast(R.string.fo_decompress_file_pswd);
			} else {
				// The dialog is built once and reused, listing the first three
				// ArchiveExtractor.ENCODINGS as its three entries.
				if (encodeDialog == null) {
					encodeDialog = new MenuDialog(this);
					encodeDialog.setTopText(ArchiveExtractor.ENCODINGS[0]);
					encodeDialog.setMiddleText(ArchiveExtractor.ENCODINGS[1]);
					encodeDialog.setBottomText(ArchiveExtractor.ENCODINGS[2]);
					encodeDialog
							.setOnMenuClickListener(new SortOptionClickListener(
									this));
				}
				if (encodeFailed) {
					showToast(R.string.fo_decompress_file_error);
				} else {
					encodeDialog.show();
				}
			}
		}
	}
	
	

	/**
	 * Copies fromPath into saveDirectory, or the downloads folder when none was given, under a
	 * free name, e.g. "report.pdf" then "report(1).pdf"; 46 is '.', and index > 0 keeps a
	 * leading-dot name such as ".nomedia" whole with no extension.
	 */
	public void saveFileToDirectory(final String fromPath) {
		String name = fileName != null ? fileName : new File(fromPath).getName();
		int index = name.lastIndexOf(46);
		String ext = "";
		if (index > 0) {
			ext = name.substring(index);
			name = name.substring(0, index);
		}
		String parentDir;
		if (saveDirectory != null) {
			parentDir = saveDirectory;
		} else {
			parentDir = FileUtils.getDownloadsDir();
		}
		File file = new File(parentDir);
		if (!file.exists() || !file.isDirectory())
			file.mkdirs();
		String toPath = parentDir + File.separator + name + ext;
		File fromFile = new File(fromPath);
		File toFile = new File(toPath);
		int i = 1;
		while (toFile.exists()) {
			toPath = parentDir + File.separator + name + "(" + i + ")" + ext;
			toFile = new File(toPath);
			++i;
		}
		try {
			// Creates the chosen target at once; if this throws, the copy below still runs and
			// reports its own failure.
			toFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile.getAbsolutePath());
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			ToastUtils.showText(
					this,
					this.getResources().getString(
							R.string.fo_filebrowser_save_file_to)
							+ toFile.getAbsolutePath(),
					getResources().getDimensionPixelOffset(
							R.dimen
									.fo_top_bar_height),
					false);
			FileBrowserStats.trackCompressSave();

		} catch (IOException e) {

			// On a failed copy the partial target is deleted and an error toast shown; the finally
			// block closes whatever stream was opened.
			e.printStackTrace();
			toFile.delete();
			showToast(R.string.fo_decompress_file_error);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ignored) {
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Null when external storage is not mounted; otherwise the extraction root from the intent.
	 */
	private String resolveZipDirectory() {
		String zipPath = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return zipPath;
		else
			zipPath = zippedPath;
		return zipPath;
	}

	/**
	 * Directories and existing zip/rar files open a nested browser; images open a viewer over all
	 * existing images in this list; other existing files go to FileOpener; a missing file goes to
	 * ArchiveOpenTask.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File file = fileList.get(position);
		String name = file.getName();

		if (file.isDirectory()) {
			openFileBrowser(file.getAbsolutePath());
		} else {
			int indexOfPoint = name.lastIndexOf(".");
			if (indexOfPoint != -1) {
				String exe = name.substring(indexOfPoint + 1);
				if (file.exists()) {
					String exe1 = exe;
					if ("zip".equalsIgnoreCase(exe)
							|| "rar".equalsIgnoreCase(exe1)) {

						clearSharedCallback();
						openFileBrowser(file.getAbsolutePath());
						return;
					}
				}

				if (FileUtils.isImageExtension(exe)) {

					int indexOfTheLoadImage = 0;
					int totalImage = 0;

					ArrayList<AttachmentInfo> fileInfos = new ArrayList<AttachmentInfo>();

					// Collects images in list order and records the tapped one's position, e.g.
					// for [a.txt, b.jpg, c.png] tapping c.png gives items [b.jpg, c.png] and
					// selected index 1.
					for (File listFile : fileList) {
						String listFileName = listFile.getName();
						int listFileIndex = listFileName.lastIndexOf(".");
						if (listFileIndex >= 0) {

							String listExe = listFileName.substring(listFileIndex + 1);
							if (FileUtils.isImageExtension(listExe)) {
								if (listFile.exists()) {
									AttachmentInfo fi = new AttachmentInfo(null,
											listFile.getAbsolutePath(), null, null);
									fileInfos.add(fi);
									if (listFile.getAbsolutePath().equals(file.getAbsolutePath())) {
										indexOfTheLoadImage = totalImage;
									}
									totalImage++;
								}
							}

						}

					}
					ListInfo listInfo = new ListInfo();
					listInfo.setSavePath(saveDirectory);
					listInfo.setItems(fileInfos);
					listInfo.setSelectedIndex(indexOfTheLoadImage);
					listInfo.setThemeId(themeId);
					FileOpener.open(this, listInfo);
					this.overridePendingTransition(
							R.anim.fo_slide_in_from_right,
							R.anim.fo_slide_out_to_left);
					return;
				}
			}
		}
		
		if (file.exists()) {
			FileOpener.openByListener(this, file.getAbsolutePath(), null, null);
		} else {
			new ArchiveOpenTask(this, file).execute();
		}
	}

	/**
	 * Depth-first delete: plain files go first, subdirectories recurse, then the path itself is
	 * removed; a null or missing path does nothing.
	 */
	public static void deleteRecursive(String filePath) {

		if (filePath != null) {
			File fileOrDirectory = new File(filePath);
			if (fileOrDirectory.exists()) {
				if (fileOrDirectory.isDirectory()) {
					File[] files = fileOrDirectory.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							files[i].delete();
							continue;
						}
						if (!files[i].isDirectory()) {
							continue;
						}
						deleteRecursive(files[i].getAbsolutePath());

					}
				}
			}
			if (fileOrDirectory.exists()) {
				fileOrDirectory.delete();
			}
		}

	}

	Comparator<String> nameComparator = new FileNameComparator(this);
	

	private static final float ANIMATION_DURATION_FACTOR = 0.2f;
	/**
	 * The bar moves by the difference of sy and sx; differences under 2 are ignored and return
	 * false. With shownOffset 0, hiddenOffset 120 and margin -50, sx 30 and sy 10 give -70; sx 20
	 * and sy 80 give 10, clamped to 0.
	 */
	@Override
	public boolean onTouchDown(float sx, float sy) {
		final float touchSlop = sx - sy;
		if (Math.abs(touchSlop) < 2) {
			return false;
		}
		float offset = getBottomMargin();
		if (sy > sx) {
			if (offset < shownOffset) {
				offset += sy - sx;
				if (offset > shownOffset) {
					offset = shownOffset;
				}
				setBottomMargin((int) offset);
			}
		} else {
			if (offset > -hiddenOffset) {
				offset -= sx - sy;
				if (offset < -hiddenOffset) {
					offset = -hiddenOffset;
				}
				setBottomMargin((int) offset);
			}
		}
		return true;
	}

	/**
	 * Animates the bar the rest of the way, to shownOffset when sy > sx and to -hiddenOffset
	 * otherwise; e.g. margin -70 with hiddenOffset 120 gives a 50-pixel move downward.
	 */
	@Override
	public void onTouchMove(float sx, float sy) {
		TranslateAnimation animation;

		if (sy > sx) {
			animation = createSlideAnimation(

					getBottomMargin() - shownOffset, shownOffset);
		} else {
			animation = createSlideAnimation(

					hiddenOffset + getBottomMargin(), -hiddenOffset);
		}
		bottomBar.startAnimation(animation);
	}

	/**
	 * Duration is |offsetY| / 0.2, about 5 ms per pixel, e.g. 60 pixels take 300 ms; the listener
	 * receives the margin the bar should end at.
	 */
	private TranslateAnimation createSlideAnimation(float offsetY,
			float marginBottom) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offsetY);
		long duration = (int) Math
				.abs(offsetY / ANIMATION_DURATION_FACTOR);
		animation.setDuration(duration);
		AnimationEndListener listener = new AnimationEndListener(this,
				marginBottom);
		animation.setAnimationListener(listener);
		return animation;
	}

	/**
	 * Assumes the bar sits in a RelativeLayout, since its layout params are cast to that type.
	 */
	public void setBottomMargin(int margin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar
				.getLayoutParams();

		params.setMargins(0, 0, 0, margin);
		bottomBar.setLayoutParams(params);
		bottomBar.invalidate();
	}

	public int getBottomMargin() {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomBar
				.getLayoutParams();
		return param != null ? param.bottomMargin : 0;
	}

	/**
	 * Ends this screen with a left-to-right slide, returning to the previous browser level.
	 */
	@Override
	public void onReachFirst() {
		finish();
		overridePendingTransition(
	                R.anim.fo_slide_in_from_left,
	                R.anim.fo_slide_out_to_right
	        );
	}

	@Override
	public void onReachLast() {
		
		
	}

	boolean encodeFailed = false;
	
	@Override
	public void onFooterHide() {
	}

	@Override
	public void onFooterDismiss() {

	}

	@Override
	public void onFooterShow() {

	}

	@Override
	public void onFooterToggle() {

	}

	@Override
	public void onFling(MotionEvent e1, MotionEvent e2) {

	}

	/**
	 * Checked before the decrement, so only the last live instance starts the scan thread.
	 */
	@Override
    protected void onDestroy() {
		if (instanceCount == 1) {
			new Thread(new ScanPathRunnable(this)).start();
		}
		instanceCount--;
		if (iconLoader != null) {
			iconLoader.release();
			iconLoader = null;
		}
		if (encodeDialog != null) {
			encodeDialog.cancel();
			encodeDialog = null;
		}
		super.onDestroy();
	}

}
