/*
 * Callback AuthErrorManager invokes with the raw arguments given to notifyListeners.
 */
package com.syvafen.mail.helper;

public interface ErrorListener {
    void onEvent(Object[] obj);
}
