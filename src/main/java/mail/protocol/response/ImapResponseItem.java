package mail.protocol.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A parenthesized list of an IMAP response, e.g. the data of a FETCH response or a
 * BODYSTRUCTURE. Accessors never throw: an index out of range, an element of the other kind or a
 * missing key gives {@link FieldValue#EMPTY} or an empty list.
 */
public class ImapResponseItem extends ImapElement {

    static final ImapResponseItem EMPTY = new ImapResponseItem();

    final List<ImapElement> elements = new ArrayList<ImapElement>();

    ImapResponseItem() {
    }

    void add(ImapElement element) {
        elements.add(element);
    }

    @Override
    public boolean isList() {
        return true;
    }

    public int size() {
        return elements.size();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * An index out of range gives {@link FieldValue#EMPTY}.
     */
    public ImapElement getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : FieldValue.EMPTY;
    }

    public ImapResponseItem getList(int index) {
        ImapElement element = getElement(index);
        return element.isList() ? (ImapResponseItem) element : EMPTY;
    }

    public ImapResponseItem getListAt(int index) {
        return getList(index);
    }

    public FieldValue getStringAt(int index) {
        ImapElement element = getElement(index);
        return element.isList() ? FieldValue.EMPTY : (FieldValue) element;
    }

    public FieldValue getNumber(int index) {
        return getStringAt(index);
    }

    /**
     * True when the element at index is a string equal to s, ignoring case.
     */
    public boolean isStringAt(int index, String s) {
        return getStringAt(index).is(s);
    }

    public boolean equalsStringAt(int index, String s) {
        return isStringAt(index, s);
    }

    public boolean matches(int index, String s) {
        return isStringAt(index, s);
    }

    /**
     * The list that follows key in a key-value list, e.g. "FLAGS" in (UID 5 FLAGS (\Seen)).
     */
    public ImapResponseItem getKeyedList(String key) {
        ImapElement element = getKeyedElement(key, false, true);
        return element == null ? EMPTY : (ImapResponseItem) element;
    }

    public FieldValue getKeyedValue(String key) {
        return getKeyedValue(key, false);
    }

    /**
     * The string that follows key in a key-value list. With prefix, the key need only start with
     * the given text, e.g. "BODY[HEADER" matches "BODY[HEADER.FIELDS (DATE)]".
     */
    public FieldValue getKeyedValue(String key, boolean prefix) {
        ImapElement element = getKeyedElement(key, prefix, false);
        return element == null ? FieldValue.EMPTY : (FieldValue) element;
    }

    private ImapElement getKeyedElement(String key, boolean prefix, boolean list) {
        for (int i = 0; i + 1 < elements.size(); i += 2) {
            FieldValue name = getStringAt(i);
            ImapElement value = elements.get(i + 1);
            if ((prefix ? name.startsWith(key) : name.is(key)) && value.isList() == list) {
                return value;
            }
        }
        return null;
    }

    /**
     * True when any string element equals s, ignoring case, e.g. "\Seen" in a FLAGS list.
     */
    public boolean containsValue(String s) {
        for (ImapElement element : elements) {
            if (!element.isList() && ((FieldValue) element).is(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        appendElements(sb);
        return sb.append(')').toString();
    }

    void appendElements(StringBuilder sb) {
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(elements.get(i));
        }
    }
}
