/*
 * Receives network state changes as a NetworkStateListener and stores the latest NetworkType in
 * the owning AccountMailCache's networkType field.
 */
package account;

import com.syvafen.mail.util.NetworkStateListener;
import com.syvafen.mail.util.NetworkType;

class CallbackBinder implements NetworkStateListener {

    final AccountMailCache owner;

    CallbackBinder(AccountMailCache owner){
        this.owner = owner;
    }

    @Override
    public void onNetworkStateChanged(NetworkType type) {
        owner.networkType = type;
    }
}
