/*
 * Plain holder pairing an RTSP stream address with a video name, both read and written through
 * unchecked getters and setters.
 */
package com.norralin.acrelapplication.entity;

public class RtspItem {

	/**rtsp流地址**/
    private String fRtspurl;
    
    /**视频名称**/
    private String fVideoname;
    
    
    
	public String getfVideoname() {
		return fVideoname;
	}

	public void setfVideoname(String fVideoname) {
		this.fVideoname = fVideoname;
	}

	public String getfRtspurl() {
		return fRtspurl;
	}

	public void setfRtspurl(String fRtspurl) {
		this.fRtspurl = fRtspurl;
	}



	

	
	
}
