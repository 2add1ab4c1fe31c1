/*
 * Holds one sleep record on top of the ZeBaseResponse fields, with a static parse that reads it
 * from a JSON string through LoganSquare.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class SleepData extends ZeBaseResponse {
	@JsonField
	public int awakeDuration;
	@JsonField
	public int deepDuration;
	@JsonField
	public List<SleepDetailsData> details;
	@JsonField
	public String endTime;
	@JsonField
	public int lightDuration;
	@JsonField
	public int sleepDuration;
	@JsonField
	public int sleepId;

	public static SleepData parse(String jsonString) {
		// Returns null when the text is malformed, when the top-level value is not an object, or
		// when any exception is thrown. The finally block still runs before returning.
		try {
			return LoganSquare.parse(jsonString, SleepData.class);
		} catch (Exception e) {
			return null;
		} finally {
			System.gc();
		}
	}
}
