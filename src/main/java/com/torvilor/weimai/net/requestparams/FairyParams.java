/*
 * Declares no fields of its own, so it carries only what BaseRequestParams provides.
 */
package com.torvilor.weimai.net.requestparams;

public class FairyParams extends BaseRequestParams {

}
