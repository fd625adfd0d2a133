// Stand-in for the EZVIZ UI kit (not served here): a play error with its code text and internal number.
package com.ezvizuikit.open;

public class EZUIError {
    private final String mErrorString;
    private final int mInternalErrorCode;

    EZUIError(String errorString, int internalErrorCode) {
        mErrorString = errorString;
        mInternalErrorCode = internalErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public int getInternalErrorCode() {
        return mInternalErrorCode;
    }
}
