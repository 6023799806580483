/*
 * Posted by LocalContactCache.notifyChangeListeners. It clears the pending flag first, so new
 * changes can schedule another round, then calls each listener over a copy of the set.
 */
package account;

import java.util.ArrayList;

class NotifyChangeListenersRunnable implements Runnable {

    final LocalContactCache owner;

    NotifyChangeListenersRunnable(LocalContactCache owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.changeNotifyScheduled = false;
        for (ContactChangeListener l : new ArrayList<ContactChangeListener>(owner.changeListeners)) {
            l.onChanged();
        }
    }
}
