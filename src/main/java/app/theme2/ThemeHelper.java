/*
 * Turns a skin id into one of three styles and applies it either to an activity's own theme or to
 * one shared Theme held in a static field. initTheme and applyTheme create the shared theme on
 * first use and layer a style over it with force set. getThemeResourceId reads from that shared
 * theme, so one of them must run first. resetTheme clears the field, so the next call starts a
 * fresh theme.
 */
package app.theme2;

import com.syvafen.mail.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ThemeHelper {
    private static Resources.Theme theme;

    /**
     * Ids 2 and 3 get their own styles; every other id, 1 included, gets fb_theme_l.
     */
    public static int themeStyle(int skinID) {
        int style = R.style.fb_theme_l;
        if (skinID == 1) {
            style = R.style.fb_theme_l;
        } else if (skinID == 2) {
            style = R.style.fb_theme_d;
        } else if (skinID == 3) {
            style = R.style.fb_theme_n;
        }

        return style;
    }

    public static void applyActivityTheme(Activity activity) {
        // The id comes from the "THEME_ID" intent extra and defaults to 1, which maps to
        // fb_theme_l.
        int skinID = activity.getIntent().getIntExtra("THEME_ID", 1);
        int style = themeStyle(skinID);
        activity.getTheme().applyStyle(style, true);
    }

    public static void initTheme(Context ctx) {
        if (theme == null)
            theme = ctx.getResources().newTheme();
        // fb_theme_l is applied with force on every call, so it overrides values from any style
        // applied to the shared theme before.
        theme.applyStyle(R.style.fb_theme_l, true);
    }

    public static void applyTheme(Context context, int skin) {
        int style = themeStyle(skin);
        if (theme == null)
            theme = context.getResources().newTheme();
        theme.applyStyle(style, true);
    }

    public static int getAttrResourceId(Context ctx, int attrId, int defValue) {
        final int[] attr = new int[]{attrId};
        // Reads from the context's own theme, not the shared one.
        final TypedArray ta = ctx.getTheme().obtainStyledAttributes(attr);
        int ret = ta.getResourceId(0, defValue);
        ta.recycle();
        return ret;
    }

    public static int getThemeResourceId(int attrId, int defValue) {
        final int[] attr = new int[]{attrId};
        // Throws NullPointerException unless initTheme or applyTheme has run since start or since
        // the last resetTheme.
        final TypedArray ta = theme.obtainStyledAttributes(attr);
        int ret = ta.getResourceId(0, defValue);
        ta.recycle();
        return ret;
    }

    public static void resetTheme() {
        theme = null;
    }
}
