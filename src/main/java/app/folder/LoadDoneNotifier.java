/*
 * Runs on the main thread after a load finishes, removing the folder from pendingFolders so
 * FolderLoader.load can start it again, then notifying every observer.
 */
package app.folder;

import java.util.ArrayList;

class LoadDoneNotifier implements Runnable {

    final FolderLoader loader;

    LoadDoneNotifier(FolderLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        MailFolder.pendingFolders.remove(this.loader.folder);
        for (FolderObserver o : new ArrayList<FolderObserver>(MailFolder.observers)) {
            o.onChanged(this.loader.folder.getAccountId(), this.loader.folder.getFolderId());
        }
    }
}
