package com.syvafen.mail.widget;

/**
 * What a child of an AddressContainer shows: the label/hint, or one recipient.
 */
enum AddressTagType {
    HINT, CONTENT
}
