/*
 * Base for tasks run by SerialTaskExecutor: prepareInput and onResult run on the handler's looper
 * and doInBackground on its own thread. The defaults return null or do nothing.
 */
package com.syvafen.mail.util;

import android.text.TextUtils;

public class SerialTask<A, R> {
    final String tagPrefix;

    public SerialTask(String tagPrefix) {
        if (TextUtils.isEmpty(tagPrefix)) {
            this.tagPrefix = "unknown-serial-task-for-account-";
        } else {
            this.tagPrefix = tagPrefix + "-serial-task-for-account-";
        }
    }

    public A prepareInput() {
        return null;
    }

    public R doInBackground(A a) {
        return null;
    }

    public void onResult(R r) {
        return;
    }
}
