/*
 * Shows a small draggable window above other apps, run as a started service that can't be bound.
 * onCreate registers the screen on/off receiver and adds the window at a position read from
 * default preferences. It then wires a close button and a touch listener that moves the window,
 * saves where it ends up, and opens MainActivity on a tap. onStartCommand can promote the service
 * to the foreground with a notification, and onDestroy unregisters the receiver and removes the
 * window.
 */
package com.prilafen.doubleclicktranslator;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.prilafen.translateit.R;

public class FloatingViewService extends Service {
    private WindowManager windowManager;
    private View floatingView;
    /**
     * Registered in onCreate and unregistered in onDestroy. Unregistering a receiver that was
     * never registered throws, so the two calls must stay paired.
     */
    private MyReceiver myReceiver = new MyReceiver();

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only callers that set the "foreground" extra get the notification. A null intent, as on
        // a sticky restart, skips it.
        if (intent != null && intent.getBooleanExtra("foreground", false)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                    MainActivity.CHANNEL_ID_HIGH)
                    .setContentTitle(getString(R.string.notif_headline))
                    .setContentText(getString(R.string.notification_body_floating))
                    .setSmallIcon(R.drawable.prefs_normal_mode);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.putExtra("fromNotification", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the new
            // extras always take effect.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pIntent);
            int notificationId = 1234;
            startForeground(notificationId, builder.build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // Screen on/off broadcasts reach only receivers registered at run time.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(myReceiver, screenFilter);
        // Inflated without a parent, so the window params built below, not the XML root's params,
        // decide its size.
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating, null);
        final LayoutParams params;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, and older
        // releases use TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_APPLICATION_OVERLAY,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FloatingViewService.this);
        // Restores the last saved position, falling back to x 50, y 200 when none is saved.
        params.x = sp.getInt("widgetX", 50);
        params.y = sp.getInt("widgetY", 200);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
        ImageView closeButtonCollapsed = floatingView.findViewById(R.id.close_btn);
        closeButtonCollapsed.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes this window and the receiver.
                stopSelf();
            }
        });
        floatingView.findViewById(R.id.root_container).setOnTouchListener(new OnTouchListener() {
            // Window position and raw screen point captured at press; every move and the release
            // are measured from them.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view travels with the
                        // window, so view-relative coordinates would shift under the finger.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // commit writes synchronously before the tap check runs. A tap also saves,
                        // storing the start position plus its small jitter.
                        sp.edit()
                                .putInt("widgetX", initialX + (int) (event.getRawX() - initialTouchX))
                                .putInt("widgetY", initialY + (int) (event.getRawY() - initialTouchY))
                                .commit();
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);
                        // A release close to the press point counts as a tap
                        if (Math.abs(Xdiff) < 5 && Math.abs(Ydiff) < 5) {
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                            // context. SINGLE_TOP with CLEAR_TOP lets an existing MainActivity
                            // receive the quickLaunch extra.
                            Intent translationIntent = new Intent(FloatingViewService.this, MainActivity.class);
                            translationIntent.putExtra("quickLaunch", true);
                            translationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            FloatingViewService.this.startActivity(translationIntent);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window at x 50, press at raw x 300 and finger now at 340 gives
                        // params.x 90. The int cast truncates fractional pixels.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // Removes the overlay only when it was inflated.
        if (floatingView != null) windowManager.removeView(floatingView);
    }
}
