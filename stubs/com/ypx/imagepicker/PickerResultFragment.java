// Stand-in for ImagePicker (not served here): headless fragment that starts the camera/system picker and receives its result.
package com.ypx.imagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class PickerResultFragment extends Fragment {
    static final int NO_ACTIVITY = -100;

    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private Intent intent;
    private ResultHandler handler;

    static void start(Activity activity, Intent intent, ResultHandler handler) {
        PickerResultFragment f = new PickerResultFragment();
        f.intent = intent;
        f.handler = handler;
        f.setRetainInstance(true);
        activity.getFragmentManager().beginTransaction()
                .add(f, "picker_result_" + System.nanoTime()).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (intent == null) return;
        Intent i = intent;
        intent = null;
        try {
            startActivityForResult(i, 1);
        } catch (ActivityNotFoundException | SecurityException e) {
            finish(NO_ACTIVITY, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish(resultCode, data);
    }

    private void finish(int resultCode, Intent data) {
        ResultHandler h = handler;
        handler = null;
        if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (h != null) h.onResult(resultCode, data);
    }
}
