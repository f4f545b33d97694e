/*
 * Abstract settings screen for wallpaper rotation; subclasses supply setupImages. setupView builds
 * the layout, loads the stored settings from the WPRPrefs preferences, works out the next update
 * time, and for timed rotation starts a Timer that posts TMR_UPDATE every second to
 * myViewUpdateHandler, which draws the countdown on the UI thread. onStop cancels that timer. The
 * radio listener re-derives the interval field when the rotation changes. OK collects the gallery
 * selection, scaling, rotation and interval, passes them to clsWallpaper.startService and closes
 * the screen. The text field holds seconds and the stored interval holds milliseconds.
 */
package uk.co.velvotia.avasig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public abstract class wprActivity extends Activity {
	
	public static final String PREF_FILE_NAME = "WPRPrefs";
	private static final String TAG = "wpr";
	
	/**
	 * Message code the timer task sends and the handler matches.
	 */
	private static final int TMR_UPDATE = 0x0101;	
	/**
	 * Countdown refresh period in milliseconds.
	 */
	private static final long UPDATE_DISPLAY_INTERVAL = 1000;
	/**
	 * Lowest custom interval in seconds, matching the toast text in the OK listener.
	 */
	private static final long MIN_UPDATE_INTERVAL = 30;
	
	private RadioButton m_rbtnMin;
	private RadioButton m_rbtnHourly;
	private RadioButton m_rbtnTwice;
	private RadioButton m_rbtnDaily;
	private RadioButton m_rbtnManual;
	private RadioButton m_rbtnCustom;
	private RadioButton m_rbtnNoScaling;
	private RadioButton m_rbtnResizeToScrWidth;
	private RadioButton m_rbtnResizeToScrHeight;
	private RadioButton m_rbtnResizeToWpWidth;
	private RadioButton m_rbtnResizeToWpHeight;
	private EditText m_etInterval;
	private Button m_btnMinus;
	private Button m_btnPlus;
	private Gallery m_gallery;
	
	private TextView m_tvNextUpdate;

	/**
	 * Interval in milliseconds, as read from preferences and shown divided by 1000.
	 */
	private long m_lngInterval;
	private int m_intScaling;
	private int m_intNextImg;
	private int m_intRotation;
	/**
	 * Last rotation the radio listener handled, so clicking an already chosen option leaves the
	 * interval field alone.
	 */
	private int m_intLastRotation;
	/**
	 * Wall-clock time in milliseconds of the next change; 0 means none, which the countdown shows
	 * as "Now".
	 */
	private long m_lngNextUpdate;
	private Timer m_tmrUpdate;
	
	private clsWallpaper m_wallpaper;
	
	
	/**
	 * Only custom rotation lets the interval be edited. Other listed values lock it, and unknown
	 * values leave the controls as they are.
	 */
	private void enableInterval(int rotation) {
		switch (rotation) {
			case clsWallpaper.FREQ_EVERY_MINUTE:
			case clsWallpaper.FREQ_EVERY_HOUR:
			case clsWallpaper.FREQ_TWICE_DAILY:
			case clsWallpaper.FREQ_EVERY_DAY:
			case clsWallpaper.FREQ_MANUAL:
				m_etInterval.setEnabled(false);
				m_btnMinus.setEnabled(false);
				m_btnPlus.setEnabled(false);
				break;
				
			case clsWallpaper.FREQ_CUSTOM:
				m_etInterval.setEnabled(true);
				m_btnMinus.setEnabled(true);
				m_btnPlus.setEnabled(true);
				break;
		}
	}
	
	/**
	 * Returns null if the package lookup throws. The package name comes from the passed context.
	 */
	public static String getVersionName(Context context){
        String version = null;
        
        try {
        	ComponentName comp = new ComponentName(context, wprActivity.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
        }
        
        return version;
    }
	
	/**
	 * Runs on the UI thread, so it can touch views that the Timer thread must not touch.
	 */
	Handler myViewUpdateHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				case TMR_UPDATE:
					long ms = System.currentTimeMillis();
					long secsUntilNext = m_lngNextUpdate - ms;
					String txt = "";
										
					// Integer division truncates, so 999 ms left becomes 0 and the text is "Now".
					secsUntilNext /= 1000;
										
					// A past update time gives a negative value, which is clamped to 0.
					secsUntilNext = Math.max(secsUntilNext, 0);
					
					if (secsUntilNext > 0) {
						// Example: 90061 s gives 1 day; 3661 s are left, giving 1 hour; then 61 s
						// give 1 minute and 1 second, so the text is "1d 1h 1m 1s ". Units that
						// are zero are left out, so 3600 s shows "1h ".
						int days = (int)(secsUntilNext / (60*60*24));
																		
						// The L suffix does the day product in long arithmetic.
						secsUntilNext -= Math.max(days*(60*60*24L), 0);
						int hours = (int)(secsUntilNext / (60*60));
						
						secsUntilNext -= Math.max(hours*(60*60), 0);
						int mins = (int)(secsUntilNext / 60);
						
						secsUntilNext -= Math.max(mins*(60), 0);
						int secs = (int)(secsUntilNext);
						
						if (days > 0) 
							txt += days + "d ";
						
						if (hours > 0)
							txt += hours + "h ";
						
						if (mins > 0)
							txt += mins + "m ";
						
						if (secs > 0)
							txt += secs + "s ";
					}
					
					if (txt.length() == 0)
						txt = "Now";
					
					m_tvNextUpdate = (TextView)findViewById(R.id.tvNextUpdate);
					m_tvNextUpdate.setText("Next update: " + txt);
					break;
			}

			super.handleMessage(msg);
		}

	};
	
	protected abstract void setupImages();

	/**
	 * Any exception here is caught and logged, leaving the fields that follow the failing step
	 * unset.
	 */
	protected void setupView() {
		try {		
			setContentView(R.layout.main);
			
			m_wallpaper = new clsWallpaper(this);
			
			TextView tv = (TextView)findViewById(R.id.tvScreenSize);
			tv.setText(m_wallpaper.screenSize());
			
			tv = (TextView)findViewById(R.id.tvVersion);
			tv.setText("Version: " + getVersionName(this));
			
			m_gallery = (Gallery)findViewById(R.id.glyView);
			
			ImageAdapter ia = new ImageAdapter(this);
	        TypedArray a = obtainStyledAttributes(R.styleable.ImgGallery);           
	        
	        // The gallery background resource comes from attribute index 0 of the ImgGallery
	        // styleable. It is stored statically on ImageAdapter before the adapter is attached.
	        ImageAdapter.m_intGalleryBG = a.getResourceId(0, 0);
	        a.recycle();
	        
			m_gallery.setAdapter(ia);
			
			m_rbtnNoScaling = (RadioButton)findViewById(R.id.rdoNoScaling);
			m_rbtnResizeToScrWidth = (RadioButton)findViewById(R.id.rdoResizeToScrWidth);
			m_rbtnResizeToScrHeight = (RadioButton)findViewById(R.id.rdoResizeToScrHeight);
			m_rbtnResizeToWpWidth = (RadioButton)findViewById(R.id.rdoResizeToWpWidth);
			m_rbtnResizeToWpHeight = (RadioButton)findViewById(R.id.rdoResizeToWpHeight);
			
			m_rbtnMin = (RadioButton)findViewById(R.id.rdoEveryMin);
			m_rbtnHourly = (RadioButton)findViewById(R.id.rdoEveryHour);
			m_rbtnTwice = (RadioButton)findViewById(R.id.rdoEveryHalfDay);
			m_rbtnDaily = (RadioButton)findViewById(R.id.rdoEveryDay);
			m_rbtnManual = (RadioButton)findViewById(R.id.rdoManual);
			m_rbtnCustom = (RadioButton)findViewById(R.id.rdoCustom);
			
			findViewById(R.id.rdoEveryMin).setOnClickListener(m_rdoOnClickListener);
			findViewById(R.id.rdoEveryHour).setOnClickListener(m_rdoOnClickListener);
			findViewById(R.id.rdoEveryHalfDay).setOnClickListener(m_rdoOnClickListener);
			findViewById(R.id.rdoEveryDay).setOnClickListener(m_rdoOnClickListener);
			findViewById(R.id.rdoManual).setOnClickListener(m_rdoOnClickListener);
			findViewById(R.id.rdoCustom).setOnClickListener(m_rdoOnClickListener);
			
			m_etInterval = (EditText)findViewById(R.id.etCustom);
			
			findViewById(R.id.btnOk).setOnClickListener(m_btnOkOnClickListener);
			findViewById(R.id.ivAvasig).setOnClickListener(m_avasigOnClickListener);
			findViewById(R.id.ivTwitter).setOnClickListener(m_twitterOnClickListener);
			
			m_btnMinus = (Button)findViewById(R.id.btnMinus);
			m_btnPlus = (Button)findViewById(R.id.btnPlus);
			m_btnMinus.setOnClickListener(m_btnMinusOnClickListener);
			m_btnPlus.setOnClickListener(m_btnPlusOnClickListener);
			
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			
			// Defaults when nothing is saved: scale to screen height, first image, manual
			// rotation, zero interval and zero last update.
			m_intScaling = prefs.getInt(clsWallpaper.PREF_SCALING, clsWallpaper.SCALE_TO_SCR_HEIGHT);
			m_intNextImg = prefs.getInt(clsWallpaper.PREF_NEXT_IMAGE, 0);
			m_intRotation = prefs.getInt(clsWallpaper.PREF_ROTATION, clsWallpaper.FREQ_MANUAL);
			m_lngInterval = prefs.getLong(clsWallpaper.PREF_INTERVAL, 0);
			long lngLastUpdate = prefs.getLong(clsWallpaper.PREF_LAST_UPDATE, 0);
			
			// The stored interval passes through getInterval with the rotation before it is used.
			m_lngInterval = clsWallpaper.getInterval(m_intRotation, m_lngInterval);
			
			// Example: last update 1,000,000 ms plus interval 60,000 ms gives a next update at
			// 1,060,000 ms.
			long nextUpdate = lngLastUpdate + m_lngInterval;
			
			// A negative sum, or manual rotation, zeroes both the interval and the next update
			// time.
			if ( (nextUpdate >= 0) && (m_intRotation != clsWallpaper.FREQ_MANUAL) )
				m_lngNextUpdate = nextUpdate;
			else {
				m_lngInterval = 0;
				m_lngNextUpdate = 0;
			}

			if (m_intRotation == clsWallpaper.FREQ_MANUAL) {
				m_tvNextUpdate = (TextView)findViewById(R.id.tvNextUpdate);
				m_tvNextUpdate.setText("Next update: manual only");
			}
			else {
				m_tmrUpdate = new Timer();
				
				// First run after 1 ms, then every UPDATE_DISPLAY_INTERVAL. The task runs on the
				// Timer's own thread, so it only posts a message.
				m_tmrUpdate.scheduleAtFixedRate(new TimerTask(){

					public void run() {
						try {
							Message m = new Message();
							m.what = TMR_UPDATE;
							myViewUpdateHandler.sendMessage(m);
						} catch (Exception ex) {
						}
					}}, 1, UPDATE_DISPLAY_INTERVAL);
			}
			
			//Don't go off end of gallery or will crash
			if (m_intNextImg >= ia.getCount())
				m_intNextImg = 0;
			
			// After the wrap above, the index is inside the adapter's range.
			m_gallery.setSelection(m_intNextImg);
			
			//Now set radio states
			switch (m_intScaling) {
			case clsWallpaper.NO_SCALING:
				m_rbtnNoScaling.setChecked(true);						
				break;
				
			case clsWallpaper.SCALE_TO_SCR_WIDTH:
				m_rbtnResizeToScrWidth.setChecked(true);						
				break;
				
			case clsWallpaper.SCALE_TO_SCR_HEIGHT:
				m_rbtnResizeToScrHeight.setChecked(true);						
				break;
				
			case clsWallpaper.SCALE_TO_WP_WIDTH:
				m_rbtnResizeToWpWidth.setChecked(true);						
				break;

			case clsWallpaper.SCALE_TO_WP_HEIGHT:
				m_rbtnResizeToWpHeight.setChecked(true);						
				break;
			}
			
			switch (m_intRotation) {
			case clsWallpaper.FREQ_EVERY_MINUTE:
				m_rbtnMin.setChecked(true);						
				break;
				
			case clsWallpaper.FREQ_EVERY_HOUR:
				m_rbtnHourly.setChecked(true);						
				break;
				
			case clsWallpaper.FREQ_TWICE_DAILY:
				m_rbtnTwice.setChecked(true);						
				break;
				
			case clsWallpaper.FREQ_EVERY_DAY:
				m_rbtnDaily.setChecked(true);						
				break;
				
			case clsWallpaper.FREQ_MANUAL:
				m_rbtnManual.setChecked(true);							
				break;

			case clsWallpaper.FREQ_CUSTOM:
				m_rbtnCustom.setChecked(true);						
				break;
			}
			
			// Milliseconds shown as seconds; for example, 3,600,000 shows "3600".
			m_etInterval.setText(Long.toString(m_lngInterval/1000));
			
			enableInterval(m_intRotation);
			
			// Seeds the last rotation so the first click on the preselected button changes
			// nothing.
			m_intLastRotation = m_intRotation;

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (m_tmrUpdate != null) {
			// Without this, the Timer thread would keep posting countdown messages after the
			// screen stops.
			m_tmrUpdate.cancel();
			m_tmrUpdate = null;
		}
	}
	
	View.OnClickListener m_rdoOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every minute is the fallback if no rotation button reports checked.
			int new_rot = clsWallpaper.FREQ_EVERY_MINUTE;
			
			if (m_rbtnMin.isChecked())
				new_rot = clsWallpaper.FREQ_EVERY_MINUTE;
			else if (m_rbtnHourly.isChecked())
				new_rot = clsWallpaper.FREQ_EVERY_HOUR;
			else if (m_rbtnTwice.isChecked())
				new_rot = clsWallpaper.FREQ_TWICE_DAILY;
			else if (m_rbtnDaily.isChecked())
				new_rot = clsWallpaper.FREQ_EVERY_DAY;
			else if (m_rbtnManual.isChecked())
				new_rot = clsWallpaper.FREQ_MANUAL;
			else if (m_rbtnCustom.isChecked())
				new_rot = clsWallpaper.FREQ_CUSTOM;
			
			if (m_intLastRotation != new_rot) {
				m_intLastRotation = new_rot;
				
				String txt = m_etInterval.getText().toString();
				// An empty field counts as 1 second.
				if ( (txt == null) || (txt.length() == 0) )
					txt = "1"; 
				
				long interval = Long.valueOf(txt);
				
				// The field's seconds go to getInterval as milliseconds, and the result comes back
				// as seconds. For example, "3600" is passed as 3,600,000.
				interval = clsWallpaper.getInterval(new_rot, interval * 1000) / 1000;
				
				m_etInterval.setText(Long.toString(interval));
				enableInterval(new_rot);
			}
		}
	};
	
	
	View.OnClickListener m_btnOkOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Context ctxt = getApplicationContext();

			// The gallery item in the middle becomes the next image the service shows.
			m_intNextImg = m_gallery.getSelectedItemPosition();
			
			// If no scaling button is checked, the previous m_intScaling is kept; the rotation
			// chain below works the same way.
			if (m_rbtnNoScaling.isChecked())
				m_intScaling = clsWallpaper.NO_SCALING;
			else if (m_rbtnResizeToScrWidth.isChecked())
				m_intScaling = clsWallpaper.SCALE_TO_SCR_WIDTH;
			else if (m_rbtnResizeToScrHeight.isChecked())
				m_intScaling = clsWallpaper.SCALE_TO_SCR_HEIGHT;
			else if (m_rbtnResizeToWpWidth.isChecked())
				m_intScaling = clsWallpaper.SCALE_TO_WP_WIDTH;
			else if (m_rbtnResizeToWpHeight.isChecked())
				m_intScaling = clsWallpaper.SCALE_TO_WP_HEIGHT;
			
			String txt = m_etInterval.getText().toString();
			
			if ( (txt == null) || (txt.length() == 0) )
				txt = "1"; 
				
			long interval = Long.valueOf(txt); 
			
			if (m_rbtnMin.isChecked())
				m_intRotation = clsWallpaper.FREQ_EVERY_MINUTE;
			else if (m_rbtnHourly.isChecked())
				m_intRotation = clsWallpaper.FREQ_EVERY_HOUR;
			else if (m_rbtnTwice.isChecked())
				m_intRotation = clsWallpaper.FREQ_TWICE_DAILY;
			else if (m_rbtnDaily.isChecked())
				m_intRotation = clsWallpaper.FREQ_EVERY_DAY;
			else if (m_rbtnManual.isChecked())
				m_intRotation = clsWallpaper.FREQ_MANUAL;
			else if (m_rbtnCustom.isChecked()) {
				m_intRotation = clsWallpaper.FREQ_CUSTOM;
				
				//Don't allow user to put in interval less than minimum
				if (interval < MIN_UPDATE_INTERVAL) {
					interval = MIN_UPDATE_INTERVAL;
					Toast.makeText(ctxt, "Minimum update " + Long.toString(MIN_UPDATE_INTERVAL) + " seconds", Toast.LENGTH_SHORT).show();
				}
				
				interval *= 1000;
			}
			
			
			clsWallpaper.startService(ctxt, m_intNextImg, m_intScaling, m_intRotation, interval);
			
			// Closes the screen once the settings are handed over.
			finish();
		}
	};
	
	
	View.OnClickListener m_btnMinusOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String txt = m_etInterval.getText().toString();
			if ( (txt == null) || (txt.length() == 0) )
				txt = "1"; 
			
			long interval = Long.valueOf(txt);
			
			// Stops at 1, so the field never drops below 1 second this way.
			if (interval > 1) {
				interval--;
				
				m_etInterval.setText(Long.toString(interval));
			}
		}
	};
	
	View.OnClickListener m_btnPlusOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String txt = m_etInterval.getText().toString();
			if ( (txt == null) || (txt.length() == 0) )
				txt = "1"; 
			
			long interval = Long.valueOf(txt);
			
			// Upper bound is 345,600 seconds, which is four days, so plus stops there.
			if (interval < (60*60*24*4)) {
				interval++;
				
				m_etInterval.setText(Long.toString(interval));
			}
		}
	};
	
	View.OnClickListener m_avasigOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens a fixed web address in any activity that can browse it.
			Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    intent.setData(Uri.parse("http://android.vendor.example/"));
		    startActivity(intent);			
		}
	};
	
	View.OnClickListener m_twitterOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same as the link above, with a different fixed address.
			Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    intent.setData(Uri.parse("http://twitter.com/example_vendor/"));
		    startActivity(intent);			
		}
	};
	
}
