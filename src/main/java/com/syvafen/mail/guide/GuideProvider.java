package com.syvafen.mail.guide;

import android.view.View;

/** 引导提供者 */
public interface GuideProvider {
    /** 获取引导key */
    String getKey();

    /** 与引导key一同检查的参数 */
    int getVersion();

    /** 创建视图 */
    View createView();
}
