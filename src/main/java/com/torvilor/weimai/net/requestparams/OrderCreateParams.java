/*
 * Holds order values with getters and setters: buyer mode, pay channel, mall and seller ids,
 * product, count, temporary order id, anonymity flag, address and remark.
 */
package com.torvilor.weimai.net.requestparams;

public class OrderCreateParams extends BaseRequestParams {

	/*
	 * product_id (商品ID)
	 * 
	 * c_userid== 0 == 不是从买家购物车提交过来的 c_userid==1== 从购物车提交
	 * 
	 * C_UserId:等于0时，按配置好的传其他参数（PayTypeChannel==2时要传， 订单不能含有多sku时可传其他参数） ==1时订单含有多sku的时候， order_info的sku_value参数必填，
	 * 格式：[{"id":4844353233,"v":1},{"id":4844353234,"v":1}]
	 * 
	 */
	private Integer c_userid = 0;
	/**
	 * Defaults to 3, as c_userid above defaults to 0; every other field starts null.
	 */
	private Integer pay_type_channel=3;
	private String mid;
	/**
	 * 卖家pid 数组，用逗号分割
	 */
	private String pid;
	/**
	 * product_id, pid, mid, wm_uid and addr_id are Strings here, unlike the Integer ids in
	 * ConfirmMorderParams.
	 */
	private String product_id;
	private Integer buy_count;

	private String wm_uid;
	private String temporderid;
	private Integer is_anonymous;
	private String addr_id;
	private String remark;

	public String getAddr_id() {
		return addr_id;
	}

	public Integer getBuy_count() {
		return buy_count;
	}

	public Integer getC_userid() {
		return c_userid;
	}

	public Integer getIs_anonymous() {
		return is_anonymous;
	}

	public String getMid() {
		return mid;
	}

	public Integer getPay_type_channel() {
		return pay_type_channel;
	}

	public String getPid() {
		return pid;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getRemark() {
		return remark;
	}

	public String getTemporderid() {
		return temporderid;
	}

	public String getWm_uid() {
		return wm_uid;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public void setBuy_count(Integer buy_count) {
		this.buy_count = buy_count;
	}

	public void setC_userid(Integer c_userid) {
		this.c_userid = c_userid;
	}

	/**
	 * Takes a primitive int and boxes it, so this setter cannot reset the field to null.
	 * getIs_anonymous returns an Integer that is null until this is called.
	 */
	public void setIs_anonymous(int is_anonymous) {
		this.is_anonymous = is_anonymous;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setPay_type_channel(Integer pay_type_channel) {
		this.pay_type_channel = pay_type_channel;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTemporderid(String temporderid) {
		this.temporderid = temporderid;
	}

	public void setWm_uid(String wm_uid) {
		this.wm_uid = wm_uid;
	}

}
