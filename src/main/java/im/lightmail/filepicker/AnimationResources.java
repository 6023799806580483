/*
 * Holds one compile-time int constant named for an animation, inlined into any class that reads
 * it.
 */
package im.lightmail.filepicker;

/**
 * Animation Resources holder.
 *
 */
public final class AnimationResources {

    public static final int fp_progress_clockwise_rotate = 2130968589;

}
