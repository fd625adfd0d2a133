// Stand-in for ImagePicker (not served here): options of a system-picker selection (count, types, crop ratio).
package com.ypx.imagepicker;

import android.app.Activity;

import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class MultiPickerBuilder {
    private final IPickerPresenter presenter;
    private final Set<MimeType> types = EnumSet.allOf(MimeType.class);
    private int maxCount = 9;
    /**
     * The column count, select mode, crop margin, crop style and gap colour are stored but never
     * read in this stub, because there is no grid or crop screen to apply them to, whereas the
     * library uses them to lay out its own picker and crop views.
     */
    private int columnCount = 4;
    private int selectMode;
    private int ratioX = 1, ratioY = 1;
    private int cropMargin;
    private int cropStyle;
    private int cropGapColor;

    public MultiPickerBuilder(IPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public MultiPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MultiPickerBuilder setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    public MultiPickerBuilder setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public MultiPickerBuilder mimeTypes(Set<MimeType> mimeTypes) {
        types.clear();
        types.addAll(mimeTypes);
        return this;
    }

    public MultiPickerBuilder filterMimeTypes(MimeType... filtered) {
        types.removeAll(Arrays.asList(filtered));
        return this;
    }

    public MultiPickerBuilder setCropRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        return this;
    }

    public MultiPickerBuilder cropRectMinMargin(int margin) {
        cropMargin = margin;
        return this;
    }

    public MultiPickerBuilder cropStyle(int style) {
        cropStyle = style;
        return this;
    }

    public MultiPickerBuilder cropGapBackgroundColor(int color) {
        cropGapColor = color;
        return this;
    }

    private String[] mimes() {
        List<String> m = new ArrayList<>();
        if (types.isEmpty() || types.containsAll(MimeType.ofImage())) m.add("image/*");
        else for (MimeType t : types) m.add(t.mime);
        return m.toArray(new String[0]);
    }

    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        ImagePicker.pickFromSystem(activity, mimes(), maxCount, null, presenter, listener);
    }

    public void crop(Activity activity, OnImagePickCompleteListener listener) {
        // Crop mode picks exactly one item and centre-cuts it to ratioX:ratioY with no interactive
        // crop screen, unlike the library.
        ImagePicker.pickFromSystem(activity, mimes(), 1, new int[]{ratioX, ratioY}, presenter, listener);
    }
}
