/*
 * Runs on the cache handler. It clears reloadScheduled so later changes can schedule again, then
 * moves the query to a worker through ReloadContactsRunnable.
 */
package account;

import com.syvafen.mail.util.ThreadPools;

class ScheduleReloadRunnable implements  Runnable{

    final LocalContactCache owner;

    ScheduleReloadRunnable(LocalContactCache owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reloadScheduled = false;
        ThreadPools.submitTask(new ReloadContactsRunnable(this));// 加载所有联系人
    }
}
