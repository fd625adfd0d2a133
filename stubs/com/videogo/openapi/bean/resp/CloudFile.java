// Stand-in for the EZVIZ open SDK (not served here): a cloud recording file (type only).
package com.videogo.openapi.bean.resp;

public class CloudFile {
}
