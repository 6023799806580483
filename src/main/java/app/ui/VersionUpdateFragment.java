/*
 * Shows the available app update and drives its download. On start it reads the update info and
 * the download state from the shared AppUpdateManager, draws the screen, and registers a
 * DownloadListener that feeds progress, completion and errors back. On stop it unregisters that
 * listener, so callbacks arrive only while the fragment is started. The downloading flag, shared
 * with DownloadClickListener and DownloadListener, decides the button text and whether the
 * progress ring or the idle image is visible. A finished file is handed to the system installer.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppUpdateManager;
import com.syvafen.mail.helper.DownloadCallback;
import com.syvafen.mail.helper.UpdateInfo;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.widget.ProgressRing;

import java.io.File;

public class VersionUpdateFragment extends BaseFragment {
    private FrameLayout progressWrapper;
    private ProgressRing progressRing;
    private TextView progressText;
    private ImageView notDownloadingBg;

    private RelativeLayout textWrapper;
    private TextView newFeatureText;
    private Button downloadButton;
    private TextView newVersionTitle;

    /**
     * Update information.
     */
    UpdateInfo updateInfo;

    /**
     * Download state.
     */
    boolean downloading = false;

    /**
     * Update manager instance.
     */
    final AppUpdateManager downloadManager = AppUpdateManager.getInstance();

    /**
     * Listens to update status changes and processes corresponding events.
     */
    private final DownloadCallback downloadListener = new DownloadListener(this);

    /**
     * This only inflates and binds views; content is filled in onStart, where updateInfo is read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_version_update, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on every start, so the screen reflects any download state that changed while the
        // fragment was stopped.
        updateInfo = downloadManager.getUpdateInfo();
        downloading = downloadManager.hasDownloadTask();
        // showUpdate dereferences updateInfo.serverInfo, so it must run after updateInfo is
        // assigned above.
        showUpdate(downloadManager.getDownloadProgress());

        // Added here and removed in onStop, so each registration is paired with exactly one
        // removal.
        downloadManager.addStatusListener(downloadListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        downloadManager.removeStatusListener(downloadListener);
    }

    private void bindViews(View parent) {
        progressWrapper = (FrameLayout) parent.findViewById(R.id.progress_wrapper);
        progressRing = (ProgressRing) parent.findViewById(R.id.progress_ring);
        progressText = (TextView) parent.findViewById(R.id.progress_text);

        notDownloadingBg = (ImageView) parent.findViewById(R.id.bg_not_downloading);

        textWrapper = (RelativeLayout) parent.findViewById(R.id.text_wrapper);
        newFeatureText = (TextView) parent.findViewById(R.id.new_feature);
        downloadButton = (Button) parent.findViewById(R.id.download_btn);
        newVersionTitle = (TextView) parent.findViewById(R.id.new_version_title);

        // Sizes are multiplied by the screen density factor; for example, at 2.0 the ring radius
        // becomes 10 and the outer radius 145 * 2 / 2 = 145.
        float pixelRatio = MailUiHelper.screenDensity;
        progressRing.setProgressRingRadius(5 * pixelRatio);
        progressRing.setOuterCircelRadius(145 * pixelRatio / 2);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
    }

    /**
     * Update UI to show {@link #updateInfo}.
     */
    final void showUpdate(int currProgress) {
        // The button text depends only on downloading, so callers must set that flag before
        // calling showUpdate.
        updateButtonText();

        newFeatureText.setText(updateInfo.serverInfo.releaseNotes);
        newVersionTitle.setText(String.format(getString(R.string.new_version_title_format), updateInfo.serverInfo.versionName));

        updateProgress(currProgress);
    }

    /**
     * Show the download progress while downloading, otherwise the idle image.
     */
    final void updateProgress(int currProgress) {
        // When not downloading, currProgress is ignored, so callers may pass any value, such as
        // -1.
        if (downloading) {
            progressRing.setCurrProgressValue(currProgress);
            // Formats the value as a percentage, so 42 becomes "42%"; the doubled percent sign is
            // a literal.
            progressText.setText(String.format("%d%%", currProgress));

            // GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
            notDownloadingBg.setVisibility(View.GONE);
            progressRing.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        } else {
            notDownloadingBg.setVisibility(View.VISIBLE);
            progressRing.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Update text of {@link #downloadButton}.
     */
    private void updateButtonText() {
        if (downloading) {
            downloadButton.setText(R.string.download_cancel);
        } else {
            downloadButton.setText(R.string.download_newest_version);
        }
    }

    /**
     * Prompt to install apk.
     * @param apkFile Apk file to install.
     */
    void installApk(File apkFile) {
        // Reached from DownloadListener.onDownloaded once the file is complete; the update
        // notification is cancelled before the installer opens.
        downloadManager.cancelUpdateNotification();

        Uri uri = Uri.fromFile(apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer activity start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type makes the system route the file URI to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        startActivity(intent);
    }

    @Override
    protected void applyTheme(int themeId) {
        // The colors and drawables below are read from the inherited theme field after the base
        // class has applied the theme.
        super.applyTheme(themeId);

        progressWrapper.setBackgroundColor(theme.getColor(R.color.version_update_image_bg_color_theme_l));
        progressText.setTextColor(theme.getColor(R.color.version_update_progress_text_color_theme_l));
        progressRing.setProgressRingColor(theme.getColor(R.color.version_update_progress_ring_color_theme_l));
        progressRing.setInnerCircleColor(theme.getColor(R.color.version_update_image_bg_color_theme_l));
        progressRing.setOuterCircleColor(theme.getColor(R.color.version_update_image_bg_color_theme_l));
        progressRing.setBackgroundDrawable(theme.getDrawable(R.drawable.update_bg_circle_theme_l));

        notDownloadingBg.setImageDrawable(theme.getDrawable(R.drawable.update_bg_not_downloading_theme_l));

        textWrapper.setBackgroundColor(theme.getColor(R.color.version_update_text_bg_color_theme_l));
        newFeatureText.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        newVersionTitle.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        downloadButton.setTextColor(theme.getColor(R.color.settings_delete_btn_text_color_theme_l));
        downloadButton.setBackgroundDrawable(theme.getDrawable(R.drawable.btn_update_theme_l));
    }
}
