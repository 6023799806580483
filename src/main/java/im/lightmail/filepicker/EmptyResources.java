package im.lightmail.filepicker;

/**
 * Empty Resources holder.
 *
 */
public final class EmptyResources {

}
