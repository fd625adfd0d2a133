/*
 * Wraps an HTTP string callback with a loading tip dialog that is shown on the UI thread when a
 * request begins and dismissed when it ends. The context given to the constructor must be an
 * Activity, because each hook casts it. onError and onResponse do nothing here, and the
 * constructor is protected, so instances come from subclasses or the same package.
 */
package com.norralin.acrelapplication.util;

import android.app.Activity;
import android.content.Context;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class DialogStringCallback extends StringCallback {
    private QMUITipDialog tipDialog;
    private Context mContext;

    protected DialogStringCallback(Context context) {
        tipDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(context.getResources().getString(R.string.loading))
                .create();
        mContext = context;
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        // Skips showing when the Activity is finishing or destroyed, because its window can no
        // longer host the dialog.
        if (!((Activity) mContext).isFinishing()
                && !((Activity) mContext).isDestroyed()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing first resets a still-visible dialog before it is shown again.
                    if (null != tipDialog && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    if (null != tipDialog) tipDialog.show();
                }
            });

        }
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        // A destroyed Activity has lost the dialog's window, so there is nothing to dismiss.
        if (null != tipDialog && tipDialog.isShowing() && !((Activity) mContext).isDestroyed()) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(String response, int id) {

    }
}
