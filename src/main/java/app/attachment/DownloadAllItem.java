/*
 * Marker row for the download-all card, created only through create().
 */
package app.attachment;

public class DownloadAllItem extends ListItem {

	public static DownloadAllItem create() {
		return new DownloadAllItem();
	}

	private DownloadAllItem() {

	}
}
