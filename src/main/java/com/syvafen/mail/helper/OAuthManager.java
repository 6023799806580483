/*
 * Process-wide coordinator for Gmail OAuth. requestToken hands the authorization code to
 * TokenExchangeTask on a thread pool. That task reports back through notifyProgress, notifySuccess
 * and notifyError, and each of these posts a notifier runnable to the main looper, so listener
 * callbacks run on the UI thread. The static helpers build Google credentials from the configured
 * client id, secret and token endpoint, exchange a code for tokens, refresh a token and look up
 * the account's email. They make blocking network calls and must run off the main thread.
 */
package com.syvafen.mail.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.oauth2.Oauth2;
import app.config.MailConfig;
import mailserver.MailServerRpc;
import com.syvafen.mail.util.ThreadPools;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Gmail OAuth 授权管理器
 */
public final class OAuthManager {
    /**
     * 单例
     */
    private static OAuthManager instance = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered and free of duplicates: adding the same listener twice registers it once,
     * and callbacks run in registration order.
     */
    final Set<TokenListener> listeners;

    private OAuthManager() {
        listeners = new LinkedHashSet<>(1);
    }

    public static synchronized OAuthManager getInstance() {
        if (instance == null) {
            instance = new OAuthManager();
        }
        return instance;
    }

    /**
     * 请求 access token
     */
    public void requestToken(String authCode) {
        if (TextUtils.isEmpty(authCode)) {
            throw new IllegalArgumentException("authCode is illegal!");
        }
        // Returns at once; the outcome arrives only through listener callbacks that carry this
        // auth code.
        ThreadPools.executeFourThreads(new TokenExchangeTask(this, authCode));
    }

    /**
     * 添加 access token 获取回调监听器
     */
    public void addListener(TokenListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 删除不需要的 access token 获取回调监听器
     */
    public void removeListener(TokenListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 回调监听器成功获取 access token
     */
    public void notifySuccess(String authCode, String username, GoogleOAuth2Info info) {
        mainHandler.post(new SuccessNotifier(this, authCode, username, info));
    }

    /**
     * 回调监听器获取 access token 中出现错误
     */
    public void notifyError(String authCode, int errorCode) {
        mainHandler.post(new ErrorNotifier(this, authCode, errorCode));
    }

    /**
     * 回调监听器获取 access token 的进度
     */
    public void notifyProgress(String authCode, int progress) {
        mainHandler.post(new ProgressNotifier(this, authCode, progress));
    }

    /**
     * 使用 refresh token 从谷歌服务器获取 access token <br/>
     * 需要注意的是，获取 access token 需要联网，需要异步进行
     */
    public static GoogleOAuth2Info refreshToken(final String refreshToken) throws IOException {
        GoogleCredential credential = credentialFromRefreshToken(refreshToken);
        // The credential starts out with only a refresh token; this call asks the token endpoint
        // for new tokens, and the values read below come from that response.
        credential.refreshToken();
        return new GoogleOAuth2Info(credential.getRefreshToken(), credential.getAccessToken(),
                credential.getExpiresInSeconds());
    }

    static String fetchEmail(GoogleCredential credential) throws IOException {
        // 先通过邮件服务器获取邮箱地址，取不到时再向谷歌查询
        String userName = MailServerRpc.getGoogleEmail(MailConfig.googleClientId, credential.getAccessToken());
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        }
        // Fallback when the mail server returns nothing: queries Google's userinfo v2 under the
        // configured root URL, authorized by the credential's access token.
        Oauth2.Builder builder = new Oauth2.Builder(AndroidHttp.newCompatibleTransport(), new JacksonFactory(),
                credential);
        return builder.setApplicationName("LightMail").setRootUrl(MailConfig.googleApiUrl).build().userinfo().v2().me().get().execute().getEmail();
    }

    static GoogleTokenResponse exchangeAuthCode(String authCode) throws IOException {
        // Authorization-code grant against the configured token URL with the client id and secret;
        // execute() blocks and throws on network or error responses, which TokenExchangeTask
        // counts as a failed attempt.
        GoogleAuthorizationCodeTokenRequest request = new GoogleAuthorizationCodeTokenRequest(
                AndroidHttp.newCompatibleTransport(), new JacksonFactory(), MailConfig.googleTokenUrl, MailConfig.googleClientId,
                MailConfig.googleClientSecret, authCode, "http://localhost");
        return request.execute();
    }

    static GoogleCredential credentialFromResponse(TokenResponse accessToken) {
        GoogleCredential.Builder builder = new GoogleCredential.Builder();
        builder.setTransport(AndroidHttp.newCompatibleTransport());
        builder.setJsonFactory(new JacksonFactory());
        builder.setClientSecrets(MailConfig.googleClientId, MailConfig.googleClientSecret);
        builder.setTokenServerEncodedUrl(MailConfig.googleTokenUrl);
        GoogleCredential credential = builder.build();
        // Copies access token, refresh token and expiry from the exchange response so fetchEmail
        // can authorize its request.
        credential.setFromTokenResponse(accessToken);
        return credential;
    }

    private static GoogleCredential credentialFromRefreshToken(String refreshToken) {
        GoogleCredential.Builder builder = new GoogleCredential.Builder();
        builder.setTransport(AndroidHttp.newCompatibleTransport());
        builder.setJsonFactory(new JacksonFactory());
        builder.setClientSecrets(MailConfig.googleClientId, MailConfig.googleClientSecret);
        builder.setTokenServerEncodedUrl(MailConfig.googleTokenUrl);
        GoogleCredential credential = builder.build();
        // Unlike credentialFromResponse, only the refresh token is set, so no access token exists
        // until refreshToken() is called on the result.
        credential.setRefreshToken(refreshToken);
        return credential;
    }
}
