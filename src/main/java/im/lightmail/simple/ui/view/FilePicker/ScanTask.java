/*
 * A background job that expands each given path recursively into files and asks the media scanner
 * to rescan each one. It also rescans every entry in items whose file no longer exists, then runs
 * loader.load off the UI thread. onPostExecute hands that result to loader.deliver on the UI
 * thread. With a null loader the scanning still happens, but nothing is loaded or delivered.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ScanTask extends AsyncTask<Void, Void, List<FileGridEntry>> {
	final FileScanManager owner;
	private List<String> paths = null;
	private FileLoader loader;
	private List<FileGridEntry> items;

	public ScanTask(FileScanManager owner, List paths, FileLoader loader, List items) {

		this.owner = owner;
		this.paths = paths;
		this.loader = loader;
		this.items = items;
	}

	@Override
	protected List<FileGridEntry> doInBackground(Void... params) {
		return scanFiles(params);
	}

	@Override
	protected void onPostExecute(List<FileGridEntry> result) {
		deliverResult(result);
	}

	protected List<FileGridEntry> scanFiles(Void... params) {

		// FileScanManager starts this task only with a non-empty path list.
		int len = paths.size();

		List<String> files = new ArrayList<String>();
		
		for (int i = 0; i < len; i++) {
			File file = new File(paths.get(i));
			collectFiles(file, files);
		}
		
		int fileLen = files.size();
		for (int i=0; i< fileLen; i++) {
			scanMediaFile(files.get(i));
		}

		// Checks the existing grid entries. Entries with a null path are skipped.
		int arrayLen = items.size();

		for (int i = 0; i < arrayLen; i++) {

			String itemPath = items.get(i).getPath();

			if (itemPath != null) {

				// entries whose file is gone are rescanned so the media store drops them
				File tempFile = new File(itemPath);
				if (!tempFile.exists()) {
					scanMediaFile(tempFile.getAbsolutePath());
				}

			}
		}

		return loader != null ? loader.load() : null;
	}

	protected void deliverResult(List<FileGridEntry> items) {
		if (loader != null) {
			loader.deliver(items);
		}
	}

	private void collectFiles(File file, List<String> result) {
		if (file.isDirectory()) {
			File[] entries = file.listFiles();
			// listFiles returns null for an unreadable directory or an I/O error, so that
			// directory is skipped.
			if (entries == null) {
				return;
			}
			for (int i = 0; i < entries.length; ++i) {
				if (entries[i].isDirectory()) {
					collectFiles(entries[i], result);
				} else {
					result.add(entries[i].getAbsolutePath());
				}
			}
		} else {
			// A path that is not a directory is added as is, whether or not it exists.
			result.add(file.getAbsolutePath());
		}
	}
	
	/**
	 * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE through owner.context, which must be non-null.
	 */
	public void scanMediaFile(String fileAbsPath) {
		Uri uri = Uri.parse("file:///" + fileAbsPath);
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		owner.context.sendBroadcast(scanFileIntent);
	}

}
