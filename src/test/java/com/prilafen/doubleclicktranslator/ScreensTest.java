/*
 * Drives MainActivity through its screens by clicking real views and reading the fragment in
 * root_layout and the saved preferences. The tests cover the sorted language list and the saving
 * of a pick, swapping the two languages, the recording screen's buttons, the timed wait before a
 * quick-launch recording, the info and privacy screens, and shutting down. Preferences are seeded
 * before start() where a test needs them, because the activity reads them as it is set up. After
 * each click, the helpers idle the main looper so that posted fragment transactions have been
 * committed before the test checks anything.
 */
package com.prilafen.doubleclicktranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.speech.IRecognitionListener;
import android.speech.IRecognitionService;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilafen.translateit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The screens behind the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file that MainActivity uses, so values written here are the ones the
     * activity reads.
     */
    private final SharedPreferences sp = app.getSharedPreferences(MainActivity.SHARED, 0);
    private MainActivity activity;

    /**
     * setup() takes the activity through create, start, resume and visible, and the result is
     * stored for the other helpers.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Idles first so that pending fragment transactions are committed, then returns the fragment
     * in root_layout.
     */
    private Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.root_layout);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        screen();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so flags can be compared
     * by id.
     */
    private int flag(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The expected flag is looked up by position: the language's index in the languages array
     * indexes MainActivity.flags_ids, so the two arrays must stay parallel. An unknown name gives
     * index -1 and throws.
     */
    private int flagOf(String language) {
        return MainActivity.flags_ids[Arrays.asList(app.getResources().getStringArray(R.array.languages)).indexOf(language)];
    }

    /** Picks the row of the given language in the shown list. */
    private void pick(String language) {
        // Rows are HashMaps with "name" and "flag" keys; the matching row is clicked with i as
        // both position and id. If no row matches, an AssertionError carrying the language is
        // thrown.
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (language.equals(((HashMap<?, ?>) adapter.getItem(i)).get("name"))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                screen();
                return;
            }
        }
        throw new AssertionError(language);
    }

    @Test
    public void languageListIsSortedWithOwnFlagsAndSavesThePick() {
        start(StartTest.launcher());
        click(R.id.from_langauge_layout);
        assertTrue(screen() instanceof LanguageSelectionFragment);
        assertEquals(activity.getString(R.string.choose_from_language), text(R.id.contact_table_headline));
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            HashMap<?, ?> row = (HashMap<?, ?>) adapter.getItem(i);
            names.add((String) row.get("name"));
            // Each row's flag must belong to its own name, so sorting the names has to carry their
            // flags along with them.
            assertEquals(flagOf((String) row.get("name")), row.get("flag"));
        }
        List<String> sorted = new ArrayList<>(names);
        // A null comparator sorts by natural String order, so the list must already be in
        // compareTo order.
        sorted.sort(null);
        assertEquals(sorted, names);
        // All 29 languages must be listed, with none lost or duplicated by the sorting.
        assertEquals(29, names.size());

        // Picking a language must save from_name and return to settings with the new caption and
        // flag shown.
        pick("German");
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals("German", sp.getString("from_name", null));
        assertEquals("German", text(R.id.from_language));
        assertEquals(flagOf("German"), flag(R.id.from_flag));

        click(R.id.to_langauge_layout);
        // Closing the list without a pick must leave to_name unsaved.
        click(R.id.close_contact_table_btn);
        assertTrue(screen() instanceof SettingsFragment);
        assertNull(sp.getString("to_name", null));
    }

    @Test
    public void switchSwapsAndSavesTheLanguages() {
        // Both names are saved before start so that the swap has known values to exchange.
        sp.edit().putString("from_name", "Spanish").putString("to_name", "Japanese").commit();
        start(StartTest.launcher());
        // A switch must swap the captions and flags and also write the swapped names back to
        // preferences.
        click(R.id.switc_langauge);
        assertEquals("Japanese", sp.getString("from_name", null));
        assertEquals("Spanish", sp.getString("to_name", null));
        assertEquals("Japanese", text(R.id.from_language));
        assertEquals("Spanish", text(R.id.to_language));
        assertEquals(flagOf("Japanese"), flag(R.id.from_flag));
        assertEquals(flagOf("Spanish"), flag(R.id.to_flag));
    }

    /** Stands for the speech service behind the recognizer, noting what it is asked. */
    public static class RecognitionService {
        /**
         * Keeps the order of calls, so the assertions can tell a stop from a cancel.
         */
        final List<String> calls = new ArrayList<>();

        public IBinder asBinder() {
            return new Binder();
        }

        public void stopListening(IRecognitionListener listener) {
            calls.add("stop");
        }

        public void cancel(IRecognitionListener listener, boolean isShutdown) {
            calls.add("cancel");
        }
    }

    /**
     * Reads the language that was passed to the most recently created recognizer on its last
     * listening request.
     */
    private String recognizerLanguage() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }

    @Test
    public void recordingScreenButtons() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        sp.edit().putString("from_name", "Italian").putString("to_name", "Polish").commit();
        // The fromNotification extra opens the recording screen at once, with the saved Italian as
        // the source language.
        start(new Intent(app, MainActivity.class).putExtra("fromNotification", true));
        assertTrue(screen() instanceof RecordingFragment);
        assertEquals(flagOf("Italian"), flag(R.id.from_flag));
        RecognitionService service = new RecognitionService();
        // Swaps the recognizer's inner service for a proxy that forwards the calls to the methods
        // of the same name here, so stop and cancel are recorded.
        ReflectionHelpers.setField(ReflectionHelpers.getField(activity.recognizer, "mDelegate"), "mService",
                ReflectionHelpers.createDelegatingProxy(IRecognitionService.class, service));

        // Tapping the animation only stops listening and keeps the recording screen.
        click(R.id.recording_image_animation);
        assertEquals(Arrays.asList("stop"), service.calls);
        assertTrue(screen() instanceof RecordingFragment);

        // Cancel sends a cancel after the earlier stop and returns to settings.
        click(R.id.cancel_recording_button);
        assertEquals(Arrays.asList("stop", "cancel"), service.calls);
        assertTrue(screen() instanceof SettingsFragment);

        activity.sendBroadcast(new Intent("com.prilafen.doubleclicktranslator.record"));
        screen();
        // Picking a target language from the recording screen saves it and returns to recording,
        // and the recognizer still listens in Italian, "it".
        click(R.id.to_flag);
        assertTrue(screen() instanceof LanguageSelectionFragment);
        pick("Greek");
        assertEquals("Greek", sp.getString("to_name", null));
        assertTrue(screen() instanceof RecordingFragment);
        assertEquals("it", recognizerLanguage());

        // After a switch and 500 ms, recording restarts with Greek saved as the source and the
        // recognizer set to "el".
        click(R.id.switch_lang_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen() instanceof RecordingFragment);
        assertEquals("Greek", sp.getString("from_name", null));
        assertEquals("el", recognizerLanguage());
    }

    @Test
    public void quickLaunchWaitsThenRecords() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Quick launch first shows a wait screen whose progress bar runs to 2500.
        start(new Intent(app, MainActivity.class).putExtra("quickLaunch", true));
        Fragment wait = activity.getFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(wait instanceof PleaseWaitFragment);
        assertEquals(2500, ((ProgressBar) activity.findViewById(R.id.wait_recording_progress)).getMax());
        // At 2400 ms recording has not begun, and it begins after another 100 ms, at 2500 in
        // total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(screen() instanceof RecordingFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen() instanceof RecordingFragment);
    }

    @Test
    public void infoScreen() {
        start(StartTest.launcher());
        click(R.id.info);
        assertTrue(screen() instanceof InfoFragment);
        // The version line is the version label followed by " 1.0".
        assertEquals(activity.getString(R.string.version) + " 1.0", text(R.id.version_code));

        click(R.id.info_sitelink);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.info_movie);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.info_share_btn);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with the store details path for the app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.prilafen.translateit"));
        click(R.id.info_contact_us);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // The mail is a mailto chooser whose body includes the SDK line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("VERSION.SDK_INT {35}"));

        click(R.id.close_info_btn);
        assertTrue(screen() instanceof SettingsFragment);
        click(R.id.info);
        // The privacy screen is reached from the info screen, not from settings.
        click(R.id.info_privacy);
        assertTrue(screen() instanceof PrivacyFragment);
        View privacy = screen().getView();
        // Expects the privacy text in the first child of the privacy layout's root.
        assertEquals(activity.getString(R.string.privacy_text), ((TextView) ((android.view.ViewGroup) privacy).getChildAt(0)).getText().toString());
    }

    @Test
    public void shutDownStopsAndFinishesAndCloseFinishes() {
        start(StartTest.launcher());
        // Turning off asks for confirmation, and the positive button saves shut_down, stops the
        // service and finishes the activity.
        click(R.id.turn_off_app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen();
        assertTrue(sp.getBoolean("shut_down", false));
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        start(StartTest.launcher());
        // The settings screen's cancel button finishes the activity without shutting the app down.
        click(R.id.cancel_settings_button);
        assertTrue(activity.isFinishing());
    }
}
