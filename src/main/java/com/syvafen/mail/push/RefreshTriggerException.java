/*
 * Unchecked exception thrown when start is called on a RefreshTrigger that was already started.
 */
package com.syvafen.mail.push;

class RefreshTriggerException extends RuntimeException {

    public RefreshTriggerException(String message) {
        super(message);
    }


}
