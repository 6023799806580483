/*
 * Destination for attachment bytes: AttachmentPartParser checks isReady, writes until write
 * returns false or input ends, then calls finish.
 */
package app.mail.parser;

public interface ContentSink {
	public abstract boolean isReady();

	public abstract boolean write(byte[] buffer, int offset, int length, float progress);

	public abstract void finish();
}
