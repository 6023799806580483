package app.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.descriptor.BodyDescriptor;
import org.apache.james.mime4j.parser.ContentHandler;

/**
 * Callbacks for an extraction run. Only the stream and item-data callbacks may throw IOException.
 * It is mime4j's ContentHandler under other names, so a MimeStreamParser drives it directly.
 */
public interface ExtractListener extends ContentHandler {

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

    default void startMessage() {
        onStart();
    }

    default void endMessage() {
        onFinish();
    }

    default void startBodyPart() {
        onCancel();
    }

    default void endBodyPart() {
        onPause();
    }

    default void startHeader() {
        onResume();
    }

    default void field(String rawField) {
        onMessage(rawField);
    }

    default void endHeader() {
        onStop();
    }

    default void preamble(InputStream is) throws IOException {
        onStream(is);
    }

    default void epilogue(InputStream is) throws IOException {
        onCompleteStream(is);
    }

    default void startMultipart(BodyDescriptor bd) {
        onItemStart(bd);
    }

    default void endMultipart() {
        onDestroy();
    }

    default void body(BodyDescriptor bd, InputStream is) throws IOException {
        onItemData(bd, is);
    }

    default void raw(InputStream is) {
        onStreamFailed(is);
    }
}
