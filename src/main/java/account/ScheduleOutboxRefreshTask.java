/*
 * Posts a RunOutboxRefreshTask to the owner's handler, so the outbox refresh itself runs on that
 * handler's thread.
 */
package account;

class ScheduleOutboxRefreshTask implements Runnable
{
    final AccountMailCache owner;

    ScheduleOutboxRefreshTask(AccountMailCache accountmailcache)
    {
        owner = accountmailcache;
    }

    @Override
    public void run()
    {
        owner.handler.post(new RunOutboxRefreshTask(this));
    }
}
