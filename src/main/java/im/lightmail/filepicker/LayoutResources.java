/*
 * Holds seven int constants named after layouts, with distinct values 2130903098 to 2130903104,
 * inlined at compile time into any class that reads them.
 */
package im.lightmail.filepicker;

/**
 * Layout Resources holder.
 *
 */
public final class LayoutResources {

    public static final int fp_file_picker = 2130903100;
    public static final int fp_file_picker_grid_item = 2130903101;
    public static final int fp_file_picker_list_item = 2130903102;
    public static final int fp_dialog_waiting = 2130903099;
    public static final int fp_content_empty = 2130903098;
    public static final int fp_main_layout = 2130903103;
    public static final int fp_view_mode_pick = 2130903104;

}
