// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the dictation recognizer. The
// cloud service and the microphone are not here: what the user says is the text of the system
// property "standin.speech", read when listening starts (unset or blank: the user says nothing).
// A session calls, on the main thread: onBeginOfSpeech; then, when something was said, onResult
// once per phrase (split after punctuation, the last with isLast) and onEndOfSpeech after the
// VAD_EOS silence; when nothing was said, onError(10118) after the VAD_BOS silence.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {

    private static final String SPEECH_PROPERTY = "standin.speech";
    /** The session heard no speech before the VAD_BOS timeout. */
    private static final int NO_DATA = 10118;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    /** Token of the running session's pending events; a new session drops the old ones. */
    private Object session;

    private SpeechRecognizer() {
    }

    /** Makes a recognizer; the listener is told from the main looper that it is ready. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** Sets one parameter (a null value removes it). PARAMS sets several, or clears all when null. */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (SpeechConstant.PARAMS.equals(key)) {
            if (value == null) {
                params.clear();
                return true;
            }
            for (String pair : value.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Starts a session; returns ErrorCode.SUCCESS, and the events follow on the main looper. */
    public int startListening(final RecognizerListener listener) {
        if (session != null) {
            handler.removeCallbacksAndMessages(session);
        }
        session = new Object();
        String heard = System.getProperty(SPEECH_PROPERTY, "").trim();
        long now = SystemClock.uptimeMillis();

        post(now, new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        if (heard.isEmpty()) {
            post(now + intParam(SpeechConstant.VAD_BOS, 5000), new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(NO_DATA, "没有听到说话"));
                }
            });
            return ErrorCode.SUCCESS;
        }
        final List<String> phrases = splitPhrases(heard);
        for (int i = 0; i < phrases.size(); i++) {
            final boolean last = i == phrases.size() - 1;
            final RecognizerResult result = new RecognizerResult(resultJson(i + 1, last, phrases.get(i)));
            post(now, new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result, last);
                }
            });
        }
        post(now + intParam(SpeechConstant.VAD_EOS, 3000), new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        });
        return ErrorCode.SUCCESS;
    }

    /** Ends the recognizer: the running session's pending events are dropped. */
    public boolean destroy() {
        handler.removeCallbacksAndMessages(session);
        return true;
    }

    private void post(long uptimeMillis, Runnable event) {
        handler.postAtTime(event, session, uptimeMillis);
    }

    private int intParam(String key, int defaultValue) {
        String value = params.get(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Splits the text after each punctuation mark; the phrases joined give the text back. */
    private static List<String> splitPhrases(String text) {
        List<String> phrases = new ArrayList<>();
        for (String phrase : text.split("(?<=[，。！？；、,.!?;])")) {
            if (!phrase.isEmpty()) {
                phrases.add(phrase);
            }
        }
        return phrases;
    }

    /** One dictation result: {"sn":n,"ls":last,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"w":text,"sc":0}]}]}. */
    private static String resultJson(int sn, boolean last, String text) {
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 0);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
