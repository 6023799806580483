/*
 * Pager adapter that builds one page view per entry in the activity's guideImages up front and
 * hands those same views to the ViewPager on demand. instantiateItem adds the stored view and
 * returns it as the page key, destroyItem removes it, and isViewFromObject compares by identity,
 * so each view is its own key. Each page's button finishes the guide through
 * GuideStartClickListener.
 */
package com.syvafen.mail.guide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syvafen.mail.R;

import java.util.ArrayList;
import java.util.List;

/** 页面适配器 */
class GuidePagerAdapter extends PagerAdapter {
    /** 页面控件集合 */
    private List<View> pageViews = new ArrayList<View>();
    final GuideActivity activity;
    
    GuidePagerAdapter(GuideActivity activity) {
        this.activity = activity;
        initPages();
    }
    
    /** 初始化页面 */
    private void initPages() {
        for (int i = 0; i < activity.guideImages.length; i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.pageritem_guide, null);
            
            // 设置引导图片
            ImageView imageView = (ImageView)view.findViewById(R.id.guide_image);
            imageView.setImageResource(activity.guideImages[i]);
            
            // 按钮点击监听
            Button button = (Button)view.findViewById(R.id.guide_btn);
            button.setOnClickListener(new GuideStartClickListener(this));
            
            // 最后一页按钮才显示
            if (i == activity.guideImages.length - 1) {button.setVisibility(View.VISIBLE);}

            pageViews.add(i, view);
        }
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager)container).addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public int getCount() {return activity.guideImages.length;}
    
    @Override
    public boolean isViewFromObject(View target, Object source) {return target == source;}

    /**
     * POSITION_NONE tells the ViewPager to treat every page as changed on notifyDataSetChanged and
     * to recreate it.
     */
    @Override
    public int getItemPosition(Object object) {return POSITION_NONE;}
}
