/*
 * Holds 48 int constants named after view ids, all distinct and inlined at compile time into any
 * class that reads them. Apart from empty_text, the values fill 2131493175 to 2131493221 with no
 * gaps, though declaration order does not follow value order.
 */
package im.lightmail.filepicker;

/**
 * Id Resources holder.
 *
 */
public final class IdResources {

    public static final int fp_list_grid_layout = 2131493183;
    public static final int fp_listview = 2131493184;
    public static final int fp_gridview = 2131493185;
    /**
     * empty_text is the only name without the fp_ prefix, and its value, 2131492891, lies below
     * the block the others share.
     */
    public static final int empty_text  = 2131492891;
    public static final int fp_content_empty = 2131493186;
    public static final int fp_snapshot_view = 2131493182;


    public static final int fp_picker_view_top_back = 2131493179;
    public static final int fp_picker_view_top_text = 2131493180;
    public static final int fp_picker_view_top_ok = 2131493181;
    public static final int fp_picker_view_top = 2131493178;

    public static final int fp_category_image = 2131493188;
    public static final int fp_category_name = 2131493189;
    public static final int fp_category_item = 2131493187;
    public static final int fp_image_item_image_view = 2131493191;
    public static final int fp_grid_select_view = 2131493198;
    public static final int fp_image_item = 2131493190;
    public static final int fp_video_item_image_view = 2131493193;
    public static final int fp_video_item = 2131493192;
    public static final int fp_video_item_type_view = 2131493194;
    public static final int fp_file_item = 2131493195;
    public static final int fp_file_item_image_view = 2131493196;
    public static final int fp_file_item_name = 2131493197;
    public static final int fp_file_type_icon = 2131493200;
    public static final int fp_file_type_icon_parent = 2131493199;
    public static final int fp_file_suffix = 2131493201;
    public static final int fp_file_info_parent = 2131493202;
    public static final int fp_file_info = 2131493203;
    public static final int fp_file_name = 2131493204;
    public static final int fp_file_size = 2131493205;

    public static final int fp_forward_icon = 2131493206;
    public static final int fp_check_box_icon = 2131493207;

    public static final int fp_folder_file_num = 2131493208;
    public static final int fp_divider = 2131493209;

    /**
     * These names match the R.id fields that PickModeActivity and PickModeCheckListener look up.
     * Those classes compare against R.id, not these constants, so editing a value here does not
     * change which view or radio button they recognise.
     */
    public static final int fp_file_picker_view = 2131493210;
    public static final int fp_file_mode = 2131493211;
    public static final int fp_file_mode_image = 2131493212;
    public static final int fp_file_mode_video = 2131493213;
    public static final int fp_file_mode_image_video = 2131493214;
    public static final int fp_file_mode_all_file = 2131493215;
    public static final int fp_view_mode = 2131493216;
    public static final int fp_view_mode_normal = 2131493217;
    public static final int fp_view_mode_full = 2131493218;
    public static final int fp_view_mode_auto = 2131493219;
    /**
     * fp_folder_pick holds 2131493221, one above fp_file_pick's 2131493220, though it is declared
     * first.
     */
    public static final int fp_folder_pick = 2131493221;
    public static final int fp_file_pick = 2131493220;
    /**
     * fp_root, fp_animation and fp_progress take the lowest three values, 2131493175 to
     * 2131493177, despite coming last.
     */
    public static final int fp_root = 2131493175;
    public static final int fp_animation = 2131493176;
    public static final int fp_progress = 2131493177;

}
