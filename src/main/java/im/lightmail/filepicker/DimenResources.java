/*
 * Holds ten int constants named after dimensions, with distinct values 2131296256 to 2131296265,
 * inlined at compile time into any class that reads them.
 */
package im.lightmail.filepicker;

/**
 * Dimen Resources holder.
 *
 */
public final class DimenResources {

    /**
     * The five extension-length text sizes take the top five values, 2131296261 to 2131296265, in
     * the order one, two, three, four, too_long. The padding and top bar entries take the lower
     * five.
     */
    public static final int fp_listitem_file_extension_length_one_text_size = 2131296261;
    public static final int fp_listitem_file_extension_length_two_text_size = 2131296262;
    public static final int fp_listitem_file_extension_length_three_text_size = 2131296263;
    public static final int fp_listitem_file_extension_length_four_text_size = 2131296264;
    public static final int fp_listitem_file_extension_length_too_long_text_size = 2131296265;
    public static final int fp_listview_filename__padding_right = 2131296260;
    public static final int fp_topbar_textview_paddingleft = 2131296256;
    public static final int fp_topbar_textview_paddingright = 2131296257;
    public static final int fp_topbar_textview_text_size = 2131296258;
    public static final int fp_topbar_height = 2131296259;


}
