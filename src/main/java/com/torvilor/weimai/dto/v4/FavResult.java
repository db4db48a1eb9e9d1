/*
 * Adds only a serialVersionUID to BaseApiResult and no fields of its own.
 */
package com.torvilor.weimai.dto.v4;

import com.torvilor.weimai.net.result.BaseApiResult;

/**
 * 收藏/取消收藏的返回结果
 */
public class FavResult extends BaseApiResult {

	private static final long serialVersionUID = -6013427508419726284L;

}
