package com.syvafen.mail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stands in for the phone's media provider, which Android asks to scan a file:// camera output
 * before it starts the camera (apps targeting old Android): answers the scan with a content Uri.
 */
public class MediaScanProvider extends EmptyProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        return out;
    }
}
