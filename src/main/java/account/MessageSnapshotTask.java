/*
 * Recomputes thread ids across every cached header of an account as a SerialTask: prepareInput
 * returns snapshot, doInBackground runs dedupe on it, and onResult hands the result to restore.
 * snapshot gathers headers from bodies, pendingSends, each folder's message map and mailRecords,
 * skipping nulls, and copies threadIds so the later step never touches the live map. restore
 * installs the new map and posts a sync change.
 */
package account;

import android.util.Pair;

import app.mail.model.ImapMessage;
import app.mail.model.MessageBody;
import app.mail.model.MessageHeader;
import app.mail.model.RelativeMessage;
import com.syvafen.mail.util.SerialTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessageSnapshotTask extends SerialTask {
	
	final AccountMailCache controller;
	
	MessageSnapshotTask(AccountMailCache controller, String tag) {
		super(tag);
		this.controller = controller;
	}
	
	@Override
	public void onResult(Object result) {
		// The unchecked cast matches the Map returned by dedupe.
		restore((Map<String, Integer>) result);
	}
	
	@Override
	public Object prepareInput() {
		return snapshot();
	}
	
	@Override
	public Object doInBackground(Object input) {
		return dedupe((Pair<List<MessageHeader>, Map<String, Integer>>) input);
	}
	
	public Pair<List<MessageHeader>, Map<String, Integer>> snapshot() {
		List<MessageHeader> boxes = new LinkedList<MessageHeader>();
		for (MessageBody item: controller.bodies.values()) {
			if (item != null)
				boxes.add(item.getHeader());
		}
		for (RelativeMessage item: controller.pendingSends.values()) {
			if (item != null)
				boxes.add(item.getHeader());
		}
		for (int i = 0; i < controller.folderMessages.size(); i++) {
			LinkedHashMap<String, ImapMessage> items = controller.folderMessages.valueAt(i);
			if (items == null)
				continue;
			for (ImapMessage item: items.values()) {
				if (item != null)
					boxes.add(item.getHeader());
			}
		}
		for (MailRecord item: controller.mailRecords.values()) {
			if (item != null && item.message != null)
				boxes.add(item.message);
		}
		// A copied map; assignThreadIds works from it, and its result replaces
		// controller.threadIds only in restore.
		Map<String, Integer> threadIds = new HashMap<String, Integer>(controller.threadIds);
		return new Pair<List<MessageHeader>, Map<String, Integer>>(boxes, threadIds);
	}
	
	public Map<String, Integer> dedupe(Pair<List<MessageHeader>, Map<String, Integer>> input) {
		List<MessageHeader> entries = input.first;
		Map<String, Integer> threadIds = input.second;
		Set<String> boxes = new HashSet<String>();
		// Keeps the first header per msgId, so collection order decides the survivor: a body's
		// header beats the same msgId from a pending send, folder or record.
		for (Iterator<MessageHeader> it = entries.iterator(); it.hasNext();) {
			MessageHeader header = it.next();
			if (boxes.contains(header.getMsgId()))
				it.remove();
			else
				boxes.add(header.getMsgId());
		}
		Map<String, Integer> result = AccountMailCache.assignThreadIds(entries, threadIds);
		return result;
	}
	
	public void restore(Map<String, Integer> snapshots) {
		controller.threadIds = snapshots;
		controller.postSyncChanged();
	}
}
