package app.mime;

import org.apache.james.mime4j.field.address.Group;

/**
 * A text that held exactly one group ("name: a@b, c@d;").
 */
public class GroupResult extends AddressResult {

    private final Group group;

    GroupResult(Group group) {
        super(null);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }
}
