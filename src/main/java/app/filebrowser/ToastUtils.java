/*
 * Shows themed toasts inflated from one shared layout, placed at the top with a vertical offset
 * and a fail or normal background. showText and showTextRes go through showToast, which cancels
 * the previous toast kept in a static field, so each new message replaces the last one.
 * showNewToast builds a separate toast that is never stored, so later calls cannot cancel it.
 * Messages longer than 15 characters get the long duration.
 */
package app.filebrowser;

import com.syvafen.mail.R;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.theme2.ThemeHelper;

public final class ToastUtils {

    /**
     * Last toast started by showToast. Only that path reads or replaces it.
     */
    private static Toast toast = null;

    public static void showText(Context context, String msg, int y_offset, boolean isFailToast) {
        int duration = Toast.LENGTH_SHORT;
        // A null message keeps the short duration.
        if (msg != null && msg.length() > 15) {
            duration = Toast.LENGTH_LONG;
        }
        showToast(context, msg, duration, y_offset, isFailToast);
    }

    public static void showTextRes(Context context, int res, int y_offset, boolean isFailToast) {
        String msg = context.getResources().getString(res);
        int duration = Toast.LENGTH_SHORT;
        if (msg != null && msg.length() > 15) {
            duration = Toast.LENGTH_LONG;
        }
        showToast(context, msg, duration, y_offset, isFailToast);
    }

    private static void showToast(Context context, String msg, int duration, int y_offset, boolean isFailToast) {
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        configureToast(toast, context, msg, duration, y_offset, isFailToast);
    }

    private static void configureToast(Toast toast, Context context, String msg, int duration,
                                       int y_offset, boolean isFailToast) {
        // This toast parameter shadows the field. showToast always passes a newly made toast, so
        // this branch does not run from there.
        if (toast == null) {
            toast = new Toast(context);
        }

        View toastView = LayoutInflater.from(context).inflate(R.layout.fo_toast_layout, null);
        toast.setView(toastView);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, y_offset);
        toast.setDuration(duration);

        if (isFailToast) {
            // Looks up attributes through getAttrResourceId with the given context. showNewToast
            // uses getThemeResourceId, which takes no context.
            toastView.setBackgroundResource(ThemeHelper.getAttrResourceId(context, R.attr.fo_toast_fail_bg_color, -1));
        } else {
            toastView.setBackgroundResource(ThemeHelper.getAttrResourceId(context, R.attr.fo_toast_normal_bg_color, -1));
        }

        TextView text = (TextView) toastView.findViewById(R.id.fo_toast_text);
        text.setTextColor(context.getResources().getColor(ThemeHelper
            .getAttrResourceId(context, R.attr.fo_toast_text_color, -1)));
        text.setText(msg);
        toast.show();
    }

    public static void showNewToast(Context ctx, int strRes, int yOffset, boolean fail) {
        String msg = ctx.getResources().getString(strRes);
        // A local toast, not the field, so any toast started by showToast is not cancelled here.
        Toast toast = new Toast(ctx);
        int duration = Toast.LENGTH_SHORT;
        if (msg != null && msg.length() > 15) {
            duration = Toast.LENGTH_LONG;
        }
        View viewLayout = LayoutInflater.from(ctx).inflate(R.layout.fo_toast_layout, null);
        toast.setView(viewLayout);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
        toast.setDuration(duration);
        if (fail) {
            int failBgRes = ThemeHelper.getThemeResourceId(R.attr.fo_toast_fail_bg_color, -1);
            viewLayout.setBackgroundResource(failBgRes);

        } else {
            int normalBgRes = ThemeHelper.getThemeResourceId(R.attr.fo_toast_normal_bg_color, -1);
            viewLayout.setBackgroundResource(normalBgRes);
        }

        TextView text = (TextView) viewLayout.findViewById(R.id.fo_toast_text);
        text.setTextColor(ctx.getResources().getColor(ThemeHelper
                .getThemeResourceId(R.attr.fo_toast_text_color, -1)));
        text.setText(msg);

        toast.show();
    }
}
