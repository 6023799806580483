/*
 * Rebuilds the sending notifications from scratch on each start. It gathers the header of every
 * outbox mail across all accounts; if there are none, it leaves the foreground state and removes
 * its notification. Otherwise the first header becomes the service's foreground notification and
 * each other header is posted separately. All of them are built by MailSendingStateNotifyHelper,
 * so a message keeps the id it was given before.
 */
package com.syvafen.mail.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import com.syvafen.mail.application.LightMailApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import account.AccountManager;
import account.AccountMailCache;
import app.mail.model.Account;
import app.mail.model.MessageHeader;
import app.mail.model.RelativeMessage;

public final class MailSendingStateNotifyHelper$MailSendingStateNotifyService extends Service {
		
		/**
		 * Not bindable; the service is driven by start intents.
		 */
		public IBinder onBind(Intent i)
		{
			return null;
		}
		
		public int onStartCommand(Intent intentx, int flags, int startId)
		{
			MessageHeader msgheader;
			MailSendingStateNotifyHelper mailsendingstatenotifyhelper;
			NotificationManager notificationmanager;
			// Headers are collected account by account in the order AccountManager lists them, and
			// within each account in outbox order.
			List<MessageHeader> list = new ArrayList();
			AccountMailCache cache;
			for(Iterator<Account> iterator = AccountManager.getInstance().getAccounts().iterator(); 
					iterator.hasNext(); )
				{
					cache = AccountMailCache.forAccount(iterator.next().getAccountId());
					for (Iterator<RelativeMessage> iterator1 = cache.getOutboxMails().iterator(); iterator1.hasNext(); )
					{
						RelativeMessage relativeMessage = iterator1.next();
						MessageHeader msgHeader = relativeMessage.getHeader();
						list.add(msgHeader);
					}
					
			}
			// stopForeground(true) also removes the notification tied to the foreground state.
			if(list.isEmpty())
				stopForeground(true);
			else
			{
				// The first header's notification keeps the service in the foreground; the rest
				// are plain notifications.
				msgheader = list.get(0);
				mailsendingstatenotifyhelper = MailSendingStateNotifyHelper.getInstance();
				 notificationmanager = (NotificationManager)LightMailApplication.getInstance().getSystemService("notification");
				 Pair<Integer, Notification> pair = mailsendingstatenotifyhelper.buildSendingNotification(msgheader);
				startForeground(pair.first, pair.second);
				// Starts at 1 because index 0 is already shown through startForeground.
				for(int i = 1; i < list.size(); i++)
				 {
					 MessageHeader msgheader1 = list.get(i);
					 Pair pair1 = mailsendingstatenotifyhelper.buildSendingNotification(msgheader1);
					 notificationmanager.notify(((Integer) pair1.first).intValue(), (Notification)pair1.second);
				 }
			}
			// After a kill the system does not recreate the service, and the next
			// startNotifyService call rebuilds the state.
			return START_NOT_STICKY;
		}
		
	}
