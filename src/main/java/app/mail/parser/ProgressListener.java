package app.mail.parser;

/**
 * 进度
 */
public interface ProgressListener {
    /**
     * 进度改变
     *
     * @param percentage percentage
     */
    void onProgress(float percentage);
}
