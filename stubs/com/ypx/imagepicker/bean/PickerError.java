// Stand-in for ImagePicker (not served here): why a pick/take ended without a result.
package com.ypx.imagepicker.bean;

public enum PickerError {
    CANCEL, TAKE_PHOTO_FAILED, PICK_FAILED, CROP_FAILED
}
