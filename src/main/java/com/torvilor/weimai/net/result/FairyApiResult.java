/*
 * Adds no members, so it behaves exactly as WeimaiApiResult, with its own serialVersionUID.
 */
package com.torvilor.weimai.net.result;

/**
 * 小精灵服务返回结果
 *
 */
public final class FairyApiResult extends WeimaiApiResult {

	private static final long serialVersionUID = -1753888344572659190L;

}
