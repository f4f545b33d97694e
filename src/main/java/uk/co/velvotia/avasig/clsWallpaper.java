/*
 * Keeps wallpaper-rotation settings in the app's shared preferences, schedules an alarm that
 * broadcasts to wprotatorReceiver, and builds and sets the wallpaper bitmap. initStatics caches
 * the services, resources, desired wallpaper size and screen size in static fields. It runs from
 * the constructor, or from set when nothing is cached yet, and set's scaling and canvas size
 * depend on those cached sizes. The stored PREF_SCALING and PREF_ROTATION values are the SCALE_
 * and FREQ_ constants. getScaling turns the first into an eResizeBy, and getInterval turns the
 * second into milliseconds, which is also the unit persisted under PREF_INTERVAL.
 */
package uk.co.velvotia.avasig;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

public class clsWallpaper 
{
  /**
   * Preference keys; every reader and writer uses the file named by wprActivity.PREF_FILE_NAME.
   */
  public static final String PREF_LAST_UPDATE = "LastUpdate"; 
  public static final String PREF_SCALING = "Scaling"; 
  public static final String PREF_NEXT_IMAGE = "NextImage"; 
  public static final String PREF_ROTATION = "Rotation"; 
  public static final String PREF_INTERVAL = "Interval"; 
  
  /**
   * Stored under PREF_SCALING and mapped one-to-one, in the same order, to eResizeBy by
   * getScaling.
   */
  public static final int NO_SCALING = 0;
  public static final int SCALE_TO_SCR_WIDTH = 1;
  public static final int SCALE_TO_SCR_HEIGHT = 2;
  public static final int SCALE_TO_WP_WIDTH = 3;
  public static final int SCALE_TO_WP_HEIGHT = 4;
  
  /**
   * Stored under PREF_ROTATION; getInterval turns each into a period in milliseconds.
   */
  public static final int FREQ_EVERY_MINUTE = 0;
  public static final int FREQ_EVERY_HOUR = 1;
  public static final int FREQ_TWICE_DAILY = 2;
  public static final int FREQ_EVERY_DAY = 3;
  public static final int FREQ_MANUAL = 4;
  public static final int FREQ_CUSTOM = 5;
  
  public enum eResizeBy{NONE, BY_SCR_WIDTH, BY_SCR_HEIGHT, BY_WP_WIDTH, BY_WP_HEIGHT};
  
  private static final String TAG = "clsWallpaper";
    
  private static WallpaperManager m_wpMngr;
  private static Resources m_res;
  private static NotificationManager m_nfMgr;
  
  /**
   * Cached desired wallpaper size; 0 means not read yet, which makes initStatics fetch it.
   */
  private static int m_intWPwidth = 0;
  private static int m_intWPheight = 0;
  
  private static int m_intScrWidth = 0;
  private static int m_intScrHeight = 0;

  private static void initStatics(Context ctx){
    try{
      if(null == m_wpMngr)
        m_wpMngr = WallpaperManager.getInstance(ctx);
    
      if(null == m_res)
        m_res = ctx.getResources();
          
      // Sizes are fetched only while a cached value is 0, so the first successful read stays for
      // the life of the process.
      if(0 == m_intWPwidth || 0 == m_intWPheight){
        WallpaperManager wpMngr = WallpaperManager.getInstance(ctx);
        m_intWPheight = wpMngr.getDesiredMinimumHeight();
        m_intWPwidth =  wpMngr.getDesiredMinimumWidth();      
      } 
      
      if (0 == m_intScrWidth || 0 == m_intScrHeight){
        WindowManager window = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        m_intScrWidth = display.getWidth();
        m_intScrHeight = display.getHeight();             
      }
    }catch(Exception e){
      Log.e(TAG, e.getMessage());
    }
   
  }
  
  public clsWallpaper(Context ctx){    
    initStatics(ctx);
  }
  
  /**
   * Snapshot of the stored settings; m_prefs is kept so saveSettings writes back to the same
   * preferences file.
   */
  public static class wpSettings{
    public SharedPreferences m_prefs;
    public long m_lngLastUpdate;
    public int m_intNextImg;
    public int m_intScaling;
    public int m_intRotation;
    public long m_lngInterval;    
  }
  
  /**
   * Missing keys fall back to scaling by screen height, manual rotation, image 0 and interval 0;
   * the result is null only if reading fails.
   */
  public static wpSettings getSettings(Context ctx){
    wpSettings wps = null;
    
    try{
      wps = new wpSettings();
      wps.m_prefs = ctx.getSharedPreferences(wprActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
      wps.m_intScaling = wps.m_prefs.getInt(clsWallpaper.PREF_SCALING, clsWallpaper.SCALE_TO_SCR_HEIGHT);
      wps.m_intNextImg = wps.m_prefs.getInt(clsWallpaper.PREF_NEXT_IMAGE, 0);
      wps.m_intRotation = wps.m_prefs.getInt(clsWallpaper.PREF_ROTATION, clsWallpaper.FREQ_MANUAL);
      wps.m_lngInterval = wps.m_prefs.getLong(clsWallpaper.PREF_INTERVAL, 0);

    }catch(Exception e){
      Log.e(TAG, e.getMessage());
      wps = null;
    }
    
    return wps;
  }
  
  /**
   * Needs a wpSettings from getSettings, because m_prefs must be set. LAST_UPDATE is always
   * stamped with the current time, which startService later uses to place the next alarm.
   */
  public static void saveSettings(Context ctx, wpSettings wps){
    try{
      SharedPreferences.Editor editor = wps.m_prefs.edit();
      editor.putInt(clsWallpaper.PREF_NEXT_IMAGE, wps.m_intNextImg); 
      editor.putInt(clsWallpaper.PREF_SCALING, wps.m_intScaling);
      editor.putInt(clsWallpaper.PREF_ROTATION, wps.m_intRotation);
      editor.putLong(clsWallpaper.PREF_LAST_UPDATE, System.currentTimeMillis());
      editor.putLong(clsWallpaper.PREF_INTERVAL, wps.m_lngInterval);
      editor.commit(); 
    }catch(Exception e){
      Log.e(TAG, e.getMessage());
    }
  }
  
  /**
   * Returns milliseconds: FREQ_TWICE_DAILY gives 43,200 s, times 1000 is 43,200,000 ms. Manual
   * returns 0. Custom returns lngCustom unchanged, so that value must already be in milliseconds.
   * An unknown value falls through to 0.
   */
  public static  long getInterval(int intFreq, long lngCustom){

    long lngIntervalSecs = 0;
  
    switch(intFreq){
      case FREQ_EVERY_MINUTE:
        lngIntervalSecs = 60;
        break;
      case FREQ_EVERY_HOUR:
        lngIntervalSecs = 3600;
        break;
      case FREQ_TWICE_DAILY:
        lngIntervalSecs = 24 * 60 * 60 /2;
        break;
      case FREQ_EVERY_DAY:
        lngIntervalSecs = 24 * 60 * 60;
        break;
      case FREQ_MANUAL:
        return 0;              
      case FREQ_CUSTOM:
        return lngCustom;          
    }
           
    return lngIntervalSecs * 1000;
  }
  
  public String screenSize(){
    String strSS = "Wall-paper size: " + m_intWPwidth + "x" + m_intWPheight +
           "\n" + "Screen Size: " + m_intScrWidth + "x" + m_intScrHeight;
    return strSS;
  }
  
  /**
   * Unknown values map to NONE, the same as NO_SCALING.
   */
  public static eResizeBy getScaling(int intScaling){
    eResizeBy eOption = eResizeBy.NONE;
    
    switch(intScaling){
      case clsWallpaper.NO_SCALING:
        break;
      case clsWallpaper.SCALE_TO_SCR_WIDTH:
        eOption = eResizeBy.BY_SCR_WIDTH;
        break;          
      case clsWallpaper.SCALE_TO_SCR_HEIGHT:
        eOption = eResizeBy.BY_SCR_HEIGHT;
        break;
      case clsWallpaper.SCALE_TO_WP_WIDTH:
        eOption = eResizeBy.BY_WP_WIDTH;
        break;
      case clsWallpaper.SCALE_TO_WP_HEIGHT:
        eOption = eResizeBy.BY_WP_HEIGHT;
        break;          
    }
    
    return eOption;
  }
  
  public static void startService(Context ctx,  int intNextImg,  int intScaling, 
      int intRotation, long lngInterval){
    
    try{
      
      // Create an Intent to broadcast to the AlarmManager
      Intent intent = new Intent();
      intent.setClass(ctx, wprotatorReceiver.class);
      
      // Uses the same receiver and request code 0 as onBootReceiver, so the cancel below removes
      // whichever matching alarm was set earlier.
      PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
      
      SharedPreferences prefs = ctx.getSharedPreferences(wprActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      
      editor.putInt(clsWallpaper.PREF_NEXT_IMAGE, intNextImg); 
      editor.putInt(clsWallpaper.PREF_SCALING, intScaling);
      editor.putInt(clsWallpaper.PREF_ROTATION, intRotation);
      // The converted interval is what gets stored, so PREF_INTERVAL holds milliseconds, and a
      // later FREQ_CUSTOM lookup passes it through unchanged.
      long interval = clsWallpaper.getInterval(intRotation, lngInterval);
      editor.putLong(clsWallpaper.PREF_INTERVAL, interval);      
  
      // The next fire time is max(now, last update + interval). With the last update at T, an
      // interval of 3,600,000 and now at T+1,000,000, the alarm first fires at T+3,600,000. If the
      // last update is older than one interval, it fires now.
      long lngLastUpdate = prefs.getLong(clsWallpaper.PREF_LAST_UPDATE, 0);
      long lngCurrentTime = System.currentTimeMillis(); 
      
      //time of next update...
      long lngNextUpdate = Math.max(lngCurrentTime, lngLastUpdate + interval);
      
      // Committed before scheduling, so the receiver reads the new values when the alarm goes off.
      editor.commit(); 
      // Schedule the alarm!
      AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
      am.cancel(sender);
      
      // A zero interval (manual or unknown) sets a one-shot alarm at time 0, which is already
      // past, so it is delivered once right away.
      if(interval == 0)
        am.set(AlarmManager.RTC_WAKEUP, 0, sender);
      else
        am.setRepeating(AlarmManager.RTC_WAKEUP, lngNextUpdate, interval, sender);      
      
    }catch(Exception e){
      Log.e(TAG, e.getMessage());
    }
  }
  
  /**
   * lngId is a drawable resource id, cast to int for decoding. The method returns early only when
   * nothing is cached and ctx is null.
   */
  public static void set(Context ctx, long lngId, eResizeBy eOption, float fltAngle) {

    try {
      
      if(null == m_res){
        if(null == ctx)
          return;
        
        initStatics(ctx);
      }

      Bitmap bmpImage = BitmapFactory.decodeResource(m_res, (int) lngId);
      int intWidth = bmpImage.getWidth();
      int intHeight = bmpImage.getHeight();

      int intScaledWidth;
      int intScaledHeight;
      float fltAspectRatio;

      // Determine Scaled Width and Height
      switch (eOption) {
        // The width cases fix the width and derive the height from the image's height/width ratio;
        // the height cases do the reverse.
        case BY_SCR_WIDTH:
          intScaledWidth = m_intScrWidth;
          fltAspectRatio = (float) intHeight / (float) intWidth;
          intScaledHeight = (int) (fltAspectRatio * intScaledWidth);
          break;
        // For example, a 400x300 image with a screen height of 800 gives a ratio of about 1.333
        // and a scaled size of 1066x800.
        case BY_SCR_HEIGHT:
          intScaledHeight = m_intScrHeight;
          fltAspectRatio = (float) intWidth / (float) intHeight;
          intScaledWidth = (int) (fltAspectRatio * intScaledHeight);          
          break;
        case BY_WP_WIDTH:
          intScaledWidth = m_intWPwidth;
          fltAspectRatio = (float) intHeight / (float) intWidth;
          intScaledHeight = (int) (fltAspectRatio * intScaledWidth);
          break;
        case BY_WP_HEIGHT:
          intScaledHeight = m_intWPheight;          
          fltAspectRatio = (float) intWidth / (float) intHeight;          
          intScaledWidth = (int) (fltAspectRatio * intScaledHeight);
          break;
        default: //NONE
          intScaledWidth = intWidth;
          intScaledHeight = intHeight;
      }            
      
      //Canvas to create composition image to set-wallpaper with
      Bitmap bmpBG = Bitmap.createBitmap(m_intWPwidth, m_intWPheight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bmpBG);
      
      // Rotating the canvas before drawing turns the image about the wallpaper's centre.
      if(fltAngle != 0)
        canvas.rotate(fltAngle, m_intWPwidth / 2f, m_intWPheight / 2f);
      
      Bitmap bmpResized = Bitmap.createScaledBitmap(bmpImage, intScaledWidth, intScaledHeight, false);
     
      // Centres the image using integer division and clamps the offset at 0, so an image larger
      // than the wallpaper starts at the edge and its excess is cut off. For example, 1066 wide on
      // a 960 wallpaper gives (960-1066)/2 = -53, clamped to 0.
      float fltX = Math.max(0, (m_intWPwidth - intScaledWidth) /2 );
      float fltY = Math.max(0, (m_intWPheight - intScaledHeight) /2 );
      canvas.drawBitmap(bmpResized, fltX, fltY, null);
            
      try {
        m_wpMngr.setBitmap(bmpBG);

        //show notification about a change...
        if (null == m_nfMgr)
          m_nfMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens the app's launch activity; FLAG_CANCEL_CURRENT replaces
        // any earlier PendingIntent for it.
        if (null != m_nfMgr) {
          Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
          
          String strNotify = "Wall-paper changed" ;
            
          Notification notification = new Notification(R.drawable.notify, strNotify, System.currentTimeMillis());          
          
          String strAppTitle = m_res.getString(R.string.app_name);
          
          notification.setLatestEventInfo(ctx, 
              strAppTitle, 
              strNotify,
              PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
                
          // The fixed id 0 makes each change replace the previous notification.
          m_nfMgr.notify(0, notification); // one of these running at a time
        }

      } catch (IOException e) {
        // An IOException from setBitmap skips the notification, but the bitmaps below are still
        // recycled.
        e.printStackTrace();
      }

      // Recycled only after setBitmap has used bmpBG; none of them may be drawn afterwards.
      bmpResized.recycle();
      bmpBG.recycle();
      bmpImage.recycle();

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }

  }
}
