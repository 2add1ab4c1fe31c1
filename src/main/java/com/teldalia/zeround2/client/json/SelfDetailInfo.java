/*
 * Holds six string fields (email, names, locale, role, tz) on top of the inherited ZeBaseResponse
 * fields. Its string helpers go through LoganSquare and return null instead of throwing.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

/**
 * The type Self detail info.
 */
@JsonObject
public class SelfDetailInfo extends ZeBaseResponse implements Serializable {
	@JsonField
	public String email;
	@JsonField
	public String first_name;
	@JsonField
	public String last_name;
	@JsonField
	public String locale;
	@JsonField
	public String role;
	@JsonField
	public String tz;

	@Override
	public String toString() {
		// Serializes this object together with its inherited fields to JSON text. Any exception
		// gives null.
		try {
			return LoganSquare.serialize(this);
		} catch (Exception e) {
			return null;
		} finally {
			System.gc();
		}
	}



	/**
	 * Parse self detail info.
	 *
	 * @param jsonString the json string
	 * @return the self detail info
	 */
	public static SelfDetailInfo parse(String jsonString) {
		// Returns null on malformed input, on any exception, or when the top-level value is not an
		// object.
		try {
			return LoganSquare.parse(jsonString, SelfDetailInfo.class);
		} catch (Exception e) {
			return null;
		} finally {
			System.gc();
		}
	}
}
