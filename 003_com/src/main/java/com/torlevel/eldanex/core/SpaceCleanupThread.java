package com.torlevel.eldanex.core;

/**
 * Posts an "ms" request naming the user and space. Direction 0 sends mode DR and any other value
 * sends DS; failures are printed.
 */
final class SpaceCleanupThread extends Thread
{
	private SessionManager sessionManager;
	private String spaceId;
	private byte direction;
	
	SpaceCleanupThread(SessionManager sessionManager, String spaceId, byte direction) {
		super();
		
		this.sessionManager = sessionManager;
		this.spaceId = spaceId;
		this.direction = direction;
	}
	
	@Override
	public final void run() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(SessionManager.xmlElement(Tags.USER_ID, sessionManager.getUserId()));
		sb.append(SessionManager.xmlElement(Tags.SPACE_ID, spaceId));
		
		if (direction == 0) {
			sb.append(SessionManager.xmlElement(Tags.MODE, "DR"));
		}
		else {
			sb.append(SessionManager.xmlElement(Tags.MODE, "DS"));
		}
		
		try {
			sessionManager.postRequest("ms", sb.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
