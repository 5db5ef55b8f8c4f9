package com.nuance.nmdp.speechkit;

/**
 * Stand-in for a SpeechKit audio prompt (see SpeechKit).
 */
public class Prompt {
}
