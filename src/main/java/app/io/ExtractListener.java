/*
 * Callback contract for extraction: lifecycle events, whole-stream and per-part hooks with a
 * mime4j BodyDescriptor, text messages and stream failure.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.descriptor.BodyDescriptor;

public interface ExtractListener {

    void onStart();

    void onDestroy();

    void onCancel();

    void onStop();

    void onFinish();

    void onPause();

    void onResume();

    void onCompleteStream(InputStream in) throws IOException;

    void onStream(InputStream in) throws IOException;

    void onItemStart(BodyDescriptor part);

    void onItemData(BodyDescriptor part, InputStream data) throws IOException;

    void onMessage(String message);

    void onStreamFailed(InputStream in);
}
