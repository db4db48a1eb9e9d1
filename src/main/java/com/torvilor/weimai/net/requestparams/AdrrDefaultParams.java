/*
 * Holds one Integer, force, that starts at 0 and has a getter and setter.
 */
package com.torvilor.weimai.net.requestparams;

public class AdrrDefaultParams extends BaseRequestParams{
//      默认地址的id,如传0，为取消默认地址
   private Integer force=0;

	public Integer getForce() {
		return force;
	}

	public void setForce(Integer force) {
		this.force = force;
	}
   
}
