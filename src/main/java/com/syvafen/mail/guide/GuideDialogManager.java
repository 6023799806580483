/*
 * Process-wide singleton that decides whether to show guides and shows overlay guides in a
 * full-screen dialog. showProvider calls AppSettings.consumeGuideKey with the provider's key and
 * version, and shows the provider's view only when that call returns true. isGuideShown makes the
 * same call with the package name and version 0 for the first-run guide screen. The dialog field
 * holds at most one dialog: showView dismisses any showing one before building the next, and a
 * touch anywhere in the dialog dismisses it.
 */
package com.syvafen.mail.guide;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import app.database.AppSettings;

/** 功能引导对话框管理 */
public final class GuideDialogManager {
    /** 实例 */
    private static GuideDialogManager instance = null;
    /** 对话窗口 */
    private Dialog dialog;
    
    /** 获取单例 */
    public static synchronized GuideDialogManager getInstance() {
        // Creation is lazy and synchronized, so concurrent first calls still get a single
        // instance.
        if (instance == null) {instance = new GuideDialogManager();}
        return instance;
    }
    
    private GuideDialogManager() {}
    
    /** 展示 */
    public void show(Activity activity) {com.syvafen.mail.guide.GuideActivity.start(activity);}
    
    /** 是否应显示引导页面 */
    public boolean isGuideShown() {
        return AppSettings.getInstance().consumeGuideKey(LightMailApplication.getInstance().getPackageName(), 0);
    }

    /** 展示界面引导 */
    public void showIfNeeded(Activity activity) {
        // Activities that do not implement GuideProvider are skipped silently.
        if (!(activity instanceof GuideProvider)) {return;}
        GuideProvider provider = (GuideProvider) activity;
        showProvider(activity, provider);
    }
    
    /** 展示引导提供者 */
    public void showProvider(Activity activity, GuideProvider provider) {
        AppSettings appSettings = AppSettings.getInstance();
        // A true result is what lets the guide show; false returns without creating a dialog.
        boolean isUserUnderstand = appSettings.consumeGuideKey(provider.getKey(), provider.getVersion());
        if (!isUserUnderstand) {return;}
        showView(activity, provider.createView());
    }

    /** 关闭引导 */
    public void dismissGuide() {dismissDialog();}
    
    /** 展示界面 */
    private void showView(Activity activity, View view) {     
        // Dismissing first takes an earlier showing dialog off screen before the field is
        // replaced.
        this.dismissDialog();

        createDialog(activity, view);
        dialog.show();
    }

    /** 创建对话框 */
    private void createDialog(Activity activity, View view) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 配置对话框
        FrameLayout contentView = new FrameLayout(activity);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The touch listener consumes every touch and dismisses the dialog, so any tap on the
        // guide closes it.
        contentView.setOnTouchListener(new GuideDialogTouchListener(this));
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        
        Window window =  dialog.getWindow();
        window.setWindowAnimations(R.style.activity_mail_detail_more_menu_animation);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#49000000")));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        // MATCH_PARENT width and height stretch the window across the screen, so the translucent
        // background covers the whole activity.
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
    }

    /** 关闭对话框 */
    final void dismissDialog() {
        // A dialog that exists but is not showing is left in the field, and the next showView
        // replaces it.
        if (dialog == null || !dialog.isShowing()) {return;}
        dialog.dismiss();
        dialog = null;
    }
}
