// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the parameter keys of
// SpeechRecognizer.setParameter.
package com.iflytek.cloud;

public class SpeechConstant {
    /** Several parameters at once as "key=value,key=value"; null clears every parameter. */
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String RESULT_TYPE = "result_type";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    /** Milliseconds of silence before speech after which listening gives up. */
    public static final String VAD_BOS = "vad_bos";
    /** Milliseconds of silence after speech that end it. */
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";

    private SpeechConstant() {
    }
}
