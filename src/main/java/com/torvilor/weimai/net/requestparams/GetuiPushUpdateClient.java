/*
 * Holds a device type that defaults to 2, a push client id and a user id, with getters and
 * setters.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;

public class GetuiPushUpdateClient extends BaseRequestParams {
	/**
	 * 设备标识 为1代表ios，为2代表Android
	 */
	private Integer type=2;
	 /**
	  * The HttpParam values client_id and uid differ from the Java field names clientID and
	  * currentUserID.
	  */
	 @HttpParam("client_id")
	private String clientID;
	/**
	 * 用户的id
	 */
	 @HttpParam("uid")
	private String currentUserID;
	public String getClientID() {
		return clientID;
	}

	public String getCurrentUserID() {
		return currentUserID;
	}

	public Integer getType() {
		return type;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setCurrentUserID(String currentUserID) {
		this.currentUserID = currentUserID;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
