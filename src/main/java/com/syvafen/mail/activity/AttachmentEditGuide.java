/*
 * Supplies a guide for the attachment detail screen. A fixed key and version 0 identify it to the
 * guide framework, and createView inflates its layout.
 */
package com.syvafen.mail.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideProvider;

// 附件编辑引导
class AttachmentEditGuide implements GuideProvider
{
	final AttachmentManagementDetailActivity activity;

	// initialize
	AttachmentEditGuide(AttachmentManagementDetailActivity ins)
	{
		activity = ins;
	}

	@Override
	public int getVersion()
	{
		return 0;
	}

	@Override
	public String getKey()
	{
		return "attachment_management_edit_guide";
	}

	@Override
	public View createView()
	{
		final View view;
		// With a null root, the layout's own root layout params are not applied, and whoever
		// receives the view must attach it.
		view = LayoutInflater.from(activity).inflate(R.layout.guide_attachment_activity_edit, null);
		return view;
	}

}
