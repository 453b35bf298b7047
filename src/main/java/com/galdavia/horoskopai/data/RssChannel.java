/*
 * Holds a parsed feed channel and its items; pubDate becomes each saved entry's date key.
 */
package com.galdavia.horoskopai.data;

import java.util.List;

public class RssChannel {
	public String pubDate = null;
	public String title = null;
	public String description = null;
	public List<HoroscopeEntry> items = null;

	public RssChannel() {
	}

}
