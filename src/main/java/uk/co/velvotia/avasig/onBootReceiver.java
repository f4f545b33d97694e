/*
 * On receiving its broadcast, reloads the stored rotation settings and registers the repeating
 * alarm to wprotatorReceiver again. It does nothing when rotation is manual or the settings can't
 * be read.
 */
package uk.co.velvotia.avasig;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class onBootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context ctx, Intent intent) {
    // Set the alarm here.
    
    clsWallpaper.wpSettings wps = clsWallpaper.getSettings(ctx);
    
    //manual
    if(null == wps || wps.m_intRotation == clsWallpaper.FREQ_MANUAL)
      return;
    
    AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
  
    Intent i = new Intent(ctx, wprotatorReceiver.class);
    PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, i, 0);
    
    // Non-custom frequencies are recomputed, and custom passes the stored milliseconds through.
    // The first broadcast is due at once on the elapsed-realtime clock, not at the last update
    // plus the interval.
    long lngInterval = clsWallpaper.getInterval(wps.m_intRotation, wps.m_lngInterval);
    am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime(),
        lngInterval, sender);
  }
}
