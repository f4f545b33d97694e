/*
 * Drives the launcher's settings screen under Robolectric. Tests check what it shows when it opens
 * with saved preferences, how the rotation buttons fill and enable the seconds field and its minus
 * and plus buttons, what OK saves and schedules, the countdown text, and the pages the images
 * open. The screen reads preferences when it is created, so a test writes them before calling
 * open(). Sizes follow Robolectric's default 320x470 display, with the wallpaper width doubled by
 * the wallpaper shadow. The @After stops whichever screen was opened last, so its countdown does
 * not run on.
 */
package uk.co.velvotia.avasig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import uk.co.velvotia.avasig.pugwr.pugwrActivity;

/** The settings screen as the launcher opens it: jobs 1 to 5 and 8. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
  private ActivityController<pugwrActivity> controller;
  private pugwrActivity screen;

  private void open() {
    controller = Robolectric.buildActivity(pugwrActivity.class).setup();
    screen = controller.get();
  }

  @After
  public void stopCountdown() {
    if (controller != null)
      controller.pause().stop();
  }

  private static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  private static SharedPreferences prefs() {
    return context().getSharedPreferences(wprActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private boolean checked(int id) {
    return ((CompoundButton) screen.findViewById(id)).isChecked();
  }

  private void click(int id) {
    screen.findViewById(id).performClick();
  }

  private void setInterval(String seconds) {
    ((TextView) screen.findViewById(R.id.etCustom)).setText(seconds);
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
  }

  @Test
  public void opensWithSizesVersionPicturesAndSavedManualSettings() {
    // startService stores position 5, scaling and manual rotation as the saved settings. The
    // screen shows position 5 as pug6, because the gallery's item ids are drawable ids.
    clsWallpaper.startService(context(), 5, clsWallpaper.SCALE_TO_WP_WIDTH, clsWallpaper.FREQ_MANUAL, 0);
    open();

    // 640 is the shadow's twice-the-screen desired width. 470 is the screen height, used
    // unchanged.
    assertEquals("Wall-paper size: 640x470\nScreen Size: 320x470", text(R.id.tvScreenSize));
    assertEquals("Version: 1.0", text(R.id.tvVersion));
    Gallery gallery = (Gallery) screen.findViewById(R.id.glyView);
    assertEquals(17, gallery.getCount());
    assertEquals(R.drawable.pug6, gallery.getSelectedItemId());
    assertTrue(checked(R.id.rdoResizeToWpWidth));
    assertTrue(checked(R.id.rdoManual));
    assertEquals("0", text(R.id.etCustom));
    assertFalse(screen.findViewById(R.id.etCustom).isEnabled());
    assertEquals("Next update: manual only", text(R.id.tvNextUpdate));
  }

  @Test
  public void savedCustomIntervalShowsInSecondsAndAPictureOutOfRangeFallsBackToTheFirst() {
    // The interval is stored in milliseconds and shown in seconds, so 45000 becomes "45".
    // NextImage 17 is one past the last of the 17 positions (0 to 16), so the screen falls back to
    // position 0.
    prefs().edit().putInt("Rotation", clsWallpaper.FREQ_CUSTOM).putLong("Interval", 45000)
        .putInt("NextImage", 17).commit();
    open();

    assertTrue(checked(R.id.rdoCustom));
    assertEquals("45", text(R.id.etCustom));
    assertTrue(screen.findViewById(R.id.btnPlus).isEnabled());
    assertEquals(0, ((Gallery) screen.findViewById(R.id.glyView)).getSelectedItemPosition());
  }

  @Test
  public void choosingARotationPutsItsSecondsInTheFieldAndOnlyCustomEnablesIt() {
    open();

    // Each preset writes its length in seconds: an hour 3600, half a day 43200, a minute 60, a day
    // 86400, manual 0. Custom keeps whatever is already in the field, here 3600, and is the only
    // choice that enables the field and both buttons.
    click(R.id.rdoEveryHour);
    assertEquals("3600", text(R.id.etCustom));
    assertFalse(screen.findViewById(R.id.etCustom).isEnabled());
    assertFalse(screen.findViewById(R.id.btnMinus).isEnabled());

    click(R.id.rdoCustom);
    assertEquals("3600", text(R.id.etCustom));
    assertTrue(screen.findViewById(R.id.etCustom).isEnabled());
    assertTrue(screen.findViewById(R.id.btnMinus).isEnabled());
    assertTrue(screen.findViewById(R.id.btnPlus).isEnabled());

    click(R.id.rdoEveryHalfDay);
    assertEquals("43200", text(R.id.etCustom));
    click(R.id.rdoEveryMin);
    assertEquals("60", text(R.id.etCustom));
    click(R.id.rdoEveryDay);
    assertEquals("86400", text(R.id.etCustom));
    click(R.id.rdoManual);
    assertEquals("0", text(R.id.etCustom));
    assertFalse(screen.findViewById(R.id.btnPlus).isEnabled());
  }

  @Test
  public void minusAndPlusStepByOneSecondWithinTheirBounds() {
    open();
    click(R.id.rdoCustom);

    // Minus stops at 1 and plus stops at 345600, four days of 86400 seconds. An empty field counts
    // as 1, so plus gives "2".
    setInterval("5");
    click(R.id.btnMinus);
    assertEquals("4", text(R.id.etCustom));
    click(R.id.btnPlus);
    click(R.id.btnPlus);
    assertEquals("6", text(R.id.etCustom));

    setInterval("1");
    click(R.id.btnMinus);
    assertEquals("1", text(R.id.etCustom));

    setInterval("345600");
    click(R.id.btnPlus);
    assertEquals("345600", text(R.id.etCustom));

    setInterval("");
    click(R.id.btnPlus);
    assertEquals("2", text(R.id.etCustom));
  }

  @Test
  public void okSavesTheSettingsRaisesAShortCustomIntervalSetsTheAlarmAndCloses() {
    // The 10 seconds entered are below the minimum, so OK stores 30000 ms, shows the toast and
    // repeats the alarm every 30000 ms. The alarm targets wprotatorReceiver, and the screen then
    // finishes.
    open();
    ((Gallery) screen.findViewById(R.id.glyView)).setSelection(2);
    click(R.id.rdoResizeToWpHeight);
    click(R.id.rdoCustom);
    setInterval("10");
    click(R.id.btnOk);

    assertEquals(2, prefs().getInt("NextImage", -1));
    assertEquals(clsWallpaper.SCALE_TO_WP_HEIGHT, prefs().getInt("Scaling", -1));
    assertEquals(clsWallpaper.FREQ_CUSTOM, prefs().getInt("Rotation", -1));
    assertEquals(30000, prefs().getLong("Interval", -1));
    assertEquals("Minimum update 30 seconds", ShadowToast.getTextOfLatestToast());
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertEquals(30000, alarm.getIntervalMs());
    Intent target = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(wprotatorReceiver.class.getName(), target.getComponent().getClassName());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void okWithManualRotationSetsOneAlarmAtOnce() {
    open();
    // Manual, clicked last, is what gets saved. Its single alarm has trigger time 0, which is
    // already past, so it fires at once and never repeats.
    click(R.id.rdoEveryHour);
    click(R.id.rdoManual);
    click(R.id.btnOk);

    assertEquals(clsWallpaper.FREQ_MANUAL, prefs().getInt("Rotation", -1));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
    assertEquals(0, alarm.getTriggerAtMs());
    assertEquals(0, alarm.getIntervalMs());
  }

  @Test
  public void countdownShowsDaysHoursMinutesSecondsThenNow() throws InterruptedException {
    // 1 day, 1 hour, 1 minute and 20 seconds is 90080000 ms. Counted from a LastUpdate of now, the
    // seconds can only fall while the test waits, so the pattern allows 0 to 20, and the text ends
    // with a space.
    long inADay = 24 * 3600 * 1000L + 3600 * 1000L + 60 * 1000L + 20 * 1000L;
    prefs().edit().putInt("Rotation", clsWallpaper.FREQ_CUSTOM).putLong("Interval", inADay)
        .putLong("LastUpdate", System.currentTimeMillis()).commit();
    open();
    assertTrue(waitForCountdown());
    assertTrue(text(R.id.tvNextUpdate), text(R.id.tvNextUpdate).matches("Next update: 1d 1h 1m (1?[0-9]|20)s "));
    // The first screen is stopped before reopening, so its countdown does not run alongside the
    // second one.
    controller.pause().stop();

    // A last update at 1 ms is long past whichever interval applies, so the next update is already
    // due.
    prefs().edit().putInt("Rotation", clsWallpaper.FREQ_EVERY_HOUR).putLong("LastUpdate", 1).commit();
    open();
    assertTrue(waitForCountdown());
    assertEquals("Next update: Now", text(R.id.tvNextUpdate));
  }

  /** The countdown's timer runs on its own thread and posts to the screen's looper. */
  private boolean waitForCountdown() throws InterruptedException {
    // This makes up to 200 tries 10 ms apart, about two seconds. Each idle runs whatever the timer
    // thread has posted so far. It gives false if the text is still empty.
    for (int i = 0; i < 200 && text(R.id.tvNextUpdate).isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return !text(R.id.tvNextUpdate).isEmpty();
  }

  @Test
  public void titleAndTwitterPicturesOpenTheirPages() {
    open();

    click(R.id.ivAvasig);
    Intent vendor = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, vendor.getAction());
    assertEquals("http://android.vendor.example/", vendor.getDataString());

    click(R.id.ivTwitter);
    Intent twitter = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, twitter.getAction());
    assertEquals("http://twitter.com/example_vendor/", twitter.getDataString());
  }
}
