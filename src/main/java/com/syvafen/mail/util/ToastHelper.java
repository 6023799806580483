/*
 * Shows the app's styled toasts from the application context: a themed message toast and a
 * back-to-exit hint. Both entry points do nothing unless the lock manager reports started
 * activities. Each one cancels the other kind, and any earlier toast of its own kind, before
 * showing a new one, so at most one of them is up at a time. The two static fields hold the
 * current toasts so later calls and cancelAll can cancel them.
 */
package com.syvafen.mail.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.AppLockManager;

public final class ToastHelper {

    /**
     * The current toast of each kind, or null once cancelled; shared by all callers.
     */
    private static Toast messageToast;
    private static Toast exitToast;

    /**
     * The duration comes from the message length; see getToastDuration.
     */
    public static void showMessage(String message, boolean isError) {
        showToast(message, getToastDuration(message), isError);
    }

    private static int getToastDuration(String message) {
        // More than 15 characters gives LENGTH_LONG. For example, "Sent" (4) stays short, a
        // 20-character message is long, and null is short.
        return message != null && message.length() > 15 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public static void cancelAll() {
        // Nulling the fields after cancel means a later call does not cancel the same toast again.
        if (messageToast != null) {
            messageToast.cancel();
            messageToast = null;
        }
        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }
    }

    /**
     * Show a toast to indicate that
     * user should press back again to exit.
     */
    public static void showExitHint() {
        // With no started activities there is no visible screen for the hint, so nothing is shown.
        if (!AppLockManager.INSTANCE.hasStartedActivities()) {
            return;
        }
        Context context = LightMailApplication.getInstance();
        ThemeManager themeManager = ThemeManager.getInstance();
        Resources res = context.getResources();

        if (messageToast != null) {
            messageToast.cancel();
            messageToast = null;
        }

        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }

        TextView tv = new TextView(context);
        // The hint's view is built in code instead of from a layout, styled with the current
        // theme's colors.
        tv.setBackgroundDrawable(themeManager.getDrawable(R.drawable.undo_popup_window_background_normal_theme_l));
        tv.setTextColor(themeManager.getColor(R.color.undo_popup_window_text_color_theme_l));
        tv.setText(R.string.press_back_again_to_exit);
        tv.setGravity(Gravity.CENTER);
        // getDimension already returns pixels, so the size is set in PX; using SP here would scale
        // it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.exit_confirm_toast_text_size));
        tv.setPadding(res.getDimensionPixelOffset(R.dimen.exit_confirm_toast_padding_left_right),
                res.getDimensionPixelOffset(R.dimen.exit_confirm_toast_padding_top_bottom),
                res.getDimensionPixelOffset(R.dimen.exit_confirm_toast_padding_left_right),
                res.getDimensionPixelOffset(R.dimen.exit_confirm_toast_padding_top_bottom));
        // A toast with a custom view must be built with new Toast and setView rather than
        // makeText.
        exitToast = new Toast(context);
        exitToast.setView(tv);
        exitToast.setDuration(Toast.LENGTH_SHORT);
        exitToast.show();
    }

    private static void showToast(String message, int duration, boolean isError) {
        if (!AppLockManager.INSTANCE.hasStartedActivities()) {
            return;
        }
        Context context = LightMailApplication.getInstance();
        ThemeManager themeManager = ThemeManager.getInstance();

        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }

        // The old message toast is cancelled here, and the field is replaced by the new toast just
        // below.
        if (messageToast != null) {
            messageToast.cancel();
        }

        messageToast = new Toast(context);
        // The layout must contain a TextView with id text, which the lookup below depends on.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        messageToast.setView(view);
        // FILL_HORIZONTAL with TOP and a y offset of the title bar height places the toast at full
        // width just below the title bar.
        messageToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, context.getResources().getDimensionPixelOffset(R.dimen.titlebar_height));
        messageToast.setDuration(duration);

        // isError only picks the background color; the text color is the same for both.
        if (isError) {
            view.setBackgroundColor(themeManager.getColor(R.color.toast_bg_color_fail_theme_l));
        } else {
            view.setBackgroundColor(themeManager.getColor(R.color.toast_bg_color_normal_theme_l));
        }

        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setTextColor(themeManager.getColor(R.color.toast_text_color_theme_l));
        tv.setText(message);

        messageToast.show();
    }

}
