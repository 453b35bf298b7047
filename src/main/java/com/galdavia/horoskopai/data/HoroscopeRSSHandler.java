package com.galdavia.horoskopai.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the horoscope RSS feed into an RssChannel: the channel's pubDate, title and description,
 * and one HoroscopeEntry an item, in feed order, dated with the channel's pubDate.
 */
public class HoroscopeRSSHandler extends DefaultHandler {

	private RssChannel channel = new RssChannel();
	private HoroscopeEntry entry = null;
	// Text can reach characters() in several pieces, so it is gathered from the element's start.
	private StringBuilder text = new StringBuilder();

	public HoroscopeRSSHandler() {
		channel.items = new ArrayList<HoroscopeEntry>();
	}

	public RssChannel getRssData() {
		return channel;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The parser is not namespace-aware, so the element's name comes in qName.
		if (qName.equals("item")) {
			entry = new HoroscopeEntry();
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		if (entry != null) {
			if (qName.equals("title")) {
				entry.signString = value;
			} else if (qName.equals("description")) {
				entry.content = value;
			} else if (qName.equals("item")) {
				channel.items.add(entry);
				entry = null;
			}
		} else if (qName.equals("pubDate")) {
			channel.pubDate = value;
		} else if (qName.equals("title")) {
			channel.title = value;
		} else if (qName.equals("description")) {
			channel.description = value;
		}
	}

	@Override
	public void endDocument() {
		// The day's date is the channel's pubDate, which may stand after the items.
		for (HoroscopeEntry e : channel.items) {
			e.date = channel.pubDate;
		}
	}
}
