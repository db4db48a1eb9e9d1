/*
 * Declares a final WeimaiApiResult subtype that adds only its own serialization id.
 */
package com.torvilor.weimai.dto.v4;

import com.torvilor.weimai.net.result.WeimaiApiResult;

public final class FairyApiResult extends WeimaiApiResult {

	private static final long serialVersionUID = -1753888344572659190L;

}
