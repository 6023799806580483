package account;

import app.mail.model.MessageHeader;

/**
 * Receives message events for a user id: a new, indexed, flagged, removed, typed or changed
 * message, each with its header.
 */
public interface MessageListener {
    void onMessage(long userId, MessageHeader message);

    void onMessageIndexed(long userId, MessageHeader message, int count);

    void onMessageFlag(long userId, MessageHeader message, boolean flag);

    void onMessageRemoved(long userId, MessageHeader message);

    void onMessageTyped(long userId, MessageHeader message, int type);

    void onMessageChanged(long userId, MessageHeader message);
}
