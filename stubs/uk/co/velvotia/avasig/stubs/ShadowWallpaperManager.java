/*
 * Stand-in for the device's wallpaper service, used under Robolectric only: Robolectric's own
 * shadow of WallpaperManager cannot load on SDK 35. Named in robolectric.properties; holds just
 * the members the app calls, and getBitmap for reading back what was set.
 */
package uk.co.velvotia.avasig.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
  private static Bitmap wallpaper;

  /** A launcher of the time asked for twice the screen's width, to scroll across. */
  @Implementation
  protected int getDesiredMinimumWidth() {
    return 2 * display().widthPixels;
  }

  @Implementation
  protected int getDesiredMinimumHeight() {
    return display().heightPixels;
  }

  /** Keeps a copy, as the service stores the picture; the caller may recycle its bitmap. */
  @Implementation
  protected void setBitmap(Bitmap bitmap) {
    wallpaper = bitmap.copy(Bitmap.Config.ARGB_8888, false);
  }

  @Implementation
  protected Bitmap getBitmap() {
    // Before any setBitmap this gives null, where the real manager returns the system or built-in
    // default wallpaper.
    return wallpaper;
  }

  private static DisplayMetrics display() {
    return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
  }
}
