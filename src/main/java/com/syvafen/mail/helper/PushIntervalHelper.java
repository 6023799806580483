/*
 * Singleton that shows the push-interval picker and turns stored intervals into labels.
 * showIntervalDialog reads the saved interval from AppSettings. It builds one PushTimeItem per
 * entry of INTERVALS_MS, marks the matching one as selected, and wires the confirm button to the
 * caller's callback through IntervalChoiceForwarder. formatInterval and the item labels share
 * formatIntervalLabel, which maps milliseconds to a localized real-time, minute or hour label.
 */
package com.syvafen.mail.helper;

import android.content.Context;
import android.content.res.Resources;

import com.syvafen.mail.R;

import app.database.AppSettings;
import app.dialog.PushTimeCallback;
import app.dialog.PushTimeDialog;
import app.dialog.PushTimeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 推送频率（轮询间隔）设置业务助手（单例）。
 * <p>负责推送间隔选择弹窗的展示，以及已存间隔的读取与文案格式化。
 */
public final class PushIntervalHelper {

    /** 单例实例，使用 double-checked locking 创建。 */
    private static PushIntervalHelper instance;

    /**
     * 推送间隔选项（毫秒）；270000 对应"实时推送"档。
     */
    private static final long[] INTERVALS_MS = {270000L, 600000L, 1800000L, 3600000L, 7200000L};

    /** 推送间隔弹窗实例。 */
    private PushTimeDialog intervalDialog;

    private PushIntervalHelper() {
        // 单例，禁止外部 new
    }

    /**
     * 获取单例实例。
     * @return PushIntervalHelper 单例
     */
    public static PushIntervalHelper getInstance() {
        // The lock is taken only while instance is still null, and the second check inside it
        // stops two racing callers from each creating an instance.
        if (instance == null) {
            synchronized (PushIntervalHelper.class) {
                if (instance == null) {
                    instance = new PushIntervalHelper();
                }
            }
        }
        return instance;
    }

    // ==== UI 弹窗 ====

    /**
     * 弹出"推送频率"选择弹窗，已存间隔对应的选项标记为已选。
     *
     * @param context  调用方 Context
     * @param callback 确定按钮回调
     */
    public void showIntervalDialog(Context context, PushTimeCallback callback) {
        // 按钮 0 为取消，1 为确定
        HashSet<Integer> buttons = new HashSet<Integer>();
        buttons.add(1);
        // If the saved value equals none of the five options, no item is marked selected.
        long intervalMs = getIntervalMillis();
        // Each call replaces intervalDialog with a new dialog.
        intervalDialog = new PushTimeDialog(context, buttons, buildIntervalItems(context, intervalMs));
        intervalDialog.setButtonText(0, R.string.confirm_dialog_cancel_text);
        intervalDialog.setButtonText(1, R.string.confirm_dialog_ok_text);
        // The forwarder ignores the event when callback is null.
        intervalDialog.setCallback(1, new IntervalChoiceForwarder(this, callback));
        intervalDialog.show();
    }

    /**
     * 构建间隔选项列表，并按给定间隔标记已选项。
     *
     * @return 与 {@link #INTERVALS_MS} 同序的 PushTimeItem 列表
     */
    private List<PushTimeItem> buildIntervalItems(Context context, long intervalMs) {
        List<PushTimeItem> items = new ArrayList<PushTimeItem>();
        for (int i = 0; i < INTERVALS_MS.length; i++) {
            // Exact equality, so only a stored value identical to an option selects it.
            boolean selected = intervalMs == INTERVALS_MS[i];
            String valueText = formatIntervalLabel(context, INTERVALS_MS[i]);
            PushTimeItem item = new PushTimeItem(INTERVALS_MS[i], valueText, selected);
            items.add(item);
        }
        return items;
    }

    /**
     * @return 当前已存推送间隔（毫秒）。
     */
    public long getIntervalMillis() {
        return AppSettings.getInstance().getPushTimeSpace();
    }

    /**
     * @return 当前已存推送间隔文案。
     */
    public String formatInterval(Context context) {
        // Same formatting path as the dialog items, applied to the saved value.
        return formatIntervalLabel(context, getIntervalMillis());
    }

    // ==== 格式化 ====

    /**
     * 把毫秒间隔格式化为可读文案。
     * <ul>
     *   <li>{@code 270000} → 实时推送；</li>
     *   <li>{@code < 1h}   → 分钟数 + 分钟单位；</li>
     *   <li>{@code >= 1h}  → 小时数 + 小时单位。</li>
     * </ul>
     *
     * @param context Context 解析 strings.xml 中的本地化名词
     * @param intervalMs 推送间隔（毫秒）
     * @return 人类可读的间隔文案
     */
    private String formatIntervalLabel(Context context, long intervalMs) {
        String label = "";
        Resources resources = context.getResources();
        // Checked before the minute rule, otherwise 270000 would render as 4 minutes (270000 /
        // 60000 = 4).
        if (intervalMs == 270000L) {
            label = resources.getString(R.string.settings_real_time_push);
        } else if (intervalMs < 60 * 60 * 1000) {
            label += intervalMs / (60 * 1000) + resources.getString(R.string.settings_time_min);
        } else {
            label += intervalMs / (60 * 60 * 1000) + resources.getString(R.string.settings_time_hour);
        }
        return label;
    }
}
