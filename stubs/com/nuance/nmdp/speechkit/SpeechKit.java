package com.nuance.nmdp.speechkit;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the SpeechKit SDK of a speech server (not served here). The app uses the platform
 * recognizer and TextToSpeech; this keeps the calls of its SpeechKit branch, which reach no server.
 */
public class SpeechKit {

    private SpeechKit() {
    }

    public static SpeechKit initialize(Context context, String appId, String host, int port,
                                       boolean ssl, byte[] applicationKey) {
        return new SpeechKit();
    }

    public void connect() {
    }

    public void release() {
    }

    public Prompt defineAudioPrompt(int resourceId) {
        return new Prompt();
    }

    public void setDefaultRecognizerPrompts(Prompt recordingStart, Prompt recordingStop,
                                            Prompt result, Prompt error) {
    }

    public Recognizer createRecognizer(String type, int endOfSpeechDetection, String language,
                                       Recognizer.Listener listener, Handler handler) {
        return new Recognizer();
    }

    public Vocalizer createVocalizerWithLanguage(String language, Vocalizer.Listener listener,
                                                 Handler handler) {
        return new Vocalizer();
    }
}
