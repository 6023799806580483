/*
 * Pairs a reference count with the Future of a submitted task.
 */
package app.attachment2;

import java.util.concurrent.Future;

final class PendingRequest {
    int refCount = 0;
    Future<?> task = null;
}
