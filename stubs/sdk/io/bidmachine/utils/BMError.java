/* Stand-in for the BidMachine SDK (not rebuilt): an error with a code and a message. */
package io.bidmachine.utils;

public class BMError {
    private final int mCode;
    private final String mMessage;

    public BMError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
