package com.galdavia.framework.common;

import android.content.Context;

/**
 * Image loader made by DataStore. The sign pictures are resources, so it has nothing to load yet.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
