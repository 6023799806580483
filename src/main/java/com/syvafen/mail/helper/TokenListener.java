package com.syvafen.mail.helper;

/**
 * 获取新的 access token 监听器
 */
public interface TokenListener {
    /**
     * 获取新的 access token 中---进度回调
     *
     * @param accountId
     */
    void onProgress(String accountId, int progress);

    /**
     * 获取新的 access token 成功
     *
     * @param accountId
     * @param email
     */
    void onSuccess(String accountId, String email, GoogleOAuth2Info tokenInfo);

    /**
     * 获取新的 access token 中出现错误
     *
     * @param accountId
     * @param errorCode
     */
    void onError(String accountId, int errorCode);
}
