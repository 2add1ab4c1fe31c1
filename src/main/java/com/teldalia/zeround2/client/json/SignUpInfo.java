/*
 * Holds sign-up data for JSON conversion through LoganSquare: a nested Account_detail, an active
 * flag and a password.
 */
package com.teldalia.zeround2.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class SignUpInfo {
	@JsonField
	public Account_detail account_detail;
	@JsonField
	public Boolean active;
	@JsonField
	public String password;

	@Override
	public String toString() {
		// Returns the JSON text, which includes password when it is set. Returns null if
		// serialization fails.
		try {
			return LoganSquare.serialize(this);
		} catch (Exception e) {
			return null;
		} finally {
			System.gc();
		}
	}

	/**
	 * Static, so its mapper can create it with new SignUpInfo.Account_detail() without an outer
	 * SignUpInfo instance.
	 */
	@JsonObject
	public static class Account_detail {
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
	}
}
