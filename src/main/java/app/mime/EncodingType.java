package app.mime;

/**
 * Where an encoded text goes in a header, which decides what may stay unencoded (RFC 2047 5).
 */
public enum EncodingType {
    /**
     * Unstructured text such as a subject or a parameter value.
     */
    TEXT_TOKEN
}
