/*
 * Serializable holder for an account identity's description, display name, address, signature,
 * reply-to and enabled flag. Every accessor is synchronized on the instance, so reads and writes
 * from different threads share one monitor.
 */
package com.syvafen.mail.helper.datamigration;

import java.io.Serializable;

public class AccountIdentity implements Serializable {

	private String description;

	private String name;

	private String email;

	private String signature;

	private boolean enabled;

	private String replyTo;

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public synchronized String getEmail() {
		return email;
	}

	public synchronized void setEmail(String email) {
		this.email = email;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public synchronized void setSignature(String signature) {
		this.signature = signature;
	}

	public synchronized void setDescription(String description) {
		this.description = description;
	}

	public synchronized void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * Lists every field except enabled. Because it is synchronized, it cannot run while one of the
	 * setters is running.
	 */
	@Override
	public synchronized String toString() {
		return "Account.Identity(description=" + this.description + ", name="
				+ this.name + ", email=" + this.email + ", replyTo="
				+ this.replyTo + ", signature=" + this.signature + ")";
	}
}
