/*
 * Keeps one process-wide instance, reached through getInstance, that holds the resources, the sign
 * image map, the month names and the DataDao. initImageLoader must run first with a Context,
 * because every database method dereferences dao and getSignImage reads zodiacImages.
 * getCurrentHoroscope fetches the feed through DataMine, gives each item a sign by its position,
 * saves the items once per publication date and returns them. The other query methods read saved
 * entries back. Failures are logged and come back as empty lists, null or false rather than
 * exceptions.
 */
package com.galdavia.horoskopai.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galdavia.framework.common.ImageLoader;
import com.galdavia.horoskopai.R;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataStore extends OrmLiteBaseActivity<DataDao>  {

	public Map<Integer, String> articles = new HashMap<Integer, String>();
	/**
	 * Filled from R.array.months_1 by initImageLoader; null before that call.
	 */
	public String[] months;
	public Resources res = null;
	public ImageLoader imgLoader = null;
	public int screenWidth = 0;
	public boolean showAds = true;
	public DataDao dao = null;
	/**
	 * Keys are the imageName values seeded by DataDao.
	 */
	public Map<String, Drawable> zodiacImages = null;

	private List<ZodiacSign> zodiacSigns = null;

	// A private Constructor prevents any other
	// class from instantiating.
	private DataStore() {	}

	/**
	 * Builds the image loader, the DAO helper and the image map, so it must be called before any
	 * lookup. The twelve keys match the seeded imageName strings, including "lion".
	 */
	public void initImageLoader(Context ctx) {
		imgLoader = new ImageLoader(ctx);
		dao = new DataDao(ctx);
		res = ctx.getResources();
		zodiacImages = new HashMap<String, Drawable>();
		zodiacImages.put("aquarius", res.getDrawable(R.drawable.aquarius));
		zodiacImages.put("aries", res.getDrawable(R.drawable.aries));
		zodiacImages.put("cancer", res.getDrawable(R.drawable.cancer));
		zodiacImages.put("capricorn", res.getDrawable(R.drawable.capricorn));
		zodiacImages.put("gemini", res.getDrawable(R.drawable.gemini));
		zodiacImages.put("libra", res.getDrawable(R.drawable.libra));
		zodiacImages.put("lion", res.getDrawable(R.drawable.lion));
		zodiacImages.put("pisces", res.getDrawable(R.drawable.pisces));
		zodiacImages.put("sagittarius", res.getDrawable(R.drawable.sagittarius));
		zodiacImages.put("scorpio", res.getDrawable(R.drawable.scorpio));
		zodiacImages.put("taurus", res.getDrawable(R.drawable.taurus));
		zodiacImages.put("virgo", res.getDrawable(R.drawable.virgo));

		months = ctx.getResources().getStringArray(R.array.months_1);
	}

	public ZodiacSign getSignById(int signId) {
		ZodiacSign sign = null;
		try {
			// queryForId yields null when no row has that id; a database error also leaves null.
			sign = dao.getSignDao().queryForId(signId);
		} catch (Exception e) {
			Log.e("mano", "Error", e);
		}
		return sign;
	}

	public Drawable getSignImage(String imageName) {
		// An unknown name gives null, which the caller must handle.
		Drawable d = zodiacImages.get(imageName);
		if (d == null)
			Log.e("mano", "image not found: " + imageName);
		return d;
	}

	public List<HoroscopeEntry> getCurrentHoroscope() {
		List<HoroscopeEntry> list = new ArrayList<HoroscopeEntry>();
		DataMine dm = new DataMine();
		RssChannel rssData = dm.loadHoroscopeEntries();
		// If the feed could not be loaded, an empty list is returned.
		if (rssData != null) {
			List<HoroscopeEntry> dbList = getHoroscopeByDate(rssData.pubDate);

			boolean alreadySaved = false;

			// The feed's pubDate acts as the save key: if any row already has that exact date, the
			// items are returned but not stored again, so the same feed is not saved twice.
			if (dbList.size() > 0)
				alreadySaved = true;

			try {
				int counter = 0;
				// The sign is chosen by position, so the first item gets sign 1 and the fifth gets
				// sign 5. The feed must list signs in the seeded order, and a thirteenth item
				// would get a null sign.
				for (HoroscopeEntry he : rssData.items) {
					counter = counter + 1;
					he.sign = dao.getSignDao().queryForId(counter);
					if (!alreadySaved)
						saveEntry(he);

					list.add(he);
				}
			} catch (Exception e) {
				Log.e("mano", "error", e);
			}
		}
		return list;
	}

	public List<HoroscopeEntry> loadLastSavedHoroscope() {
		List<HoroscopeEntry> list = new ArrayList<HoroscopeEntry>();
		try {
			QueryBuilder<HoroscopeEntry, Integer> queryBuilder = dao.getEntryDao().queryBuilder();
			// Dates are strings, so "newest" follows text order. Sign ids sort ascending within a
			// date, and the limit of 12 yields one date's full set only when that date has all
			// twelve rows.
			queryBuilder.orderBy("date", false).orderBy("sign_id", true);
			queryBuilder.limit(12);
			list = dao.getEntryDao().query(queryBuilder.prepare());

			int size = list.size();
			for (int i = 0; i < size; i++) {
				ZodiacSign sz = list.get(i).sign;
				// The foreign field holds only the sign id after the query; refresh loads its
				// title and imageName.
				dao.getSignDao().refresh(sz);
			}
		} catch (Exception e) {
			Log.e("mano", "error: ", e);
		}
		return list;
	}

	public List<HoroscopeEntry> getHoroscopeHistory(int signId) {
		List<HoroscopeEntry> list = new ArrayList<HoroscopeEntry>();
		try {
			QueryBuilder<HoroscopeEntry, Integer> queryBuilder = dao.getEntryDao().queryBuilder();
			// Returns every saved entry for one sign, newest first by the same string ordering of
			// date.
			queryBuilder.where().eq("sign_id", signId);
			queryBuilder.orderBy("date", false);
			list = dao.getEntryDao().query(queryBuilder.prepare());

			int size = list.size();
			for (int i = 0; i < size; i++) {
				ZodiacSign sz = list.get(i).sign;
				dao.getSignDao().refresh(sz);
			}

		} catch (Exception e) {
			Log.e("mano", "error: ", e);
		}
		return list;
	}

	public List<HoroscopeEntry> getHoroscopeByDate(String date) {
		List<HoroscopeEntry> list = new ArrayList<HoroscopeEntry>();
		try {
			QueryBuilder<HoroscopeEntry, Integer> queryBuilder = dao.getEntryDao().queryBuilder();
			// The date must match the stored text exactly.
			queryBuilder.where().eq("date", date);

			list = dao.getEntryDao().query(queryBuilder.prepare());
			Log.v("mano", "loaded from database " + list.size());
		} catch (Exception e) {
			Log.e("mano", "error: ", e);
		}
		return list;
	}

	public List<ZodiacSign> getSignList() {
		try {
			return dao.getSignDao().queryForAll();
		}
		catch (Exception e) {
			Log.e("mano", "DaoError", e);
			return new ArrayList<ZodiacSign>();
		}
	}

	public boolean saveZodiacSign(ZodiacSign sign) {
		try {
			// Id 0 is treated as a new row and inserted; any other id updates the existing row.
			if (sign.id == 0) {
				dao.getSignDao().create(sign);
			} else {
				dao.getSignDao().update(sign);
			}
		} catch (Exception e) {
			Log.e("mano", "DaoError", e);
			return false;
		}
		return true;
	}

	public boolean saveEntry(HoroscopeEntry entry) {
		try {
			// Entry ids are generated, so create fills in entry.id and later saves of the same
			// object become updates.
			if (entry.id == 0) {
				dao.getEntryDao().create(entry);
			} else {
				dao.getEntryDao().update(entry);
			}
		} catch (Exception e) {
			Log.e("mano", "DaoError", e);
			return false;
		}
		return true;
	}

	/**
	 * Returns the response body stream, or null on any failure; the caller must close a returned
	 * stream.
	 */
	public InputStream getJSONData(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		InputStream data = null;

		try {
			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			HttpResponse response = httpClient.execute(method);
			data = response.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private static DataStore singletonObject;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized DataStore getInstance() {
		if (singletonObject == null) {
			singletonObject = new DataStore();
		}
		return singletonObject;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Always throws, so the single instance cannot be copied through clone.
		throw new CloneNotSupportedException();
	}
}
