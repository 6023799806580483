/*
 * Checked exception with a fixed message, raised when a token refresh fails.
 */
package com.syvafen.mail.helper;

/**
 * 用于定义 refresh token 异常
 */
@SuppressWarnings("serial")
public class TokenRefreshException extends Exception {

    public TokenRefreshException() {
        super("Refresh Token Fail");
    }
}
