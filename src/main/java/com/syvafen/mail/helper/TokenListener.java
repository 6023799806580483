package com.syvafen.mail.helper;

/**
 * 获取新的 access token 监听器
 */
public interface TokenListener {
    /**
     * 获取新的 access token 中---进度回调
     *
     * @param authCode
     */
    void onProgress(String authCode, int progress);

    /**
     * 获取新的 access token 成功
     *
     * @param authCode
     * @param email
     */
    void onSuccess(String authCode, String email, GoogleOAuth2Info tokenInfo);

    /**
     * 获取新的 access token 中出现错误
     *
     * @param authCode
     * @param errorCode
     */
    void onError(String authCode, int errorCode);
}
