/*
 * First-run guide that pages through the images in guideImages with a ViewPager and marks the
 * current page with one of three dot views. GuidePagerAdapter builds one page per image, and
 * GuidePageChangeListener moves the selected dot as the user swipes.
 */
package com.syvafen.mail.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;

public final class GuideActivity extends BaseActivity {
    /** 页面适配器 */
    private GuidePagerAdapter adapter;
    /** 页面控件 */
    private ViewPager pager;
    /** 引导图片 */
    int[] guideImages = new int[] {
            R.drawable.guide_item_1,
            R.drawable.guide_item_2,
            R.drawable.guide_item_3};
    /** 第1个点 */
    ImageView dot1;
    /** 第2个点 */
    ImageView dot2;
    /** 第3个点 */
    ImageView dot3;
            
    /** 启动入口 */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean isAppLockRequired() {return false;}
    
    /** Activity创建回调 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pager = (ViewPager) findViewById(R.id.guide_vp);
        dot1 = (ImageView) findViewById(R.id.dot_1);
        dot2 = (ImageView) findViewById(R.id.dot_2);
        dot3 = (ImageView) findViewById(R.id.dot_3);
        // Only the first dot starts selected, which matches the pager's initial page 0 before any
        // page-change event fires.
        dot1.setSelected(true);
        dot2.setSelected(false);
        dot3.setSelected(false);
        
        adapter = new GuidePagerAdapter(this);
        pager.setAdapter(adapter);
        // The limit equals the page count of 3, so every prebuilt page stays attached instead of
        // being destroyed and re-added while swiping.
        pager.setOffscreenPageLimit(guideImages.length);
        pager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }
}
