/*
 * Manages the app's SQLite database through OrmLite: it creates the sign and entry tables, seeds
 * twelve sign rows, and hands out cached DAOs for both tables. The seed rows get fixed ids 1 to 12
 * and image keys, and other code relies on both. A change of DATABASE_VERSION makes onUpgrade drop
 * both tables and rerun onCreate, so every saved entry is lost whatever the old version was.
 * onCreate itself calls getSignDao, so the sign DAO is first built while the tables are being
 * created.
 */
package com.galdavia.horoskopai.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataDao extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "horoskopas.db";
	/**
	 * Raising this value makes the helper call onUpgrade on the next open, which rebuilds and
	 * reseeds the schema.
	 */
	private static final int DATABASE_VERSION = 2;

	// the DAO objects used to access the ZodiacSign and HoroscopeEntry tables
	private Dao<ZodiacSign, Integer> zodiacDao = null;
	/**
	 * Each DAO stays null until its getter first runs and is then reused.
	 */
	private Dao<HoroscopeEntry, Integer> entryDao = null;

	public DataDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Both tables are created before any row is inserted.
			TableUtils.createTable(connectionSource, ZodiacSign.class);
			TableUtils.createTable(connectionSource, HoroscopeEntry.class);

			ZodiacSign zs = new ZodiacSign();
			zs.title = "Avinas";
			// Ids are set by hand because ZodiacSign's id is not generated; getCurrentHoroscope
			// matches feed items to signs by these ids in feed order.
			zs.id = 1;
			zs.imageName = "aries";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Jautis";
			zs.id = 2;
			zs.imageName = "taurus";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Dvyniai";
			zs.id = 3;
			zs.imageName = "gemini";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Vėžys";
			zs.id = 4;
			zs.imageName = "cancer";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Liūtas";
			zs.id = 5;
			zs.imageName = "lion";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Mergelė";
			zs.id = 6;
			zs.imageName = "virgo";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Svarstyklės";
			zs.id = 7;
			zs.imageName = "libra";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Skorpionas";
			zs.id = 8;
			zs.imageName = "scorpio";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Šaulys";
			zs.id = 9;
			zs.imageName = "sagittarius";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Ožiaragis";
			zs.id = 10;
			zs.imageName = "capricorn";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Vandenis";
			zs.id = 11;
			zs.imageName = "aquarius";
			getSignDao().create(zs);

			zs = new ZodiacSign();
			zs.title = "Žuvys";
			zs.id = 12;
			zs.imageName = "pisces";
			getSignDao().create(zs);
		} catch (Exception e) {
			Log.v("mano", "DAO ERROR:", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag makes a missing table ignored rather than an error.
			TableUtils.dropTable(connectionSource, ZodiacSign.class, true);
			TableUtils.dropTable(connectionSource, HoroscopeEntry.class, true);

			// The schema is rebuilt and reseeded through onCreate rather than migrated.
			onCreate(database, connectionSource);
		} catch (Exception e) {
			Log.v("mano", "DAO ERROR:", e);
		}
	}

	/**
	 * A failure in getDao propagates as SQLException, and the field stays null, so the next call
	 * tries again.
	 */
	public Dao<ZodiacSign, Integer> getSignDao() throws SQLException {
		if (zodiacDao == null) {
			zodiacDao = getDao(ZodiacSign.class);
		}
		return zodiacDao;
	}

	public Dao<HoroscopeEntry, Integer> getEntryDao() throws SQLException {
		if (entryDao == null) {
			entryDao = getDao(HoroscopeEntry.class);
		}
		return entryDao;
	}
}
