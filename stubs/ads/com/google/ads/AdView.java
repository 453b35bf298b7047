package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the old ad SDK's AdView, which no registry serves: an empty view that takes ad
 * requests, keeps the last one and shows no ad.
 */
public class AdView extends View {

	public AdRequest lastRequest = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
	}
}
