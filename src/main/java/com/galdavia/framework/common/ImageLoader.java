package com.galdavia.framework.common;

import android.content.Context;

/**
 * Image loader held by DataStore. The sign pictures are resources, so it only keeps its context.
 */
public class ImageLoader {

	Context ctx;

	public ImageLoader(Context context) {
		ctx = context;
	}
}
