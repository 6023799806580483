/*
 * Runs one step of a six-step action chain for an account on that account's SerialTaskExecutor.
 * prepareInput checks that the account still exists and asks the owner for the work of this type,
 * doInBackground turns it into a result, and onResult applies that result to the owner only while
 * the owner is loaded. Types 1 to 5 go through buildActionList, executeAction and applyAction;
 * type 6 first clears moved actions and then goes through buildGroupsNow, executeMoves and
 * applyMoves. onResult then queues the next type, so a chain started at type 1 reaches type 6,
 * which clears actionsRunning and schedules a flush if one is pending.
 */
package account;

import android.util.Pair;

import app.mail.model.Account;

import com.syvafen.mail.util.SerialTask;

import java.util.List;

class ActionTask extends SerialTask<Object, Object>
{
    final AccountMailCache owner;
    private final int actionType;

    /**
     * Any type outside 1 to 6 throws IllegalArgumentException, so the default branches of the
     * switches below are never taken.
     */
    ActionTask(AccountMailCache accountmailcache, int type)
    {
        super((new StringBuilder()).append("handle-action-").append(AccountMailCache.typeToString(type)).toString());
        owner = accountmailcache;
        if(type < 1 || type > 6)
        {
            throw new IllegalArgumentException("type is wrong!");
        } else
        {
            actionType = type;
            return;
        }
    }

    @Override
    public Object prepareInput()
    {
        // Stays null when the account no longer exists; doInBackground then returns null, and
        // onResult skips applying but still queues the next type.
        Pair pair = null;
        Account account = owner.accountManager.getAccountById(owner.accountId);
        if(account != null)
        {
            owner.cleanupFirstAction();
            switch(actionType)
            {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            {
                List list = owner.buildActionList(actionType);
                pair = new Pair(account, list);
                break;
            }

            case 6:
            {
                owner.clearMovedActions();
                List list = owner.buildGroupsNow();
                pair = new Pair(account, list);
                break;
            }

            default:
                break;
            }
        }
        return pair;
    }

    @Override
    public Object doInBackground(Object obj)
    {
        List result;
        if(obj == null)
        {
            result = null;
        } else
        {
            switch(actionType)
            {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            {
                Pair pair = (Pair)obj;
                Account account = (Account)pair.first;
                List list = (List)pair.second;
                // An empty list gives a null result without calling the owner, so nothing is
                // applied for this type.
                if(list.isEmpty())
                    result = null;
                else
                    result = owner.executeAction(actionType, account, list);
                break;
            }

            case 6:
            {
                Pair pair = (Pair)obj;
                Account account = (Account)pair.first;
                List list = (List)pair.second;
                if(list.isEmpty())
                    result = null;
                else
                    result = owner.executeMoves(account, list);
                break;
            }

            default:
                result = null;
                break;
            }
        }
        return result;
    }

    @Override
    public void onResult(Object obj)
    {
        // Results that arrive after the owner stops being loaded are dropped, but the chain still
        // moves on below.
        if(owner.isLoaded() && obj != null)
        {
            switch(actionType)
            {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            {
                List list = (List)obj;
                owner.applyAction(actionType, list);
                break;
            }

            case 6:
            {
                List list = (List)obj;
                owner.applyMoves(list);
                break;
            }

            default:
                break;
            }
        }
        // Each action type queues the next one; the last one ends the run
        switch(actionType)
        {
        case 1:
            com.syvafen.mail.util.SerialTaskExecutor.getInstance(owner.accountId).execute(new ActionTask(owner, 2));
            break;

        case 2:
            com.syvafen.mail.util.SerialTaskExecutor.getInstance(owner.accountId).execute(new ActionTask(owner, 3));
            break;

        case 3:
            com.syvafen.mail.util.SerialTaskExecutor.getInstance(owner.accountId).execute(new ActionTask(owner, 4));
            break;

        case 4:
            com.syvafen.mail.util.SerialTaskExecutor.getInstance(owner.accountId).execute(new ActionTask(owner, 5));
            break;

        case 5:
            com.syvafen.mail.util.SerialTaskExecutor.getInstance(owner.accountId).execute(new ActionTask(owner, 6));
            break;

        case 6:
        {
            // Only the last type ends the run, so a flush requested during the chain waits until
            // all six types have finished.
            owner.actionsRunning = false;
            if(owner.flushPending)
                owner.scheduleFlush();
            break;
        }

        default:
            break;
        }
    }
}
