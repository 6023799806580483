package mail.protocol.response;

import app.imap.ImapException;
import app.mime.CodecUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads IMAP server responses from the connection's input stream: atoms, numbers, quoted strings,
 * literals ({n} followed by n bytes), NIL and nested lists. While a literal callback is set, each
 * literal is handed to it as a stream instead of being kept in memory.
 */
public class ResponseReader {

    private final InputStream in;
    private int peeked = -1;
    private boolean hasPeeked;
    private boolean byeReceived;
    private FetchCallback literalCallback;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ResponseReader(InputStream in) {
        this.in = in;
    }

    /**
     * null keeps literals in memory again.
     */
    public void setLiteralCallback(FetchCallback callback) {
        literalCallback = callback;
    }

    /**
     * Releases what the reader holds between responses. The stream belongs to the connection and
     * stays open, so the reader can go on reading afterwards.
     */
    public void close() {
        literalCallback = null;
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Blocks until one whole response has been read.
     *
     * @throws ResponseReadException when the stream ends or the response breaks the syntax
     */
    public ImapResponse readResponse() throws IOException, ImapException {
        int first = peek();
        if (first == -1) {
            throw new ResponseReadException("Connection closed by the server");
        }
        if (first == '+') {
            read();
            ImapResponse response = new ImapResponse(null, true, byeReceived);
            FieldValue text = readText();
            response.add(text);
            response.responseText = text;
            return response;
        }
        String tag = readTag();
        ImapResponse response = new ImapResponse("*".equals(tag) ? null : tag, false, byeReceived);
        skipSpaces();
        if (atLineEnd()) {
            readLineEnd();
            return response;
        }
        ImapElement status = readElement(-1);
        response.add(status);
        if (!status.isList() && ImapResponse.isStatus(((FieldValue) status).getString())) {
            if (((FieldValue) status).is("BYE")) {
                byeReceived = true;
            }
            skipSpaces();
            if (peek() == '[') {
                read();
                ImapResponseItem code = new ImapResponseItem();
                readElements(code, ']');
                response.add(code);
            }
            FieldValue text = readText();
            response.add(text);
            response.responseText = text;
        } else {
            readElements(response, -1);
        }
        return response;
    }

    private String readTag() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = peek()) != -1 && c != ' ' && c != '\r' && c != '\n') {
            sb.append((char) read());
        }
        return sb.toString();
    }

    /**
     * Reads elements into list up to the close character; -1 reads to the end of the line.
     */
    private void readElements(ImapResponseItem list, int close) throws IOException, ImapException {
        while (true) {
            skipSpaces();
            int c = peek();
            if (c == -1) {
                throw new ResponseReadException("Connection closed inside a response");
            }
            if (c == '\r' || c == '\n') {
                if (close != -1) {
                    throw new ResponseReadException("Unterminated list in response");
                }
                readLineEnd();
                return;
            }
            if (c == close) {
                read();
                return;
            }
            list.add(readElement(close));
        }
    }

    private ImapElement readElement(int close) throws IOException, ImapException {
        int c = peek();
        if (c == '(') {
            read();
            ImapResponseItem list = new ImapResponseItem();
            readElements(list, ')');
            return list;
        }
        if (c == '"') {
            return readQuoted();
        }
        if (c == '{') {
            return readLiteral();
        }
        return readAtom(close);
    }

    /**
     * An atom runs to a space, a parenthesis or the line end; a bracketed section such as
     * BODY[HEADER.FIELDS (DATE FROM)] stays in the atom, spaces and all.
     */
    private FieldValue readAtom(int close) throws IOException {
        buffer.reset();
        int c;
        while ((c = peek()) != -1 && c != ' ' && c != '(' && c != ')' && c != '\r' && c != '\n' && c != close) {
            buffer.write(read());
            if (c == '[') {
                int depth = 1;
                while (depth > 0 && (c = peek()) != -1 && c != '\r' && c != '\n') {
                    buffer.write(read());
                    if (c == '[') {
                        depth++;
                    } else if (c == ']') {
                        depth--;
                    }
                }
            }
        }
        if (buffer.size() == 0) {
            throw new ResponseReadException("Unexpected character in response: " + (char) c);
        }
        byte[] bytes = buffer.toByteArray();
        if (bytes.length == 3 && new String(bytes, CodecUtils.asciiCharset).equalsIgnoreCase("NIL")) {
            return new FieldValue(new byte[0], true);
        }
        return new FieldValue(bytes, false);
    }

    private FieldValue readQuoted() throws IOException {
        read();
        buffer.reset();
        while (true) {
            int c = read();
            if (c == '\\') {
                c = read();
            } else if (c == '"') {
                break;
            }
            if (c == -1 || c == '\r' || c == '\n') {
                throw new ResponseReadException("Unterminated quoted string in response");
            }
            buffer.write(c);
        }
        return new FieldValue(buffer.toByteArray(), false);
    }

    private FieldValue readLiteral() throws IOException, ImapException {
        read();
        long length = 0;
        int c;
        while ((c = read()) >= '0' && c <= '9') {
            length = length * 10 + (c - '0');
        }
        if (c == '+') {
            c = read();
        }
        if (c != '}') {
            throw new ResponseReadException("Bad literal length in response");
        }
        readLineEnd();
        ProgressInputStream literal = new ProgressInputStream(in, length);
        if (literalCallback != null) {
            literalCallback.writeBody(literal);
            literal.skipRest();
            return FieldValue.EMPTY;
        }
        byte[] bytes = new byte[(int) length];
        int offset = 0;
        while (offset < bytes.length) {
            offset += literal.read(bytes, offset, bytes.length - offset);
        }
        return new FieldValue(bytes, false);
    }

    /**
     * The rest of the line, without the line end and the spaces before it.
     */
    private FieldValue readText() throws IOException {
        skipSpaces();
        buffer.reset();
        int c;
        while ((c = peek()) != -1 && c != '\r' && c != '\n') {
            buffer.write(read());
        }
        readLineEnd();
        return new FieldValue(buffer.toByteArray(), false);
    }

    private void skipSpaces() throws IOException {
        while (peek() == ' ') {
            read();
        }
    }

    private boolean atLineEnd() throws IOException {
        int c = peek();
        return c == '\r' || c == '\n';
    }

    /**
     * Consumes CRLF (or a bare LF) without reading ahead, so that a literal can follow directly.
     */
    private void readLineEnd() throws IOException {
        int c = read();
        if (c == '\r') {
            c = read();
        }
        if (c != '\n') {
            throw new ResponseReadException("Expected the end of a response line");
        }
    }

    private int peek() throws IOException {
        if (!hasPeeked) {
            peeked = in.read();
            hasPeeked = true;
        }
        return peeked;
    }

    private int read() throws IOException {
        if (hasPeeked) {
            hasPeeked = false;
            return peeked;
        }
        return in.read();
    }
}
