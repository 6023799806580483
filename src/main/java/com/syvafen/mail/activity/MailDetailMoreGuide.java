/*
 * Supplies the guide overlay for the more menu. It returns a fixed key and version 0, and
 * createView inflates a fresh layout on each call, with no parent view.
 */
package com.syvafen.mail.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideProvider;

/**
 * 更多引导类
 */
class MailDetailMoreGuide implements GuideProvider{

	MailDetailMoreGuide(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
    public String getKey() {
		return "mail_detail_activity_guide_more";
    }

	@Override
    public int getVersion() {
		return 0;
    }

	@Override
    public View createView() {
		return LayoutInflater.from(activity).inflate(
				R.layout.guide_mail_detail_more_acitivity, null);
    }
	
	final MailDetailActivity activity;

}
