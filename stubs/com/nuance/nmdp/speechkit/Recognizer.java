package com.nuance.nmdp.speechkit;

/**
 * Stand-in for the SpeechKit recognizer (see SpeechKit): it records nothing.
 */
public class Recognizer {

    public interface Listener {
        void onRecordingBegin(Recognizer recognizer);

        void onRecordingDone(Recognizer recognizer);

        void onResults(Recognizer recognizer, Recognition results);

        void onError(Recognizer recognizer, SpeechError error);
    }

    public void start() {
    }

    public void stopRecording() {
    }

    public void cancel() {
    }
}
