/*
 * Static front for the analytics tracker. Every record method ignores an empty event name, and a
 * null params map where params are taken, and swallows any Throwable from the tracker so
 * statistics cannot break the caller. recordPushStart normalizes an IMAP host name and, when the
 * host is in a fixed list, files it under an event named after that host; otherwise it uses one
 * shared event and passes the host as a parameter. The application context is captured once when
 * the class loads.
 */
package com.syvafen.mail.util;

import android.content.Context;
import android.text.TextUtils;

import analytics.AnalyticsTracker;
import com.syvafen.mail.application.LightMailApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public final class PushStatistics {

    private static Context appContext;
    /**
     * Lowercase host names matched exactly; a subdomain or alias not listed here falls into the
     * "other" event.
     */
    private static final HashSet<String> knownImapHosts = new HashSet<String>();

    static {

        knownImapHosts.add("imap.qq.com");
        knownImapHosts.add("imap.exmail.qq.com");
        knownImapHosts.add("imap.gmail.com");
        knownImapHosts.add("imap.sina.com");
        knownImapHosts.add("imap.sina.cn");
        knownImapHosts.add("imap.126.com");
        knownImapHosts.add("imap.mail.yahoo.com");
        knownImapHosts.add("imap.googlemail.com");
        knownImapHosts.add("imap.aim.com");
        knownImapHosts.add("imap.aol.com");
        knownImapHosts.add("imap.comcast.net");
        knownImapHosts.add("imap.cs.com");
        knownImapHosts.add("imap.mail.me.com");
        knownImapHosts.add("imap-mail.outlook.com");
        knownImapHosts.add("imap.gmx.com");
        knownImapHosts.add("imap.163.com");
        knownImapHosts.add("imap.aliyun.com");
        knownImapHosts.add("imap.139.com");
        knownImapHosts.add("imap.sohu.com");
        knownImapHosts.add("imap.tom.com");


        // Set after the host list, while the class loads; every record call passes it to the
        // tracker.
        appContext = LightMailApplication.getInstance();
    }


    public static void recordPushStart(String imapHostName) {
        if (TextUtils.isEmpty(imapHostName))
            return;

        // Locale.US keeps casing independent of the device language. Example: " IMAP.GMAIL.COM "
        // becomes "imap.gmail.com" and then the event
        // "daily_push_start_count_prefix_imap_gmail_com".
        imapHostName = imapHostName.toLowerCase(Locale.US).trim();

        if (knownImapHosts.contains(imapHostName)) {
            recordEvent("daily_push_start_count_prefix_" + imapHostName.replace('.', '_'));
        } else {
            // Unlisted hosts, for example "mail.example.org", all share one event name, so the
            // number of event names stays bounded; the host goes in as the email_type parameter.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("email_type", imapHostName);
            recordEventWithParams("daily_push_start_count_prefix_other", params);
        }
    }


    public static void recordEvent(String eventName) {
        // The tracker is never called with an empty name, and any failure inside it is dropped.
        if (!TextUtils.isEmpty(eventName)) {
            try {
                AnalyticsTracker.trackEvent(appContext, eventName);
            } catch (Throwable t) {

            }
        }
    }

    public static void recordEventWithParams(String eventName, Map<String, String> params) {
        // Both checks must pass; a null map skips the event entirely rather than sending it
        // without params.
        if (!TextUtils.isEmpty(eventName) && params != null) {
            try {
                AnalyticsTracker.trackEventWithParams(appContext, eventName, params);
            } catch (Throwable t) {

            }
        }
    }

    public static void recordCounter(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            try {
                AnalyticsTracker.trackCounter(appContext, eventName);
            } catch (Throwable t) {

            }
        }
    }

    public static void recordValue(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            try {
                AnalyticsTracker.trackValue(appContext, eventName);
            } catch (Throwable t) {

            }
        }
    }

    /**
     * cost is passed to the tracker unchanged; its unit is whatever the caller and tracker agree
     * on.
     */
    public static void recordTimedEvent(String eventName, Map<String, String> params, long cost) {
        if (!TextUtils.isEmpty(eventName) && params != null) {
            try {
              AnalyticsTracker.trackTimedEvent(appContext, eventName, params, cost);
            } catch (Throwable t) {

            }
        }
    }
}
