/*
 * Builds the HTML body for a message and copies its image files into the account's attachment
 * folder on a worker thread, then passes both to the owner's handler. The body comes from
 * MailBodyBuilder and is left empty when building throws. Every image path in the input
 * SparseArray is copied unless it already sits under the attachment or optimizing folder, and the
 * final path, byte length and pixel size are stored in an AttachmentInfo under the same key. The
 * result is posted as an ImageCacheCallback, which saves the body and images under folderId.
 */
package account;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.MailBodyBuilder;

import app.attachment2.AttachmentInfo;
import app.mail.model.Account;
import app.mail.model.MailMessage;
import app.mail.model.MailRelativeType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

class ImageCacheTask implements Runnable
{
    final AccountMailCache owner;
    final String accountName;
    final String mailbox;
    final boolean flag;
    final MailRelativeType settings;
    final MailMessage config;
    final Account info;
    final SparseArray images;
    final String folderId;
    final List entries;

    ImageCacheTask(AccountMailCache accountmailcache, String accountName, String mailbox, boolean flag, MailRelativeType mailrelativetype, MailMessage mailmessage, Account account, SparseArray sparsearray, String folderId, List list)
    {
        owner = accountmailcache;
        this.accountName = accountName;
        this.mailbox = mailbox;
        this.flag = flag;
        settings = mailrelativetype;
        config = mailmessage;
        info = account;
        images = sparsearray;
        this.folderId = folderId;
        entries = list;
    }

    @Override
    public void run()
    {
        String body = "";
        try
        {
            body = MailBodyBuilder.buildHtmlBody(accountName, mailbox, flag, settings, config.getOriginalFrom(), config.getOriginalTo(), config.getOriginalCc(), config.getOriginalDate(), config.getOriginalSubject(), config.getOriginalPlainText(), config.getOriginalRawHtml(), config.getAttachmentInfos());
        }
        catch(Throwable throwable) { }
        String address = info.getEmailAddrHeader() + "@" + info.getEmailAddrTail();
        // The subfolder name is the address twice with a separator between, so header h and tail t
        // give h@t/h@t beneath the attachment root.
        File attachmentDir = FileUtil.getAttachmentDir(address + File.separator + address);
        String attachmentPath;
        if(attachmentDir != null)
        {
            attachmentPath = attachmentDir.getAbsolutePath();
            // The trailing separator makes the prefix checks below match only files inside the
            // folder, not a sibling folder with the same leading name.
            if(!attachmentPath.endsWith(File.separator))
                attachmentPath = attachmentPath + File.separator;
        } else
        {
            attachmentPath = null;
        }
        File optimizingDir = FileUtil.getOptimizingFileDir();
        String optimizingPath;
        if(optimizingDir != null)
        {
            String path = optimizingDir.getAbsolutePath();
            optimizingPath = !path.endsWith(File.separator) ? path + File.separator : path;
        } else
        {
            optimizingPath = null;
        }
        SparseArray sparsearray = new SparseArray();
        for(int i = 0; i < images.size(); i++)
        {
            int key = images.keyAt(i);
            String source = (String)images.valueAt(i);
            String target;
            // Images outside the account's own folders are copied into its attachment folder
            if(attachmentDir != null && optimizingDir != null && !source.startsWith(attachmentPath) && !source.startsWith(optimizingPath))
            {
                // Name selection and the copy share one lock, so tasks synchronizing on
                // LightMailApplication.LOCK cannot both claim the same target file.
                synchronized(LightMailApplication.LOCK)
                {
                    File sourceFile = new File(source);
                    String name = FileUtil.replaceIllegalChars(sourceFile.getName());
                    String baseName = FileUtil.stripExtension(name);
                    String extension = FileUtil.getFileExtension(name);
                    target = null;
                    // An empty base name falls back to a random UUID name, with the extension
                    // appended when one exists.
                    if(TextUtils.isEmpty(baseName))
                    {
                        target = attachmentPath + UUID.randomUUID();
                        if(!TextUtils.isEmpty(extension))
                            target = target + "." + extension;
                    } else
                    {
                        // First free name of "name", "base-1.ext", "base-2.ext", ...
                        for(int j = 0; j <= Integer.MAX_VALUE; j++)
                        {
                            // Example: with scan.jpg and scan-1.jpg already taken, j=0 and j=1 hit
                            // existing files and j=2 chooses scan-2.jpg.
                            if(j == 0)
                            {
                                String candidate = attachmentPath + name;
                                if(!new File(candidate).exists())
                                {
                                    target = candidate;
                                    break;
                                }
                            } else
                            {
                                String candidate = attachmentPath + baseName + "-" + j;
                                if(!TextUtils.isEmpty(extension))
                                    candidate = candidate + '.' + extension;
                                if(!new File(candidate).exists())
                                {
                                    target = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    // If copying fails, the partial file is deleted and target is cleared, so the
                    // source path is kept instead.
                    if(!TextUtils.isEmpty(target))
                    {
                        try
                        {
                            FileUtils.copyFile(sourceFile, new File(target));
                        }
                        catch(IOException ioexception)
                        {
                            new File(target).delete();
                            target = null;
                        }
                    }
                }
                if(TextUtils.isEmpty(target))
                    target = source;
            } else
            {
                target = source;
            }
            // Only the bounds are decoded; the -1 presets remain when the file is not a decodable
            // image or decoding throws.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.outWidth = -1;
            options.outHeight = -1;
            try
            {
                BitmapFactory.decodeFile(target, options);
            }
            catch(Exception exception)
            {
                options.outWidth = -1;
                options.outHeight = -1;
            }
            // File.length returns 0 for a file that does not exist, so a vanished path is stored
            // with length 0.
            long length = new File(target).length();
            sparsearray.append(key, new AttachmentInfo(target, length, options.outWidth, options.outHeight));
        }

        // The callback runs on the owner's handler thread, so the loader is updated there rather
        // than on this worker.
        owner.handler.post(new ImageCacheCallback(this, body, sparsearray));
    }
}
