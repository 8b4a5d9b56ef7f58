package com.torlevel.eldanex.core;

/**
 * Field names for message records; declaration order fixes each constant's ordinal.
 */
public enum MessageField {
    PENDING_SEND, SENT, OUT, IN, MESSAGE, DATE, READ, TYPE, STATUS, COUNT, MESGID, DESCRIPTION, HASFILES, FLOW
}
