// Stand-in for the EZVIZ open SDK (not served here): the error an SDK call throws.
package com.videogo.exception;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
