/*
 * Turns every broadcast it receives into a call to wpService.sendWakefulWork, which takes the wake
 * lock and starts the service.
 */
package uk.co.velvotia.avasig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class wprotatorReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		wpService.sendWakefulWork(context);
	}
}
