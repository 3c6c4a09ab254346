package com.talmerex.camerarecorder;

public interface LiveChatListener {
	
	   /** liveChat视频客户回调
	    * 
	    * @param nInfoType       type number of info
	    * @param sInfoMessage    message content of Info type
	    * @return                called by native error code  to java
	    * 
	    *
	    */
	public boolean onLiveChatInfoCallback(int nInfoType, String sInfoMessage);
	
	/**
	 * The extra value comes first and the error type second, the reverse of the info callback's
	 * type-first order.
	 */
	public boolean onLiveChatErrorCallback(int nExtra,  int nErrorType);

}
