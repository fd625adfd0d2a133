// Stand-in for ImagePicker (not served here): the presenter the app supplies; shows thumbnails and tips for the picker.
package com.ypx.imagepicker.presenter;

import android.content.Context;
import android.view.View;

import com.ypx.imagepicker.bean.ImageItem;

public interface IPickerPresenter {
    void displayImage(View view, ImageItem item, int size, boolean fullScreen);

    void tip(Context context, String msg);
}
