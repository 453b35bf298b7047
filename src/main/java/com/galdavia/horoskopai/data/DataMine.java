/*
 * Downloads a horoscope RSS feed from a fixed address and parses it with SAX, using
 * HoroscopeRSSHandler to build an RssChannel. Any failure while opening, downloading or parsing is
 * logged, and the method returns null.
 */
package com.galdavia.horoskopai.data;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DataMine {
	private String horoscopeRSS = "http://www.horoscope-feed.example/hor_rss.xml";

	public RssChannel loadHoroscopeEntries() {
		RssChannel chan = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlreader = sp.getXMLReader();
			// don't resolve external entities from the downloaded feed
			try {
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			URL someUrl = new URL(horoscopeRSS);
			HoroscopeRSSHandler xmlhandler = new HoroscopeRSSHandler();
			xmlreader.setContentHandler(xmlhandler);
			// The stream is closed once parse returns or throws.
			try (InputStream istr = someUrl.openStream()) {
				InputSource is = new InputSource(istr);
				xmlreader.parse(is);
			}

			// Reached only after a full parse; otherwise chan stays null.
			chan = xmlhandler.getRssData();
		} catch (Exception e) {
			Log.e("mano", "DATAMINE", e);
		}
		return chan;
	}

	/**
	 * Returns null if the stream can't be opened; on success, closing the stream is left to the
	 * caller.
	 */
	private InputSource getFixedSourceFromURL(URL someUrl) {
		InputSource is = null;

		try {
			InputStream istr = someUrl.openStream();
			is = new InputSource(istr);
		} catch (Exception e) {
			Log.e("mano", "DATAMINE", e);
		}

		return is;
	}
}
