/*
 * Shows the guide screen for a failed login or for an account without IMAP enabled. The caller
 * passes a mail domain tail through start, and onCreate stores it from the intent. The setting
 * button's listener turns that tail into a webmail address with resolveWebmailUrl, while the OK
 * button just closes the screen.
 */
package com.syvafen.mail.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;

public class AuthFailOrImapNotOpenGuideActivity extends BaseActivity {
    /**
     * Domain part of the mail address, read from the MAIL_ADDRESS_TAIL extra; it is null when the
     * extra is absent.
     */
    String mailAddressTail;
    
    private View.OnClickListener closeListener = new AuthFailCloseClickListener(this);
    
    /** 设置按钮监听 */
    private View.OnClickListener settingListener = new AuthFailSettingClickListener(this);

    /** Activity创建回调 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.auth_fail_or_imap_not_open_layout, null);
        setContentView(view);

        View okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(closeListener);

        View settingButton = view.findViewById(R.id.setting);
        settingButton.setOnClickListener(settingListener);
        
        Intent intent = getIntent();
        mailAddressTail = intent.getStringExtra("MAIL_ADDRESS_TAIL");
    }

    /** 启动入口 */
    public static void start(Activity activity, String tail) {
        Intent intent = new Intent(activity, AuthFailOrImapNotOpenGuideActivity.class);
        intent.putExtra("MAIL_ADDRESS_TAIL", tail);
        activity.startActivity(intent);
    }

    @Override
    public boolean isAppLockRequired() {
        // No app lock is requested for this screen.
        return false;
    }

    /** 根据邮箱域名获取网页版邮箱地址 */
    String resolveWebmailUrl(String tail) {
        // Null is returned for a null tail, or for any domain outside the four listed.
        String webmailUrl = null;
        if (tail != null) {
            // 分割邮箱地址后缀
            String[] tailDomains = tail.split("[.]");
            // Only the last two labels are compared, case-insensitively, so a tail a.b.c is
            // matched as b.c. A tail with no dot splits into a single element and yields null.
            if (tailDomains!=null && tailDomains.length>=2) {
                String mailTail = tailDomains[tailDomains.length-2] + "." + tailDomains[tailDomains.length-1];
                if ("qq.com".equalsIgnoreCase(mailTail)) {
                    webmailUrl = "http://w.mail.qq.com";
                } else if ("sina.com".equalsIgnoreCase(mailTail)) {
                    webmailUrl = "http://mail.sina.cn";   
                } else if ("sina.cn".equalsIgnoreCase(mailTail)) {
                    webmailUrl = "http://mail.sina.cn"; 
                } else if ("aliyun.com".equalsIgnoreCase(mailTail)) {
                    webmailUrl = "http://mail.aliyun.com";
                }
            }
        }
        return webmailUrl;
    }
}
