/*
 * Supplies the first-use guide for the attachment management screen: a view inflated from its
 * guide layout, guide version 0 and a fixed key.
 */
package com.syvafen.mail.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideProvider;

class AttachmentNormalGuide implements GuideProvider {
    final AttachmentManagementDetailActivity activity;
    AttachmentNormalGuide(AttachmentManagementDetailActivity value) {
        super();
        activity = value;
    }
    @Override
    public View createView() {
        // Inflated with a null root, so no parent layout params are applied to the guide's root
        // view.
        return LayoutInflater.from(activity).inflate(R.layout.guide_attachment_activity_normal, null);
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String getKey() {
        return "attachment_management_normal_guide";
    }
}
