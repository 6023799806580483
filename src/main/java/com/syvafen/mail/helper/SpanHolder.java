/*
 * One shared object set as a marker span over the bracketed card labels.
 */
package com.syvafen.mail.helper;

/**
 * 单例类，用作标记文本的span.
 *
 */
public class SpanHolder {
    private static SpanHolder instance;

    /**
     * Lazily created under the class lock, so every caller gets the same object.
     */
    public static synchronized SpanHolder getInstance() {
        if (instance == null) {
            instance = new SpanHolder();
        }

        return instance;
    }

    private SpanHolder() {
    }
}
