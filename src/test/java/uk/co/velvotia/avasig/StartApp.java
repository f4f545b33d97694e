/*
 * Finds the launcher activity through the package manager's launch intent instead of naming its
 * class, and builds it through setup() so it is created, started, resumed and laid out. It then
 * walks the decor view tree depth first, printing text and check states, and renders the root into
 * an ARGB bitmap saved as PNG.
 */
package uk.co.velvotia.avasig;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here: Robolectric launches the manifest's launcher activity, prints
 * what the screen shows and saves a picture of it to target/screen.png. Run it with
 * mvn -q test -Dtest=StartApp (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws ClassNotFoundException, IOException {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
    View root = screen.getWindow().getDecorView();
    System.out.println("Started " + launcher.getName() + ":");
    print(root);

    // The root has a size only because setup() laid it out; with a width or height of zero,
    // createBitmap throws.
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    // The path is relative to the working directory, so target must already exist there or the
    // stream throws FileNotFoundException.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static void print(View view) {
    // CompoundButton is tested before TextView because it extends it; in the other order buttons
    // would print without their check state. Views that are neither text nor groups, such as
    // images, print nothing.
    if (view instanceof CompoundButton)
      System.out.println((((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((TextView) view).getText());
    else if (view instanceof TextView)
      System.out.println(((TextView) view).getText() + (view.isEnabled() ? "" : " [disabled]"));
    else if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        print(((ViewGroup) view).getChildAt(i));
  }
}
