/*
 * Caches the four views of one file list row, so FileListAdapter looks them up once per row view.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.widget.ImageView;
import android.widget.TextView;

class FileItemViewHolder {
    public ImageView folderIcon;
    public ImageView borderIcon;
    public TextView folderText;
    public TextView fileNameText;
}
