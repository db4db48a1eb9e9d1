package com.torvilor.weimai.dto.v4;

public final class FairyApiResult extends ApiResultBase {

	private static final long serialVersionUID = -1753888344572659190L;

}
