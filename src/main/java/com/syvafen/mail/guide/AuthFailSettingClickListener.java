/*
 * Handles the setting button by opening the webmail page resolved from the activity's tail through
 * an ACTION_VIEW intent. A null or empty tail, or a tail that resolveWebmailUrl does not
 * recognise, just finishes the activity; every path ends in finish.
 */
package com.syvafen.mail.guide;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** 设置按钮监听 */
class AuthFailSettingClickListener implements View.OnClickListener {
    final AuthFailOrImapNotOpenGuideActivity activity;
    AuthFailSettingClickListener(AuthFailOrImapNotOpenGuideActivity activity) {this.activity = activity;}
    
    @Override 
    public void onClick(View v) {
        if (activity.mailAddressTail == null || activity.mailAddressTail.equals("")) {
            activity.finish();
            return;
        }
        
        String url = activity.resolveWebmailUrl(activity.mailAddressTail);
        if (url == null) {
            activity.finish();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        activity.finish();
    }
}
