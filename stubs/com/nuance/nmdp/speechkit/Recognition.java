package com.nuance.nmdp.speechkit;

/**
 * Stand-in for SpeechKit's recognition results (see SpeechKit).
 */
public class Recognition {

    public static class Result {
        public String getText() {
            return null;
        }
    }

    public int getResultCount() {
        return 0;
    }

    public Result getResult(int index) {
        return null;
    }
}
