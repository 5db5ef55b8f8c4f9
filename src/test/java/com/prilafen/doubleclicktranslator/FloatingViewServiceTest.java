/*
 * Runs FloatingViewService under Robolectric and drives its overlay with synthetic touch events.
 * The tests check that a drag moves the window and that a new service instance restores the moved
 * position, that a short tap starts MainActivity in quick-launch mode while the close button stops
 * the service, and that the foreground notification's tap opens MainActivity on the recording
 * screen. Each test builds its own service, and the overlay is found through the shadow window
 * manager rather than through any field of the service.
 */
package com.prilafen.doubleclicktranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prilafen.translateit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating button. */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

    /**
     * Returns the most recently added window view, taken to be the overlay of the service created
     * last.
     */
    private View floatingView(FloatingViewService service) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews().get(windowManager.getViews().size() - 1);
    }

    /**
     * Down time, event time and meta state are all zero; dispatching the event runs the view's
     * touch handling as a real finger would.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dragMovesAndKeepsThePlace() {
        // Only create() is called, so the overlay must already exist after onCreate without any
        // start command.
        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class).create();
        View view = floatingView(controller.get());
        // A fresh overlay with nothing saved starts at x = 50.
        assertEquals(50, ((WindowManager.LayoutParams) view.getLayoutParams()).x);
        // Down at (100, 100) and a move to (140, 130) drag the window by 40 right and 30 down, so
        // x goes from 50 to 90.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 140, 130);
        touch(view, MotionEvent.ACTION_UP, 140, 130);
        assertEquals(90, ((WindowManager.LayoutParams) view.getLayoutParams()).x);
        // A drag must not count as a tap, so no activity may have been started.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        controller.destroy();

        // A second service must read back the saved place: x 90 from the drag, and y 230, which
        // matches the 30-pixel vertical move.
        View next = floatingView(Robolectric.buildService(FloatingViewService.class).create().get());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) next.getLayoutParams();
        assertEquals(90, params.x);
        assertEquals(230, params.y);
    }

    @Test
    public void tapOpensQuickLaunchAndCloseStops() {
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class).create().get();
        View view = floatingView(service);
        // Down and up only 2 pixels apart still count as a tap, not a drag.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 12, 12);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("quickLaunch", false));

        // The close button lives inside the overlay view, and clicking it must make the service
        // stop itself.
        view.findViewById(R.id.close_btn).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void foregroundNotificationTapRecords() {
        // The microphone permission is granted so that MainActivity goes on to recording instead
        // of showing the missing-permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FloatingViewService.class)
                .putExtra("foreground", true);
        // The foreground extra is handled on the start command, so startCommand must follow create
        // before the notification exists.
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's PendingIntent is unwrapped to the Intent it would send, and that
        // Intent then launches MainActivity directly.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Fragment transactions are posted to the main looper, so it is idled before the shown
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.root_layout) instanceof RecordingFragment);
    }
}
