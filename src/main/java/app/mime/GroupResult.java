package app.mime;

/**
 * A text that held exactly one group ("name: a@b, c@d;").
 */
public class GroupResult extends AddressResult {

    GroupResult() {
        super(null);
    }
}
