/*
 * Posts a RunLocalRefreshTask to the owner's handler, so the local refresh itself runs on that
 * handler's thread.
 */
package account;

class ScheduleLocalRefreshTask implements Runnable
{
    final AccountMailCache owner;

    ScheduleLocalRefreshTask(AccountMailCache accountmailcache)
    {
        owner = accountmailcache;
    }

    @Override
    public void run()
    {
        owner.handler.post(new RunLocalRefreshTask(this));
    }
}
