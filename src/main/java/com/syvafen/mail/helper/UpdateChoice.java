package com.syvafen.mail.helper;

/**
 * The user's answer to the update offer for one server version.
 */
public enum UpdateChoice {
    NONE,
    LATER,
    UPDATE,
    IGNORE
}
