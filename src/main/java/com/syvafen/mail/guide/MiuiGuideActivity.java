/*
 * Standalone guide screen built on plain Activity rather than BaseActivity. onCreate shows its
 * layout and wires the button with id btn to MiuiGuideCloseClickListener, which closes the screen;
 * start launches it from any Context.
 */
package com.syvafen.mail.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.mail.R;

/**
 * MIUI 引导页面
 */
public final class MiuiGuideActivity extends Activity {
    /** 启动入口 */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MiuiGuideActivity.class));
    }
    
    /** Activity创建回调 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miui_guide);
        findViewById(R.id.btn).setOnClickListener(new MiuiGuideCloseClickListener(this));
    }
}
