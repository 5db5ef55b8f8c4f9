package com.nuance.nmdp.speechkit;

/**
 * Stand-in for the SpeechKit text-to-speech voice (see SpeechKit): it speaks nothing.
 */
public class Vocalizer {

    public interface Listener {
        void onSpeakingBegin(Vocalizer vocalizer, String text, Object context);

        void onSpeakingDone(Vocalizer vocalizer, String text, SpeechError error, Object context);
    }

    public void speakString(String text, Object context) {
    }

    public void setListener(Listener listener) {
    }

    public void cancel() {
    }
}
