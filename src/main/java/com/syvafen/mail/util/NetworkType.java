/*
 * Three connection states: connected Wi-Fi, another connected network, or none.
 */
package com.syvafen.mail.util;

public enum  NetworkType {
    WIFI, NON_WIFI, UNAVAILABLE
}
