/*
 * Runnable whose run only asks the application to schedule its repeating alarm, so the call can be
 * posted for later.
 */
package com.syvafen.mail.application;

class AlarmSetupTask implements Runnable {

    // 设置定时检测请求
    AlarmSetupTask(LightMailApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.scheduleRepeatingAlarm();
    }

    private final LightMailApplication application;
}
