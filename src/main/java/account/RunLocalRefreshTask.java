/*
 * Calls the owner's refreshLocalMails when run, reached through the ScheduleLocalRefreshTask that
 * posted it.
 */
package account;

class RunLocalRefreshTask implements Runnable
{
    final ScheduleLocalRefreshTask parent;

    RunLocalRefreshTask(ScheduleLocalRefreshTask scheduletask)
    {
        parent = scheduletask;
    }

    @Override
    public void run()
    {
        parent.owner.refreshLocalMails();
    }
}
