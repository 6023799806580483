package app.mime;

/**
 * A text with several addresses, or one that could not be parsed (then the error tells why).
 */
public class AddressListResult extends AddressResult {

    AddressListResult(String error) {
        super(error);
    }
}
