package com.torlevel.eldanex.core;

/**
 * Licence features of the private cloud group.
 */
public enum PrivateCloudFeature {
	Features_PrivateCloud_Server, PrivateCloud_Clients;
}
