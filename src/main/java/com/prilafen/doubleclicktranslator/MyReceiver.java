/*
 * Treats two broadcasts that arrive within the "click_interval" preference
 * (MainActivity.DEFAULT_INTERVAL ms by default) as a double trigger and relaunches MainActivity
 * with "quickLaunch". The first broadcast, or one after too long a gap, only records its time.
 * During an off-hook call a second broadcast does nothing. With the screen off and the activity
 * reported visible, a "kill" broadcast is sent before the relaunch.
 */
package com.prilafen.doubleclicktranslator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.Date;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Lives on this receiver instance only, so two broadcasts pair up only if the same instance
     * receives both.
     */
    private Date date = null;
    @Override
    public void onReceive(Context context, Intent intent){

        Date currDate = new Date();
        SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);

        // Example: with an interval of 500, broadcasts 300 ms apart launch the activity, while
        // broadcasts 800 ms apart just reset date to the second one.
        if (date != null && currDate.getTime() - date.getTime() < preferences.getInt("click_interval", MainActivity.DEFAULT_INTERVAL)) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                return;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                if (MyApplication.isActivityVisible()) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.prilafen.doubleclicktranslator.kill");
                    context.sendBroadcast(broadcastIntent);
                }
            }

            // date is not reset after a launch. Any further broadcast within the interval of the
            // stored time also launches.
            MainActivity.showAd = false;
            Intent i = new Intent();
            // Names the component explicitly by application package and activity class.
            i.setClassName("com.prilafen.translateit", "com.prilafen.doubleclicktranslator.MainActivity");
            i.putExtra("quickLaunch", true);
            // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP clears
            // activities above an existing MainActivity in its task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }

        else {
            date = new Date();
        }
    }
}
