/*
 * No-op versions of every ExtractListener callback, so a subclass overrides only what it needs.
 * The stream hooks leave out throws IOException, which an override may do, so subclass versions of
 * them cannot throw it.
 */
package app.io;

import java.io.InputStream;

import org.apache.james.mime4j.descriptor.BodyDescriptor;

public abstract class ExtractListenerAdapter implements ExtractListener {

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCompleteStream(InputStream in) {

    }

    @Override
    public void onStream(InputStream in) {

    }

    @Override
    public void onItemStart(BodyDescriptor part) {

    }

    @Override
    public void onItemData(BodyDescriptor part, InputStream data) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onStreamFailed(InputStream in) {

    }

}
