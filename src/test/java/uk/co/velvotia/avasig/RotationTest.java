/*
 * Tests the alarm-driven wallpaper rotation under Robolectric. A test chooses settings through the
 * real settings screen, fires the alarm that was scheduled, runs the service it starts, and then
 * reads back the wallpaper, the notification and the saved preferences. Tests share the
 * preferences file, the shadow alarm manager and clsWallpaper's static notification manager, which
 * setUp clears. fireAlarm needs an alarm already scheduled, so it always follows something that
 * schedules one, such as the OK press in chooseOnScreen. Other tests cover rescheduling on boot
 * and the order clsDB stores pictures in.
 */
package uk.co.velvotia.avasig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import uk.co.velvotia.avasig.pugwr.pugwrActivity;

/** The alarm that sets the wallpaper (job 6) and the alarm set again after boot (job 7). */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Robolectric keeps the app's static fields between tests: the notification manager of an
    // earlier test's application would get this test's notification.
    ReflectionHelpers.setStaticField(clsWallpaper.class, "m_nfMgr", null);
  }

  private SharedPreferences prefs() {
    // This is the file the screen saves to and the service updates, so reading it shows both what
    // OK stored and how the alarm moved NextImage on.
    return app.getSharedPreferences(wprActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  }

  /**
   * The picture is a zero-based gallery position, so 15 selects pug16. The OK click saves the
   * settings and schedules the alarm that fireAlarm later takes. Pausing and stopping the screen
   * afterwards matches SettingsScreenTest's stopCountdown, so the screen's countdown does not keep
   * running while the alarm steps run.
   */
  private void chooseOnScreen(int picture, int scalingId, int rotationId) {
    ActivityController<pugwrActivity> controller = Robolectric.buildActivity(pugwrActivity.class).setup();
    pugwrActivity screen = controller.get();
    ((Gallery) screen.findViewById(R.id.glyView)).setSelection(picture);
    screen.findViewById(scalingId).performClick();
    screen.findViewById(rotationId).performClick();
    screen.findViewById(R.id.btnOk).performClick();
    controller.pause().stop();
  }

  /** Fires the alarm and runs the service it starts as Android would. */
  private void fireAlarm() {
    // Idling the main looper lets the alarm's receiver run, and the receiver is what starts the
    // service and takes the static wake lock.
    alarms().fireAlarm(alarms().peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();

    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(wpService.class.getName(), started.getComponent().getClassName());
    PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(wpService.class, "m_lockStatic");
    assertTrue(lock.isHeld());

    // The work is done on the service's own looper, not the main one. Only idling mServiceLooper
    // sets the wallpaper, and after that the wake lock must be released.
    wpService service = Robolectric.buildService(wpService.class, started).create().startCommand(0, 1).get();
    shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    assertFalse(lock.isHeld());
  }

  /**
   * This reads only the top-left pixel, so comparing it with the wallpaper's middle tells pictures
   * apart only because each picture is one solid colour.
   */
  private int colourOf(int drawable) {
    return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
  }

  private int wallpaperMiddle() {
    Bitmap wallpaper = WallpaperManager.getInstance(app).getBitmap();
    return wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
  }

  @Test
  public void alarmSetsTheScaledPictureNotifiesAndMovesOnWrappingAfterTheLast() {
    // Trace: position 15 is set first, which is pug16, and NextImage advances to 16. The second
    // alarm sets pug17, position 16, the last of the 17 pictures, so NextImage wraps to 0.
    chooseOnScreen(15, R.id.rdoResizeToScrHeight, R.id.rdoEveryHour);

    fireAlarm();
    WallpaperManager manager = WallpaperManager.getInstance(app);
    Bitmap wallpaper = manager.getBitmap();
    // Scaling to the screen's height still gives a wallpaper of the manager's desired size, which
    // is 640x470 here.
    assertEquals(manager.getDesiredMinimumWidth(), wallpaper.getWidth());
    assertEquals(manager.getDesiredMinimumHeight(), wallpaper.getHeight());
    assertEquals(colourOf(R.drawable.pug16), wallpaperMiddle());
    Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    assertEquals("Wall-paper changed", notification.tickerText.toString());
    assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(16, prefs().getInt("NextImage", -1));
    assertEquals(3600 * 1000L, prefs().getLong("Interval", -1));

    fireAlarm();
    assertEquals(colourOf(R.drawable.pug17), wallpaperMiddle());
    assertEquals(0, prefs().getInt("NextImage", -1));
  }

  @Test
  public void manualRotationKeepsThePicture() {
    // With manual rotation the OK press schedules one alarm. Firing it sets position 3, which is
    // pug4, and NextImage stays at 3 instead of advancing.
    chooseOnScreen(3, R.id.rdoNoScaling, R.id.rdoManual);

    fireAlarm();
    assertEquals(colourOf(R.drawable.pug4), wallpaperMiddle());
    assertEquals(3, prefs().getInt("NextImage", -1));
  }

  /**
   * Each scaling gives the picture (60x40) its own size on the 640x470 wallpaper of a 320x470
   * screen; a quarter turn keeps it in the middle, on its side.
   */
  @Test
  public void scalingAndTurningSizeThePictureOnTheWallpaper() {
    // Each row holds the scaling, the quarter turn in degrees, and the expected width and height.
    // For example, 60x40 scaled to the 320 screen width gives 320x213 (40*320/60 = 213.3,
    // truncated). Scaled to the 640 wallpaper width it gives 426.6, truncated to 426. Scaled to
    // height 470 it would be 705 wide, but only 640 pixels fit on the wallpaper.
    int[][] sizes = {
        {clsWallpaper.NO_SCALING, 0, 60, 40},
        {clsWallpaper.SCALE_TO_SCR_WIDTH, 0, 320, 213},
        {clsWallpaper.SCALE_TO_WP_WIDTH, 0, 640, 426},
        {clsWallpaper.SCALE_TO_WP_HEIGHT, 0, 640, 470},
        {clsWallpaper.NO_SCALING, 90, 40, 60},
    };
    int colour = colourOf(R.drawable.pug1);
    for (int[] size : sizes) {
      // This calls set directly, skipping the alarm and the service, so each row replaces the
      // wallpaper that the row before it set.
      clsWallpaper.set(app, R.drawable.pug1, clsWallpaper.getScaling(size[0]), size[1]);
      Bitmap wallpaper = WallpaperManager.getInstance(app).getBitmap();
      // Counting along the middle row and the middle column measures the picture only while it
      // stays centred; a picture off centre would give short or zero counts.
      int width = 0, height = 0;
      for (int x = 0; x < wallpaper.getWidth(); x++)
        if (wallpaper.getPixel(x, wallpaper.getHeight() / 2) == colour) width++;
      for (int y = 0; y < wallpaper.getHeight(); y++)
        if (wallpaper.getPixel(wallpaper.getWidth() / 2, y) == colour) height++;
      assertEquals("width for scaling " + size[0] + " turned " + size[1], size[2], width);
      assertEquals("height for scaling " + size[0] + " turned " + size[1], size[3], height);
    }
  }

  @Test
  public void bootSetsTheRepeatingAlarmAgainButNotForManualRotation() {
    clsWallpaper.wpSettings settings = clsWallpaper.getSettings(app);
    settings.m_intRotation = clsWallpaper.FREQ_EVERY_HOUR;
    clsWallpaper.saveSettings(app, settings);
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();

    ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
    // This alarm uses elapsed time, while the one set by the screen's OK button is RTC_WAKEUP (see
    // SettingsScreenTest).
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
    assertEquals(3600 * 1000L, alarm.getIntervalMs());
    assertEquals(wprotatorReceiver.class.getName(),
        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

    // getNextScheduledAlarm took the first alarm off the shadow's list. The null below therefore
    // shows only that the second boot scheduled nothing, not that the first alarm was cancelled.
    settings.m_intRotation = clsWallpaper.FREQ_MANUAL;
    clsWallpaper.saveSettings(app, settings);
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(alarms().peekNextScheduledAlarm());
  }

  @Test
  public void picturesAreStoredOnceEachInTheOrderGiven() {
    // The duplicate pug3 is expected to be dropped while the first insertion keeps its place,
    // giving two entries in insertion order.
    clsDB db = new clsDB(app);
    db.insertResourceId(R.drawable.pug3);
    db.insertResourceId(R.drawable.pug1);
    db.insertResourceId(R.drawable.pug3);

    int[] stored = db.getImgResources();
    assertEquals(2, stored.length);
    assertEquals(R.drawable.pug3, stored[0]);
    assertEquals(R.drawable.pug1, stored[1]);
  }
}
