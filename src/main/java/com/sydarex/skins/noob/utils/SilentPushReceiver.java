/*
 * Broadcast receiver whose handler reads the ".extra.payload" string extra from the incoming
 * intent.
 */
package com.sydarex.skins.noob.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra(".extra.payload");
    }
}
