/*
 * Time picker callback shared by the start and end time rows of the push time screen; the id it
 * was built with decides which field and label the picked time updates.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.PushTimeHelper;

import app.dialog.TimePickCallback;
import app.dialog.TimePickDialog;

class PushTimeSetListener implements TimePickCallback {
    final PushTimePickActivity activity;

    // 触发的按钮 id，区分起始/结束时间
    private int timeType;

        /**
         * 构造方法，传递类型
         * @param type         触发的按钮 id（起始时间或结束时间）
         */
        public PushTimeSetListener(PushTimePickActivity activity,int type){
            this.activity = activity;
            timeType = type;
        }

        @Override
        public void onTimeSet(TimePickDialog dialog, int hour, int minute, int second, long tick) {
            // Only the two wrapper ids are handled; any other type leaves both times and labels
            // unchanged.
            switch (timeType){
                case R.id.button_start_time_setting_wrapper:{
                    //起始
                    activity.startTime = tick;
                    // Only tick is stored, while hour, minute and second are ignored, and the
                    // label is rebuilt from the stored tick by formatClock.
                    activity.startContent.setText(PushTimeHelper.formatClock(activity.startTime));
                } break;

                case R.id.button_end_time_setting_wrapper:{
                    //结束
                    activity.endTime = tick;
                    activity.endContent.setText(PushTimeHelper.formatClock(activity.endTime));
                } break;
            }
        }
    }
