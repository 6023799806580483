package app.mime;

/**
 * The outcome of AddressParser: what kind of text was parsed, or why it could not be parsed.
 */
public abstract class AddressResult {

    private final String error;

    AddressResult(String error) {
        this.error = error;
    }

    /**
     * null when the text was parsed.
     */
    public String getError() {
        return error;
    }
}
