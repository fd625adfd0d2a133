// Stand-in for XUpdate (not served here): where an apk came from and a check that the file is a usable apk.
package com.xuexiang.xupdate.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadEntity {

    private final String downloadUrl;
    private final long size;

    public DownloadEntity(String downloadUrl, long size) {
        this.downloadUrl = downloadUrl;
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }

    /** An apk is a zip archive: the file must exist and start with the zip signature. */
    public boolean isApkFileValid(File apkFile) {
        if (apkFile == null || !apkFile.isFile() || apkFile.length() < 4) {
            return false;
        }
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(apkFile)) {
            if (in.read(head) != 4) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    }
}
