/*
 * Calls the owner's refreshOutboxMails when run, reached through the ScheduleOutboxRefreshTask
 * that posted it.
 */
package account;

class RunOutboxRefreshTask implements Runnable
{
    final ScheduleOutboxRefreshTask parent;

    RunOutboxRefreshTask(ScheduleOutboxRefreshTask scheduletask)
    {
        parent = scheduletask;
    }

    @Override
    public void run()
    {
        parent.owner.refreshOutboxMails();
    }
}
