/*
 * Shows a detail screen for one file: a title, its name, size, absolute path and last-modified
 * time, plus pixel width and height when the file is an image. Callers open it through start,
 * which packs the path, an optional display name and a theme id into the intent. onCreate reads
 * these back and fills each labelled row, where every row layout holds a label TextView and a
 * value TextView. For files that are not images it hides the width and height rows and their two
 * dividers.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.filebrowser.FileCategory;
import app.filebrowser.FileSizeFormatter;
import app.filebrowser.FileTypeHelper;
import app.theme2.ThemeHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AttachmentDetail extends BaseActivity  
{

	/**
	 * Row containers; each holds a label view (fo_small_tile) and a value view
	 * (fo_setting_content), looked up by the same ids inside each row.
	 */
	private RelativeLayout attachmentNameLayout;
    private RelativeLayout attachmentSizeLayout;
    private RelativeLayout filePathLayout;
    private RelativeLayout modifyDateLayout;
    private RelativeLayout widthLayout;
    private RelativeLayout heightLayout;
    
    /**
     * Cap on lines for the name and path rows, the only rows switched to multi-line.
     */
    private final int defaultMaxLines = 5;
    
    public static void start(Context context, String filePath, String fileName, int theme)
    {
        Intent i = new Intent(context, AttachmentDetail.class);
        // With both flags, an instance already in the task has the activities above it cleared and
        // gets the intent through onNewIntent instead of being created again.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("FILE_PATH", filePath);
        i.putExtra("FILE_NAME", fileName);
        i.putExtra("THEME_ID", theme);
        context.startActivity(i);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.initTheme(this);
		setContentView(R.layout.fo_attachment_detail);
		
		attachmentNameLayout  =   (RelativeLayout)findViewById(R.id.fo_attachment_name);
        attachmentSizeLayout  =   (RelativeLayout)findViewById(R.id.fo_attachment_size);
        filePathLayout        =   (RelativeLayout)findViewById(R.id.fo_attachment_file_path);
        modifyDateLayout      =   (RelativeLayout)findViewById(R.id.fo_attachment_modify_date);
        widthLayout           =   (RelativeLayout)findViewById(R.id.fo_attachment_width);
        heightLayout          =   (RelativeLayout)findViewById(R.id.fo_attachment_height);
        findViewById(R.id.fo_file_detail_cancelBtn).setOnClickListener(new FinishOnClickListener(this));
        
        // FILE_PATH must be present: new File(null) throws NullPointerException.
        String fileFullPath = getIntent().getStringExtra("FILE_PATH");
        String fileName     = getIntent().getStringExtra("FILE_NAME");
        File file = new File(fileFullPath);
        
        // With no display name supplied, the last path segment is used, e.g.
        // "/sdcard/docs/report.pdf" gives "report.pdf".
        if (null == fileName)
        {
        	fileName = file.getName();
        }
        
        Paint paint = new Paint();
        paint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.fo_file_detail_text_size));
        // Spare vertical room is the row height minus the rendered text height (descent - ascent),
        // e.g. a 96 px row with 40 px text leaves 56 px.
        int heightSpace = this.getResources().getDimensionPixelSize(R.dimen.fo_lightmail_setting_item_height) - (int )(paint.descent()-paint.ascent());
        // A quarter of the spare room goes above and a quarter below the wrapped text, e.g. 56 / 4
        // = 14 px each.
        int heightPadding = heightSpace / 4;
        
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.fo_attachment_title);
        TextView title = (TextView)titleLayout.findViewById(R.id.fo_attachment_title_name);
        title.setText(fileName);
        
        TextView name = (TextView)attachmentNameLayout.findViewById(R.id.fo_small_tile);
        TextView nameText = (TextView)attachmentNameLayout.findViewById(R.id.fo_setting_content);
        name.setText(this.getResources().getString(R.string.fo_attachment_text_name));
        
        nameText.setSingleLine(false);
        nameText.setMaxLines(defaultMaxLines);
        nameText.setPadding(0, heightPadding, 0, heightPadding);
        nameText.setText(fileName);
        
        TextView fileSize = (TextView)attachmentSizeLayout.findViewById(R.id.fo_small_tile);
        TextView size = (TextView)attachmentSizeLayout.findViewById(R.id.fo_setting_content);
        fileSize.setText(this.getResources().getString(R.string.fo_attachment_text_size));
        // File.length() returns 0 for a missing file, so the size row then shows the formatted
        // zero.
        size.setText(FileSizeFormatter.formatSize(this,file.length()));
        
        TextView path = (TextView)filePathLayout.findViewById(R.id.fo_small_tile);
        TextView pathText = (TextView)filePathLayout.findViewById(R.id.fo_setting_content);
        path.setText(this.getResources().getString(R.string.fo_attachment_text_path));
        
        pathText.setSingleLine(false);
        pathText.setMaxLines(defaultMaxLines);
        pathText.setPadding(0, heightPadding, 0, heightPadding);
        pathText.setText(file.getAbsolutePath());
        
        TextView modifyDate = (TextView)modifyDateLayout.findViewById(R.id.fo_small_tile);
        TextView dateText = (TextView)modifyDateLayout.findViewById(R.id.fo_setting_content);
        modifyDate.setText(this.getResources().getString(R.string.fo_attachment_text_modifydate));
        
        Calendar cal = Calendar.getInstance();
        // lastModified() is 0 when the file is missing or unreadable, which shows the epoch start
        // in the device time zone.
        cal.setTimeInMillis(file.lastModified());
        // Locale.US keeps the fixed pattern's digits and separators the same whatever the device
        // locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String date = formatter.format(cal.getTime());
        dateText.setText(date);
        
        // The category comes from the on-disk file name, not from the FILE_NAME extra, so a
        // renamed display name does not change it.
        if (FileCategory.TYPE_PIC == FileTypeHelper.getFileCategory(file.getName()))
        {
        	// image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read: outWidth and outHeight are filled without allocating
            // pixels, and they are -1 if the file cannot be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileFullPath, options);
            int imageWidth  = options.outWidth;
            int imageHeight = options.outHeight;
            
            TextView Twidth = (TextView)widthLayout.findViewById(R.id.fo_small_tile);
            TextView width  = (TextView)widthLayout.findViewById(R.id.fo_setting_content);
            Twidth.setText(this.getResources().getString(R.string.fo_attachment_text_width));
            // The number is joined directly to the unit string, e.g. 640 followed by the pixel
            // suffix.
            width.setText(imageWidth + this.getString(R.string.fo_attachment_pixel));
            
            TextView Theight = (TextView)heightLayout.findViewById(R.id.fo_small_tile);
            TextView height  = (TextView)heightLayout.findViewById(R.id.fo_setting_content);
            Theight.setText(this.getResources().getString(R.string.fo_attachment_text_height));
            height.setText(imageHeight + this.getString(R.string.fo_attachment_pixel));
        }
        else
        {
            // The two dividers are hidden together with the rows so no separator lines are left
            // stacked with nothing between them.
            widthLayout.setVisibility(View.GONE);
            heightLayout.setVisibility(View.GONE);
            findViewById(R.id.fo_divider5).setVisibility(View.GONE);
            findViewById(R.id.fo_divider4).setVisibility(View.GONE);
        } 
	}
}
