package account;

/**
 * On the handler's thread, it applies the owning task's flag to its set of mails by calling
 * setMailsMarked.
 */
class PostSetAltRunnable implements Runnable {
    final PostSetAltTask owner;

    public void run() {
        this.owner.manager.setMailsMarked(this.owner.accountId, this.owner.set, this.owner.flag);
    }

    PostSetAltRunnable(PostSetAltTask owner) {
        this.owner = owner;
    }
}
