/*
 * Handles the end of each update-check spinner cycle. While the check runs, it restarts the
 * spinner. Once the check has finished, it opens the download page or shows the no-new-version
 * state.
 */
package app.ui;

import android.view.animation.Animation;

import com.syvafen.mail.helper.UpdateChoice;
import com.syvafen.mail.helper.UpdateInfo;
import com.syvafen.mail.util.DeviceInfoUtil;

/** Listener for checking animation. */
class CheckAnimationListener implements Animation.AnimationListener {
    final UpdateCheckFragment fragment;

    CheckAnimationListener(UpdateCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.checkFinished) {
            UpdateInfo updateInfo = fragment.updateChecker.getUpdateInfo();
            // A newer version exists only when the server version code is greater than the
            // installed one. For example, 42 against 41 opens the download page, while equal codes
            // show no new version.
            if (updateInfo != null
                    && updateInfo.serverInfo.versionCode > DeviceInfoUtil.getVersionCode()) {
                // A NONE choice is stored as LATER for that server version before the download
                // page opens.
                if (updateInfo.choice == UpdateChoice.NONE) {
                    fragment.updateChecker.setUpdateStatus(updateInfo.serverInfo.versionCode, UpdateChoice.LATER);
                }
                fragment.activity.showDownloadPage();
            } else {
                fragment.showNoNewVersion();
            }
        } else {
            // keep looping until the check has finished
            fragment.animationImage.startAnimation(animation);
        }
    }
}
