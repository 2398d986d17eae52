/*
 * Starts StatusBarService whenever this receiver gets any broadcast, whatever its action, after
 * writing one line to the error log.
 */
package com.project.romk_.design;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartServiceBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.println(Log.ERROR, "SERVICE", "RESTARTED");
        Intent serv = new Intent(context, StatusBarService.class) ;
        context.startService(serv);
    }
}
