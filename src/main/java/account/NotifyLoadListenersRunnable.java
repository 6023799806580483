/*
 * Clears loadNotifyScheduled before calling listeners, so a request made during a callback posts a
 * fresh round; iterates a copy of the set.
 */
package account;

import java.util.ArrayList;

class NotifyLoadListenersRunnable implements Runnable {

    final LocalContactCache owner;

    NotifyLoadListenersRunnable(LocalContactCache owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadNotifyScheduled = false;
        for (LoadListener l : new ArrayList<LoadListener>(owner.loadListeners)) {
            l.onLoaded();
        }
    }
}
