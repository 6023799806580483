/*
 * Serves as the base for these screens. Every content view is wrapped in a FlingLayout root, which
 * gives subclasses fling gestures and a brief touch block. onStart and each activity start or
 * finish make the root intercept all touches and schedule hideInterceptRunnable 400 ms later;
 * onStop clears the intercept and cancels that runnable. The app lock is switched off in onCreate
 * and back on in onDestroy. onResume reports to AnalyticsTracker and reapplies the theme only when
 * its id has changed.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import analytics.AnalyticsTracker;
import app.config.MailConfig;
import app.theme.ThemeManager;
import com.syvafen.mail.guide.GuideDialogManager;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.widget.ActionCallback;
import com.syvafen.mail.widget.FlingLayout;

public abstract class BaseActivity extends Activity {

    public ThemeManager themeHelper = ThemeManager.getInstance();
    /**
     * Starts at -1, so the first onResume applies the theme unless getThemeId returns -1.
     */
    private int currentTheme = -1;
    
    private FlingLayout rootLayout = null;
    
    protected boolean restoringState = false;

    /**
     * A single instance is shared by every blockTouchBriefly call, so removeCallbacks can cancel a
     * pending run.
     */
    private final Runnable hideInterceptRunnable = new BaseActivityUpdateTask(this);

    /**
     * Bound to the main looper, so the runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override protected void onCreate(Bundle savedInstanceState) {
        AppLockManager.INSTANCE.setLockEnabled(false);
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        AppLockManager.INSTANCE.setLockEnabled(true);
    }

    @Override protected void onStart() {
        super.onStart();

        GuideDialogManager.getInstance().showIfNeeded(this);

        blockTouchBriefly();
    }

    @Override protected void onStop() {
        super.onStop();

        releaseTouchBlock();
    }

    @Override public void startActivities(Intent[] intents) {
        super.startActivities(intents);

        blockTouchBriefly();
    }

    @Override public void startActivity(Intent intent) {
        super.startActivity(intent);

        blockTouchBriefly();
    }

    @Override public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        blockTouchBriefly();
    }

    @Override public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        super.startActivityFromChild(child, intent, requestCode);

        blockTouchBriefly();
    }

    @Override public void startActivityFromFragment(Fragment fragment, Intent intent,
                                                    int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);

        blockTouchBriefly();
    }

    @Override public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        boolean isStarted = super.startActivityIfNeeded(intent, requestCode);

        // The touch block is applied only when an activity was actually started.
        if (isStarted) {
            blockTouchBriefly();
        }
        return isStarted;
    }

    @Override public void finish() {
        super.finish();

        blockTouchBriefly();
    }

    @Override public void finishActivityFromChild(Activity child, int requestCode) {
        super.finishActivityFromChild(child, requestCode);

        blockTouchBriefly();
    }

    @Override public void finishFromChild(Activity child) {
        super.finishFromChild(child);

        blockTouchBriefly();
    }

    /**
     * The pending run is removed before posting, so repeated calls extend the block. For example,
     * calls at 0 ms and 300 ms make the runnable run at 700 ms, not 400 ms. Before setContentView
     * only the runnable is scheduled.
     */
    public void blockTouchBriefly() {
        if (rootLayout != null) {
            rootLayout.setInterceptAllTouchEvent(true);
        }
        handler.removeCallbacks(hideInterceptRunnable);
        handler.postDelayed(hideInterceptRunnable, 400);
    }

    /**
     * Called from onStop so that a stopped screen keeps no intercept and no pending run.
     */
    void releaseTouchBlock() {
        if (rootLayout != null) {
            rootLayout.setInterceptAllTouchEvent(false);
        }
        handler.removeCallbacks(hideInterceptRunnable);
    }

    @Override protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackResume(this, "YOUR_ANALYTICS_APP_KEY", MailConfig.channelName);
        // Subclasses that override applyTheme must call super, or currentTheme never updates and
        // the theme is reapplied on every resume.
        if (currentTheme != themeHelper.getThemeId()) {
            applyTheme(themeHelper.getThemeId());
        }
    }

    @Override protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPause(this);
        GuideDialogManager.getInstance().dismissGuide();
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is true only while the framework restores view state, so code reached from that
        // restore can tell it apart from user input.
        restoringState = true;
        super.onRestoreInstanceState(savedInstanceState);
        restoringState = false;
    }

    public abstract boolean isAppLockRequired();

    @Override public void setContentView(int layoutResID) {
        // Each call replaces rootLayout, and the fling and touch-block methods act only on the
        // newest root.
        rootLayout = new FlingLayout(this);
        getLayoutInflater().inflate(layoutResID, rootLayout);
        super.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        rootLayout = new FlingLayout(this);
        rootLayout.addView(view, params);
        super.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void applyTheme(int theme) {
        currentTheme = theme;
    }

    protected void setFlingListener(ActionCallback listener) {
        // Uses a default sensitivity of 2.
        setFlingListenerWithSensitivity(listener, 2);
    }

    protected void setFlingListenerWithSensitivity(ActionCallback listener, int sensitivity) {
        // Has no effect before setContentView, because rootLayout is still null.
        if (rootLayout != null) {
            rootLayout.setIsEnabled(true);
            rootLayout.setOnFlingListener(listener);
            rootLayout.setFlingSensitivity(sensitivity);
        }
    }

    public void clearFling() {
        if (rootLayout != null) {
            rootLayout.endGesture();
        }
    }

    /**
     * Starts a new activity without checking lock.
     */
    public void startTrackedActivity(Intent intent) {
        startActivity(intent);
        AppLockManager.INSTANCE.skipNextLock();
    }

    /**
     * Starts a new activity for result without checking lock.
     */
    public void startTrackedActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        AppLockManager.INSTANCE.skipNextLock();
    }
}
