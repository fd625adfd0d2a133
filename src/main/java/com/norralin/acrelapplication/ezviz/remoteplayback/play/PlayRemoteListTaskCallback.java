package com.norralin.acrelapplication.ezviz.remoteplayback.play;

import com.videogo.openapi.bean.resp.CloudFile;
import com.videogo.remoteplayback.RemoteFileInfo;

/**
 * 播放回调函数
 *    
 */
public interface PlayRemoteListTaskCallback {
	
	/**
	 * 播放成功
	 */
	void playSucess();
	
	
	/**
	 * 播放一次性结束
	 * @param playStatus
	 */
	void playTaskOver(int playStatus);
	
	
	/**
	 * 播放出错回调
	 * @param type
	 * @param errorType
	 * @param errorMsg
	 */
	void playException(int type, int errorType, String errorMsg);
	
	/**
	 * 播放过程中在线文件密码错误回调
	 * @param cloudFile
	 */
	void playCloudPasswordError(CloudFile cloudFile);
	
	/**
	 * 播放过程中本地文件密码错误回调
	 * @param cloudFile
	 */
	void playLocalPasswordError(RemoteFileInfo cloudFile);
	
	/**
	 * 云录像回放时启动录像
	 */
	void startRecordSuccess(String path);
	
	void startRecordFail(int errorCode);
	
	
	void capturePictureSuccess(String path);

	
	void capturePictureFail(int errorCode);
}
