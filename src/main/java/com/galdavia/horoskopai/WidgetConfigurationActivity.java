/*
 * Lets the user pick a zodiac sign for a widget being placed, stores that choice per widget id in
 * shared preferences and schedules repeating update broadcasts. onCreate reads the widget id from
 * the launch extras and presets a cancelled result. It then fills the list from DataStore signs. A
 * tap goes through listItemClicked to save, which writes the "Sign-<wid>" key, sets the alarm,
 * records it in WidgetHoroskopas and returns RESULT_OK. The widget provider later reads the choice
 * back through getSignIdByWid. The rest sizes the ad strip from the display's shorter side and
 * network state.
 */
package com.galdavia.horoskopai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.galdavia.framework.adapters.AdapterItem;
import com.galdavia.framework.adapters.ZodiacSignListAdapter;
import com.galdavia.horoskopai.data.DataStore;
import com.galdavia.horoskopai.data.ZodiacSign;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetConfigurationActivity extends Activity{

	/**
	 * Stays INVALID_APPWIDGET_ID when the launch has no extras or no id; save then stores nothing
	 * and only finishes.
	 */
	private int wid = AppWidgetManager.INVALID_APPWIDGET_ID;
	List<AdapterItem> adapterItems = null;
	ListView list = null;
	ZodiacSignListAdapter adapt = null;
	DataStore ds;
	/**
	 * Shorter display side in pixels; set at the end of onCreate and read by fixAdLayout during
	 * onResume.
	 */
	int width = 0;
	
	/**
	 * Per-widget preference key; widget id 7 gives "Sign-7".
	 */
	public static final String PATTERN_SIGN_FIELD = "Sign-%d";

	public void onCreate(Bundle savedInstanceState) {

		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_conf);
		
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			wid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			// The cancelled result is set before any choice, so leaving with Back reports
			// cancellation for this widget id to the host.
			Intent cancelResultValue = new Intent();
			cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			setResult(RESULT_CANCELED, cancelResultValue);
		}
		else{
			finish();
		}
		
		ds = DataStore.getInstance();
		ds.initImageLoader(this);

	
		list = (ListView) findViewById(R.id.list);
		adapt = new ZodiacSignListAdapter(this);
		list.setAdapter(adapt);

		View emptyView = findViewById(R.id.empty);

		list.setEmptyView(emptyView);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				listItemClicked(position);
			}
		});

		// Needs ds and adapt assigned above, since loadSignList reads the sign list from one and
		// hands items to the other.
		loadSignList();
		
		// Taking the smaller of width and height keeps the ad height the same in portrait and
		// landscape.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display.getWidth() < display.getHeight()) {
			
			width = display.getWidth();
		} else {
			width = display.getHeight();
		}
		
	}

	/**
	 * Builds one AdapterItem per sign, in DataStore order, pairing each sign with its image; the
	 * same list goes to the adapter, so list positions equal indexes into adapterItems.
	 */
	protected void loadSignList() {
		
		adapterItems = new ArrayList<AdapterItem>();
		
		List<ZodiacSign> signs = ds.getSignList();
		for (ZodiacSign s : signs) {
			AdapterItem item = new AdapterItem();
			item.sign = s;
			item.image = ds.getSignImage(s.imageName);
			adapterItems.add(item);
		}
		adapt.setItems(adapterItems);
	}

	protected void listItemClicked(int position) {
		
		// The position indexes adapterItems directly, which holds because the adapter shows
		// exactly this list.
		AdapterItem item = adapterItems.get(position);
		save(item.sign.id);
	}

	public void onResume() {

		super.onResume();
		
		// The wrapper is sized before the ad loads; when offline its height becomes 0 and no
		// request is made.
		fixAdLayout();

		AdView adView = (AdView) this.findViewById(R.id.adView);
		if (adView != null && isOnline()) {
			AdRequest r = new AdRequest();
			r.addTestDevice(AdRequest.TEST_EMULATOR);
			r.addTestDevice("CF950D73EE7D05BD640A5CF2A971D4F6");

			adView.loadAd(r);
		}

	}
	
	private void save(int id) {
		
		if (wid != AppWidgetManager.INVALID_APPWIDGET_ID) {

			SharedPreferences config = getSharedPreferences("HoroskopasWidgetPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor configEditor = config.edit();
			// The key embeds the widget id, so several widgets each keep their own sign; commit
			// writes before returning.
			configEditor.putInt(String.format(PATTERN_SIGN_FIELD, wid), id);
			configEditor.commit();

			// Schedule a widget refresh starting in one second, repeating every 15 minutes
			Intent intent = new Intent(WidgetHoroskopas.ACTION_MY_UPDATE);
			// Request code 0 with this action is what onDisabled rebuilds to find and cancel the
			// alarm; saving again for another widget reuses the matching PendingIntent and
			// replaces the earlier alarm rather than adding one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, 1); 
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
			// Kept in statics so the provider's onDisabled can cancel this alarm without
			// rebuilding it.
			WidgetHoroskopas.SaveAlarmManager(alarmManager, pendingIntent);
			
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			setResult(RESULT_OK, resultValue);

		}
		// Runs even with an invalid id, in which case the cancelled result set in onCreate is what
		// the host receives.
		finish();
		
	}
	
	/**
	 * Returns -1 when nothing was saved for that widget, e.g. when configuration was cancelled;
	 * the provider skips such widgets.
	 */
	static int getSignIdByWid(Context context, int wid) {
		Log.v("mano", "getSignIdByWid: " + wid);
		SharedPreferences config = context.getSharedPreferences("HoroskopasWidgetPrefs", Context.MODE_PRIVATE);
		return config.getInt(String.format(PATTERN_SIGN_FIELD, wid), -1);
	}
	
	
	static void saveWidgetState(Context context) {

		SharedPreferences config = context.getSharedPreferences("StopwatchWidgetPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.commit();

	}
	
	
	public void fixAdLayout() {

		RelativeLayout adWrap = (RelativeLayout) findViewById(R.id.adwrap);
		if (adWrap != null) {

			int adHeight = 77;

			// Worked heights: width 480 gives 77, width 320 gives 54, width 240 passes both checks
			// and ends at 39, and any width gives 0 when offline.
			if (width <= 320)
				adHeight = 54;

			if (width < 320)
				adHeight = 39;

			if (!this.isOnline()) {
				adHeight = 0;
			}

			// Full width at the chosen height, anchored below the header view.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adHeight);
			params.addRule(RelativeLayout.BELOW, R.id.header);
			
			adWrap.setLayoutParams(params);
		}

	}
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts a connection still being set up as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
