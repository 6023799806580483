/*
 * Lets the user edit the push window: start time, end time and repeat days. initViews copies the
 * current values from PushTimeHelper into startTime, endTime and selectedDays and shows them in
 * three rows. The row click listener, the two PushTimeSetListener instances and dayListener are
 * all built with this activity and can reach the package-visible fields. A back press goes through
 * saveAndFinish, which writes the copies to AppSettings and returns RESULT_OK with a formatted
 * summary under "time_result".
 */
package com.syvafen.mail.activity.settings;

import app.database.AppSettings;
import app.dialog.DatePickCallback;
import app.dialog.Weekday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.PushTimeHelper;
import com.syvafen.mail.widget.TitleBar;

import java.util.HashSet;
import java.util.Set;

public class PushTimePickActivity extends BaseActivity {
    private View startRow;
    private TextView startTitle;
    /**
     * Package-visible, like startPicker and startTime, so other classes in this package can reach
     * it.
     */
    TextView startContent;
    private ImageView startArrow;
    /**
     * Built in initViews with the start row's id; endPicker is the same class built with the end
     * row's id.
     */
    PushTimeSetListener startPicker;
    /**
     * Working copy of the start time, read once in initViews and written back in saveAndFinish.
     */
    long startTime;

    private View endRow;
    private TextView endTitle;
    TextView endContent;
    private ImageView endArrow;
    PushTimeSetListener endPicker;
    /**
     * Working copy of the end time, read in initViews and saved in saveAndFinish, like startTime.
     */
    long endTime;

    private View repeatRow;
    private TextView repeatTitle;
    TextView repeatContent;
    private ImageView repeatArrow;

    /**
     * Holds a copy of PushTimeHelper's day set (see initViews); saveAndFinish joins it into the
     * form AppSettings stores.
     */
    Set<Weekday> selectedDays;

    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    /**
     * One listener is shared by all three rows, and each row has its own id.
     */
    private View.OnClickListener clickListener = new TimeSettingClickListener(this);

    /**
     * Started for a result, so the caller's onActivityResult receives the given requestCode and,
     * from saveAndFinish, RESULT_OK.
     */
    public static void start(Activity caller, int requestCode) {
        caller.startActivityForResult(new Intent(caller, PushTimePickActivity.class), requestCode);
    }

    @Override
    public boolean isAppLockRequired() {
        return AppLockManager.INSTANCE.isProtectionRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_time_pick);
        initViews();

        setFlingListener(new PushTimeCallback(this));
    }

    private void initViews() {
        initTitleBar();

        startRow = findViewById(R.id.button_start_time_setting_wrapper);
        // Title, content and arrow are looked up inside each row because the three rows use the
        // same child ids.
        startTitle = (TextView) startRow.findViewById(R.id.title);
        startTitle.setText(R.string.settings_start_time);
        startContent = (TextView) startRow.findViewById(R.id.content);
        // The row shows PushTimeHelper's formatted text, while the raw value goes into startTime
        // for saving.
        startContent.setText(PushTimeHelper.getInstance().getStartTimeText());
        startArrow = (ImageView) startRow.findViewById(R.id.arrow);
        startTime = PushTimeHelper.getInstance().getStartTime();

        endRow = findViewById(R.id.button_end_time_setting_wrapper);
        endTitle = (TextView) endRow.findViewById(R.id.title);
        endTitle.setText(R.string.settings_end_time);
        endContent = (TextView) endRow.findViewById(R.id.content);
        endContent.setText(PushTimeHelper.getInstance().getEndTimeText());
        endArrow = (ImageView) endRow.findViewById(R.id.arrow);
        endTime = PushTimeHelper.getInstance().getEndTime();

        repeatRow = findViewById(R.id.button_day_setting_wrapper);
        repeatTitle = (TextView) repeatRow.findViewById(R.id.title);
        repeatTitle.setText(R.string.settings_time_repeat);
        repeatContent = (TextView) repeatRow.findViewById(R.id.content);
        repeatContent.setText(PushTimeHelper.getInstance().formatDays(this));
        repeatArrow = (ImageView) repeatRow.findViewById(R.id.arrow);

        startRow.setOnClickListener(clickListener);
        repeatRow.setOnClickListener(clickListener);
        endRow.setOnClickListener(clickListener);

        startPicker = new PushTimeSetListener(this, R.id.button_start_time_setting_wrapper);
        endPicker = new PushTimeSetListener(this, R.id.button_end_time_setting_wrapper);

        // A new set is filled, so toggling days here changes nothing in PushTimeHelper until
        // saveAndFinish saves.
        selectedDays = new HashSet<>();
        selectedDays.addAll(PushTimeHelper.getInstance().getDaySet());
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();
        // Hidden here, although applyTheme still gives it a drawable.
        rightButton.setVisibility(View.GONE);

        titleBar.setTitle(getString(R.string.settings_push_time_title));
        leftButton.setOnClickListener(new PushTimeClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back keeps the edits: it saves them and returns RESULT_OK through saveAndFinish.
        saveAndFinish();
    }

    protected void saveAndFinish() {
        // Days are stored in the joined form from joinDaySet; the times are the long values read
        // in initViews, or the values picked since then.
        AppSettings.getInstance().setPushDate(PushTimeHelper.joinDaySet(selectedDays));
        AppSettings.getInstance().setPushTimeStart(startTime);
        AppSettings.getInstance().setPushTimeEnd(endTime);

        Intent intent = new Intent();
        // The summary comes from the same values just saved, passed through toDayArray, so the
        // caller can show it without reading AppSettings.
        intent.putExtra("time_result",
                PushTimeHelper.formatTimeRange(this, PushTimeHelper.toDayArray(selectedDays), startTime, endTime));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    DatePickCallback dayListener = new PushTimePickCallback(this);

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));

        titleBar.applyTheme(theme);

        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));

        rightButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_ok_theme_l));

        // The start row takes the first-item background and the end row the last-item one, so the
        // two render as one group; the repeat row uses the single-item background.
        startRow.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_first_bg_theme_l));
        startTitle.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        startContent.setTextColor(themeHelper.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
        startArrow.setImageDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

        endRow.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
        endTitle.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        endContent.setTextColor(themeHelper.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
        endArrow.setImageDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

        repeatRow.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_single_bg_theme_l));
        repeatTitle.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        repeatContent.setTextColor(themeHelper.getColorStateList(R.color.settings_notify_sound_name_color_theme_l));
        repeatArrow.setImageDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }
}
