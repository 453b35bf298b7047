/*
 * A stored zodiac sign whose id is set by the caller, not generated; imageName keys the drawable
 * map.
 */
package com.galdavia.horoskopai.data;

import com.j256.ormlite.field.DatabaseField;

public class ZodiacSign {

	@DatabaseField(id = true)
	public int id = 0;
	@DatabaseField
	public String title = null;
	@DatabaseField(index=true)
	public boolean important = false;
	@DatabaseField(canBeNull=true)
	public String imageName = null;
}
