/*
 * Posted navigation step for the splash screen: when isGuideShown returns true it opens
 * GuideActivity, otherwise it navigates with GuideNavigator, and the splash finishes either way.
 */
package com.syvafen.mail.guide;

/** 导航任务 */
class SplashNavigationTask implements Runnable {
    final SplashActivity activity;
    SplashNavigationTask(SplashActivity activity) {this.activity = activity;}
    @Override public void run() {
        if (GuideDialogManager.getInstance().isGuideShown()) {
            GuideDialogManager.getInstance().show(activity);
        } else {
            GuideNavigator.navigateNext(activity);
        }
        activity.finish();
    }
}
