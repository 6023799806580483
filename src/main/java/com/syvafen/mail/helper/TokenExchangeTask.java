/*
 * Background job started by OAuthManager.requestToken that turns an authorization code into tokens
 * and an account email. It reports progress 33 before the exchange and 66 before the email lookup,
 * then success or error through the manager.
 */
package com.syvafen.mail.helper;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;

/**
 * 用授权码换取 access token 和 refresh token，获取邮箱地址，然后将结果回传
 */
class TokenExchangeTask implements Runnable {
    final OAuthManager manager;
    final String authCode;

    TokenExchangeTask(OAuthManager manager, String authCode) {
        this.manager = manager;
        this.authCode = authCode;
    }

    @Override
    public void run() {
        try {
            manager.notifyProgress(authCode, 33);
            TokenResponse accessToken = null;
            int count = 0;
            // 用授权码换取 token，最多尝试两次
            while (count < 2) {
                try {
                    accessToken = OAuthManager.exchangeAuthCode(authCode);
                    break;
                } catch (Exception e) {
                    count++;
                }
            }
            if (accessToken == null) {
                manager.notifyError(authCode, 1001);
                return;
            }

            // 使用已获取的 token 查询邮箱地址
            manager.notifyProgress(authCode, 66);
            // The success info is built from the original exchange response, not from this
            // credential.
            GoogleCredential credential = OAuthManager.credentialFromResponse(accessToken);
            String username = null;
            try {
                username = OAuthManager.fetchEmail(credential);
            } catch (Exception e) {
                manager.notifyError(authCode, 1001);
                return;
            }
            GoogleOAuth2Info info = new GoogleOAuth2Info(accessToken.getRefreshToken(), accessToken.getAccessToken(),
                    accessToken.getExpiresInSeconds());
            manager.notifySuccess(authCode, username, info);
        } catch (Throwable e) {
            // Any other throwable is reported with the same code 1001 used on the other failure
            // paths, so listeners cannot tell the stages apart by code.
            manager.notifyError(authCode, 1001);
        }
    }
}
