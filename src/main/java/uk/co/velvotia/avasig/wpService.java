/*
 * Changes the wallpaper on an IntentService worker thread while a partial wake lock keeps the CPU
 * running. Callers go through sendWakefulWork, which takes the shared static lock and then starts
 * the service. onHandleIntent runs doWakefulWork and releases the lock in a finally block. The
 * lock is reference counted, so every acquire needs a matching release; onStartCommand therefore
 * acquires again for intents the system redelivers. doWakefulWork loads the stored settings, sets
 * the current image, advances the index unless rotation is manual, stamps the time and saves.
 */
package uk.co.velvotia.avasig;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class wpService extends IntentService {
	
	private final static String LOCK_NAME_STATIC = "wallpaperService";
	private final static String TAG = "wpService";
	
	/**
	 * One lock is shared by the static senders and every service instance. It is created lazily by
	 * getLock; volatile makes the assignment visible across threads.
	 */
	private volatile static PowerManager.WakeLock m_lockStatic = null;
	
	/**
	 * Synchronized so that two first callers cannot each create a lock. Reference counting keeps
	 * the device awake until every acquire has been released.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (m_lockStatic == null) {
			PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			m_lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			m_lockStatic.setReferenceCounted(true);
		}
		
		return(m_lockStatic);
	}

	public static void sendWakefulWork(Context context, Intent intent) {
		// Taken before startService so the CPU stays awake until the worker thread runs; the
		// matching release is in onHandleIntent.
		getLock(context.getApplicationContext()).acquire();
		
		context.startService(intent);
	}
	
	public static void sendWakefulWork(Context ctxt) {
		Intent intent = new Intent(ctxt, wpService.class);
		
		sendWakefulWork(ctxt, intent);
	}
	
	public wpService() {
		super(TAG);
		
		// If the process dies mid-work, the system delivers the intent again with
		// START_FLAG_REDELIVERY set.
		setIntentRedelivery(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//A redelivered intent has lost its original wake lock, so take it again
		if ( (flags & Service.START_FLAG_REDELIVERY) != 0 )
			getLock(this).acquire();
		
		super.onStartCommand(intent, flags, startId);
		
		return (Service.START_REDELIVER_INTENT);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {			
			doWakefulWork(intent);
		}
		catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}
		finally {
			// Runs whether the work finished or threw, keeping the reference count balanced.
			getLock(this).release();
		}
	}
	
	private void doWakefulWork(Intent intent) {
		Context context = getApplicationContext();
		clsWallpaper.wpSettings wp = null;
		
		if (context != null) {
			wp = clsWallpaper.getSettings(this);
						
			try {
				ImageAdapter ia = new ImageAdapter(context);
				
				if (ia != null) {
					
					//Avoid case where activity never setup the images
					if (ia.getCount() == 0)
						((wprActivity)context).setupImages();
					
					// Only custom rotation keeps the stored interval; other rotations take it
					// from getInterval.
					if (wp.m_intRotation != clsWallpaper.FREQ_CUSTOM) 
						wp.m_lngInterval = clsWallpaper.getInterval(wp.m_intRotation, wp.m_lngInterval);
					
					clsWallpaper.eResizeBy rb = clsWallpaper.getScaling(wp.m_intScaling);
					// Maps the stored gallery position to the image id that clsWallpaper.set
					// expects.
					long idx = ia.getItemId(wp.m_intNextImg);
					
					clsWallpaper.set(context, idx, rb, 0);
					
					// Manual rotation keeps showing the same image. Otherwise the index advances
					// and wraps to 0 after the last image.
					if (wp.m_intRotation != clsWallpaper.FREQ_MANUAL) {
						wp.m_intNextImg++;
						// Example: with 5 images and index 4, the index becomes 5, which is not
						// below 5, so it wraps to 0.
						if (wp.m_intNextImg >= ia.getCount())
							wp.m_intNextImg = 0;
					}
					
					wp.m_lngLastUpdate = System.currentTimeMillis();
					
					clsWallpaper.saveSettings(context, wp);
				}
			}
			catch(Exception e) {
				// On any failure the current settings are handed back to
				// clsWallpaper.startService.
				if (wp != null)
					clsWallpaper.startService(context, wp.m_intNextImg, wp.m_intScaling, wp.m_intRotation, wp.m_lngInterval);
			}
		}
	}
	
}
