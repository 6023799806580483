/*
 * Waits until the account manager reports that loading is done, then unregisters the fragment's
 * account listener and restarts selection with no account id.
 */
package app.ui;

import account.SyncDoneListener;

class MainAccountListener implements SyncDoneListener {

    final MainFragment fragment;

    MainAccountListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        fragment.accountManager.removeAccountListener(fragment.accountListener);
        fragment.switchAccount(-1000L);
    }
}
