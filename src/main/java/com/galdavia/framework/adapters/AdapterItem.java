package com.galdavia.framework.adapters;

import android.graphics.drawable.Drawable;

import com.galdavia.horoskopai.data.ZodiacSign;

/**
 * One row of ZodiacSignListAdapter: a sign and its picture.
 */
public class AdapterItem {

	public ZodiacSign sign = null;
	public Drawable image = null;
}
