/*
 * Holds nine int constants named after strings. In declaration order their values rise by one from
 * 2131165185 to 2131165193, and they are inlined at compile time into any class that reads them.
 */
package im.lightmail.filepicker;

/**
 * String Resources holder.
 *
 */
public final class StringResources {

    public static final int fp_app_name = 2131165185;
    public static final int fp_gallery_item_camera = 2131165186;
    public static final int fp_gallery_item_gallery = 2131165187;
    public static final int fp_gallery_item_screenshot = 2131165188;
    public static final int fp_gallery_item_sd = 2131165189;
    public static final int fp_add_attachment =2131165190;
    public static final int fp_content_empty = 2131165191;
    public static final int fp_pick_folder = 2131165192;
    public static final int fp_internal_storage = 2131165193;

}
