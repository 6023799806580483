/*
 * Copies a fetched IMAP body, undecoded, from the server stream to a ContentStream in chunks of
 * bufferSize bytes, and closes the stream when done or aborted. Adding itself to the shared set
 * tells the caller that a body arrived.
 */
package app.mail.parser;

import java.io.IOException;
import java.util.HashSet;

import mail.protocol.response.FetchCallback;
import mail.protocol.response.ProgressInputStream;

final class MessageBodyWriter implements FetchCallback {
    final HashSet fetchedSet;
    final ContentStream callback;
    final int bufferSize;

    MessageBodyWriter(HashSet set, ContentStream contentStream, final int i)
    {
        fetchedSet = set;
        callback = contentStream;
        bufferSize = i;
    }

    @Override
    public void writeBody(ProgressInputStream inputStream)
            throws IOException, ExternalProcessException
    {
        int j;
        fetchedSet.add(this);
        // A stream reporting not complete is closed and the fetch aborted with
        // ExternalProcessException before any byte is read.
        if (!callback.isComplete())
        {
            callback.close();
            throw new ExternalProcessException();
        }
        byte buffer[] = new byte[bufferSize];
        do
        {
            j = inputStream.read(buffer);
            if (j <= 0)
            {
                break;
            }
            // A false return from write closes the stream and ends the fetch with
            // ExternalProcessException.
            if (!callback.write(buffer, 0, j))
            {
                callback.close();
                throw new ExternalProcessException();
            }
        } while (true);
        callback.close();
    }

}
