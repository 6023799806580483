/*
 * Modes of the message list; any mode except NORMAL makes taps toggle selection.
 */
package com.syvafen.mail.fragmentview;

public enum OperationMode {
    NORMAL,
    EDIT,
    MOVE,
    NOSELECTEDEDIT,
    NOSELECTEDMOVE
}
