package com.torlevel.eldanex.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One contact device of ContactManager: the user id, the device id and the attribute map. Two
 * entries are equal when user and device match, ignoring case.
 */
final class MessageEnvelope {

	final ContactManager owner;
	final String sender;
	final String device;
	final Map attributes;

	MessageEnvelope(ContactManager owner, String userId, String deviceId) {
		this.owner = owner;
		this.sender = userId == null ? "" : userId;
		this.device = deviceId == null ? "" : deviceId;
		this.attributes = Collections.synchronizedMap(new HashMap());
		this.attributes.put(ProtocolKeys.userId, this.sender);
		this.attributes.put(ProtocolKeys.deviceId, this.device);
	}

	final Map getAttributes() {
		return this.attributes;
	}

	final void setAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	final void addAttributes(Map values) {
		this.attributes.putAll(values);
	}

	final MessageEnvelope copy() {
		MessageEnvelope copy = new MessageEnvelope(this.owner, this.sender, this.device);
		synchronized (this.attributes) {
			copy.attributes.putAll(this.attributes);
		}
		return copy;
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof MessageEnvelope)) {
			return false;
		}
		MessageEnvelope entry = (MessageEnvelope) other;
		return this.sender.equalsIgnoreCase(entry.sender) && this.device.equalsIgnoreCase(entry.device);
	}

	@Override
	public final int hashCode() {
		return (this.sender.toLowerCase() + "#" + this.device.toLowerCase()).hashCode();
	}
}
