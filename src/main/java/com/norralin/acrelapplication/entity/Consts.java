package com.norralin.acrelapplication.entity;

import com.norralin.acrelapplication.view.MsgDialog;
import com.ezvizuikit.open.EZUIPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * @class: Consts
 * @descrip: 全局常量与共享状态
 **/
public class Consts {
    /**所有的视频集合**/
    public static List<EZUIPlayer> ezuiPlayers = new ArrayList<>();
    /**当前视频ID**/
    public static String recordName;
    /**站名编号**/
    public static String fSubid;
    /**站名名称**/
    public static String fSubname;
    /**判断是否切换工号**/
    public static Boolean isChanged = false;
    /**
     * Starts false. Like every field here it is static and mutable, so its value lasts for the
     * whole process and is shared by all callers.
     */
    public static Boolean hasUpdateUserInfo = false;
    /**当前语言**/
    public static String language = "en";

    /**微信APPID **/
    public static String WECHAT_APPID = "YOUR_WECHAT_APPID";
    /**站点项目类型**/
     public static String fprojectType;
     /**调试标志**/
     public static int isDebug = 0;

    public static int showWorkNum = 0;
    public static int showOrderNum = 0;

    /**
     * Null until a dialog is assigned, so check before use.
     */
    public static MsgDialog msgDialog =null;

    /**网络连接断开**/
    public static Boolean netDisConnect = false;
    /**项目类型**/
    public static Integer projectType = 0;
    /**客户编号**/
    public static Integer customizedType = 0;
    /**语言参数**/
    public static Integer languageType = 0;
    /**服务器地址; the system property vendorHost (e.g. -DvendorHost=http://127.0.0.1:8080) points it at a stand-in**/
    public static String norralinIpAddress = System.getProperty("vendorHost", "https://www.vendorcloud.example");
    /**访客注册服务地址; the system property visitorHost points it at a stand-in**/
    public static String visitorIpAddress = System.getProperty("visitorHost", "https://service.example");
}
