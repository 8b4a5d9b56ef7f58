/*
 * Sends status F for one space through the service's "ms" request on its own thread, so the caller
 * never waits on the network. The user id comes from the service singleton rather than from owner,
 * and failures are only printed.
 */
package com.torlevel.eldanex.transfer;

final class FinishMessageThread extends Thread {
	private EldanexService owner;
    private String spaceId;
    
     FinishMessageThread(EldanexService owner,String spaceId) { 
		this.owner = owner;
        this.spaceId=spaceId;
     }
    
    
    @Override
    public void run() {
        
        StringBuilder params = new StringBuilder();
        params.append(EldanexService.cdataElement("USERID", EldanexService.getInstance().getUserId()));
        params.append(EldanexService.cdataElement("SPACEID", spaceId));
        params.append(EldanexService.cdataElement("STATUS", "F"));
        
        try {
            owner.postRequest("ms", params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
