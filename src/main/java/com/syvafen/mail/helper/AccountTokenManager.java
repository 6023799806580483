/*
 * Keeps one token holder per account id and hands out a (refresh token, access token) pair, asking
 * Google for new tokens only when the cached access token has expired or is missing. getInstance
 * creates and caches holders under a class-wide lock, while getTokenPair is serialized per holder,
 * so a refresh for one account does not block another. After each refresh the new values are
 * posted to the main thread through TokenRefreshNotifier, which writes them into the account's
 * login record.
 */
package com.syvafen.mail.helper;

import android.util.LongSparseArray;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.syvafen.mail.application.LightMailApplication;
import mail.protocol.ProtocolType;

/**
 * 按账户缓存并刷新 Gmail access token 的管理器
 */
public class AccountTokenManager {
    /**
     * Holders are only ever added here, so the same instance and its cached tokens are returned
     * for the rest of the process.
     */
    private static final LongSparseArray<AccountTokenManager> cache = new LongSparseArray<AccountTokenManager>();
    /**
     * 账户id
     */
    long accountId;
    /**
     * 获取的 access token 过期时间
     */
    private long expiresAt;
    /**
     * 账户的 refresh token
     */
    String refreshToken;
    /**
     * 账户当前正确的 access token
     */
    String accessToken;
    /**
     * Bound to the application's main looper, so the application instance must exist when a holder
     * is first created, and posted notifications run on the UI thread.
     */
    private Handler handler = new Handler(LightMailApplication.getInstance().getMainLooper());

    private AccountTokenManager(long accountId) {
        this.accountId = accountId;
    }

    public static synchronized AccountTokenManager getInstance(long accountId) {
        if (accountId < 0L) {
            throw new IllegalArgumentException("accountId should not be less than 0 ");
        }
        AccountTokenManager instance = cache.get(accountId);
        if (instance == null) {
            instance = new AccountTokenManager(accountId);
            cache.put(accountId, instance);
        }
        return instance;
    }

    /**
     * 获取 token ，分为四步： <br/>
     * 1、已有未过期的 token 时直接返回<br/>
     * 2、使用 refresh token 从谷歌服务器获取 token<br/>
     * 3、保存该账户的 token<br/>
     * 4、通知账户管理器更新登录信息
     */
    public synchronized Pair<String, String> getTokenPair(String refreshToken, ProtocolType type)
            throws TokenRefreshException {
        if (TextUtils.isEmpty(refreshToken) || type == null) {
            throw new IllegalArgumentException("refreshToken and type should not be empty.");
        }
        Pair pair;
        // expiresAt 为 token 过期的时间点，有效期最长按 30 分钟计
        boolean hasValidToken = SystemClock.elapsedRealtime() < this.expiresAt;
        // The fast path needs an unexpired deadline and both tokens present; expiresAt starts at
        // 0, so the first call on a holder always refreshes.
        if (hasValidToken && !TextUtils.isEmpty(this.accessToken) && !TextUtils.isEmpty(this.refreshToken)) {
            pair = Pair.create(this.refreshToken, this.accessToken);
        } else {
            try {
                // A stored refresh token wins over the argument; the argument is used only when
                // none is stored, as on first use or after a failed refresh cleared it.
                if (TextUtils.isEmpty(this.refreshToken)) {
                    this.refreshToken = refreshToken;
                }
                GoogleOAuth2Info info = OAuthManager.refreshToken(this.refreshToken);

                this.refreshToken = info.getRefreshToken();
                this.accessToken = info.getAccessToken();
                // Deadline in elapsed-realtime milliseconds: an expiry of 600 s gives now +
                // 600000, while 3600 s gives 3600000, which is clamped to 1800000.
                this.expiresAt = SystemClock.elapsedRealtime() + Math.min(info.getExpiresInSeconds() * 1000L, 1800000L);
                notifyTokenRefreshed(type);
                pair = Pair.create(this.refreshToken, this.accessToken);
            } catch (Exception e) {
                // Any failure, including a network error, wipes the cached pair and the deadline,
                // so the next call starts over with the caller's refresh token.
                this.accessToken = null;
                this.refreshToken = null;
                this.expiresAt = 0L;
                throw new TokenRefreshException();
            }
        }
        return pair;
    }

    /**
     * 在主线程把新的 token 写入账户的登录信息
     */
    private void notifyTokenRefreshed(ProtocolType type) {
        handler.post(new TokenRefreshNotifier(this, type));
    }
}
