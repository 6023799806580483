/*
 * Shows the app-update check screen. onStart begins a check unless one is running or this instance
 * already saw the result, then subscribes to completion. A looping spinner runs until the
 * completion flag is set, and CheckAnimationListener then opens the download page or calls
 * showNoNewVersion. The no-new-version result is kept in the saved-state bundle, so a recreated
 * fragment skips the spinner. BaseFragment's resume hook applies theme colours and drawables, and
 * the images are chosen by that same flag.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.settings.VersionUpdateActivity;
import com.syvafen.mail.helper.AppUpdateManager;
import com.syvafen.mail.helper.BccAccountListener;

public class UpdateCheckFragment extends BaseFragment {
    /**
     * Cast in onAttach; a host of any other type makes the cast throw ClassCastException.
     */
    VersionUpdateActivity activity;
    private ImageView bgImage;
    private ImageView bgGlass;
    ImageView animationImage;
    private FrameLayout animationWrapper;
    private TextView statusText;
    /**
     * Saved and restored across recreation. Once it is true, the spinner is not started and the
     * theme uses the no-new-version image.
     */
    private boolean noNewVersion = false;
    /**
     * Set by UpdateCheckCallback and not saved, so it starts as false again after recreation.
     */
    boolean checkFinished = false;
    AppUpdateManager updateChecker = AppUpdateManager.getInstance();
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (VersionUpdateActivity)activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored in onCreate so the flag is ready before onCreateView calls initViews.
        restoreState(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("update_no_new_version", noNewVersion);
    }
    
    private final BccAccountListener updateListener = new UpdateCheckCallback(this);
    
    @Override
    public void onStart() {
        super.onStart();
        // Prevents a second check while one is running or after this instance has seen the result.
        if (!checkFinished && !updateChecker.isChecking()) {
            updateChecker.checkForUpdate(false);
        }
        // Removed again in onStop, so a check that finishes while stopped does not set
        // checkFinished.
        updateChecker.addListener(updateListener);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        updateChecker.removeListener(updateListener);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_version_check, container, false);
        initViews(rootView);
        return rootView;
    }
    
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to false when the key is missing.
            noNewVersion = savedInstanceState.getBoolean("update_no_new_version");
        }
    }
    
    private void initViews(View rootView) {
        animationWrapper = (FrameLayout)rootView.findViewById(R.id.check_animation_wrapper);
        bgImage = (ImageView)rootView.findViewById(R.id.bg_image);
        bgGlass = (ImageView)rootView.findViewById(R.id.bg_glass);
        animationImage = (ImageView)rootView.findViewById(R.id.animation_image);
        statusText = (TextView)rootView.findViewById(R.id.check_text);
        if (noNewVersion) {
            showNoNewVersion();
        } else {
            startChecking();
        }
    }

    private void startChecking() {
        statusText.setText(R.string.version_checking);
        bgGlass.setVisibility(View.VISIBLE);
        animationImage.setVisibility(View.VISIBLE);
        Animation rotateCircle = AnimationUtils.loadAnimation(activity, R.anim.update_checking_circle);
        // The listener restarts the spinner at the end of each cycle until the check has finished.
        rotateCircle.setAnimationListener(new CheckAnimationListener(this));
        animationImage.startAnimation(rotateCircle);
    }
    
    final void showNoNewVersion() {
        // Set first so the result is saved and applyTheme picks the matching image.
        noNewVersion = true;
        statusText.setText(R.string.version_is_newest);
        bgGlass.setVisibility(View.GONE);
        animationImage.setVisibility(View.GONE);
        bgImage.setImageDrawable(theme.getDrawable(R.drawable.update_bg_no_new_version_theme_l));
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // apply background and text color theme
        statusText.setBackgroundColor(this.theme.getColor(R.color.version_update_text_bg_color_theme_l));
        statusText.setTextColor(this.theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        animationWrapper.setBackgroundColor(this.theme.getColor(R.color.version_update_image_bg_color_theme_l));
        // The three spinner images are themed only while a result is pending; otherwise only the
        // no-new-version background is set.
        if (!noNewVersion) {
            bgImage.setImageDrawable(this.theme.getDrawable(R.drawable.update_bg_circle_theme_l));
            bgGlass.setImageDrawable(this.theme.getDrawable(R.drawable.update_bg_glass_theme_l));
            animationImage.setImageDrawable(this.theme.getDrawable(R.drawable.update_animation_image_theme_l));
        } else {
            bgImage.setImageDrawable(this.theme.getDrawable(R.drawable.update_bg_no_new_version_theme_l));
        }
    }
}
