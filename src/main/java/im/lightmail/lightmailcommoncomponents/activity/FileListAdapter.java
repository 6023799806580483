/*
 * Adapter for the FileBrowser's current entries. It takes display names from browser.fileNames and
 * File objects from browser.fileList at the same position. Folders get the theme's folder icon,
 * image files a thumbnail loaded by browser.iconLoader, and other files a text label and
 * background from FileTypeHelper.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import app.filebrowser.FileTypeHelper;
import app.filebrowser.FileUtils;
import app.filebrowser.LabelInfo;
import app.theme2.ThemeHelper;

class FileListAdapter extends BaseAdapter {
    final FileBrowser  browser;
    
    FileListAdapter(FileBrowser browser){
        this.browser = browser;
    }


    @Override
    public int getCount() {
        // The count comes from fileNames, so fileList must hold at least as many entries in the
        // same order; ArchiveListTask fills both together.
        return browser.fileNames.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as both item and id; getView reads the browser's lists
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewItem = convertView;
        // A recycled row keeps its holder in its tag. Only a new row is inflated and has its views
        // looked up.
        if (viewItem == null)
            viewItem = browser.inflater.inflate(R.layout.fo_file_list_item, parent, false);

        FileItemViewHolder holder = (FileItemViewHolder) viewItem.getTag();
        if (holder == null) {
            holder = new FileItemViewHolder();
            holder.folderIcon = (ImageView) viewItem.findViewById(R.id.fo_folder_iv);
            holder.borderIcon = (ImageView) viewItem.findViewById(R.id.fo_folder_border_radius);
            holder.folderText = (TextView) viewItem.findViewById(R.id.fo_folder_tv);
            holder.fileNameText = (TextView) viewItem.findViewById(R.id.fo_file_name);
            viewItem.setTag(holder);
        }
        File file = browser.fileList.get(position);
        if (file.isDirectory()) {
            holder.folderIcon.setVisibility(View.VISIBLE);
            holder.folderText.setVisibility(View.GONE);
            // A -1 is passed as the fallback if the theme does not define the folder drawable
            // attribute.
            holder.folderIcon.setImageResource(ThemeHelper.getAttrResourceId(browser, R.attr.fo_file_type_folder_drawable, -1));
            holder.borderIcon.setVisibility(View.GONE);
        } else {

            // The extension is the text after the last dot. With no dot the whole name is checked.
            if (FileUtils.isImageExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1))) {
                holder.folderIcon.setVisibility(View.VISIBLE);
                holder.borderIcon.setVisibility(View.VISIBLE);
                holder.folderText.setVisibility(View.GONE);
                // Thumbnails load from the file's URI string into the icon view, with the border
                // icon shown around it.
                browser.iconLoader.loadImage(Uri.fromFile(file).toString(), holder.folderIcon, false);
            } else {
                holder.folderIcon.setVisibility(View.GONE);
                holder.borderIcon.setVisibility(View.GONE);
                holder.folderText.setVisibility(View.VISIBLE);
                LabelInfo labelInfo = FileTypeHelper.getFileIcon(browser, file);
                holder.folderText.setText(labelInfo.text);
                // Non-image files show a text label over a background drawable, both from
                // FileTypeHelper.
                holder.folderText.setBackgroundDrawable(labelInfo.icon);
            }

        }
        holder.fileNameText.setText(browser.fileNames[position]);

        return viewItem;
    }
}
