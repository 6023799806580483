/*
 * Clears flushPending and, once the controller is loaded, copies the current message bodies into a
 * list and submits a PendingTaskRunner on the default pool to save them, cancelling any earlier
 * scheduledFlush without interrupting it. Changes to bodies after the copy are not in this list.
 */
package account;

import com.syvafen.mail.util.ThreadPools;

import app.mail.model.MessageBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PendingTaskRescheduler implements Runnable {
	
	final AccountMailCache controller;
	
	PendingTaskRescheduler(AccountMailCache controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.flushPending = false;
		if (controller.isLoaded()) {
			List<MessageBody> boxes = new ArrayList<MessageBody>();
			for (Iterator iter = controller.bodies.values().iterator(); iter.hasNext();) {
				MessageBody body = (MessageBody) iter.next();
				boxes.add(body);
			}
			if (controller.scheduledFlush != null) {
				controller.scheduledFlush.cancel(false);
			}
			controller.scheduledFlush = ThreadPools.submitDefault(new PendingTaskRunner(this, boxes));
		}
	}
}
