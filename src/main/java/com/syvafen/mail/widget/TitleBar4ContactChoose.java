/*
 * Title bar for choosing contacts with To, Cc and Bcc tabs kept in step with a ViewPager whose
 * pages use the same 0, 1, 2 positions. Clicks on a tab title go through listeners attached in
 * setViewPager. Page changes reach onPageSelected, which records the tab and marks its title
 * selected. setViewPager must be called before setCurrentTab.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeManager;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

public class TitleBar4ContactChoose extends RelativeLayout implements
		ViewPager.OnPageChangeListener {
	public static int TAB_TO = 0; // constant to identify the TAB "Send To"
	public static int TAB_CC = 1; // constant to identify the TAB "Send Cc"
	public static int TAB_BCC = 2; // constant to identify the TAB "Send Bcc"
	/**
	 * Read from the application instance when the class loads, so the class must not load before
	 * that instance exists.
	 */
	private static final float singleTitleWidth = LightMailApplication
			.getInstance().getResources()
			.getDimension(R.dimen.titlebar_contact_choose_single_title_width);

	/**
	 * Changes only on a non-smooth setCurrentTab or on onPageSelected.
	 */
	private int currentTab;
	private ViewPager viewPager;

	public TitleBar4ContactChoose(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleBar4ContactChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBar4ContactChoose(Context context) {
		super(context);
	}

	public void applyTheme() {
		ThemeManager themeManager = ThemeManager.getInstance();
		setBackgroundDrawable(themeManager
				.getDrawable(R.drawable.titlebar_background_theme_l));
		getConfirmButton().setImageDrawable(
				themeManager.getDrawable(R.drawable.btn_ok_theme_l));

		getToTitle().setTextColor(
				themeManager.getColorStateList(R.color.titlebar_contact_choose_title_color_theme_l));
		getCcTitle().setTextColor(
				themeManager.getColorStateList(R.color.titlebar_contact_choose_title_color_theme_l));
		getBccTitle()
				.setTextColor(
						themeManager
								.getColorStateList(R.color.titlebar_contact_choose_title_color_theme_l));

		getCancleButton().setImageDrawable(
				themeManager.getDrawable(R.drawable.activity_msg_compose_close_btn_theme_l));

		ImageView decoration = (ImageView) findViewById(R.id.titlebar_contact_divider_1);
		decoration.setImageDrawable(themeManager
				.getDrawable(R.drawable.titlebar_contact_divider_theme_l));
		decoration = (ImageView) findViewById(R.id.titlebar_contact_divider_2);
		decoration.setImageDrawable(themeManager
				.getDrawable(R.drawable.titlebar_contact_divider_theme_l));

	}

	public View getConfirmButtonClickDelegator() {
		return findViewById(R.id.titlebar_contact_choose_confirm_btn_click_delegator);
	}

	public ImageView getConfirmButton() {
		return (ImageView) findViewById(R.id.titlebar_contact_choose_confirm_btn);
	}

	public TextView getToTitle() {
		return (TextView) findViewById(R.id.titlebar_contact_choose_title_to);
	}

	public TextView getCcTitle() {
		return (TextView) findViewById(R.id.titlebar_contact_choose_title_cc);
	}

	public TextView getBccTitle() {
		return (TextView) findViewById(R.id.titlebar_contact_choose_title_bcc);
	}

	public View getCancleButtonClickDelegator() {
		return findViewById(R.id.titlebar_contact_choose_cancle_btn_click_delegator);
	}
	
	public ImageView getCancleButton() {
		return (ImageView) findViewById(R.id.titlebar_contact_choose_cancle_btn);
	}

	public int getCurrentTabPosition() {
		return currentTab;
	}

	/**
	 * Stores the pager and attaches tab click listeners that receive this bar. It does not add the
	 * bar as the pager's page-change listener, so onPageSelected runs only after that registration
	 * is made.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		getToTitle().setOnClickListener(new ContactChooseToTabClickListener(this));
		getCcTitle().setOnClickListener(new ContactChooseCcTabClickListener(this));
		getBccTitle().setOnClickListener(new ContactChooseBccTabClickListener(this));
	}

	public void setCurrentTab(int tabPosition, boolean isSmooth) {
		// For a smooth change the tab and title state are not set here; they update when the pager
		// reports the page through onPageSelected. A non-smooth change updates them at once.
		viewPager.setCurrentItem(tabPosition, isSmooth);
		if (!isSmooth) {
			currentTab = tabPosition;
			setTitleSelected(tabPosition);
		}
	}

	/**
	 * Marks exactly one of the three titles selected for positions 0, 1 and 2; any other value
	 * leaves all three states unchanged.
	 */
	public void setTitleSelected(int tabPosition) {
		if (tabPosition == TAB_TO) {
			getToTitle().setSelected(true);
			getCcTitle().setSelected(false);
			getBccTitle().setSelected(false);
		} else if (tabPosition == TAB_CC) {
			getToTitle().setSelected(false);
			getCcTitle().setSelected(true);
			getBccTitle().setSelected(false);
		} else if (tabPosition == TAB_BCC) {
			getToTitle().setSelected(false);
			getCcTitle().setSelected(false);
			getBccTitle().setSelected(true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the bar in step with swipes as well as tab clicks.
		currentTab = position;
		setTitleSelected(position);
	}
}
