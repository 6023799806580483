/*
 * Collects loadAccounts results: migrated accounts keyed by legacy UUID in list order, the legacy
 * lock password, the default account UUID, and addresses whose push notifications were disabled.
 */
package com.syvafen.mail.helper.datamigration;

import app.mail.model.MutableAccount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

class AccountSnapshot {
    /**
     * 所有账号的映射（key = oldAccountUuid）。
     */
    final LinkedHashMap<String, MutableAccount> accounts = new LinkedHashMap<>();

    /**
     * 旧版应用锁的四位密码（可能为 null）。
     */
    String lockPassword;

    /**
     * 默认账号的 oldAccountUuid（可能为 null）。
     */
    String defaultAccountUuid;

    /**
     * 需要禁用推送的邮箱地址集合。
     */
    final List<String> disabledPushEmails = new ArrayList<>();
}
