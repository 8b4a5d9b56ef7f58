/*
 * Constants whose name() strings Keys2 publishes as its string keys.
 */
package com.torlevel.eldanex.contacts;

public enum MessageField {
	PENDING_SEND, 
	SENT, OUT, IN, MESSAGE, DATE, INDEX, READ, TYPE, STATUS, COUNT
}
