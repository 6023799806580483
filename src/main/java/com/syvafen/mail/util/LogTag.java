/*
 * Lists the log categories, each carrying two string identifiers, tag and name, fixed at
 * construction and readable within the package. AppLogger maps each constant to its own logging
 * method and falls back to UNCLASSIFIED for a null or unmatched tag.
 */
package com.syvafen.mail.util;

@SuppressWarnings("unused")
public enum LogTag {
    /**
     * push 相关日志
     */
    PUSH("log_tag_push", "push"),
    /**
     * 网络状态监测相关日志
     */
    NETWORK_MONITOR("log_tag_network_monitor", "network_monitor"),
    /**
     * IMAP 基础操作相关日志
     */
    IMAP_BASIC("log_tag_imap_basic", "imap_basic"),
    /**
     * IMAP 邮件追加相关日志
     */
    IMAP_APPEND("log_tag_imap_append", "imap_append"),
    /**
     * IMAP 下载邮件内容相关日志
     */
    IMAP_DOWNLOAD_MSG_CONTENT("log_tag_imap_download_msg_content", "imap_download_msg_content"),
    /**
     * IMAP 下载附件相关日志
     */
    IMAP_DOWNLOAD_ATTACHMENT("log_tag_imap_download_attachment", "imap_download_attachment"),
    /**
     * IMAP 联系人获取相关日志
     */
    IMAP_FETCH_CONTACTS("log_tag_imap_fetch_contacts", "imap_fetch_contacts"),
    /**
     * 校验登录相关日志
     */
    LOGIN_VALIDATE("log_tag_login_validate", "login_validate"),
    /**
     * SMTP 邮件发送相关日志
     */
    SMTP_SEND("log_tag_smtp_send", "smtp_send"),
    /**
     * 未明确分类日志
     */
    UNCLASSIFIED("log_tag_unclassified", "unclassified");

    final String tag;
    final String name;

    LogTag(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }
}
