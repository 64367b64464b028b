package com.dorrevik;

/**
 * An error that the server answered with: its code and its message, which may be null.
 */
public class DorrevikError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public DorrevikError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getMErrorCode() {
        return mErrorCode;
    }

    /**
     * A code of 3 with no message reads "3 null".
     */
    @Override
    public String toString() {
        return mErrorCode + " " + mErrorMessage;
    }
}
