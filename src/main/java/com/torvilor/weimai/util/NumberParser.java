/*
 * Lenient string-to-number parsing. Null, empty or malformed input, such as "12a", returns 0
 * instead of throwing, so callers cannot tell a real zero from a failure.
 */
package com.torvilor.weimai.util;

import org.apache.commons.lang3.StringUtils;

public class NumberParser {
	public static double parseDouble(String originValue) {
		double value = 0.0;
		
		try {
			if (!StringUtils.isEmpty(originValue)) {
				value = Double.parseDouble(originValue);
			}
		} catch (Exception e){
			value = 0.0;
		}
		
		return value;
	}
	
	public static long parseLong(String originValue) {
		long value = 0l;
		try {
			if (!StringUtils.isEmpty(originValue)) {
				value = Long.parseLong(originValue);
			}
		} catch (Exception e){
			value = 0l;
		}
		
		return value;
	}
}
