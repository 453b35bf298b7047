package com.galdavia.horoskopai;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the home screen's part and no more. It places a widget, opens its configuration
 * screen, taps the sign given by -Dsign (1 to 12), fires the refresh alarm as AlarmManager does and
 * prints what the widget shows. Not a test: run it by name, mvn test -Dtest=HomeScreen -Dsign=5
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	@Test
	public void run() throws Exception {
		int wid = placeWidget(Integer.parseInt(System.getProperty("sign", "1")));
		fireAlarm();
		View widget = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(wid);
		for (int id : new int[] { R.id.txt_sign, R.id.txt_date, R.id.txt_text_small, R.id.txt_text_normal, R.id.txt_text_large, R.id.txt_error }) {
			TextView view = widget.findViewById(id);
			if (view.getVisibility() == View.VISIBLE) {
				System.out.println(context().getResources().getResourceEntryName(id) + ": " + view.getText());
			}
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Places a widget and picks the sign (1 to 12) on its configuration screen; returns its id. */
	static int placeWidget(int sign) {
		int wid = shadowOf(AppWidgetManager.getInstance(context())).createWidget(WidgetHoroskopas.class, R.layout.widget_horoscope);
		Intent configure = new Intent(context(), WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
		WidgetConfigurationActivity screen = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup().get();
		ListView list = screen.findViewById(R.id.list);
		list.performItemClick(null, sign - 1, sign - 1);
		return wid;
	}

	/** Sends the scheduled alarm's broadcast as AlarmManager does, with the alarm count in its extras. */
	static void fireAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send(context(), 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
