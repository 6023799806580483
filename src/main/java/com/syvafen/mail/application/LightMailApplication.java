/*
 * Application subclass that sets up process-wide services at start and owns a repeating wake-up
 * alarm. onCreate stores the static instance first, then creates several singletons, starts
 * PushService, registers the app lock manager for activity callbacks, installs AttachmentOpener
 * and starts data migration when needed. The alarm is set by AlarmSetupTask posted to the main
 * looper 200 ms later.
 */
package com.syvafen.mail.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.filebrowser.FileOpener;

import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.AttachmentDownloadManager;
import com.syvafen.mail.helper.MailSendingStateNotifyHelper;
import com.syvafen.mail.helper.PinyinDictionary;
import com.syvafen.mail.helper.datamigration.DataMigrationManager;
import com.syvafen.mail.push.PushService;

public final class LightMailApplication extends Application {

	// Shared lock object
	public static final Object LOCK = new Object();

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come first: getInstance, createRepeatIntent and scheduleRepeatingAlarm all read
		// this static field.
		instance = this;

		// 全局对象初始化
		MailSendingStateNotifyHelper.getInstance();
		// Return values are ignored; these calls only create the singletons now.
		AttachmentDownloadManager.getInstance();
		PinyinDictionary.getInstance();

		// 启动Pushservice
		Intent service = new Intent(this, PushService.class);
		startService(service);

		//启动应用锁管理
		registerActivityLifecycleCallbacks(AppLockManager.INSTANCE);

		// 创建定时刷新
		new Handler(Looper.getMainLooper()).postDelayed(new AlarmSetupTask(this), 200L);

		FileOpener.setListener(new AttachmentOpener(this));

		// 数据迁移
		if (DataMigrationManager.INSTANCE.needsMigration()) {
			DataMigrationManager.INSTANCE.startMigration();
		}

	}

	public static LightMailApplication getInstance() {
		return instance;
	}

	public void markActive() {
		active = true;
	}

	public void markInactive() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	private boolean active = false;

	private static LightMailApplication instance;

	// 设置定时检测请求
	final void scheduleRepeatingAlarm() {
		PendingIntent pendingIntent = createRepeatIntent();
		// The first alarm fires 300000 ms (5 minutes) from now, then every 300000 ms, and
		// RTC_WAKEUP wakes the device for it.
		AlarmManager alarmManager = (AlarmManager) LightMailApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		// 每5分钟重复一次
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, 300000L, pendingIntent);
	}

	private static PendingIntent createRepeatIntent() {
		// Same action and request code 0 with FLAG_UPDATE_CURRENT yield an equal PendingIntent
		// each time, so a new setRepeating replaces the earlier alarm instead of adding a second.
		Intent intent = new Intent("com.syvafen.mail.intent.action.REPEAT_START_APP");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;

	}
}
