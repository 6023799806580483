/*
 * Empty package-private class with no fields or methods.
 */
package com.syvafen.mail.helper;

class MailHelperStub {
}
