/*
 * Checks the widget's configuration screen under Robolectric. Opened with a widget id, it lists
 * the twelve signs and requests an ad, and a tap saves the sign under that id, returns RESULT_OK
 * with the id, schedules a 15-minute refresh alarm and closes. Without an id it closes at once and
 * a tap changes nothing. With no network the ad slot collapses to zero height. Each test opens the
 * screen through open, which runs the full setup up to resume.
 */
package com.galdavia.horoskopai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.galdavia.framework.adapters.AdapterItem;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {

	Context context = HomeScreen.context();
	/**
	 * Shadow of the app's alarm service, so the tests can read the alarms the screen scheduled
	 * without any of them firing.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	WidgetConfigurationActivity open(Intent intent) {
		return Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
	}

	@Test
	public void pickingASignSavesItForTheWidgetAndSchedulesTheRefresh() {
		WidgetConfigurationActivity screen = open(new Intent(context, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
		ListView list = screen.findViewById(R.id.list);
		assertEquals(12, list.getCount());
		AdapterItem first = (AdapterItem) list.getItemAtPosition(0);
		assertEquals("Avinas", first.sign.title);
		assertNotNull(first.image);
		assertEquals("Žuvys", ((AdapterItem) list.getItemAtPosition(11)).sign.title);
		// the default screen is 320 px wide, and online
		assertEquals(54, screen.findViewById(R.id.adwrap).getLayoutParams().height);
		assertNotNull(((AdView) screen.findViewById(R.id.adView)).lastRequest);

		// Taps the fifth row (position 4, id 4); the value saved is position plus one, 5, under
		// "Sign-" plus the widget id, "Sign-42".
		list.performItemClick(null, 4, 4);

		assertEquals(5, context.getSharedPreferences("HoroskopasWidgetPrefs", Context.MODE_PRIVATE).getInt("Sign-42", -1));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(42, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 15 × 60 × 1000 = 900000 ms, a quarter of an hour.
		assertEquals(15 * 60 * 1000L, alarm.interval);
		// The pending intent carries the provider's own update action, not the system's
		// APPWIDGET_UPDATE.
		assertEquals(WidgetHoroskopas.ACTION_MY_UPDATE, shadowOf(alarm.operation).getSavedIntent().getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutAWidgetIdNothingIsSavedAndTheScreenCloses() {
		WidgetConfigurationActivity screen = open(new Intent(context, WidgetConfigurationActivity.class));
		// Checked before any tap: with no widget id the screen is already finishing after setup.
		assertTrue(screen.isFinishing());

		((ListView) screen.findViewById(R.id.list)).performItemClick(null, 4, 4);

		// The tap after finishing must write no preference at all, under any key.
		assertTrue(context.getSharedPreferences("HoroskopasWidgetPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void offlineTheAdSlotCollapsesAndNoAdIsRequested() {
		// A null active network makes the screen treat the device as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WidgetConfigurationActivity screen = open(new Intent(context, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));

		assertEquals(0, screen.findViewById(R.id.adwrap).getLayoutParams().height);
		assertNull(((AdView) screen.findViewById(R.id.adView)).lastRequest);
		assertFalse(screen.isFinishing());
	}
}
