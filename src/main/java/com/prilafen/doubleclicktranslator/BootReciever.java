/*
 * Starts FloatingViewService on any broadcast this receiver gets, unless the "shut_down" flag in
 * the private "default" preferences file is true; the flag defaults to false.
 */
package com.prilafen.doubleclicktranslator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("shut_down", false)) {
            return;
        }
        context.startService(new Intent(context, FloatingViewService.class));
    }
}
