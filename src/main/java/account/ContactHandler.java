/*
 * Runs on the looper it is given and applies contact maps built off-thread to LocalContactCache.
 * Message 1 is the first load: it replaces the map when one is present, marks the cache loaded and
 * schedules both load and change notifications. Message 2 is a reload: it replaces the map when
 * present and schedules change notifications only.
 */
package account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.mail.model.EmailContact;

import java.util.Map;

class ContactHandler extends Handler {

    final LocalContactCache owner;

    ContactHandler(LocalContactCache owner, Looper looper){
        super(looper);
       this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, EmailContact> contacts = (Map<String, EmailContact>) msg.obj;
                    owner.contacts = contacts;
                }
                // Set even when msg.obj was null, so a failed first query still marks the cache
                // loaded while it keeps its previous map.
                owner.loaded = true;
                owner.notifyLoadListeners();
                owner.notifyChangeListeners();
                break;
            case 2:
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, EmailContact> contacts = (Map<String, EmailContact>) msg.obj;
                    owner.contacts = contacts;
                }
                owner.notifyChangeListeners();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
