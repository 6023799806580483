/*
 * Contract for a pending batch that is later either committed or cancelled.
 */
package com.syvafen.mail.fragmentview;

public interface BatchOperation {

    void commit();

    void cancel();
}
