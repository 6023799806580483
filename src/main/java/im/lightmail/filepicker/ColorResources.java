/*
 * Holds 30 int constants named after colors, with distinct values from 2131230720 to 2131230749.
 * Each is a compile-time constant inlined into the classes that read it.
 */
package im.lightmail.filepicker;

/**
 * Color Resources holder.
 *
 */
public final class ColorResources {

    public static final int fp_file_name_color = 2131230720;
    public static final int fp_file_folder_name_color = 2131230721;
    public static final int fp_transparent = 2131230722;
    /**
     * The hex digits in each name are not the constant's value. For example, fp_color_ffffff holds
     * 2131230729, not 0xFFFFFF, so passing one of these ints where a color value is expected would
     * not give the color its name spells.
     */
    public static final int fp_color_333333 = 2131230723;
    public static final int fp_color_797e80 = 2131230724;
    public static final int fp_color_3d3d45 = 2131230725;
    public static final int fp_color_4a4d54 = 2131230726;
    /**
     * Values 2131230727 to 2131230735 are declared out of order; for example, fp_color_25292c gets
     * 2131230728 before fp_color_32373b gets 2131230727. From fp_color_787b84 on, each value is
     * one above the last.
     */
    public static final int fp_color_25292c = 2131230728;
    public static final int fp_color_32373b = 2131230727;
    public static final int fp_color_595959 = 2131230732;
    public static final int fp_color_9195a1 = 2131230730;
    public static final int fp_color_ffffff = 2131230729;
    public static final int fp_color_b2b8ca = 2131230734;
    public static final int fp_color_232528 = 2131230731;
    public static final int fp_color_676869 = 2131230735;
    public static final int fp_color_595c65 = 2131230733;
    public static final int fp_color_787b84 = 2131230736;
    public static final int fp_color_d1d2d4 = 2131230737;
    public static final int fp_color_303b41 = 2131230738;
    public static final int fp_color_43484e = 2131230739;
    public static final int fp_color_794949 = 2131230740;
    public static final int fp_color_456d43 = 2131230741;
    public static final int fp_color_764d76 = 2131230742;
    public static final int fp_color_716a47 = 2131230743;
    public static final int fp_color_4b6479 = 2131230744;
    public static final int fp_color_2e3e4f = 2131230745;
    public static final int fp_color_2e452d = 2131230746;
    public static final int fp_color_563230 = 2131230747;
    public static final int fp_color_523b53 = 2131230748;
    public static final int fp_color_544e31 = 2131230749;

}
