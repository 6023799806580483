/*
 * Turns a byte count into a short localized size string: plain bytes up to 1024, then whole KB,
 * then MB and GB with one decimal.
 */
package app.filebrowser;

import com.syvafen.mail.R;
import android.content.Context;


/**
 * Size 格式化辅助类
 */
public class FileSizeFormatter {
    /**
     * 根据文件字节数返回相应的字符串，如字节数-xxx字节，千字节-xxx KB,兆字节-xxx MB
     * @param context Context对象，获取字符串资源
     * @param sizeBytes 传入的字节大小
     * @return 合适的字符串
     */
    public static String formatSize(Context context, long sizeBytes) {
        // The thresholds mix bases: MB is 1024*1000 = 1,024,000 bytes. Division truncates, so
        // 2,560,000 / 102,400 gives 25 tenths, shown as 2.5. For KB, 1536 / 102.4 / 10 = 1.5,
        // which rounds to 2.
        long megabyte = 1024 * 1000;
        long gigabyte = megabyte * 1000;
        if (sizeBytes > gigabyte) {
            float v = (float) (sizeBytes / (gigabyte / 10)) / 10;
            return v + context.getString(R.string.fo_abbrev_gigabytes);
        } else if (sizeBytes > megabyte) {
            float v = (float) (sizeBytes / (megabyte / 10)) / 10;
            return v + context.getString(R.string.fo_abbrev_megabytes);
        } else if (sizeBytes > 1024) {
            float v = (float) (sizeBytes / 102.4) / 10;
            return Math.round(v) + context.getString(R.string.fo_abbrev_kilobytes);
        } else {
            return sizeBytes + context.getString(R.string.fo_abbrev_bytes);
        }
    }
}
