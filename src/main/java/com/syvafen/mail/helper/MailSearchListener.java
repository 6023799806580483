/*
 * Receives search results on the main thread, with the query and flags as passed.
 */
package com.syvafen.mail.helper;

import java.util.List;

import app.mail.model.AbstractMessage;

public interface MailSearchListener {
    void onResult(long accountId, String searchString, int flags, List<AbstractMessage> results);
}
