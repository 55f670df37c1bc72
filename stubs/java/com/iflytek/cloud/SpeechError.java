// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): an error of a recognition session.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The description, followed by the code when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        String text = getMessage() == null ? "" : getMessage();
        return withCode ? text + "（错误码:" + errorCode + "）" : text;
    }
}
