package com.nuance.nmdp.speechkit;

/**
 * Stand-in for a SpeechKit error (see SpeechKit).
 */
public class SpeechError {

    public int getErrorCode() {
        return 0;
    }

    public String getErrorDetail() {
        return null;
    }

    public String getSuggestion() {
        return null;
    }
}
