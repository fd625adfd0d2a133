// Stand-in for XUpdate (not served here): keeps update settings, checks the update url through the app's IUpdateHttpService, asks, downloads and installs.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.listener.OnInstallListener;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.utils.ApkInstallUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class XUpdate {

    private static final XUpdate INSTANCE = new XUpdate();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    Application context;
    boolean debug;
    boolean wifiOnly;
    boolean isGet = true;
    boolean autoMode;
    /**
     * This defaults to false and is never read in this stub, while XUpdate defaults it to true and
     * checks it to try a silent install before the normal one.
     */
    boolean silentInstall;
    final Map<String, Object> params = new LinkedHashMap<>();
    OnUpdateFailureListener failureListener;
    OnInstallListener installListener;
    IUpdateHttpService httpService;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        this.isGet = isGet;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    public XUpdate supportSilentInstall(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public XUpdate setOnInstallListener(OnInstallListener listener) {
        this.installListener = listener;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public void init(Application application) {
        this.context = application;
    }

    private static void log(String msg) {
        if (INSTANCE.debug) {
            Log.d("XUpdate", msg);
        }
    }

    /** One update check for one screen. */
    public static class Builder {

        private final Context context;
        private String updateUrl;
        private boolean backgroundUpdate;
        private IUpdateParser parser;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder supportBackgroundUpdate(boolean backgroundUpdate) {
            this.backgroundUpdate = backgroundUpdate;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * A second check starts here even while one is still running, while XUpdate instead
         * reports that an update check is already under way.
         */
        public void update() {
            final XUpdate x = XUpdate.get();
            if (x.httpService == null) {
                _XUpdate.onUpdateError(UpdateError.CHECK_NET_REQUEST, "no IUpdateHttpService set");
                return;
            }
            if (TextUtils.isEmpty(updateUrl)) {
                _XUpdate.onUpdateError(UpdateError.CHECK_NET_REQUEST, "update url is empty");
                return;
            }
            // Only the Wi-Fi rule is checked here, while XUpdate first reports an error when no
            // network is connected at all.
            if (x.wifiOnly && !onWifi()) {
                _XUpdate.onUpdateError(UpdateError.CHECK_NO_WIFI, "not on wifi");
                return;
            }
            Map<String, Object> query = new LinkedHashMap<>(x.params);
            log("check " + updateUrl + " " + query);
            IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(final String result) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            parse(result);
                        }
                    });
                }

                @Override
                public void onError(final Throwable throwable) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            _XUpdate.onUpdateError(UpdateError.CHECK_NET_REQUEST, String.valueOf(throwable.getMessage()));
                        }
                    });
                }
            };
            if (x.isGet) {
                x.httpService.asyncGet(updateUrl, query, callback);
            } else {
                x.httpService.asyncPost(updateUrl, query, callback);
            }
        }

        private boolean onWifi() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        private void parse(String json) {
            if (parser == null) {
                _XUpdate.onUpdateError(UpdateError.CHECK_PARSE, "no IUpdateParser set");
                return;
            }
            try {
                if (parser.isAsyncParser()) {
                    parser.parseJson(json, new IUpdateParseCallback() {
                        @Override
                        public void onParseResult(final UpdateEntity entity) {
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    found(entity);
                                }
                            });
                        }
                    });
                } else {
                    found(parser.parseJson(json));
                }
            } catch (Exception e) {
                _XUpdate.onUpdateError(UpdateError.CHECK_PARSE, "parse failed: " + e);
            }
        }

        private void found(final UpdateEntity entity) {
            if (entity == null) {
                _XUpdate.onUpdateError(UpdateError.CHECK_PARSE, "nothing parsed from the answer");
                return;
            }
            if (!entity.isHasUpdate()) {
                _XUpdate.onUpdateError(UpdateError.CHECK_NO_NEW_VERSION, "no new version");
                return;
            }
            if (XUpdate.get().autoMode) {
                download(entity);
                return;
            }
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            String title = "New version " + (entity.getVersionName() == null ? "" : entity.getVersionName());
            if (entity.getSize() > 0) {
                title += String.format(Locale.US, " (%.1f MB)", entity.getSize() / 1024f);
            }
            // This stub asks with a plain AlertDialog, while XUpdate shows its own prompt dialog
            // with the version notes and an in-dialog progress bar.
            AlertDialog.Builder b = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(entity.getUpdateContent())
                    .setCancelable(!entity.isForce())
                    .setPositiveButton("Update", (d, w) -> download(entity));
            if (!entity.isForce()) {
                b.setNegativeButton("Later", null);
            }
            b.show();
        }

        private void download(final UpdateEntity entity) {
            final String url = entity.getDownloadUrl();
            if (TextUtils.isEmpty(url)) {
                _XUpdate.onUpdateError(UpdateError.DOWNLOAD_FAILED, "download url is empty");
                return;
            }
            File dir = new File(context.getCacheDir(), "xupdate");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                _XUpdate.onUpdateError(UpdateError.DOWNLOAD_FAILED, "cannot create " + dir);
                return;
            }
            String fileName = Uri.parse(url).getLastPathSegment();
            if (fileName == null || !fileName.endsWith(".apk")) {
                fileName = "update_" + (entity.getVersionName() == null ? "new" : entity.getVersionName()) + ".apk";
            }
            final AlertDialog progress;
            boolean canShow = !(context instanceof Activity) || !((Activity) context).isFinishing();
            if (!XUpdate.get().autoMode && canShow) {
                AlertDialog.Builder pb = new AlertDialog.Builder(context)
                        .setTitle("Downloading")
                        .setMessage("0%")
                        .setCancelable(false);
                if (backgroundUpdate && !entity.isForce()) {
                    // The button only closes the dialog, and the download goes on with no visible
                    // progress, while XUpdate moves a background download to a notification.
                    pb.setNegativeButton("Background", null);
                }
                progress = pb.show();
            } else {
                progress = null;
            }
            // The file is fetched straight through the app's http service with no service or
            // notification, unlike XUpdate, which downloads in a background service that shows a
            // notification.
            XUpdate.get().httpService.download(url, dir.getAbsolutePath(), fileName, new IUpdateHttpService.DownloadCallback() {
                @Override
                public void onStart() {
                    log("download " + url);
                }

                @Override
                public void onProgress(final float p, long total) {
                    MAIN.post(() -> {
                        if (progress != null && progress.isShowing()) {
                            progress.setMessage(Math.round(Math.max(0f, Math.min(1f, p)) * 100) + "%");
                        }
                    });
                }

                @Override
                public void onSuccess(final File file) {
                    MAIN.post(() -> {
                        dismiss(progress);
                        install(file, new DownloadEntity(url, entity.getSize()));
                    });
                }

                @Override
                public void onError(final Throwable throwable) {
                    MAIN.post(() -> {
                        dismiss(progress);
                        _XUpdate.onUpdateError(UpdateError.DOWNLOAD_FAILED, String.valueOf(throwable.getMessage()));
                    });
                }
            });
        }

        private static void dismiss(AlertDialog d) {
            if (d != null && d.isShowing()) {
                try {
                    d.dismiss();
                } catch (RuntimeException ignored) {
                    // window already gone with its activity
                }
            }
        }

        private void install(File file, DownloadEntity downloadEntity) {
            OnInstallListener l = XUpdate.get().installListener;
            boolean ok;
            if (l != null) {
                ok = l.onInstallApk(context, file, downloadEntity);
            } else {
                try {
                    ok = downloadEntity.isApkFileValid(file) && ApkInstallUtils.install(context, file);
                } catch (IOException e) {
                    ok = false;
                }
                if (!ok) {
                    _XUpdate.onUpdateError(UpdateError.INSTALL_FAILED, "install failed: " + file);
                }
            }
            if (ok && l != null) {
                l.onInstallApkSuccess();
            }
        }
    }
}
