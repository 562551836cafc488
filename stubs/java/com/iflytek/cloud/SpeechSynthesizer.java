// Stand-in for the iFlytek MSC SpeechSynthesizer. No speech engine here: each text asked to be
// spoken is kept in SPOKEN, and the listener hears it begin, progress to the end and complete.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    /** Every text passed to startSpeaking, oldest first. */
    public static final List<String> SPOKEN = new ArrayList<>();
    private static SpeechSynthesizer synthesizer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        synthesizer = new SpeechSynthesizer();
        if (listener != null) synthesizer.mainHandler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        return synthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        SPOKEN.add(text);
        int length = text == null ? 0 : text.length();
        mainHandler.post(() -> {
            listener.onSpeakBegin();
            listener.onSpeakProgress(100, 0, length);
            listener.onCompleted(null);
        });
        return ErrorCode.SUCCESS;
    }
}
