/*
 * Holds one video source record: id, name, playback address, normal and high-definition live
 * addresses, a key and a channel number. Fields are set through the seven-argument constructor or
 * through setters and are read back unchanged, except the channel number, which getfChannelno
 * defaults.
 */
package com.norralin.acrelapplication.entity;

public class ListVideoItem {

	/**视频ID**/
    private String fVideoid;
    
    /**视频名称**/
    private String fVideoname;
    
    /**回放地址**/
    private String fPlaybackurl;
    
    /**普通直播地址**/
    private String fNormalurl;
    
    /**高清直播地址**/
    private String fHighurl;
    
	/**视频KEY**/
    private String fVideokey;
    /**频道号,默认0**/
    private Integer fChannelno;

    
    /**
     * Arguments go in field order; fChannelno may be null, because getfChannelno later maps null
     * to 0.
     */
    public ListVideoItem(String fVideoid,String fVideoname,
    		String fPlaybackurl,String fNormalurl,String fHighurl,String fVideokey
    		,Integer fChannelno) {
        this.fVideoid = fVideoid;
        this.fVideoname = fVideoname;
        this.fPlaybackurl = fPlaybackurl;
        this.fNormalurl = fNormalurl;
        this.fHighurl = fHighurl;
        this.fVideokey = fVideokey;
        this.fChannelno = fChannelno;
    }
    
    public ListVideoItem() {
    }

	/**
	 * A null channel number is replaced by 0 and stored, so the field itself stops being null;
	 * e.g. an item built with fChannelno null returns 0 here and keeps 0 afterwards.
	 */
	public Integer getfChannelno() {
		if(fChannelno ==null){
			fChannelno = 0;
		}
		return fChannelno;
	}

	public void setfChannelno(Integer fChannelno) {
		this.fChannelno = fChannelno;
	}

	public String getfVideoid() {
		return fVideoid;
	}

	public void setfVideoid(String fVideoid) {
		this.fVideoid = fVideoid;
	}

	public String getfVideoname() {
		return fVideoname;
	}

	public void setfVideoname(String fVideoname) {
		this.fVideoname = fVideoname;
	}

	public String getfPlaybackurl() {
		return fPlaybackurl;
	}

	public void setfPlaybackurl(String fPlaybackurl) {
		this.fPlaybackurl = fPlaybackurl;
	}

	public String getfNormalurl() {
		return fNormalurl;
	}

	public void setfNormalurl(String fNormalurl) {
		this.fNormalurl = fNormalurl;
	}

	public String getfHighurl() {
		return fHighurl;
	}

	public void setfHighurl(String fHighurl) {
		this.fHighurl = fHighurl;
	}

	public String getfVideokey() {
		return fVideokey;
	}

	public void setfVideokey(String fVideokey) {
		this.fVideokey = fVideokey;
	}



	
	
}
