/*
 * Main-thread handler for FolderCache. Message 1 carries the folders LoadFoldersTask read and
 * installs them in the owner.
 */
package account;

import android.util.LongSparseArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.mail.model.MailFolder;

class FolderCacheHandler extends Handler
{
    final FolderCache owner;

    FolderCacheHandler(FolderCache owner, Looper looper)
    {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
            case 1:
            {
                if (owner.isAccountReady() && msg.obj != null)
                {
                    // Entries already in owner.folders, from database fallbacks or setNeedPush,
                    // are copied over the loaded map, so the in-memory folder wins for the same
                    // row id.
                    final LongSparseArray<MailFolder> accountCache = (LongSparseArray<MailFolder>)msg.obj;
                    for (int j = 0; j < owner.folders.size(); ++j)
                    {
                        accountCache.put(owner.folders.keyAt(j), owner.folders.valueAt(j));
                    }

                    owner.folders = accountCache;
                }
                else
                {
                    // A missing account or a failed load (null obj) leaves the cache empty. Loaded
                    // is still set and listeners are still notified.
                    owner.folders.clear();
                }

                owner.loaded = true;
                owner.scheduleFolderUpdate();
                owner.scheduleListUpdate();
                break;
            }

            default:
            {
                super.handleMessage(msg);
                break;
            }
        }
    }
}
