/*
 * Covers what happens when MainActivity is started from the launcher. With nothing saved and a
 * French device, settings show French to English with their flags, and the floating service is
 * started. The tests also cover the microphone permission request and its denial toast, the
 * overlay-permission dialog, the shut_down flag that stops the service from being started, and the
 * switch to recording once first_run is false. Saved language names that do not match the device's
 * language list fall back to the same French and English defaults.
 */
package com.prilafen.doubleclicktranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilafen.translateit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A plain launcher intent with no extras, which ScreensTest also uses to reach the settings
     * screen.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * The fr qualifier makes French the device language, so a first start picks French as the
     * source and English as the target. The test also expects the service to be started and
     * root_layout to have been laid out with a real height.
     */
    @Test
    @Config(qualifiers = "fr")
    public void launcherStartShowsSettingsWithDeviceLanguage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        assertEquals("French", ((TextView) activity.findViewById(R.id.from_language)).getText().toString());
        assertEquals("English", ((TextView) activity.findViewById(R.id.to_language)).getText().toString());
        assertEquals(R.drawable.flag_france, shadowOf(((ImageView) activity.findViewById(R.id.from_flag)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_usa, shadowOf(((ImageView) activity.findViewById(R.id.to_flag)).getDrawable()).getCreatedFromResId());
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.findViewById(R.id.root_layout).getHeight() > 0);
    }

    @Test
    public void deniedMicrophoneShowsTheToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // Without a granted permission, the launch itself requests RECORD_AUDIO first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The result callback is called directly with a denial, just as the system would deliver
        // it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_permission_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayDialogShowsUntilAllowedAndNoFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // Overlay permission is not granted in this test, so the important-note dialog appears on
        // start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.important_note), shadowOf(dialog).getTitle().toString());
        // Answering no finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Clears the recorded dialog, so a null afterwards proves that no new dialog was shown
        // once overlays are allowed.
        ShadowAlertDialog.reset();
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serviceIsNotStartedWhileShutDown() {
        // Only create runs before shut_down is saved, so the check has to happen in start or
        // resume for nothing to be started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).create();
        app.getSharedPreferences(MainActivity.SHARED, 0).edit().putBoolean("shut_down", true).commit();
        controller.start().resume();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launcherRecordsOnceFirstRunIsOver() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.getFragmentManager().findFragmentById(R.id.root_layout) instanceof SettingsFragment);

        // With first_run false, the next launcher start goes straight to recording.
        app.getSharedPreferences(MainActivity.SHARED, 0).edit().putBoolean("first_run", false).commit();
        MainActivity next = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.getFragmentManager().findFragmentById(R.id.root_layout) instanceof RecordingFragment);
    }

    @Test
    @Config(qualifiers = "fr")
    public void captionsOfAnotherDeviceLanguageFallBack() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Saved names that are not in the French language list must fall back to the device
        // defaults, French to USA flags, instead of failing.
        app.getSharedPreferences(MainActivity.SHARED, 0).edit().putString("from_name", "Englisch")
                .putString("to_name", "Französisch").putBoolean("first_run", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.root_layout) instanceof RecordingFragment);
        assertEquals(R.drawable.flag_france, shadowOf(((ImageView) activity.findViewById(R.id.from_flag)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_usa, shadowOf(((ImageView) activity.findViewById(R.id.to_flag)).getDrawable()).getCreatedFromResId());
    }
}
