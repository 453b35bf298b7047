/*
 * Runs the horoscope widget end to end under Robolectric. Before each test a local HttpServer
 * serves the sample RSS file, and the JVM's http.proxyHost and http.proxyPort send the app's feed
 * requests to it; after each test the server stops and the properties are cleared. Widgets are
 * placed and configured through HomeScreen, the refresh alarm is fired, and the views each widget
 * shows are read back. The tests cover the shown horoscope and its text size, the error state
 * without a feed, cancelling the alarm, and the RSS handler on its own.
 */
package com.galdavia.horoskopai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavia.horoskopai.data.DataStore;
import com.galdavia.horoskopai.data.HoroscopeRSSHandler;
import com.galdavia.horoskopai.data.RssChannel;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class WidgetHoroskopasTest {

	/**
	 * The sample feed's channel pubDate; the handler dates every entry with it, so it is both the
	 * date shown and the key for getHoroscopeByDate.
	 */
	static final String PUB_DATE = "Wed, 16 Dec 2026 00:00:00 +0200";

	Context context = HomeScreen.context();
	AppWidgetManager manager = AppWidgetManager.getInstance(context);
	HttpServer feedServer;

	/** A server of the test's own on this machine, answering a GET of path with body. */
	public static HttpServer serve(String path, byte[] body) throws IOException {
		// Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
		// takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			// The exact body length is sent first, so the reply has a fixed Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			// Closing the exchange ends the response, so the client is not left waiting for more.
			exchange.close();
		});
		server.start();
		return server;
	}

	@Before
	public void serveTheSampleFeedAtTheFeedsAddress() throws IOException {
		feedServer = serve("/hor_rss.xml", Files.readAllBytes(Paths.get("stubs/feed/hor_rss.xml")));
		// Plain http requests go through this proxy, so a request for the feed's address reaches
		// the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feedServer.getAddress().getPort()));
	}

	@After
	public void stopTheFeed() {
		feedServer.stop(0);
		// Cleared so later tests in the same JVM are not sent to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	TextView text(int wid, int id) {
		// Reads a view from the layout the shadow manager last applied to that widget.
		return shadowOf(manager).getViewFor(wid).findViewById(id);
	}

	@Test
	public void eachWidgetShowsItsSignsHoroscopeAndTheDayIsStoredOnce() throws Exception {
		// Signs 5, 7 and 1 have sample texts of different lengths, which pick the three text sizes
		// checked below.
		int lion = HomeScreen.placeWidget(5);
		int libra = HomeScreen.placeWidget(7);
		int aries = HomeScreen.placeWidget(1);
		// One alarm refreshes all three widgets.
		HomeScreen.fireAlarm();

		assertEquals("Liūtas", text(lion, R.id.txt_sign).getText().toString());
		assertEquals(PUB_DATE, text(lion, R.id.txt_date).getText().toString());
		assertTrue(text(lion, R.id.txt_text_small).getText().toString().startsWith("Šiandien jūsų energija"));
		ImageView picture = shadowOf(manager).getViewFor(lion).findViewById(R.id.img_icon);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		// over 300 characters small, over 200 normal, else large
		assertEquals(View.VISIBLE, text(lion, R.id.txt_text_small).getVisibility());
		assertEquals(View.VISIBLE, text(libra, R.id.txt_text_normal).getVisibility());
		assertEquals(View.GONE, text(libra, R.id.txt_text_small).getVisibility());
		assertEquals(View.VISIBLE, text(aries, R.id.txt_text_large).getVisibility());
		assertEquals(View.GONE, text(aries, R.id.txt_text_normal).getVisibility());

		DataStore ds = DataStore.getInstance();
		// The day's twelve entries are stored under the pub date.
		assertEquals(12, ds.getHoroscopeByDate(PUB_DATE).size());
		int archer = HomeScreen.placeWidget(9);
		// An update for the newly placed widget alone; the count staying at 12 afterwards checks
		// that this refresh adds no second copy of the day.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WidgetHoroskopas.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { archer }));
		// Runs the queued broadcast on the main looper before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Šaulys", text(archer, R.id.txt_sign).getText().toString());
		assertEquals(12, ds.getHoroscopeByDate(PUB_DATE).size());
	}

	@Test
	public void withoutTheFeedAConfiguredWidgetShowsTheErrorAndAnUnconfiguredOneIsLeftAlone() throws Exception {
		// Made without the configuration screen, so no sign is saved for it.
		int unconfigured = shadowOf(manager).createWidget(WidgetHoroskopas.class, R.layout.widget_horoscope);
		int lion = HomeScreen.placeWidget(5);
		// With the server stopped, the feed request fails when the alarm fires.
		feedServer.stop(0);
		HomeScreen.fireAlarm();

		assertEquals(View.VISIBLE, text(lion, R.id.txt_error).getVisibility());
		assertEquals("Klaida!", text(lion, R.id.txt_error).getText().toString());
		assertEquals("Nepavyko užkrauti duomenų", text(lion, R.id.txt_text_large).getText().toString());
		assertEquals(View.GONE, text(lion, R.id.txt_sign).getVisibility());
		assertEquals(View.GONE, text(unconfigured, R.id.txt_error).getVisibility());
		// Empty text shows the refresh left this widget's views untouched.
		assertEquals("", text(unconfigured, R.id.txt_text_large).getText().toString());
	}

	@Test
	public void disablingTheLastWidgetCancelsTheRefreshAlarm() {
		HomeScreen.placeWidget(5);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// Sent straight to a new provider instance, as the system does when the last widget is
		// removed.
		new WidgetHoroskopas().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// after a process restart the statics that the configuration screen set are gone
		HomeScreen.placeWidget(7);
		// Clearing the statics the configuration screen set mimics a new process; the disable must
		// still cancel the alarm.
		WidgetHoroskopas.SaveAlarmManager(null, null);
		new WidgetHoroskopas().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void theFeedHandlerGathersTextThatComesInPiecesAndDatesItemsWithThePubDate() throws Exception {
		// pubDate stands after the items, so entries can only get their date in endDocument; the
		// entity and the non-ASCII letters check that text arriving in several characters() calls
		// is joined.
		String feed = "<rss><channel><title>Dienos horoskopas</title>"
				+ "<item><title>Avinas</title><description>Tau &amp; man – ąčęėįšųūž</description></item>"
				+ "<item><title>Jautis</title><description>Antras</description></item>"
				+ "<pubDate>Wed, 16 Dec 2026</pubDate></channel></rss>";
		// The default factory is not namespace-aware, so element names arrive in qName, where the
		// handler reads them.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		HoroscopeRSSHandler handler = new HoroscopeRSSHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8))));

		RssChannel channel = handler.getRssData();
		assertEquals("Dienos horoskopas", channel.title);
		assertEquals("Wed, 16 Dec 2026", channel.pubDate);
		assertEquals(2, channel.items.size());
		assertEquals("Avinas", channel.items.get(0).signString);
		assertEquals("Tau & man – ąčęėįšųūž", channel.items.get(0).content);
		assertEquals("Antras", channel.items.get(1).content);
		assertEquals("Wed, 16 Dec 2026", channel.items.get(1).date);
	}
}
