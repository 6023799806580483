/*
 * A two-step contract: ScanTask calls load on a background thread, then passes its result to
 * deliver on the UI thread.
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.util.List;

public interface FileLoader {

	public List<FileGridEntry> load();
	
	public void deliver(List<FileGridEntry> items);

}
