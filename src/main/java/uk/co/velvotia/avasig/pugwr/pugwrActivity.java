/*
 * Supplies the pug image set to the shared wallpaper activity: onCreate passes seventeen drawables
 * to ImageAdapter, then builds the screen through setupView.
 */
package uk.co.velvotia.avasig.pugwr;

import android.os.Bundle;
import android.util.Log;

import uk.co.velvotia.avasig.ImageAdapter;
import uk.co.velvotia.avasig.wprActivity;

public class pugwrActivity extends wprActivity {
	private static final String TAG = "pugwr";

	@Override
	public void setupImages() {
		try {
			// The drawables are passed in order pug1 to pug17, together with the application
			// context rather than the activity itself.
			ImageAdapter.setImages(this.getApplicationContext(), new int[] {
					R.drawable.pug1, R.drawable.pug2, R.drawable.pug3,
					R.drawable.pug4, R.drawable.pug5, R.drawable.pug6,
					R.drawable.pug7, R.drawable.pug8, R.drawable.pug9,
					R.drawable.pug10, R.drawable.pug11, R.drawable.pug12,
					R.drawable.pug13, R.drawable.pug14, R.drawable.pug15,
					R.drawable.pug16, R.drawable.pug17 });
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Images are set before setupView is called; an exception from either call is only
			// logged.
			setupImages();
			setupView();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
}
