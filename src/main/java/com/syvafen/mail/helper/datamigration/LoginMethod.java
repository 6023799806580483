package com.syvafen.mail.helper.datamigration;

/**
 * Names must match the first userinfo field exactly for valueOf.
 */
enum LoginMethod {
    /**
     * 简单的 用户名：口令 方式
     */
    PLAIN,

    /**
     * CRAM-MD5 口令认证方式
     */
    CRAM_MD5,

    /**
     * OAuth 授权方式
     */
    XOAUTH2,
}
