/*
 * Click listener for the guide's OK button; it only finishes the owning activity, which closes the
 * guide.
 */
package com.syvafen.mail.guide;

import android.view.View;

/** 关闭按钮监听 */
class AuthFailCloseClickListener implements View.OnClickListener {
    final AuthFailOrImapNotOpenGuideActivity activity;
    AuthFailCloseClickListener(AuthFailOrImapNotOpenGuideActivity activity) {this.activity = activity;}
    @Override public void onClick(View v) {activity.finish();}
}
