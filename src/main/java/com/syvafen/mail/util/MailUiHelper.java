/*
 * Gathers static UI helpers for the mail screens: soft-keyboard toggling, date labels for mail
 * lists, avatar and folder icon lookup, image fill selection and a draft-folder test. A static
 * initializer runs when the class is first used and reads screen metrics through
 * LightMailApplication.getInstance(). It also builds the per-thread date formatters and fills the
 * domain-to-avatar table. The two day-relative date methods share one pattern: they compare the
 * timestamp's local calendar day with today and yesterday, then choose a clock time, a localized
 * word, a month-day or a full date. Each drawable returned here comes from the theme manager,
 * using a resource id chosen by these methods.
 */
package com.syvafen.mail.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import account.FolderCache;
import app.config.MailConfig;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import app.theme.ThemeManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UI helpers: keyboard, date formatting, avatars and folder icons.
 */
public final class MailUiHelper {

    /**
     * Pixel density scale from the display metrics, set once at class load.
     */
    public static final float screenDensity;

    /**
     * Set once in the static initializer and not refreshed by this class when the device rotates;
     * outside portrait the raw metrics are swapped, so screenWidth takes the raw height and
     * screenHeight the raw width.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Maps mail domains to their avatar drawable resources.
     */
    private static final Map<String, Integer> domainAvatarMap;

    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable parse and format state and
     * must not be shared across threads; each holder builds its own US-locale instance (HH:mm
     * here, MM-dd and yyyy-MM-dd in the next two fields).
     */
    private static final ThreadLocal<DateFormat> timeFormat;

    private static final ThreadLocal<DateFormat> monthDayFormat;

    private static final ThreadLocal<DateFormat> fullDateFormat;

    static {
        // Every field below depends on the application instance, so this class must not be used
        // before that instance can hand out resources.
        Context applicationContext = LightMailApplication.getInstance();
        Resources resources = applicationContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenDensity = metrics.density;
        Configuration config = resources.getConfiguration();
        // Any orientation other than portrait, including undefined, takes the swapped branch; e.g.
        // a landscape reading of 2400x1080 stores width 1080 and height 2400.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        }

        timeFormat = new TimeFormatHolder();
        monthDayFormat = new MonthDayFormatHolder();
        fullDateFormat = new FullDateFormatHolder();

        // Keys are lowercase domains matched exactly, because lookups trim and lowercase their
        // input first; a subdomain not listed here falls to the default avatar, and several
        // domains share one drawable.
        domainAvatarMap = new HashMap<String, Integer>();
        domainAvatarMap.put("126.com", R.drawable.avatar_126_theme_l);
        domainAvatarMap.put("vip.126.com", R.drawable.avatar_126_theme_l);
        domainAvatarMap.put("163.com", R.drawable.avatar_163_theme_l);
        domainAvatarMap.put("vip.163.com", R.drawable.avatar_163_theme_l);
        domainAvatarMap.put("yeah.net", R.drawable.avatar_yeah_theme_l);
        domainAvatarMap.put("qq.com", R.drawable.avatar_qq_theme_l);
        domainAvatarMap.put("foxmail.com", R.drawable.avatar_qq_theme_l);
        domainAvatarMap.put("vip.qq.com", R.drawable.avatar_vip_qq_theme_l);
        domainAvatarMap.put("gmail.com", R.drawable.avatar_gmail_theme_l);
        domainAvatarMap.put("outlook.com", R.drawable.avatar_outlook_theme_l);
        domainAvatarMap.put("outlook.com.cn", R.drawable.avatar_outlook_theme_l);
        domainAvatarMap.put("outlook.cn", R.drawable.avatar_outlook_theme_l);
        domainAvatarMap.put("live.com", R.drawable.avatar_ms_theme_l);
        domainAvatarMap.put("live.com.cn", R.drawable.avatar_ms_theme_l);
        domainAvatarMap.put("live.cn", R.drawable.avatar_ms_theme_l);
        domainAvatarMap.put("hotmail.com", R.drawable.avatar_ms_theme_l);
        domainAvatarMap.put("hotmail.com.cn", R.drawable.avatar_ms_theme_l);
        domainAvatarMap.put("hotmail.cn", R.drawable.avatar_ms_theme_l);
        domainAvatarMap.put("yahoo.com", R.drawable.avatar_yahoo_theme_l);
        domainAvatarMap.put("sina.com", R.drawable.avatar_sina_theme_l);
        domainAvatarMap.put("vip.sina.com", R.drawable.avatar_sina_theme_l);
        domainAvatarMap.put("sina.cn", R.drawable.avatar_sina_theme_l);
        domainAvatarMap.put("vip.sina.cn", R.drawable.avatar_sina_theme_l);
        domainAvatarMap.put("sohu.com", R.drawable.avatar_sohu_theme_l);
        domainAvatarMap.put("vip.sohu.com", R.drawable.avatar_sohu_theme_l);
        domainAvatarMap.put("tom.com", R.drawable.avatar_tom_theme_l);
        domainAvatarMap.put("vip.tom.com", R.drawable.avatar_tom_theme_l);
    }

    /**
     * Hides the soft keyboard bound to the view's window, and a null view does nothing;
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks for the keyboard on the view as an implicit request rather than a user-initiated one; a
     * null view does nothing.
     */
    public static void showKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Formats the instant as 24-hour HH:mm in the default time zone, with no date part; e.g. 1:05
     * PM local time gives "13:05".
     */
    public static String formatTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return timeFormat.get().format(calendar.getTime());
    }

    /**
     * formats time as today, yesterday, "09-01" or "2012-12-01".
     * @param time the time is in millis
     * @return formatted date or time
     */
    public static String formatRelativeDate(long time) {
       // Days are compared by calendar fields in the default time zone, not by elapsed millis, so
       // a mail sent a minute before midnight counts as yesterday a minute later. Yesterday is
       // today minus one DAY_OF_YEAR, which rolls back across month and year ends.
       Calendar todayCal = Calendar.getInstance();
       Calendar mailCal = Calendar.getInstance();
       mailCal.setTimeInMillis(time);
       Calendar yesterdayCal = Calendar.getInstance();
       yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

       int todayYear = todayCal.get(Calendar.YEAR);
       int todayMonth = todayCal.get(Calendar.MONTH);
       int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);

       int mailYear = mailCal.get(Calendar.YEAR);
       int mailMonth = mailCal.get(Calendar.MONTH);
       int mailDay = mailCal.get(Calendar.DAY_OF_MONTH);

       int yesterdayYear = yesterdayCal.get(Calendar.YEAR);
       int yesterdayMonth = yesterdayCal.get(Calendar.MONTH);
       int yesterdayDay = yesterdayCal.get(Calendar.DAY_OF_MONTH);

       String dateStr = null;

       // Today is tested before yesterday, and both before the same-year test, so on the first day
       // of a year a mail from the day before still reads as yesterday rather than falling to the
       // full-date branch.
       if (todayYear == mailYear && todayMonth == mailMonth && todayDay == mailDay) {
          return LightMailApplication.getInstance().getString(R.string.today);
       } else if (yesterdayYear == mailYear && yesterdayMonth == mailMonth && yesterdayDay == mailDay) {
          return LightMailApplication.getInstance().getString(R.string.yesterday);
       } else if (todayYear == mailYear) {
          // Any other day in the current calendar year, past or future, gets month and day only.
          dateStr = monthDayFormat.get().format(mailCal.getTime());
          return dateStr;
       } else {
          // A different year, earlier or later, also carries the year.
          dateStr = fullDateFormat.get().format(mailCal.getTime());
          return dateStr;
       }
    }

    /**
     * formats time like "12:00", yesterday with time, "09-01", "2012-12-01".
     * @param time the time is in millis
     * @return formatted date or time
     */
    public static String formatMailDate(long time) {
       // Uses the same day classification as formatRelativeDate, but today and yesterday keep
       // their clock time.
       Calendar todayCal = Calendar.getInstance();
       Calendar mailCal = Calendar.getInstance();
       mailCal.setTimeInMillis(time);
       Calendar yesterdayCal = Calendar.getInstance();
       yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

       int todayYear = todayCal.get(Calendar.YEAR);
       int todayMonth = todayCal.get(Calendar.MONTH);
       int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);

       int mailYear = mailCal.get(Calendar.YEAR);
       int mailMonth = mailCal.get(Calendar.MONTH);
       int mailDay = mailCal.get(Calendar.DAY_OF_MONTH);

       int yesterdayYear = yesterdayCal.get(Calendar.YEAR);
       int yesterdayMonth = yesterdayCal.get(Calendar.MONTH);
       int yesterdayDay = yesterdayCal.get(Calendar.DAY_OF_MONTH);

       String dateStr = null;

       if (todayYear == mailYear && todayMonth == mailMonth && todayDay == mailDay) {
          // Today shows only the clock time, e.g. "08:45".
          dateStr = timeFormat.get().format(mailCal.getTime());
          return dateStr;
        } else if (yesterdayYear == mailYear && yesterdayMonth == mailMonth && yesterdayDay == mailDay) {
           Context applicationContext = LightMailApplication.getInstance();
           // The yesterday_time resource is a template: *@yesterday* is replaced by the localized
           // yesterday word and *@time* by the HH:mm time, so each translation sets their order. A
           // placeholder missing from a translation is simply left unfilled.
           String result = applicationContext.getString(R.string.yesterday_time)
                   .replace("*@yesterday*",applicationContext.getString(R.string.yesterday))
                   .replace("*@time*",timeFormat.get().format(mailCal.getTime()));
           return result;
        } else if (todayYear == mailYear) {
          dateStr = monthDayFormat.get().format(mailCal.getTime());
          return dateStr;
       } else {
          dateStr = fullDateFormat.get().format(mailCal.getTime());
          return dateStr;
       }
    }

    /**
     * Null or empty input and unlisted domains both get the default avatar. The input is trimmed
     * and lowercased with the US locale before lookup, which avoids locale-specific case rules, so
     * " Foo.COM " is looked up as "foo.com".
     */
    public static Drawable avatarForDomain(String domain) {
        Drawable l;
        if (TextUtils.isEmpty(domain)) {
            l = ThemeManager.getInstance().getDrawable(R.drawable.avatar_default_theme_l);
            return l;
        }
        Integer id = domainAvatarMap.get(domain.trim().toLowerCase(Locale.US));

        int resId = (id != null) ? id.intValue() : R.drawable.avatar_default_theme_l;
        l = ThemeManager.getInstance().getDrawable(resId);
        return l;
    }

    /**
     * The whole account string is the map key, so it matches only when, after trimming and
     * lowercasing, it equals a listed domain; otherwise the incoming IMAP host is tested. Its
     * fallback is the account-list default, not the avatar avatarForDomain falls back to.
     */
    public static Drawable avatarForAccount(String account, String imapInHost) {
        Drawable l;
        if (TextUtils.isEmpty(account)) {
            l = ThemeManager.getInstance().getDrawable(
                    R.drawable.avatar_default_for_account_list_theme_l);
            return l;
        }

        Integer id = domainAvatarMap.get(account.trim().toLowerCase(Locale.US));

        // Host tests run only when no domain matched and a host is given. They are substring
        // checks tried in order, so the first fragment found anywhere in the host wins, and a host
        // with none of them leaves id null.
        if (id == null && imapInHost != null) {
            String inHost = imapInHost.trim().toLowerCase(Locale.US);
            if (inHost.contains("exmail.qq")) {
                id = R.drawable.avatar_exmail_qq_theme_l;
            } else if (inHost.contains("263")) {
                id = R.drawable.avatar_263_theme_l;
            } else if (inHost.contains("qiye.163")) {
                id = R.drawable.avatar_qiye_163_theme_l;
            } else if (inHost.contains("sohu")) {
                id = R.drawable.avatar_sohu_qiye_theme_l;
            }
        }

        int resId = (id != null) ? id.intValue() : R.drawable.avatar_default_for_account_list_theme_l;
        l = ThemeManager.getInstance().getDrawable(resId);
        return l;
    }

    /**
     * 获取默认文件夹的图标
     */
    public static Drawable folderIcon(FolderType folderType) {
        ThemeManager themeManager = ThemeManager.getInstance();
        Drawable drawable;

        // Types without their own case, such as custom folders, get the normal-folder icon; a null
        // type makes the switch throw NullPointerException.
        switch (folderType) {
            case INBOX:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_inbox_theme_l);
                break;
            case SENT:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_sent_theme_l);
                break;
            case DRAFT:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_draft_theme_l);
                break;
            case TRASH:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_trash_theme_l);
                break;
            case SPAM:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_spam_theme_l);
                break;
            case ARCHIVE:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_archive_theme_l);
                break;
            default:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_normal_theme_l);
                break;
        }

        return drawable;
    }

    /**
     * 获取智能文件夹的图标
     */
    public static Drawable folderKindIcon(app.folder.FolderType kind) {
        ThemeManager themeManager = ThemeManager.getInstance();
        Drawable drawable;

        // Same mapping for the folder-kind enum plus unread and starred icons; other kinds get the
        // normal icon, and a null kind throws from the switch.
        switch (kind) {
            case INBOX:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_inbox_theme_l);
                break;
            case SENT:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_sent_theme_l);
                break;
            case DRAFT:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_draft_theme_l);
                break;
            case TRASH:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_trash_theme_l);
                break;
            case SPAM:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_spam_theme_l);
                break;
            case ARCHIVE:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_archive_theme_l);
                break;
            case UNREAD:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_unread_theme_l);
                break;
            case STARRED:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_star_theme_l);
                break;
            default:
                drawable = themeManager.getDrawable(R.drawable.ic_folder_normal_theme_l);
        }

        return drawable;
    }

    /**
     * Picks a fill mode from the image's pixel size; small images, with width at most 240 or
     * height at most 320, are centered without fill, e.g. 200x1000 gives NO_FILL_CENTER.
     */
    public static ImageFillMode fillModeFor(int width, int height) {
        if (width <= 240 || height <= 320) {
            return ImageFillMode.NO_FILL_CENTER;
        } else if (width >= 320
                && width <= 1280
                && (double) height / width >= 2.5) {
            // Reached for widths 320 to 1280 whose height is at least 2.5 times the width. Casting
            // before dividing keeps the fraction: 720x1800 gives 2.5 and FILL_TOP, where integer
            // division would give 2 and miss it.
            return ImageFillMode.FILL_TOP;
        } else {
            // Everything else is filled and centered, e.g. 720x1280 (ratio about 1.78) or a tall
            // image only 300 pixels wide.
            return ImageFillMode.FILL_CENTER;
        }
    }

    /**
     * True when the cached folder's type equals the configured default draft type or auto-save
     * type; an id absent from the account's folder cache gives false.
     */
    public static boolean isSpecialFolder(long accountId, long folderId) {
        boolean result = false;
        MailFolder folder = FolderCache.getInstance(accountId).getFolder(folderId);
        if (folder != null) {
            FolderType type = folder.getFolderType();
            if (type.equals(MailConfig.defaultDraftFolder) ||
                    type.equals(MailConfig.autoSaveFolder)) {
                result = true;
            }
        }
        return result;
    }

}
