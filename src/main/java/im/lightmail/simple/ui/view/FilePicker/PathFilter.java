/*
 * A predicate on a file path. FileGridAdapter shows a cell's selection badge when it returns true.
 */
package im.lightmail.simple.ui.view.FilePicker;

public interface PathFilter {

	boolean accept(String path);

}
