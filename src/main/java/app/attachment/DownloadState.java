/*
 * The three download states the adapter derives from the cache and branches taps on.
 */
package app.attachment;

enum DownloadState {
	UNDOWNLOAD, DOWNLOADING, DOWNLOADED
}
