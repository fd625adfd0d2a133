package com.norralin.acrelapplication.ezviz.remoteplayback.querylist;

import com.norralin.acrelapplication.ezviz.remoteplayback.bean.ClickedListItem;

/**
 * 主页面ListView item的监听接口
 */
public interface RemoteListClickListener {
	/**
	 * item的布局中间区域
	 * @param item 点击的ListItem
	 */
	void onListItemClick(ClickedListItem item);
	
	
	/**
	 * 点击"更多"按钮
	 * @param position
	 * @param isExpand
	 */
	void onMoreBtnClick(int position, boolean isExpand);
}
