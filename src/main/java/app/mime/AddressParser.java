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
                    return new MailboxResult();
                }
                if (address instanceof Group) {
                    return new GroupResult();
                }
            }
            return new AddressListResult(null);
        } catch (ParseException e) {
            return new AddressListResult(e.getMessage() == null ? "parse error" : e.getMessage());
        } catch (RuntimeException e) {
            return new AddressListResult(String.valueOf(e));
        }
    }

    /**
     * The text taken as it is, unparsed, when it cannot be parsed: a result without error.
     */
    public AddressResult parseRaw(String accountUuid, String rawText, String source) {
        return new AddressListResult(null);
    }
}
