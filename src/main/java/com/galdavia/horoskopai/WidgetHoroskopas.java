/*
 * An app widget provider that draws each configured widget with the horoscope text for the sign
 * saved for it. onUpdate looks up each widget's sign through
 * WidgetConfigurationActivity.getSignIdByWid, fetches the current entries from DataStore once, and
 * passes them to updateAppWidget. updateAppWidget either fills the sign, icon, date and a text
 * view sized by length, or shows an error layout. onReceive turns ACTION_MY_UPDATE broadcasts
 * carrying extras into an onUpdate over every instance. The configuration activity stores the
 * repeating alarm in the static fields, and onDisabled cancels it.
 */
package com.galdavia.horoskopai;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galdavia.horoskopai.data.DataStore;
import com.galdavia.horoskopai.data.HoroscopeEntry;

import java.util.List;

public class WidgetHoroskopas extends AppWidgetProvider  {

	public static final String URI_SCHEME = "stopwatch_widget";
	public static String STOPWATCH_UPDATE = "STOPWATCH_UPDATE";
	public static String ACTION_MY_UPDATE = "MY_WIDGET_UPDATE";
	Context ctx;

	TextView timeView;
	List<HoroscopeEntry> entries = null;
	DataStore ds = null;
	
	/**
	 * Static because a receiver's instance fields do not persist between broadcasts; set through
	 * SaveAlarmManager by the configuration activity.
	 */
	static AlarmManager myAlarmManager;
	static PendingIntent myPendingIntent;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		ctx = context;
		final int count = appWidgetIds.length;
		ds = DataStore.getInstance();
		ds.initImageLoader(context);
		
		// Reset so each onUpdate fetches entries afresh, at most once, and only if some widget has
		// a saved sign.
		entries = null;
		
		for (int i = 0; i < count; i++) {

			int appWidgetId = appWidgetIds[i];
			// Widgets returning -1 have no saved sign and are left untouched, keeping whatever
			// they last showed.
			int signId = WidgetConfigurationActivity.getSignIdByWid(context, appWidgetId);
			
			if (signId != -1) {
				
				// Horoscope data is loaded lazily, once for all configured widgets
				if (entries == null) {
					entries = ds.getCurrentHoroscope();
				}
				
				updateAppWidget(context, appWidgetManager, appWidgetId, signId, entries);
			}
		}

	}

	/**
	 * Linear search for the first entry whose sign id equals signId; with no match the widget gets
	 * the error layout.
	 */
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int signId, List<HoroscopeEntry> entries) {

		Log.v("mano", "saved sign id: " + signId);
		
		HoroscopeEntry entry = null;
		// Ids of zero or below never match an entry, so entry stays null and the error view is
		// shown.
		if (signId > 0) {
			
			for (HoroscopeEntry e : entries) {
				
				if (e.sign.id == signId) {
					entry = e;
					break;
				}
			}
		}
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_horoscope);
		if (entry != null && signId != -1) {
			remoteViews.setViewVisibility(R.id.txt_sign, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.img_icon, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.txt_date, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.txt_error, View.GONE);
			
			Drawable signImage = ds.getSignImage(entry.sign.imageName);
			// The cast throws if the sign image is not a BitmapDrawable, since RemoteViews here
			// takes a Bitmap.
			Bitmap bitmap = ((BitmapDrawable) signImage).getBitmap();
			// Length picks the text view: 350 characters goes to small, 250 to normal, and exactly
			// 300 to normal, since the test is strictly greater; 200 or fewer go to large.
			int textLen = entry.content.length();
			Log.v("mano", "testEntrySize: " + entry.content.length());
			remoteViews.setTextViewText(R.id.txt_date, entry.date);
			 
			// Longer texts are shown in a smaller font
			if (textLen > 300) {
				remoteViews.setTextViewText(R.id.txt_text_small, entry.content);
				remoteViews.setViewVisibility(R.id.txt_text_small, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.txt_text_normal, View.GONE);
				remoteViews.setViewVisibility(R.id.txt_text_large, View.GONE);
			} else if (textLen > 200) {
				remoteViews.setTextViewText(R.id.txt_text_normal, entry.content);
				remoteViews.setViewVisibility(R.id.txt_text_small, View.GONE);
				remoteViews.setViewVisibility(R.id.txt_text_normal, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.txt_text_large, View.GONE);
			} else {
				remoteViews.setTextViewText(R.id.txt_text_large, entry.content);
				remoteViews.setViewVisibility(R.id.txt_text_small, View.GONE);
				remoteViews.setViewVisibility(R.id.txt_text_normal, View.GONE);
				remoteViews.setViewVisibility(R.id.txt_text_large, View.VISIBLE);
			}			
			
			remoteViews.setTextViewText(R.id.txt_sign, entry.sign.title);
			remoteViews.setImageViewBitmap(R.id.img_icon, bitmap);
		} else {
			// The error case reuses the large text view for its message and hides the sign, icon
			// and date, so one layout serves both states.
			remoteViews.setViewVisibility(R.id.txt_error, View.VISIBLE);
			remoteViews.setTextViewText(R.id.txt_error, "Klaida!");
			remoteViews.setTextViewText(R.id.txt_text_large, "Nepavyko užkrauti duomenų");
			remoteViews.setViewVisibility(R.id.txt_text_small, View.GONE);
			remoteViews.setViewVisibility(R.id.txt_text_normal, View.GONE);
			remoteViews.setViewVisibility(R.id.txt_text_large, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.txt_sign, View.GONE);
			remoteViews.setViewVisibility(R.id.img_icon, View.GONE);
			remoteViews.setViewVisibility(R.id.txt_date, View.GONE);
		}

		// Replaces the widget's whole displayed content with these views.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Calling super first lets the standard widget actions reach onUpdate, onDeleted and
		// onDisabled.
		super.onReceive(context, intent);

		
		Log.e("mano", "receive action: " + intent.getAction());

		// The action string is compared first; a broadcast without extras is logged but causes no
		// update.
		if (ACTION_MY_UPDATE.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetHoroskopas.class.getName());
				// Fetches all instances of this provider, so one alarm refreshes every placed
				// widget.
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
				onUpdate(context, appWidgetManager, appWidgetIds);
			}
		}

	}
	

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		
		
		// After a process restart the statics set by SaveAlarmManager are gone; the same action and
		// request code give back the alarm's PendingIntent, so it is cancelled all the same.
		if (myAlarmManager == null || myPendingIntent == null) {
			SaveAlarmManager((AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
					PendingIntent.getBroadcast(context, 0, new Intent(ACTION_MY_UPDATE), 0));
		}
		if (myAlarmManager != null && myPendingIntent != null) {
			// onDisabled runs when the last instance is removed, so cancelling here stops the
			// repeating broadcasts.
			myAlarmManager.cancel(myPendingIntent);
		}
		super.onDisabled(context);
	}

	/**
	 * Overwrites any earlier pair; only the latest one is cancelled in onDisabled.
	 */
	static void SaveAlarmManager(AlarmManager alarmManager, PendingIntent pendingIntent) {
		WidgetHoroskopas.myAlarmManager = alarmManager;
		WidgetHoroskopas.myPendingIntent = pendingIntent;
	}
	 
}
