/*
 * Starts a ScanTask on a cached thread pool for a non-empty path list. A null or empty list starts
 * nothing, and the loader is never called. context must be set before scanning, because ScanTask
 * broadcasts through it. shutdownExecutor interrupts any running scans.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class FileScanManager {
	private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	Context context;

	public void shutdownExecutor() {
		executor.shutdownNow();
	}

	public void scanAndLoad(List<String> scanPath, List<FileGridEntry> items, FileLoader loader) {
		if  (scanPath != null && scanPath.size() > 0) {
			ScanTask task = new ScanTask(this, scanPath, loader, items);
			task.executeOnExecutor(executor, new Void[0]);
		}
	}
}
