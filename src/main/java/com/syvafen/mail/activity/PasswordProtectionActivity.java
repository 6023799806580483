/*
 * A four-digit PIN pad used in three modes: confirming the existing PIN, entering a new PIN, and
 * entering the new PIN a second time. startConfirm and startSetup launch the pad with a mode, an
 * animation flag and a callback index. The second-entry mode is started only by the pad itself,
 * which passes the first PIN along in an extra. The digit and back keys change inputPassword
 * through appendDigit and deleteDigit, and both end in refreshPasswordDots. That method redraws
 * the four boxes and, once exactly four digits are entered, verifies the PIN, moves on to the
 * second entry, or compares the two entries. Callbacks are fetched from AppLockManager by the
 * callback index when a result is reached or when back is pressed.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.UnlockCallback;
import com.syvafen.mail.helper.UnlockResultCallback;
import com.syvafen.mail.util.ToastHelper;

public class PasswordProtectionActivity extends BaseActivity {

    /**
     * The callback index is later used to fetch an UnlockCallback on success or on back press;
     * withoutAnimation removes the opening transition here, and finish removes the closing one.
     */
    public static void startConfirm(Activity from, boolean withoutAnimation, int callbackIndex) {
        Intent intent = new Intent(from, PasswordProtectionActivity.class);
        intent.putExtra("key_mode", MODE_CONFIRM);
        intent.putExtra("key_without_animation", withoutAnimation);
        intent.putExtra("key_callback_index", callbackIndex);
        from.startActivity(intent);
        if (withoutAnimation) {
            // overridePendingTransition must come right after startActivity to apply to that
            // transition.
            from.overridePendingTransition(0, 0);
        }
    }

    /**
     * Starts the first of the two setup entries; the callback index is later used to fetch an
     * UnlockResultCallback, both on success and on back press.
     */
    public static void startSetup(Activity from, boolean withoutAnimation, int callbackIndex) {
        Intent intent = new Intent(from, PasswordProtectionActivity.class);
        intent.putExtra("key_mode", MODE_SETUP);
        intent.putExtra("key_without_animation", withoutAnimation);
        intent.putExtra("key_callback_index", callbackIndex);
        from.startActivity(intent);
        if (withoutAnimation) {
            from.overridePendingTransition(0, 0);
        }
    }

    /**
     * Stored in the "key_mode" extra, and any other value makes loadIntentArgs fail;
     * MODE_SETUP_TWICE also needs "key_pre_password", so it is launched only from
     * refreshPasswordDots.
     */
    private static final int MODE_CONFIRM = 1;
    private static final int MODE_SETUP = 2;
    private static final int MODE_SETUP_TWICE = 3;
    private int mode;
    private boolean withoutAnimation;
    /**
     * -1 when the extra is absent, and it is passed as it is to the take calls.
     */
    private int callbackIndex;
    private String inputPassword; // 当前输入的密码
    private String prePassword; // 上次输入的密码, 只有二次设置时有效
    private View rootView;
    private View contentContainer;
    private TextView hintTextView;
    /**
     * The four PIN boxes: refreshPasswordDots fills one for each digit entered and marks the next
     * empty box as selected.
     */
    private ImageView passwordArea1;
    private ImageView passwordArea2;
    private ImageView passwordArea3;
    private ImageView passwordArea4;
    /**
     * Grid separators, used only to be coloured in applyTheme.
     */
    private View rowSep1;
    private View rowSep2;
    private View rowSep3;
    private View rowSep4;
    private View columnSep1;
    private View columnSep2;
    private View columnSep3;
    private View columnSep4;
    private View columnSep5;
    private View columnSep6;
    private View columnSep7;
    private View columnSep8;
    /**
     * The ten digit keys all share one click listener, set in initViews.
     */
    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView key0;
    /**
     * The blank cell of the key grid; it is disabled and has no listener.
     */
    private View keyNone;
    private ImageView keyBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs between saveLockState and restoreLockState, and onDestroy wraps its
        // super call the same way, so keep each pair around its base-class call.
        AppLockManager.INSTANCE.saveLockState();
        super.onCreate(savedInstanceState);
        AppLockManager.INSTANCE.restoreLockState();

        setContentView(R.layout.activity_password_protection);
        // A missing or unknown mode, or a second entry without the first PIN, closes the screen,
        // and the return keeps initViews from running.
        if (!loadIntentArgs(savedInstanceState)) {
            finish();
            return;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        AppLockManager.INSTANCE.saveLockState();
        super.onDestroy();
        AppLockManager.INSTANCE.restoreLockState();
    }

    @Override
    public void finish() {
        super.finish();
        if (withoutAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel: confirm mode calls onDenied, and both setup modes call onFailure.
        // The callback is fetched by the index from the launching intent, and a null result is
        // skipped.
        switch (mode) {
            case MODE_CONFIRM:
                UnlockCallback confirmCallback = AppLockManager.INSTANCE.takeUnlockCallback(callbackIndex);
                if (confirmCallback != null) {
                    confirmCallback.onDenied(this);
                }
                break;
            case MODE_SETUP:
            case MODE_SETUP_TWICE:
                UnlockResultCallback setupCallback = AppLockManager.INSTANCE.takeResultCallback(callbackIndex);
                if (setupCallback != null) {
                    setupCallback.onFailure(this);
                }
                break;
        }

        // The base call closes the screen only after the callback has been told.
        super.onBackPressed();
    }

    @Override
    public boolean isAppLockRequired() {
        // Returns false so the lock check never applies to the PIN pad itself.
        return false;
    }

    @Override
    protected void applyTheme(int id) {
        super.applyTheme(id);

        rootView.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));
        hintTextView.setTextColor(themeHelper.getColor(R.color.activity_password_protection_hint_text_color_theme_l));

        Drawable pwdAreaBg = themeHelper.getDrawable(R.drawable.activity_password_protection_password_area_bg_theme_l);
        // Each view gets its own Drawable from the shared constant state, so the selected or
        // pressed state of one box or key does not change the look of the others.
        passwordArea1.setBackgroundDrawable(pwdAreaBg.getConstantState().newDrawable());
        passwordArea2.setBackgroundDrawable(pwdAreaBg.getConstantState().newDrawable());
        passwordArea3.setBackgroundDrawable(pwdAreaBg.getConstantState().newDrawable());
        passwordArea4.setBackgroundDrawable(pwdAreaBg.getConstantState().newDrawable());

        Drawable keyBg = themeHelper.getDrawable(R.drawable.activity_password_protection_key_bg_theme_l);
        // One ColorStateList serves all ten digit keys; it is immutable, so it holds no state for
        // any single view.
        ColorStateList keyTextColor = themeHelper.getColorStateList(R.color.activity_password_protection_key_text_color_theme_l);

        key1.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key1.setTextColor(keyTextColor);
        key2.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key2.setTextColor(keyTextColor);
        key3.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key3.setTextColor(keyTextColor);
        key4.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key4.setTextColor(keyTextColor);
        key5.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key5.setTextColor(keyTextColor);
        key6.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key6.setTextColor(keyTextColor);
        key7.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key7.setTextColor(keyTextColor);
        key8.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key8.setTextColor(keyTextColor);
        key9.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key9.setTextColor(keyTextColor);
        key0.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        key0.setTextColor(keyTextColor);

        // The blank cell and the back key take the same key background so the grid looks even; the
        // back key also gets its icon as the image.
        keyNone.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        keyBack.setBackgroundDrawable(keyBg.getConstantState().newDrawable());
        keyBack.setImageDrawable(themeHelper.getDrawable(R.drawable.activity_password_protection_key_back_fg_theme_l));

        int sepColor = themeHelper.getColor(R.color.activity_password_protection_key_sep_color_theme_l);
        rowSep1.setBackgroundColor(sepColor);
        rowSep2.setBackgroundColor(sepColor);
        rowSep3.setBackgroundColor(sepColor);
        rowSep4.setBackgroundColor(sepColor);
        columnSep1.setBackgroundColor(sepColor);
        columnSep2.setBackgroundColor(sepColor);
        columnSep3.setBackgroundColor(sepColor);
        columnSep4.setBackgroundColor(sepColor);
        columnSep5.setBackgroundColor(sepColor);
        columnSep6.setBackgroundColor(sepColor);
        columnSep7.setBackgroundColor(sepColor);
        columnSep8.setBackgroundColor(sepColor);
    }

    private boolean loadIntentArgs(Bundle args) {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // The default of -1 falls into the default branch and fails.
        mode = intent.getIntExtra("key_mode", -1);
        switch (mode) {
            case MODE_CONFIRM:
            case MODE_SETUP:
                break;
            case MODE_SETUP_TWICE:
                // The second entry needs the PIN from the first entry; without it the screen
                // cannot compare the two and closes.
                prePassword = intent.getStringExtra("key_pre_password");
                if (prePassword == null) {
                    return false;
                }
                break;
            default:
                return false;
        }

        withoutAnimation = intent.getBooleanExtra("key_without_animation", false);
        callbackIndex = intent.getIntExtra("key_callback_index", -1);
        return true;
    }

// 初始化

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        contentContainer = findViewById(R.id.content_container);
        hintTextView = (TextView) findViewById(R.id.hint_textview);
        passwordArea1 = (ImageView) findViewById(R.id.password_area_1);
        passwordArea2 = (ImageView) findViewById(R.id.password_area_2);
        passwordArea3 = (ImageView) findViewById(R.id.password_area_3);
        passwordArea4 = (ImageView) findViewById(R.id.password_area_4);

        key0 = (TextView) findViewById(R.id.key_0);
        key1 = (TextView) findViewById(R.id.key_1);
        key2 = (TextView) findViewById(R.id.key_2);
        key3 = (TextView) findViewById(R.id.key_3);
        key4 = (TextView) findViewById(R.id.key_4);
        key5 = (TextView) findViewById(R.id.key_5);
        key6 = (TextView) findViewById(R.id.key_6);
        key7 = (TextView) findViewById(R.id.key_7);
        key8 = (TextView) findViewById(R.id.key_8);
        key9 = (TextView) findViewById(R.id.key_9);
        keyNone = (TextView) findViewById(R.id.key_none);
        keyBack = (ImageView) findViewById(R.id.key_back);
        rowSep1 = findViewById(R.id.row_sep_1);
        rowSep2 = findViewById(R.id.row_sep_2);
        rowSep3 = findViewById(R.id.row_sep_3);
        rowSep4 = findViewById(R.id.row_sep_4);
        columnSep1 = findViewById(R.id.column_sep_1);
        columnSep2 = findViewById(R.id.column_sep_2);
        columnSep3 = findViewById(R.id.column_sep_3);
        columnSep4 = findViewById(R.id.column_sep_4);
        columnSep5 = findViewById(R.id.column_sep_5);
        columnSep6 = findViewById(R.id.column_sep_6);
        columnSep7 = findViewById(R.id.column_sep_7);
        columnSep8 = findViewById(R.id.column_sep_8);

        // The hint text tells the user which of the three steps is showing.
        switch (mode) {
            case MODE_CONFIRM:
                hintTextView.setText(R.string.activity_password_protection_hint_confirm);
                break;
            case MODE_SETUP:
                hintTextView.setText(R.string.activity_password_protection_hint_setup_1);
                break;
            case MODE_SETUP_TWICE:
                hintTextView.setText(R.string.activity_password_protection_hint_setup_2);
                break;
        }

        keyNone.setEnabled(false);
        // The first draw, with no input, selects box 1 and leaves all four boxes empty.
        refreshPasswordDots();

        PinKeyClickListener digitCallback = new PinKeyClickListener(this);
        key0.setOnClickListener(digitCallback);
        key1.setOnClickListener(digitCallback);
        key2.setOnClickListener(digitCallback);
        key3.setOnClickListener(digitCallback);
        key4.setOnClickListener(digitCallback);
        key5.setOnClickListener(digitCallback);
        key6.setOnClickListener(digitCallback);
        key7.setOnClickListener(digitCallback);
        key8.setOnClickListener(digitCallback);
        key9.setOnClickListener(digitCallback);

        keyBack.setOnClickListener(new PasswordResetClickListener(this));
    }

// 密码

    void appendDigit(String digit) {
        // The first digit replaces a null password, and later ones are appended; a null digit
        // changes nothing. For example, null with "7" gives "7", and then "3" gives "73".
        if (inputPassword == null) {
            inputPassword = digit;
        } else if (digit != null) {
            inputPassword += digit;
        }

        refreshPasswordDots();
    }

    final void deleteDigit() {
        // Does nothing on a null or empty password; "5" becomes "", which refreshPasswordDots
        // treats the same as null.
        if (!TextUtils.isEmpty(inputPassword)) {
            inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
        }

        refreshPasswordDots();
    }

    private void refreshPasswordDots() {
        Drawable fgDrawable = themeHelper.getDrawable(R.drawable.activity_password_protection_password_area_fg_theme_l);

        // Boxes up to the entered length are filled and the next one is selected as the cursor;
        // with length 2, boxes 1 and 2 are filled, box 3 is selected and box 4 is empty.
        if (TextUtils.isEmpty(inputPassword)) {
            passwordArea1.setSelected(true);
            passwordArea1.setImageDrawable(null);
            passwordArea2.setSelected(false);
            passwordArea2.setImageDrawable(null);
            passwordArea3.setSelected(false);
            passwordArea3.setImageDrawable(null);
            passwordArea4.setSelected(false);
            passwordArea4.setImageDrawable(null);
        } else if (inputPassword.length() == 1) {
            passwordArea1.setSelected(false);
            passwordArea1.setImageDrawable(fgDrawable);
            passwordArea2.setSelected(true);
            passwordArea2.setImageDrawable(null);
            passwordArea3.setSelected(false);
            passwordArea3.setImageDrawable(null);
            passwordArea4.setSelected(false);
            passwordArea4.setImageDrawable(null);
        } else if (inputPassword.length() == 2) {
            passwordArea1.setSelected(false);
            passwordArea1.setImageDrawable(fgDrawable);
            passwordArea2.setSelected(false);
            passwordArea2.setImageDrawable(fgDrawable);
            passwordArea3.setSelected(true);
            passwordArea3.setImageDrawable(null);
            passwordArea4.setSelected(false);
            passwordArea4.setImageDrawable(null);
        } else if (inputPassword.length() == 3) {
            passwordArea1.setSelected(false);
            passwordArea1.setImageDrawable(fgDrawable);
            passwordArea2.setSelected(false);
            passwordArea2.setImageDrawable(fgDrawable);
            passwordArea3.setSelected(false);
            passwordArea3.setImageDrawable(fgDrawable);
            passwordArea4.setSelected(true);
            passwordArea4.setImageDrawable(null);
        } else {
            // Four or more digits fill every box and leave none selected.
            passwordArea1.setSelected(false);
            passwordArea1.setImageDrawable(fgDrawable);
            passwordArea2.setSelected(false);
            passwordArea2.setImageDrawable(fgDrawable);
            passwordArea3.setSelected(false);
            passwordArea3.setImageDrawable(fgDrawable);
            passwordArea4.setSelected(false);
            passwordArea4.setImageDrawable(fgDrawable);
        }

        // Acts only at exactly four digits; a longer input only redraws, because this check needs
        // the length to equal 4.
        if (inputPassword != null && inputPassword.length() == 4) {
            switch (mode) {
                case MODE_CONFIRM:
                    // 判断密码是否正确, 如果正确则解锁
                    boolean unlocked = AppLockManager.INSTANCE.verifyPassword(inputPassword);
                    if (unlocked) {
                        // The unlocked flag is set before the callback runs and before the screen
                        // closes.
                        AppLockManager.INSTANCE.setUnlocked(true);
                        UnlockCallback unlockCallback = AppLockManager.INSTANCE.takeUnlockCallback(callbackIndex);
                        if (unlockCallback != null) {
                            unlockCallback.onUnlocked(this);
                        }
                        finish();
                    } else {
                        ToastHelper.showMessage(getString(R.string.password_error), true);
                        // The input is cleared and the boxes are redrawn before the shake, so the
                        // user starts again from an empty row on the same screen.
                        inputPassword = null;
                        refreshPasswordDots();
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.activity_password_protection_error_shake);
                        contentContainer.startAnimation(shake);
                    }
                    break;
                case MODE_SETUP:
                    // 进入二次输入界面
                    Intent intent = new Intent(this, PasswordProtectionActivity.class);
                    intent.putExtra("key_mode", MODE_SETUP_TWICE);
                    intent.putExtra("key_without_animation", withoutAnimation);
                    intent.putExtra("key_callback_index", callbackIndex);
                    // The first PIN goes to the new instance as an extra; the finish call that
                    // follows closes this entry, so back from the second entry does not return to
                    // it.
                    intent.putExtra("key_pre_password", inputPassword);
                    startActivity(intent);
                    finish();
                    if (withoutAnimation) {
                        // As in the launch helpers, the override is applied right after the
                        // transition calls.
                        overridePendingTransition(0, 0);
                    }
                    break;
                case MODE_SETUP_TWICE:
                    // 比较两次密码是否一致
                    boolean consistent = inputPassword.equals(prePassword);
                    if (consistent) {
                        // The PIN is stored and the unlocked flag set before onSuccess runs, so
                        // both are in place when the callback is called.
                        AppLockManager.INSTANCE.setUnlocked(true);
                        AppLockManager.INSTANCE.setPassword(inputPassword);
                        UnlockResultCallback resultCallback = AppLockManager.INSTANCE.takeResultCallback(callbackIndex);
                        if (resultCallback != null) {
                            resultCallback.onSuccess(this);
                        }
                        finish();
                    } else {
                        // On a mismatch, setup starts over at the first entry; the new instance
                        // gets no "key_pre_password", so the earlier PIN is dropped, while the
                        // same callback index goes along so the result still reaches the same
                        // callback.
                        ToastHelper.showMessage(getString(R.string.two_password_input_error), true);
                        Intent i = new Intent(this, PasswordProtectionActivity.class);
                        i.putExtra("key_mode", MODE_SETUP);
                        i.putExtra("key_without_animation", withoutAnimation);
                        i.putExtra("key_callback_index", callbackIndex);
                        startActivity(i);
                        finish();
                        if (withoutAnimation) {
                            overridePendingTransition(0, 0);
                        }
                    }
                    break;
            }
        }
    }

} /* End Of PasswordProtectionActivity */
