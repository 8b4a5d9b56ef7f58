package com.torlevel.eldanex.core;

/**
 * Licence features of the streaming group.
 */
public enum StreamingFeature {
	Streaming_PlayListCount, Streaming_Password, Streaming_IPAddress, Streaming_Expiration, Streaming_Comments;
}
