/*
 * One horoscope text for one sign on one date, stored by OrmLite. signString has no
 * @DatabaseField, so it is never persisted.
 */
package com.galdavia.horoskopai.data;

import com.j256.ormlite.field.DatabaseField;

public class HoroscopeEntry {

	@DatabaseField(generatedId = true)
	public int id = 0;
	@DatabaseField(index = true)
	public String date = null;
	@DatabaseField(foreign = true, index = true)
	public ZodiacSign sign = null;
	public String signString = null;
	@DatabaseField
	public String content;
	@DatabaseField
	public String note;

}
