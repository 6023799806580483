/*
 * Full-screen pager of images passed in the launching intent as parallel URI and title lists,
 * opening at the index from the intent or from saved state. On creation it starts an
 * ImageCacheTask that fills cachedPaths with upright copies and pushes each one to the page
 * fragments in pageViews. onDestroy either cancels that task, which then deletes the copies, or
 * deletes them itself once the task has finished. Fling callbacks close the viewer past the first
 * image, show a toast at the last one, and show or hide the footer. The landscape flag drives the
 * requested orientation and the switch listeners.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.filebrowser.FileBrowserStats;
import app.filebrowser.FileUtils;
import app.filebrowser.ShareHelper;
import app.filebrowser.ToastUtils;
import app.picpreview.PicturePageFragment;
import app.task.ServerConfig;
import app.theme2.ThemeHelper;

import im.lightmail.lightmailcommoncomponents.view.WebViewForPic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(11)

public class ViewPagerActivity extends BaseFlingActivity implements View.OnClickListener, OnFlingListener {
    private PhotoPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private GestureDetector gestureDetector;

    private ImageButton openOtherButton;
    private ImageButton saveButton;
    private ImageButton detailButton;
    private ImageButton switchButton;

    private Context context;

    private String savePath;

    /**
     * Index of the shown image. ImageCacheTask reads it as its starting point, so it must be set
     * before the task runs.
     */
    int currentIndex = 0;
    /**
     * Image URIs indexed by pager position. The titles list is read at the same index and may hold
     * null entries.
     */
    ArrayList<Uri> uris;
    private ArrayList<String> titles = new ArrayList<String>();

    private int themeId;

    private View footer;

    /**
     * When true, rotated copies live at fixed paths and are kept after the viewer closes. When
     * false, they are temp files deleted on destroy.
     */
    boolean tempMode;

    /**
     * Maps each source path to the path to display. It is written by ImageCacheTask's background
     * thread and read on the UI thread, hence the concurrent map.
     */
    Map<String, String> cachedPaths = new ConcurrentHashMap<String, String>();
    ImageCacheTask cacheTask = null;

    private boolean footerVisible = false;
    private boolean landscape = false;

    private ArrayList<OnSwitchListener> switchListeners = new ArrayList<OnSwitchListener>();

    /**
     * Page fragments by position; each progress update from ImageCacheTask goes to every one of
     * them.
     */
    HashMap<Integer, PicturePageFragment> pageViews = new HashMap<Integer, PicturePageFragment>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only the index is saved. onCreate prefers it over the intent's Index, so recreation
        // returns to the same image.
        outState.putInt("Index", currentIndex);
    }

    //onCreate一些初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyActivityTheme(this);

        FileBrowserStats.setContext(getApplicationContext());
        setContentView(R.layout.fo_brower_picture);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.context = this;
        viewPager = (ViewPager) this.findViewById(R.id.fo_viewPager);

        // The launching intent must carry extras. THEME_ID defaults to 1 when absent.
        uris = getIntent().getExtras().getParcelableArrayList("EXTRA_URIS");
        titles = getIntent().getExtras().getStringArrayList("EXTRA_TITLES");
        savePath = getIntent().getExtras().getString("EXTRA_FILE_SAVE_PATH");
        themeId = getIntent().getIntExtra("THEME_ID", 1);

        if (savedInstanceState == null) {
            currentIndex = getIntent().getExtras().getInt("Index");
        } else {
            currentIndex = savedInstanceState.getInt("Index");
        }

        footer = findViewById(R.id.fo_viewpager_footer);
        openOtherButton = (ImageButton) footer.findViewById(R.id.fo_lightmail_btn_viewpager_openother);
        openOtherButton.setOnClickListener(new ViewPagerBackClick(this));
        saveButton = (ImageButton) footer.findViewById(R.id.fo_lightmail_btn_save);
        saveButton.setOnClickListener(new ViewPagerStorageClick(this));
        detailButton = (ImageButton) footer.findViewById(R.id.fo_lightmail_btn_detail);
        detailButton.setOnClickListener(new ViewPagerActionClick(this));
        switchButton = (ImageButton) footer.findViewById(R.id.fo_lightmail_btn_switch);
        switchButton.setOnClickListener(new PagerClickListener(this));

        pagerAdapter = new PhotoPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new PagerPageChangeListener(this));

        this.setSwipeListener(this);

        // The task is started only after currentIndex is set, since it begins from that index.
        cacheTask = new ImageCacheTask(this);
        cacheTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving the screen resets to portrait and notifies the switch listeners, so a later
        // return does not start in landscape.
        landscape = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        onOrientationChanged();

        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to the detector, when one is set, before normal dispatch. This way
        // gestures are seen even if a child view consumes the event.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    void onOrientationChanged() {
        // Passes the current landscape flag to each registered listener in the order they were
        // added.
        for (OnSwitchListener listener : switchListeners) {
            listener.onSwitch(landscape);
        }
    }

    public Map<String, String> getCachedPaths() {
        // Returns the live map, so callers see entries as the task adds them.
        return cachedPaths;
    }

    /**
     * Flips landscape, requests the matching screen orientation and notifies each switch listener
     * with the new flag.
     */
    public void toggleOrientation() {
        if (!landscape) {
            landscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            onOrientationChanged();
        } else {
            landscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            onOrientationChanged();
        }

        FileBrowserStats.trackImageChangeOrientation();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait instead of leaving.
        if (landscape) {
            toggleOrientation();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Copies the current image's original file, not its rotated copy, into savePath, or into the
     * pictures directory when none was given. It picks a name that does not overwrite an existing
     * file.
     */
    public void saveCurrentImage() {
        String path = uris.get(viewPager.getCurrentItem()).getPath();

        String fileName = titles.get(viewPager.getCurrentItem());
        // A null title falls back to the source file's name.
        if (fileName == null) {
            fileName = new File(path).getName();
        }

        //将fileName分割
        String baseName = fileName;
        String extension = "";
        // The name is split at the last dot only when that dot is past the first character.
        // "photo.jpg" gives "photo" and ".jpg", while ".nomedia" keeps the whole name and gets no
        // extension.
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos > 0) {
            baseName = fileName.substring(0, dotPos);
            extension = fileName.substring(dotPos);
        }

        String dirPath = null;

        if (savePath != null) {
            dirPath = savePath;
        } else {
            dirPath = FileUtils.getPicturesDir();
        }

        File dirFile = new File(dirPath);

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            dirFile.mkdirs();
        }

        String filePath = dirPath + File.separator + fileName;

        File srcFile = new File(path);
        File dstFile = new File(filePath);

        int count = 1;

        // A clashing name gets a counter before the extension: photo.jpg, then photo(1).jpg, then
        // photo(2).jpg, until a free name is found.
        while (dstFile.exists()) {
            filePath = dirPath + File.separator + baseName + "(" + count + ")" + extension;
            dstFile = new File(filePath);

            count += 1;
        }

        try {
            // Creating the empty file first reports a directory that cannot be written as a save
            // error before any copying starts.
            dstFile.createNewFile();
        } catch (IOException e1) {
            showSaveError();
            return;
        }

        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(dstFile.getAbsolutePath());

            byte[] buf = new byte[1024];

            int bytesRead;

            // Copies in 1 KB chunks until read reports end of stream with -1.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            input.close();
            output.close();

            Uri uri = Uri.fromFile(dstFile);
            // Asks the media scanner to index the new file so it appears in galleries.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

            ToastUtils.showText(context, getResources().getString(R.string.fo_save_image_to) + dstFile.getAbsolutePath(),
                    0, false);

            FileBrowserStats.trackImageSave();

        } catch (Exception e) {
            // Any failure during copying shows the same error toast and failure stat as a failed
            // file creation.
            showSaveError();
        } finally {
            // The streams are closed again here so they are also released on the failure path;
            // close errors are ignored.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    final void showSaveError() {
        ToastUtils.showTextRes(context, R.string.fo_save_image_io_error, 0, true);
        FileBrowserStats.trackImageSaveFail();
    }

    /**
     * Opens the details screen for the current image with its path, its title (possibly null) and
     * the theme id.
     */
    public void showImageDetail() {
        String path = uris.get(viewPager.getCurrentItem()).getPath();

        AttachmentDetail.start(context, path, titles.get(viewPager.getCurrentItem()), themeId);

        FileBrowserStats.trackImageInfo();
    }

    /**
     * Shares the current image's URI as a stream, with a generic image MIME type, through the
     * app's chooser.
     */
    public void shareCurrentImage() {
        Intent share = new Intent(Intent.ACTION_SEND);

        int index = viewPager.getCurrentItem();

        share.putExtra(Intent.EXTRA_STREAM, uris.get(index));
        share.setType("image/" + "*");

        ShareHelper.startShareChooser(this, share);

        FileBrowserStats.trackImageShare();
    }

    public void setFooterVisible(boolean visible) {
        // The footer is set to GONE rather than INVISIBLE, so when hidden it takes no layout
        // space.
        if (visible) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    // Whether the first image is shown and scrolled to its left edge.
    private boolean isAtFirstPage() {
        if (viewPager.getCurrentItem() == 0) {
            // Counts as first only when the page's picture view has no horizontal scroll, so a
            // zoomed image can still be panned left first.
            if (((PicturePageFragment) pagerAdapter.instantiateItem(viewPager, 0)).getPictureView().getScrollX() == 0) {
                return true;
            }
        }

        return false;
    }

    // Whether the last image is shown and scrolled to its right edge.
    private boolean isAtLastPage() {

        int lastPageIndex = viewPager.getAdapter().getCount() - 1;

        if (viewPager.getCurrentItem() == lastPageIndex) {
            WebViewForPic webViewPic = ((PicturePageFragment) pagerAdapter.instantiateItem(viewPager, lastPageIndex)).getPictureView();

            // The right edge of the visible area, plus a two-pixel tolerance, is compared with the
            // displayed picture width. For example, a 1080 screen scrolled 920 gives 2002, which
            // is past a 1000-pixel picture scaled by 2 (2000), so the end is reached.
            float scrollX = webViewPic.getScrollX() + ServerConfig.screenWidth + 2;

            float webPicWidth = webViewPic.getShowPicWidth() * webViewPic.getScaleX();

            if (scrollX > webPicWidth)
                return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If the task is done, the copies are deleted here. If it is still running, cancelling it
        // makes its onCancelled do the deletion after it stops. Both paths skip deletion in
        // tempMode.
        if (cacheTask == null) {
            if ((tempMode == false)) {
                deleteCachedFiles();
            }
        } else {
            cacheTask.cancel(false);
        }
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onReachFirst() {
        // Swiping past the first image closes the viewer with a slide-out-to-right transition.
        if (isAtFirstPage()) {
            finish();
            overridePendingTransition(R.anim.fo_slide_in_from_left, R.anim.fo_slide_out_to_right);
        }
    }

    @Override
    public void onReachLast() {
        // At the last image, a toast tells the user there are no more.
        if (isAtLastPage()) {
            ToastUtils.showTextRes(this, R.string.fo_viewpager_lastone, 0, false);
        }
    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2){

    }

    @Override
    public void onFooterHide() {
        setFooterVisible(false);
        footerVisible = false;
    }

    @Override
    public void onFooterShow() {
        setFooterVisible(true);
        footerVisible = true;
    }

    @Override
    public void onFooterToggle() {
        // Flips the footer and keeps footerVisible in step with its actual visibility.
        if (footerVisible == true) {
            setFooterVisible(false);
            footerVisible = false;
        } else {
            setFooterVisible(true);
            footerVisible = true;
        }
    }

    @Override
    public void onFooterDismiss() {
        setFooterVisible(false);
        footerVisible = false;
    }

    final void deleteCachedFiles() {
        // Deletes each cached copy still on disk. Entries whose value equals the key are originals
        // mapped to themselves, and they are skipped so source images are not deleted.
        for (Map.Entry<String, String> entry : cachedPaths.entrySet()) {
            if (!entry.getKey().equals(entry.getValue())) {
                File toDelete = new File(entry.getValue());
                if (toDelete.exists()) {
                    toDelete.delete();
                }
            }
        }
    }
}
