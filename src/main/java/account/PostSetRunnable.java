package account;

/**
 * On the handler's thread, it applies the owning task's flag to its set of mails by calling
 * setMailsRead.
 */
class PostSetRunnable implements Runnable {
    final PostSetTask owner;

    public void run() {
        this.owner.manager.setMailsRead(this.owner.accountId, this.owner.set, this.owner.flag);
    }

    PostSetRunnable(PostSetTask owner) {
        this.owner = owner;
    }
}
