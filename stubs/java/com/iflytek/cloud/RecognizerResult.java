// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): one segment of recognised text,
// as the JSON that the recognizer sends.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
