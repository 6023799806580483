/*
 * Orders ImapMessage instances by ascending getDate(); explicit comparisons return only -1, 0 or
 * 1, so widely separated dates cannot overflow as a subtraction would.
 */
package account;

import app.mail.model.ImapMessage;

import java.util.Comparator;

class MessageTimeComparator implements Comparator {
	
	final AccountMailCache controller;
	
	MessageTimeComparator(AccountMailCache controller) {
		this.controller = controller;
	}
	
	@Override
	public int compare(Object object, Object other) {
		return compareByTime((ImapMessage) object, (ImapMessage) other);
	}
	
	public int compareByTime(ImapMessage object, ImapMessage other) {
		return (object.getDate() > other.getDate() ? 1 :
				(object.getDate() < other.getDate() ? -1 : 0));
	}
}
