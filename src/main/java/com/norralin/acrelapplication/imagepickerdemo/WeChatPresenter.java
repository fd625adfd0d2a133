package com.norralin.acrelapplication.imagepickerdemo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.presenter.IPickerPresenter;

/**
 * The image picker's presenter: loads pictures into the picker's views with Glide (a thumbnail of
 * the given size, or the full picture) and shows the picker's tips as toasts.
 */
public class WeChatPresenter implements IPickerPresenter {

    @Override
    public void displayImage(View view, ImageItem item, int size, boolean fullScreen) {
        if (!(view instanceof ImageView)) {
            return;
        }
        Object source = item.getUri() != null ? item.getUri() : item.getPath();
        if (fullScreen) {
            Glide.with(view.getContext()).load(source).into((ImageView) view);
        } else {
            Glide.with(view.getContext()).load(source).override(size).into((ImageView) view);
        }
    }

    @Override
    public void tip(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
