/*
 * Contract for a byte sink that reports completion, takes chunks and closes.
 */
package app.mail.parser;

public interface ContentStream {
	public boolean isComplete();
	public boolean write(byte[] buffer, int offset, int count);
	public void close();
}
