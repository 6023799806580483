package app.mime;

import org.apache.james.mime4j.field.address.AddressList;

/**
 * A text with several addresses, or one that could not be parsed (then the list is null and the
 * error tells why).
 */
public class AddressListResult extends AddressResult {

    private final AddressList addressList;
    private final String rawText;

    AddressListResult(AddressList addressList, String rawText, String error) {
        super(error);
        this.addressList = addressList;
        this.rawText = rawText;
    }

    public AddressList getAddressList() {
        return addressList;
    }

    public String getRawText() {
        return rawText;
    }
}
