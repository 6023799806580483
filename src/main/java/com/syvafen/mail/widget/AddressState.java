package com.syvafen.mail.widget;

/**
 * How a recipient view of an AddressContainer shows its address: the short name (COLLAPSED), the
 * whole address (EXPANDED), or the raw address of one that has no local part (EXCEPTION).
 */
enum AddressState {
    COLLAPSED, EXPANDED, EXCEPTION
}
