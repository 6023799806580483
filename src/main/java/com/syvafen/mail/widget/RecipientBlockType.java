package com.syvafen.mail.widget;

/**
 * The three recipient blocks of the compose header, in the order they are laid out.
 */
public enum RecipientBlockType {
    TO_BLOCK, CC_BLOCK, BCC_BLOCK
}
