package account;

/**
 * On the handler's thread, it applies the owning task's flag to one named mail by calling
 * setMailRead.
 */
class PostStringRunnable implements Runnable {
    final PostStringTask owner;

    public void run() {
        this.owner.manager.setMailRead(this.owner.accountId, this.owner.name, this.owner.flag);
    }

    PostStringRunnable(PostStringTask owner) {
        this.owner = owner;
    }
}
