/*
 * Holds five int constants named after styles, inlined at compile time into any class that reads
 * them.
 */
package im.lightmail.filepicker;

/**
 * Style Resources holder.
 *
 */
public final class StyleResources {

    public static final int fp_dialog_style = 2131361796;
    /**
     * FilePickerActivity applies R.style.fp_theme_n or fp_theme_l, chosen by its theme_night
     * extra, rather than these fields.
     */
    public static final int fp_theme_l = 2131361792;
    public static final int fp_theme_n = 2131361793;
    public static final int AppBaseTheme = 2131361794;
    public static final int AppTheme = 2131361795;

}
