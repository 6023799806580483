/*
 * Declares another empty package-private class without any members.
 */
package app.attachment;

class EmptyStub {

}
