/*
 * Single-method callback that receives one long value.
 */
package app.attachment2;

public interface ResultListener {
    void onValue(long i);
}
