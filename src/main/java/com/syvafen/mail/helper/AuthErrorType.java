/*
 * Keys under which AuthErrorManager files listeners; the three attachment values split one failure
 * by the screen that registered the handler.
 */
package com.syvafen.mail.helper;

public enum AuthErrorType {
    ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MainActivity,
    ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_AttachmentManagementDetailActivity,
    ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MailDetailActivity,
    REFRESH_ERROR_AUTH_FAIL,
    SEND_MAIL_FAILED_AUTH_FAIL,
    LOAD_MORE_ERROR_AUTH_FAIL;
}
