package com.torlevel.eldanex.core;

/**
 * The ProtocolKeys names under the name that the account, licence and contact code import.
 */
public interface FieldNames extends ProtocolKeys {
}
