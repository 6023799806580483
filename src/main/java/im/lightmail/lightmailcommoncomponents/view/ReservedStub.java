/*
 * Declares an empty package-private class with no members.
 */
package im.lightmail.lightmailcommoncomponents.view;

class ReservedStub {
}
