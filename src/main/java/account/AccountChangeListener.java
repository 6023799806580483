package account;

/**
 * Told on the main thread when the list of accounts or the settings of one of them changed.
 * Registered through AccountManager.addFolderListener.
 */
public interface AccountChangeListener {

    void onAccountChanged();
}
