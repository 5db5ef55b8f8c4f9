/*
 * Runs the whole speak-and-translate path. MainActivity is opened as the notification does, the
 * shadow recognizer delivers a result, and the app sends it to a local TranslateServer whose URL
 * is saved in translate_url. The translation screen then shows, speaks, copies and shares the
 * text. Other tests cover a refused request and a stalled server, where the original text is
 * shown, a missing permission, a recognizer error, and the repeat button across pause and resume
 * and TTS engine failures. setUp gives each test a fresh server, and tearDown stops it.
 */
package com.prilafen.doubleclicktranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.prilafen.translateit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import translateserver.TranslateServer;

/** Speak, translate against the stand-in server, and the translation screen. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    private TranslateServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and getPort gives the one actually bound.
        server = new TranslateServer(0);
        // Sets the endpoint and an English-to-French pair before any activity starts, so the first
        // recognition and the first request use them.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE).edit()
                .putString("translate_url", "http://127.0.0.1:" + server.getPort() + "/language/translate/v2")
                .putString("from_name", "English").putString("to_name", "French").commit();
        // French must be available to the TTS shadow for the spoken language to be set to French.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port after every test, including failed ones.
        server.stop();
    }

    /** Starts MainActivity as the notification's tap does, which records at once. */
    private void startRecording(boolean permission) {
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fromNotification", true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private void hear(String text) {
        Bundle results = new Bundle();
        // The recognizer result is a list holding one string; afterwards 500 ms of main-looper
        // time is idled so that the posted and delayed steps that follow it can run.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(activity.recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.root_layout);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The test fires onInit with SUCCESS itself, and the translation is only expected to be spoken
     * after that.
     */
    private TextToSpeech initTts() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void heardSpeechIsTranslatedShownAndSpoken() {
        startRecording(true);
        assertTrue(screen() instanceof RecordingFragment);
        // The recognizer language comes from the saved source, English, as "en".
        assertEquals("en", shadowOf(activity.recognizer).getLastRecognizerIntent()
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        hear("It's water");
        assertTrue(screen() instanceof TranslationFragment);
        assertEquals("C'est l'eau", text(R.id.translated_text));
        assertEquals("It's water", text(R.id.original_text));
        TextToSpeech tts = initTts();
        assertEquals("C'est l'eau", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.FRENCH, shadowOf(tts).getCurrentLanguage());
        // On the translation screen, the cancel button finishes the activity.
        activity.findViewById(R.id.cancel_recording_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedRequestShowsTheOriginal() {
        // With Thai as the target, the request is refused, so the translated field must fall back
        // to the heard text.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE).edit()
                .putString("to_name", "Thai").commit();
        startRecording(true);
        hear("good morning");
        assertEquals("good morning", text(R.id.translated_text));
        activity.findViewById(R.id.show_settings_button).performClick();
        assertTrue(screen() instanceof SettingsFragment);
    }

    @Test
    public void withoutPermissionTheDialogShowsAndNothingRecords() {
        startRecording(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_missing_dialog_headline),
                shadowOf(dialog).getTitle().toString());
        // Without the permission, no recognizer is created and settings stay on screen behind the
        // dialog.
        assertNull(activity.recognizer);
        assertTrue(screen() instanceof SettingsFragment);
    }

    @Test
    public void recognizerErrorShowsItsMessageThenSettings() {
        startRecording(true);
        // After a no-match error and 800 ms, a message screen shows the no-speech text, and 3000
        // ms later settings return.
        shadowOf(activity.recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(screen() instanceof MessageFragment);
        assertEquals(activity.getString(R.string.error_no_speech), text(R.id.message_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(screen() instanceof SettingsFragment);
    }

    @Test
    public void translationScreenButtons() {
        startRecording(true);
        hear("hello friend");
        TextToSpeech tts = initTts();

        // Copy puts the translation on the clipboard and confirms with a toast.
        activity.findViewById(R.id.copy_translation).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bonjour ami", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.translation_copy), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.share_translation).performClick();
        // Share starts a chooser that wraps an intent carrying the translation as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bonjour ami", share.getStringExtra(Intent.EXTRA_TEXT));

        // Finishing the utterance "stringId" enables repeat; a click disables it and speaks again,
        // and the next finish enables it again.
        shadowOf(tts).getUtteranceProgressListener().onDone("stringId");
        screen();
        assertTrue(activity.findViewById(R.id.repeat_voice_translation).isEnabled());
        shadowOf(tts).clearLastSpokenText();
        activity.findViewById(R.id.repeat_voice_translation).performClick();
        assertFalse(activity.findViewById(R.id.repeat_voice_translation).isEnabled());
        assertEquals("bonjour ami", shadowOf(tts).getLastSpokenText());
        shadowOf(tts).getUtteranceProgressListener().onDone("stringId");
        screen();
        assertTrue(activity.findViewById(R.id.repeat_voice_translation).isEnabled());

        // Conversation mode swaps the pair: it records in French, "fr", and saves English as the
        // target.
        activity.findViewById(R.id.coversation_mode).performClick();
        assertTrue(screen() instanceof RecordingFragment);
        assertEquals("fr", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("English", activity.getSharedPreferences(MainActivity.SHARED, 0).getString("to_name", null));
    }

    @Test
    public void stalledServiceShowsTheOriginalWithinTheTimeouts() throws Exception {
        // This socket accepts one connection and then holds it for 10 s without answering.
        ServerSocket stalled = new ServerSocket(0);
        new Thread(() -> {
            // Answers nothing for 10 s, then refuses further connections.
            try (ServerSocket listening = stalled; Socket socket = listening.accept()) {
                Thread.sleep(10000);
            } catch (Exception ignored) {
            }
        }).start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE).edit()
                .putString("translate_url", "http://127.0.0.1:" + stalled.getLocalPort() + "/language/translate/v2").commit();
        startRecording(true);
        long begin = System.nanoTime();
        hear("good morning");
        // The app's network timeouts must end the request well before the server answers, so the
        // whole path has to finish within 6 s, showing the original text.
        assertTrue(System.nanoTime() - begin < Duration.ofSeconds(6).toNanos());
        assertEquals("good morning", text(R.id.translated_text));
    }

    @Test
    public void repeatButtonAfterPauseAndAFailedEngine() {
        startRecording(true);
        hear("hello friend");
        TextToSpeech tts = initTts();
        screen();
        // Repeat must still speak and re-enable after a pause and resume.
        controller.pause().resume();
        shadowOf(tts).clearLastSpokenText();
        activity.findViewById(R.id.repeat_voice_translation).performClick();
        assertEquals("bonjour ami", shadowOf(tts).getLastSpokenText());
        screen();
        assertTrue(activity.findViewById(R.id.repeat_voice_translation).isEnabled());

        activity.findViewById(R.id.coversation_mode).performClick();
        hear("bonjour");
        // The new engine created for the next translation reports ERROR, so repeat shows the
        // engine-failure toast instead of speaking.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        activity.findViewById(R.id.repeat_voice_translation).performClick();
        assertEquals("Failed to initialize TTS engine.", ShadowToast.getTextOfLatestToast());

        // googleTTS is static, so it is restored in finally; otherwise later tests would run with
        // it off.
        MainActivity.googleTTS = false;
        try {
            activity.findViewById(R.id.coversation_mode).performClick();
            hear("hello");
            controller.pause().resume();
            activity.findViewById(R.id.repeat_voice_translation).performClick();
            // With googleTTS off, after a pause and resume, repeat stays disabled once clicked.
            assertFalse(activity.findViewById(R.id.repeat_voice_translation).isEnabled());
        } finally {
            MainActivity.googleTTS = true;
        }
    }
}
