/*
 * Runs DataStore against Robolectric's SQLite, with initImageLoader called before each test to
 * ready the store and its twelve signs. Entries are saved, then read back by latest day, by sign
 * and by date. Saving both inserts and updates, and a clashing new sign is refused. getJSONData is
 * tried against a local server and against a closed port, and an older database version is
 * replaced on init.
 */
package com.galdavia.horoskopai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdavia.horoskopai.WidgetHoroskopasTest;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	Context context = RuntimeEnvironment.getApplication();
	/**
	 * One shared instance; init readies it with this test's context.
	 */
	DataStore ds = DataStore.getInstance();

	@Before
	public void init() {
		ds.initImageLoader(context);
	}

	void saveDay(String date) {
		// Saved from id 12 down to 1, so the order asserted below comes from the reads, not from
		// insertion.
		for (int id = 12; id >= 1; id--) {
			HoroscopeEntry entry = new HoroscopeEntry();
			entry.date = date;
			entry.sign = ds.getSignById(id);
			entry.content = date + " " + id;
			assertTrue(ds.saveEntry(entry));
		}
	}

	@Test
	public void storedHoroscopesAreReadByDayAndBySign() {
		saveDay("2026-12-15");
		saveDay("2026-12-16");

		// The later day's twelve entries, first sign first.
		List<HoroscopeEntry> last = ds.loadLastSavedHoroscope();
		assertEquals(12, last.size());
		assertEquals("2026-12-16", last.get(0).date);
		assertEquals("Avinas", last.get(0).sign.title);
		assertEquals("aries", last.get(0).sign.imageName);
		assertEquals("Žuvys", last.get(11).sign.title);

		// Both days' entries for sign 5, newest first.
		List<HoroscopeEntry> lion = ds.getHoroscopeHistory(5);
		assertEquals(2, lion.size());
		assertEquals("2026-12-16 5", lion.get(0).content);
		assertEquals("2026-12-15 5", lion.get(1).content);
		assertEquals("Liūtas", lion.get(1).sign.title);

		assertEquals(12, ds.getHoroscopeByDate("2026-12-15").size());
		// A day with nothing stored gives an empty list, not null.
		assertTrue(ds.getHoroscopeByDate("2026-12-17").isEmpty());
		assertEquals("Liūtas", ds.getSignById(5).title);
		assertEquals(12, ds.getSignList().size());
		assertNotNull(ds.getSignImage("lion"));
	}

	@Test
	public void savingCreatesANewItemUpdatesAStoredOneAndFailsOnAClash() {
		HoroscopeEntry entry = new HoroscopeEntry();
		entry.date = "2026-12-16";
		entry.content = "pirmas";
		assertTrue(ds.saveEntry(entry));
		// The insert gives the entry its id; a positive id makes the next save update the same
		// row.
		assertTrue(entry.id > 0);
		entry.content = "antras";
		assertTrue(ds.saveEntry(entry));
		List<HoroscopeEntry> day = ds.getHoroscopeByDate("2026-12-16");
		// Still one entry: the second save updated the row.
		assertEquals(1, day.size());
		assertEquals("antras", day.get(0).content);

		ZodiacSign lion = ds.getSignById(5);
		lion.title = "Liūtas!";
		assertTrue(ds.saveZodiacSign(lion));
		assertEquals("Liūtas!", ds.getSignById(5).title);
		ZodiacSign sign = new ZodiacSign();
		sign.title = "Gyvatnešys";
		// A new sign with id 0 is inserted, making 13.
		assertTrue(ds.saveZodiacSign(sign));
		assertEquals(13, ds.getSignList().size());
		// a second new sign takes the same id 0 and is refused
		assertFalse(ds.saveZodiacSign(new ZodiacSign()));
	}

	@Test
	public void jsonDataIsTheResponseBodyOrNullWhenNothingAnswers() throws Exception {
		HttpServer server = WidgetHoroskopasTest.serve("/data.json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
		InputStream body = ds.getJSONData("http://127.0.0.1:" + server.getAddress().getPort() + "/data.json");
		assertEquals("{\"ok\":true}", new Scanner(body, "UTF-8").useDelimiter("\\A").next());
		server.stop(0);

		// Binding to port 0 and closing leaves a port nothing listens on, so the connection is
		// refused and getJSONData returns null.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertNull(ds.getJSONData("http://127.0.0.1:" + closed.getLocalPort() + "/data.json"));
	}

	@Test
	public void anOlderDatabaseIsDroppedAndMadeAgainWithTheSigns() {
		// Writes version 1 of the store's database file, with a two-column sign table and one row.
		SQLiteOpenHelper old = new SQLiteOpenHelper(context, "horoskopas.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE zodiacsign (id INTEGER PRIMARY KEY, title TEXT)");
				db.execSQL("INSERT INTO zodiacsign VALUES (1, 'sena')");
			}

			// Left empty: version 1 is the first, so there is nothing to upgrade from.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		old.getWritableDatabase();
		// Closed so the store can open the file itself.
		old.close();

		ds.initImageLoader(context);

		// Twelve signs and the first one's title show the old table was dropped and made again,
		// not kept.
		assertEquals(12, ds.getSignList().size());
		assertEquals("Avinas", ds.getSignById(1).title);
	}
}
