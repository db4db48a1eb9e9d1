package com.torvilor.weimai.net.requestparams;

/**
 * 查询用户的基本信息用的api参数
 */
public class QueryUserParams extends BaseRequestParams {

}
