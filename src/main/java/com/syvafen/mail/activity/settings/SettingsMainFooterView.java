/*
 * Builds the footer under the settings account list: it inflates one layout into itself, finds
 * five tappable rows plus a version label, and gives each row its text and click handler, leaving
 * colors and icons to applyTheme. The constructor runs every init step, so applyTheme relies on
 * the fields they set and must only be called after construction. Click handlers receive this view
 * and read its settingsActivity or context, which is why those two fields are package-private.
 */
package com.syvafen.mail.activity.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.util.DeviceInfoUtil;

/**
 * 账户列表底部（添加新帐号、帮助和反馈、评分、关于、检查版本更新、当前版本）
 */
 class SettingsMainFooterView extends LinearLayout {
    /**
     * Singleton theme source read by every theme method, so applyTheme picks up whatever theme it
     * holds when called.
     */
    private final ThemeManager theme = ThemeManager.getInstance();
    /**
     * Activity passed to the click handlers for starting screens, and used for the version prefix
     * string.
     */
    final SettingsMainActivity settingsActivity;
    /**
     * Context used to inflate the layout, load row labels and start account setup.
     */
    final Context context;

    // 添加新帐号
    private View addNewRow;
    private ImageView addNewIcon;
    private TextView addNewName;
    private ImageView addNewArrow;
    private View addNewDivider;

    // 帮助和反馈
    private View feedbackRow;
    private ImageView feedbackIcon;
    private TextView feedbackName;
    private ImageView feedbackArrow;
    private View feedbackDivider;

    // 给我评分
    private View gradeRow;
    private ImageView gradeIcon;
    private TextView gradeName;
    private ImageView gradeArrow;
    private View gradeDivider;

    // 关于
    private View aboutRow;
    private ImageView aboutIcon;
    private TextView aboutName;
    private ImageView aboutArrow;
    private View aboutDivider;

    // 检查版本更新
    private View updateRow;
    private ImageView updateIcon;
    private TextView updateName;
    private ImageView updateArrow;
    private View updateDivider;

    // 当前版本
    private TextView versionText;


    public SettingsMainFooterView(SettingsMainActivity activity, Context context) {
        super(context);
        settingsActivity = activity;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflating with this view as root attaches the rows as its children, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.listitem_settings_main_footer, this);

        // Each row init must follow the inflate; their order among themselves does not matter
        // since they touch separate views.
        initAddNewRow();
        initFeedbackRow();
        initGradeRow();
        initAboutRow();
        initUpdateRow();
        initVersionText();
    }

    /**
     * Call again after a theme change; it only restyles views and does not reset texts or click
     * handlers.
     */
    public void applyTheme() {
        themeAddNewRow();
        themeFeedbackRow();
        themeGradeRow();
        themeAboutRow();
        themeUpdateRow();
        themeVersionText();
    }

    private void initAddNewRow(){
        addNewRow = findViewById(R.id.add_new);

        // Child ids such as divider, icon and name repeat in every row, so they are looked up
        // inside the row; a lookup on this view would return the first match in any row.
        addNewDivider = addNewRow.findViewById(R.id.divider);

        addNewIcon = (ImageView) addNewRow.findViewById(R.id.icon);
        addNewName = (TextView) addNewRow.findViewById(R.id.name);
        addNewArrow = (ImageView) addNewRow.findViewById(R.id.arrow);

        // Hidden here, and themeAddNewRow accordingly never colors this divider.
        addNewDivider.setVisibility(View.GONE);//最后元素不需要下划线
        addNewRow.setOnClickListener(new AddAccountClickListener(this));//点击添加新帐户
        addNewName.setText(context.getString(R.string.settings_new_email_addr));
    }

    private void themeAddNewRow(){
        addNewIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_new_email_addr_theme_l));
        addNewName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        // Uses the last-row background, the same one as the update row.
        addNewRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_last_bg_theme_l));
        addNewArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    private void initFeedbackRow(){
        feedbackRow = findViewById(R.id.feedback);

        feedbackDivider = feedbackRow.findViewById(R.id.divider);

        feedbackIcon = (ImageView) feedbackRow.findViewById(R.id.icon);
        feedbackName = (TextView) feedbackRow.findViewById(R.id.name);
        feedbackArrow = (ImageView) feedbackRow.findViewById(R.id.arrow);

        // Like every row handler here, it is built with this view and reads the activity or
        // context from it when clicked.
        feedbackRow.setOnClickListener(new FeedbackClickListener(this));
        feedbackName.setText(context.getString(R.string.settings_help_and_feedback));
    }

    private void themeFeedbackRow(){
        feedbackDivider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        feedbackIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_feedback_theme_l));
        feedbackName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        // Feedback is styled as the first row of its group, grade and about as middle rows, and
        // update as the last.
        feedbackRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_first_bg_theme_l));
        feedbackArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    private void initGradeRow() {
        gradeRow = findViewById(R.id.grade);

        gradeDivider = gradeRow.findViewById(R.id.divider);

        gradeIcon = (ImageView) gradeRow.findViewById(R.id.icon);
        gradeName = (TextView) gradeRow.findViewById(R.id.name);
        gradeArrow = (ImageView) gradeRow.findViewById(R.id.arrow);

        gradeRow.setOnClickListener(new GradeClickListener(this));
        gradeName.setText(context.getString(R.string.grade));
    }

    private void themeGradeRow(){
        gradeDivider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        gradeIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_grade_theme_l));
        gradeName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        gradeRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_middle_bg_theme_l));
        gradeArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    private void initAboutRow(){
        aboutRow = findViewById(R.id.about);

        aboutDivider = aboutRow.findViewById(R.id.divider);

        aboutIcon = (ImageView) aboutRow.findViewById(R.id.icon);
        aboutName = (TextView) aboutRow.findViewById(R.id.name);
        aboutArrow = (ImageView) aboutRow.findViewById(R.id.arrow);

        aboutRow.setOnClickListener(new AboutClickListener(this));
        aboutName.setText(context.getString(R.string.about));
    }

    private void themeAboutRow(){
        aboutDivider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        aboutIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_about_theme_l));
        aboutName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        aboutRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_middle_bg_theme_l));
        aboutArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    private void initUpdateRow(){
        updateRow = findViewById(R.id.update);

        updateDivider = updateRow.findViewById(R.id.divider);

        updateIcon = (ImageView) updateRow.findViewById(R.id.icon);
        updateName = (TextView) updateRow.findViewById(R.id.name);
        updateArrow = (ImageView) updateRow.findViewById(R.id.arrow);

        updateRow.setOnClickListener(new UpdateClickListener(this));

        // Hidden like the add-new divider because update ends its group; themeUpdateRow skips it.
        updateDivider.setVisibility(View.GONE);
        updateName.setText(context.getString(R.string.update));
    }

    private void themeUpdateRow() {
        updateIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_update_theme_l));
        updateName.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        updateRow.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_has_icon_last_bg_theme_l));
        updateArrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    private void initVersionText(){
        versionText = (TextView) findViewById(R.id.version);
        // Joins the prefix and version name with one space, so prefix P and version name N show as
        // "P N".
        versionText.setText(settingsActivity.getString(R.string.version_prefix) + " " + DeviceInfoUtil.getVersionName());
    }

    private void themeVersionText(){
        // Only the text color is themed; the label has no icon, arrow or background here.
        versionText.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
    }
}
