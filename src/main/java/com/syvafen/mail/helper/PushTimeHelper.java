package com.syvafen.mail.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;

import com.syvafen.mail.R;

import app.database.AppSettings;
import app.dialog.DatePickCallback;
import app.dialog.DatePickDialog;
import app.dialog.TimePickCallback;
import app.dialog.TimePickDialog;
import app.dialog.Weekday;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 推送时间段设置业务助手（单例）。
 * <p>负责推送时间段 / 星期选择弹窗的展示，以及已存配置的读取、时间段判定与摘要文案格式化。
 */
public final class PushTimeHelper {

    /** 单例实例，使用 double-checked locking 创建。 */
    private static PushTimeHelper instance;

    private PushTimeHelper() {
        // 单例，禁止外部 new
    }

    /**
     * 获取单例实例。
     * @return PushTimeHelper 单例
     */
    public static PushTimeHelper getInstance() {
        // The first null check skips locking once the instance exists; the second one, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PushTimeHelper.class) {
                if (instance == null) {
                    instance = new PushTimeHelper();
                }
            }
        }
        return instance;
    }

    // ==== UI 弹窗 ====

    /**
     * 弹出"推送时间段"时间选择弹窗。
     * @param context 调用方 Context
     * @param hour 小时
     * @param minute 分钟
     * @param callback     确定按钮回调
     */
    public void showTimeRangeDialog(Context context, int hour, int minute,
                                    TimePickCallback callback) {
        // 按钮 0 为取消，1 为确定
        HashSet<Integer> buttons = new HashSet<Integer>();
        // Only the confirm id 1 goes into the set passed to the dialog, although button 0 still
        // gets the cancel label below.
        buttons.add(1);
        // Each call creates a new dialog that is held only for the duration of this call.
        TimePickDialog timeDialog = new TimePickDialog(context, buttons);
        timeDialog.setButtonText(0, R.string.confirm_dialog_cancel_text);
        timeDialog.setButtonText(1, R.string.confirm_dialog_ok_text);
        // The caller's callback is registered for button 1 only, through the forwarder.
        timeDialog.setCallback(1, new TimeChoiceForwarder(this, callback));
        timeDialog.setTime(hour, minute);
        timeDialog.show();
    }

    /**
     * 弹出"推送时间星期"选择弹窗。
     * @param context  调用方 Context
     * @param callback 确定按钮回调
     * @param daySet   当前已选的星期集合
     */
    public void showDaysDialog(Context context, DatePickCallback callback, Set<Weekday> daySet) {
        // 按钮 0 为取消，1 为确定
        HashSet<Integer> buttons = new HashSet<Integer>();
        buttons.add(1);
        DatePickDialog dayDialog = new DatePickDialog(context, buttons);
        dayDialog.setButtonText(0, R.string.confirm_dialog_cancel_text);
        dayDialog.setButtonText(1, R.string.confirm_dialog_ok_text);
        dayDialog.setCallback(1, new DaysChoiceForwarder(this, callback));
        // A null or empty set becomes a null array, and a set containing EVERYDAY is passed as
        // that single value.
        dayDialog.setSelectedDays(toDayArray(daySet));
        dayDialog.show();
    }

    /**
     * 判断当前时刻是否处于推送时间段内。
     * <p>规则：
     * <ol>
     *   <li>当前星期必须包含在已选星期集合里（或已选 EVERYDAY）；未选任何星期时返回 false；</li>
     *   <li>start == end：视为全天；</li>
     *   <li>start &gt; end：跨日段，当前时刻 &lt;= end 或 &gt;= start 即在段内；</li>
     *   <li>start &lt; end：当前时刻在 [start, end] 内即在段内。</li>
     * </ol>
     *
     * @return true 表示当前处于推送时间段内
     */
    public boolean isActiveNow() {
        long rawStart = getStartTime();
        long rawEnd = getEndTime();
        int[] daySet = getDays();
        // With no stored days (null setting or empty array), pushing is never active, whatever the
        // time range.
        if (daySet == null || daySet.length == 0) {
            return false;
        }
        // EVERYDAY is only checked at index 0 after sorting; arrays written through joinDaySet
        // always hold it as the sole element.
        Arrays.sort(daySet);
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and stored values are
        // compared against it directly.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        boolean isCurrentDay = false;
        if (daySet[0] == Weekday.EVERYDAY.getValue()) {
            isCurrentDay = true;
        } else {
            for (int i = 0; i < daySet.length; i++) {
                if (daySet[i] == dayOfWeek) {
                    isCurrentDay = true;
                    break;
                }
            }
        }
        if (!isCurrentDay) {
            return false;
        }
        // Seconds since midnight, cut to the minute; 14:35 gives 52500.
        long current = currentSecondsOfDay();
        if (!isCurrentDay) {
            return false;
        }
        boolean isToday;
        // Equal bounds, for example 0 and 0, mean the whole day.
        if (rawStart == rawEnd) {
            isToday = true;
        } else if (rawStart > rawEnd) {
            isToday = current <= rawEnd || current >= rawStart;
        } else {
            // Both bounds are inclusive, so the end minute itself still counts.
            isToday = current >= rawStart && current <= rawEnd;
        }
        return isToday;
    }

    /**
     * 当前是否存有非空的星期集合。
     * @return true 表示已配置；false 表示为空
     */
    public boolean hasDays() {
        int[] daySet = getDays();
        return daySet != null && daySet.length != 0;
    }

    /**
     * 当星期集合为空时，写入 EVERYDAY（每天）。
     */
    public void ensureDaysSelected() {
        if (!hasDays()) {
            // Written as the single value, the same string joinDaySet produces for a set
            // containing EVERYDAY.
            AppSettings.getInstance().setPushDate(String.valueOf(Weekday.EVERYDAY.getValue()));
        }
    }

    /** @return 当前时刻自当日零点起的秒数（精确到分钟）。 */
    private long currentSecondsOfDay() {
        Time current = new Time();
        current.setToNow();
        // Seconds are dropped, so the result ranges from 0 to 86340.
        return current.hour * 3600 + current.minute * 60;
    }

    // ==== 摘要 / 格式化 ====

    /**
     * 把给定 (days, startSeconds, endSeconds) 格式化为 "星期 HH:mm ~ HH:mm"；
     * start == end 视为全天，渲染为 "星期 全天"。
     *
     * @param ctx        调用方 Context（用以解析 strings.xml）
     * @param days       星期数组；{@link Weekday#EVERYDAY} 表示每天
     * @param startSeconds 开始时间（秒）
     * @param endSeconds   结束时间（秒）
     * @return 摘要文案
     */
    public static String formatTimeRange(Context ctx, int[] days, long startSeconds,
                                         long endSeconds) {
        // Uses the same rule as isActiveNow: equal start and end is shown as all day instead of
        // "HH:mm ~ HH:mm".
        if (startSeconds == endSeconds) {
            return formatDayNames(days, ctx) + " " + ctx.getResources().getString(R.string.settings_time_all_day);
        } else {
            return formatDayNames(days, ctx) + " " + formatClock(startSeconds) + " ~ "
                    + formatClock(endSeconds);
        }
    }

    /**
     * 用当前已存的星期 / 开始时间 / 结束时间格式化摘要文案。
     *
     * @param ctx Context 解析文案
     * @return 摘要字符串
     */
    public String formatSummary(Context ctx) {
        // Same output as formatTimeRange, but days, start and end are read from AppSettings.
        long start = getStartTime();
        long end = getEndTime();
        String daysText = formatDays(ctx);
        if (start == end) {
            String allDay = ctx.getResources().getString(R.string.settings_time_all_day);
            return daysText + " " + allDay;
        } else {
            return daysText + " " + getStartTimeText() + " ~ " + getEndTimeText();
        }
    }

    /** @return 当前已存开始时间文案（HH:mm）。 */
    public String getStartTimeText() {
        return formatClock(getStartTime());
    }

    /** @return 当前已存开始时间（秒）。 */
    public long getStartTime() {
        return AppSettings.getInstance().getPushTimeStart();
    }

    /** @return 当前已存结束时间文案（HH:mm）。 */
    public String getEndTimeText() {
        return formatClock(getEndTime());
    }

    /** @return 当前已存结束时间（秒）。 */
    public long getEndTime() {
        return AppSettings.getInstance().getPushTimeEnd();
    }

    /** @return 当前已存星期集合文案。 */
    public String formatDays(Context ctx) {
        return formatDayNames(getDays(), ctx);
    }

    /** @return 当前已存星期数组（Weekday.value 列表）。 */
    public int[] getDays() {
        return parseDays(AppSettings.getInstance().getPushDate());
    }

    /**
     * @return 已存星期集合 Set&lt;Weekday&gt;
     */
    public Set<Weekday> getDaySet() {
        return toDaySet(parseDays(AppSettings.getInstance().getPushDate()));
    }

    // ==== 工具方法 ====
    /**
     * 把数组形式的星期格式化为可读文本，各项以空格分隔。
     * @param days 星期数组；为空 → "无"；EVERYDAY → "每天"；否则按升序输出缩写
     * @param context Context（用以解析缩写字符串）
     * @return 可读星期文本
     */
    public static String formatDayNames(int[] days, Context context) {
        String dateStr = "";
        if (days == null || days.length == 0) {
            dateStr = context.getResources().getString(R.string.settings_nothing);
        } else {
            // Arrays.sort reorders the caller's array in place.
            Arrays.sort(days);
            // When EVERYDAY sorts first, only the everyday text is shown and no single days are
            // listed.
            if (days[0] == Weekday.EVERYDAY.getValue()) {
                dateStr = context.getResources().getString(R.string.settings_time_everyday);
            } else {
                // Only the last abbreviation has no trailing space, so three days render as "A B
                // C".
                int lastIndex = days.length - 1;
                for (int i = 0; i < days.length; i++) {
                    if (i == lastIndex) {
                        dateStr += dayAbbreviation(context, days[i]);
                    } else {
                        dateStr += dayAbbreviation(context, days[i]) + " ";
                    }
                }
            }
        }
        return dateStr;
    }

    /**
     * @param context Context（用以解析 strings.xml 中的星期缩写）
     * @param day Weekday.value
     * @return 该星期的本地化缩写字符串
     */
    private static String dayAbbreviation(Context context, int day) {
        String text;
        Weekday weekday = Weekday.fromValue(day);
        Resources resources = context.getResources();
        switch (weekday) {
            case MON:
                text = resources.getString(R.string.settings_time_mon_abbr);
                break;
            case TUE:
                text = resources.getString(R.string.settings_time_tue_abbr);
                break;
            case WED:
                text = resources.getString(R.string.settings_time_wed_abbr);
                break;
            case THU:
                text = resources.getString(R.string.settings_time_thu_abbr);
                break;
            case FRI:
                text = resources.getString(R.string.settings_time_fri_abbr);
                break;
            case SAT:
                text = resources.getString(R.string.settings_time_sat_abbr);
                break;
            case SUN:
                text = resources.getString(R.string.settings_time_sun_abbr);
                break;
            // Any value other than the seven named days, EVERYDAY included, renders as the
            // everyday text.
            default:
                text = resources.getString(R.string.settings_time_everyday);
                break;
        }
        return text;
    }

    /**
     * 把 Set&lt;Weekday&gt; 形式的星期格式化为可读文本（同 formatDayNames(int[], Context)）。
     * @param context Context
     * @param days    Weekday 集合
     * @return 可读星期文本
     */
    public static String formatDaySet(Set<Weekday> days, Context context) {
        String result = "";
        // Checked here because toDayArray returns null for an empty set.
        if (days == null || days.size() == 0) {
            result = context.getResources().getString(R.string.settings_nothing);
        } else {
            result = formatDayNames(toDayArray(days), context);
        }
        return result;
    }

    /**
     * 取出秒级时刻的小时分量。
     * @param clock 秒级时刻（0 = 00:00）
     * @return 小时整数
     */
    public static int hoursOf(long clock) {
        // Hours are not wrapped at 24; 90000 gives 25.
        long hours = clock / 3600;
        return (int) hours;
    }

    /**
     * 取出秒级时刻的分钟分量（0..59）。
     * @param clock 秒级时刻（0 = 00:00）
     * @return 分钟整数
     */
    public static int minutesOf(long clock) {
        // 52500 gives (52500 % 3600) / 60 = 2100 / 60 = 35.
        long minutes = (clock % 3600) / 60;
        return (int) minutes;
    }

    /**
     * 把秒级时刻格式化为 HH:mm 字符串（小时 / 分钟不足两位时补 0）。
     * @param clock 秒级时刻（0 = 00:00）
     * @return HH:mm 字符串
     */
    public static String formatClock(long clock) {
        // 28800 gives "08:00" and 52500 gives "14:35".
        int hours = hoursOf(clock);
        int minutes = minutesOf(clock);
        String str = "";
        if (hours < 10) {
            str = "0" + hours + ":";
        } else {
            str = hours + ":";
        }
        if (minutes < 10) {
            str = str + "0" + minutes;
        } else {
            str = str + minutes;
        }
        return str;
    }

    /**
     * 把 Set&lt;Weekday&gt; 转换为 int[]。
     * <p>含 EVERYDAY 时只输出该单项；否则输出全部并升序排列。
     * @param daySet Weekday 集合
     * @return int 数组（Weekday.value 列表）；集合为 null / 空时返回 null
     */
    public static int[] toDayArray(Set<Weekday> daySet) {
        int[] days = null;
        if (daySet != null && daySet.size() != 0) {
            // EVERYDAY overrides all other members, so {EVERYDAY, MON} becomes the EVERYDAY value
            // alone.
            if (daySet.contains(Weekday.EVERYDAY)) {
                days = new int[1];
                days[0] = Weekday.EVERYDAY.getValue();
            } else {
                days = new int[daySet.size()];
                int i = 0;
                // i moves with the iterator to fill consecutive slots; the sort afterwards is
                // needed because HashSet order is unspecified.
                for (Iterator<Weekday> it = daySet.iterator(); it.hasNext(); i++) {
                    Weekday item = it.next();
                    days[i] = item.getValue();
                }
                Arrays.sort(days);
            }
        }
        return days;
    }

    /**
     * 把 int[]（Weekday.value 列表）转换为 Set&lt;Weekday&gt;。
     * @param days Weekday.value 数组（可为 null / 空）
     * @return 对应的 Weekday 枚举集合
     */
    public static Set<Weekday> toDaySet(int[] days) {
        // Duplicate values collapse into one entry, and null or empty input gives an empty set,
        // not null.
        Set<Weekday> daySet = new HashSet<Weekday>();
        if (days != null && days.length != 0) {
            for (int i = 0; i < days.length; i++) {
                daySet.add(Weekday.fromValue(days[i]));
            }
        }
        return daySet;
    }

    /**
     * 把 int[] 序列化为逗号分隔字符串。
     * @param days Weekday.value 数组（可为 null / 空 → 返回 null）
     * @return 序列化字符串；空数组返回 null
     */
    private static String joinDays(int[] days) {
        // {1, 3, 5} gives "1,3,5"; null or empty input gives null.
        String str = null;
        if (days == null || days.length == 0) {
            return str;
        } else {
            str = days[0] + "";
            for (int i = 1; i < days.length; i++) {
                str += "," + days[i];
            }
        }
        return str;
    }

    /**
     * 把逗号分隔的星期字符串解析回 int[]（Weekday.value 列表）。
     * @param daysStr 原始字符串（可为 null）
     * @return Weekday.value 数组；null 返回 null
     */
    public static int[] parseDays(String daysStr) {
        int[] days = null;
        if (daysStr == null) {
            return days;
        }
        // Every part must be an integer or Integer.parseInt throws NumberFormatException; a string
        // without commas gives a one-element array.
        String[] dayArr = daysStr.split(",");
        days = new int[dayArr.length];
        for (int i = 0; i < days.length; i++) {
            days[i] = Integer.parseInt(dayArr[i]);
        }
        return days;
    }

    /**
     * 把 Set&lt;Weekday&gt; 序列化为逗号分隔字符串。
     * @param daySet Weekday 集合（可为 null / 空 → 返回 null）
     * @return 序列化字符串；空集合返回 null
     */
    public static String joinDaySet(Set<Weekday> daySet) {
        // parseDays of this result gives back the sorted values, or null for an empty set.
        return joinDays(toDayArray(daySet));
    }
}
