/*
 * Starts UpdatesService on any broadcast it receives while Common.isInternetConnected reports a
 * connection. The action of the incoming intent is not checked.
 */
package com.elterio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elterio.classes.Common;

public class NetworkReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Common.isInternetConnected(context)) {
            Intent pushIntent = new Intent(context, UpdatesService.class);
            context.startService(pushIntent);
        }
    }
}
