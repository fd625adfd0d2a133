// Stand-in for XUpdate (not served here): internal entry points that report errors to the app's failure listener.
package com.xuexiang.xupdate;

import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

public final class _XUpdate {

    private _XUpdate() {
    }

    public static void onUpdateError(int code, String message) {
        UpdateError error = new UpdateError(code, message);
        if (XUpdate.get().debug) {
            Log.d("XUpdate", error.toString());
        }
        OnUpdateFailureListener listener = XUpdate.get().failureListener;
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
