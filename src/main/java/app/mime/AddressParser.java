package app.mime;

import org.apache.james.mime4j.field.address.Address;
import org.apache.james.mime4j.field.address.AddressList;
import org.apache.james.mime4j.field.address.Group;
import org.apache.james.mime4j.field.address.Mailbox;
import org.apache.james.mime4j.field.address.parser.ParseException;

/**
 * Parses an RFC 5322 address list with mime4j's grammar.
 */
public class AddressParser {

    /**
     * A parse failure is returned as an AddressListResult whose error is set, not thrown.
     */
    public AddressResult parse(String accountUuid, String addressText, String source, boolean strict) {
        try {
            AddressList list = AddressList.parse(addressText);
            if (list.size() == 1) {
                Address address = list.get(0);
                if (address instanceof Mailbox) {
                    return new MailboxResult((Mailbox) address);
                }
                if (address instanceof Group) {
                    return new GroupResult((Group) address);
                }
            }
            return new AddressListResult(list, addressText, null);
        } catch (ParseException e) {
            return new AddressListResult(null, addressText, e.getMessage() == null ? "parse error" : e.getMessage());
        } catch (RuntimeException e) {
            return new AddressListResult(null, addressText, String.valueOf(e));
        }
    }

    /**
     * Keeps the text as it is, for display, when it cannot be parsed.
     */
    public AddressResult parseRaw(String accountUuid, String rawText, String source) {
        return new AddressListResult(null, rawText, null);
    }
}
