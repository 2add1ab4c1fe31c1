/*
 * Holds one reminder group in public fields that its mapper reads and writes directly. toString
 * and parse are string shortcuts through LoganSquare that give null instead of throwing.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The type Reminder info group.
 */
@JsonObject
public class ReminderInfoGroup {
	@JsonField
	public boolean flag;
	@JsonField
	public List<ReminderWatchInfo> infoData;
	@JsonField
	public String infoDate;
	@JsonField
	public String infoDateOrWeek;
	@JsonField
	public int infoReminder;
	@JsonField
	public int infoRepeat;
	@JsonField
	public int infoRing;
	@JsonField
	public String infoTime;
	@JsonField
	public int weekDay;

	@Override
	public String toString() {
		// Returns the JSON text of this object, or null if serialization throws. The finally block
		// runs in both cases.
		try {
			return LoganSquare.serialize(this);
		} catch (Exception e) {
			return null;
		} finally {
			System.gc();
		}
	}

	/**
	 * Parse reminder info group.
	 * @param jsonString the json string
	 * @return the reminder info group
	 */
	public static ReminderInfoGroup parse(String jsonString) {
		// Returns null when the text is malformed, when any exception is thrown, or when the
		// top-level value is not an object.
		try {
			return LoganSquare.parse(jsonString, ReminderInfoGroup.class);
		} catch (Exception e) {
			return null;
		} finally {
			System.gc();
		}
	}
}
