package com.torlevel.eldanex.core;

/**
 * Posts an "ms" request with mode F for the user and space; a failed post is dropped without
 * retry.
 */
final class MissingFileNoticeThread extends Thread
{
	private SessionManager sessionManager;
	private String spaceId;
	
	MissingFileNoticeThread(SessionManager sessionManager, String spaceId) {
		super();
		
		this.sessionManager = sessionManager;
		this.spaceId = spaceId;
	}
	
	@Override
	public final void run() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(SessionManager.xmlElement(Tags.USER_ID, sessionManager.getUserId()));
		sb.append(SessionManager.xmlElement(Tags.SPACE_ID, spaceId));
		sb.append(SessionManager.xmlElement(Tags.MODE, "F"));
		
		try {
			sessionManager.postRequest("ms", sb.toString());
		}
		catch (Exception e) {
			
		}
	}
}
