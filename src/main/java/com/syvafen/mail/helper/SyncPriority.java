/*
 * Four sync priority levels, declared from highest to slowest.
 */
package com.syvafen.mail.helper;

public enum SyncPriority {
    HIGH_HIGH,
    HIGH,
    NORMAL,
    SLOW;
}
