package account;

/**
 * On the handler's thread, it applies the owning task's flag to one named mail by calling
 * setMailMarked.
 */
class PostStringAltRunnable implements Runnable {
    final PostStringAltTask owner;

    public void run() {
        this.owner.manager.setMailMarked(this.owner.accountId, this.owner.name, this.owner.flag);
    }

    PostStringAltRunnable(PostStringAltTask owner) {
        this.owner = owner;
    }
}
