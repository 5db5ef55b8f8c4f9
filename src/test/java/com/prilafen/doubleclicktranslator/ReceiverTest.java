/*
 * Checks the app's broadcast handling. A screen-off followed by another screen event opens
 * MainActivity in quick-launch mode, but a single event, an active call or a saved click interval
 * of -1 opens nothing. A pair of events while the screen is off finishes a running MainActivity.
 * Boot starts FloatingViewService unless shut_down is saved, and the app's own record and kill
 * broadcasts switch a live activity to recording or finish it. Screen broadcasts only take effect
 * once FloatingViewService has been created.
 */
package com.prilafen.doubleclicktranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.prilafen.translateit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The double press of power, boot, and the in-app broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service so that its screen receiver is registered, then idles the main looper
     * after each broadcast so the receiver handles each one in order before the next is sent.
     */
    private void screenBroadcasts(String... actions) {
        Robolectric.buildService(FloatingViewService.class).create();
        for (String action : actions) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void doublePressOpensQuickLaunch() {
        // Off then on, sent back to back, falls within the default interval and counts as a double
        // press.
        screenBroadcasts(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("quickLaunch", false));
    }

    @Test
    public void singlePressOrCallOpensNothing() {
        screenBroadcasts(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the phone off hook, the same off/on pair must be ignored.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        screenBroadcasts(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void slowPressesOpenNothing() {
        // With the saved interval at -1, even back-to-back events count as too slow.
        app.getSharedPreferences(MainActivity.SHARED, 0).edit().putInt("click_interval", -1).commit();
        screenBroadcasts(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void doublePressWithScreenOffKillsTheLiveActivityFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reporting the screen as off selects the branch that finishes the live activity rather
        // than opening quick launch.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        screenBroadcasts(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_OFF);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootStartsTheServiceUnlessShutDown() {
        // Boot must start the service when no shut_down flag is saved.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FloatingViewService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Once shut_down is saved, the same boot broadcast must start nothing.
        app.getSharedPreferences(MainActivity.SHARED, 0).edit().putBoolean("shut_down", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void killFinishesAndRecordRecords() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The record and kill actions are plain strings, so they must match the ones the activity
        // registers for exactly.
        app.sendBroadcast(new Intent("com.prilafen.doubleclicktranslator.record"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.root_layout) instanceof RecordingFragment);

        app.sendBroadcast(new Intent("com.prilafen.doubleclicktranslator.kill"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
