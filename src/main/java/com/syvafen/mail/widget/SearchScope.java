/*
 * Maps search scopes to fixed integer codes and back.
 */
package com.syvafen.mail.widget;

public enum SearchScope {

    ALL(0), FROM(1), TO(2), SUBJECT(3);

    private int value;

    SearchScope(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SearchScope fromValue(int value) {
        SearchScope result;

        // Codes outside 0 to 3 fall back to SUBJECT; for example, fromValue(7) and fromValue(-1)
        // both give SUBJECT, so the round trip holds only for 0 to 3.
        switch (value) {
            case 0:
                result = ALL;
                break;
            case 1:
                result = FROM;
                break;
            case 2:
                result = TO;
                break;
            case 3:
            default:
                result = SUBJECT;
                break;
        }

        return result;
    }
}
