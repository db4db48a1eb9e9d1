/*
 * Holds an expiration string and a map of string conditions. The constructor stamps the current
 * moment, formatted as English day and month names followed by the time in GMT, for example a
 * string ending in "GMT".
 */
package com.torvilor.weimai.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PostPolicy {
	private static final DateFormat DF = new SimpleDateFormat(
			"EEE, d-MMM-yyyy HH:mm:ss z", Locale.ENGLISH);
	private String expiration;
	private Map<String, String> conditions;

	public PostPolicy() {
		// The static formatter is shared by every instance. Its zone is set to GMT on each
		// construction, before formatting, so the z field always prints GMT.
		DF.setTimeZone(TimeZone.getTimeZone("GMT"));
		expiration = DF.format(new Date());
	}

	public Map<String, String> getConditions() {
		return conditions;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setConditions(Map<String, String> conditions) {
		this.conditions = conditions;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

}
