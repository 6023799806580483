/*
 * Receives a loader's result: onContentLoaded with the finished HTML, or onBodyReady with the raw
 * body when HTML processing failed.
 */
package com.syvafen.mail.helper;

import app.mail.model.MessageInfo;

import java.util.List;

public interface MailContentCallback {
    public void onContentLoaded(String html, List<MessageInfo> otherAttachments, List<MessageInfo> inlineAttachments, long accountId, long folderId, String msgId);

    public void onBodyReady(String body, List<MessageInfo> attachments, long accountId, long folderId, String msgId);
}
