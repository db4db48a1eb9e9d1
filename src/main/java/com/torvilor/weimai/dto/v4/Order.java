/*
 * Represents one order as bindable data, plus three nested enums that turn integer codes into
 * display labels. Each enum's getStatusStr(int) treats the code as an index into values(), so the
 * declared order of the constants is the code mapping, and then delegates to an overload that
 * switches on the constant. OrderStatus and CommentStatus fetch their labels from string resources
 * through WeimaiApp.getApplication(), so the application object must be available when they are
 * called. OrderRefuseStatus returns fixed Chinese literals instead. Fields map to JSON keys, with
 * @JsonProperty supplying the key wherever the Java name differs from it.
 */
package com.torvilor.weimai.dto.v4;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.WeimaiApp;

import java.util.Map;

public class Order  extends BaseModel{
	/**
	 * Changing this constant makes instances serialized under the old value unreadable through
	 * Java serialization.
	 */
	private static final long serialVersionUID = 5049358428460554845L;
	/**
	 * The integer codes are the ordinals: Close 0, ToPay 1, Paid 2, Delivered 3, Success 4,
	 * Drawback 5. Inserting or reordering a constant shifts the meaning of every code after it.
	 */
	public static enum OrderStatus {
		Close,
		ToPay,
		Paid,
		Delivered,
		Success,
		Drawback;
		
		public static String getStatusStr(int status) {
		    // Only the upper bound is checked. For example, 2 selects Paid and returns its
		    // resource label, while 6 or more returns an empty string. A negative code passes the
		    // check, so values()[status] throws ArrayIndexOutOfBoundsException.
		    return status < OrderStatus.values().length ? getStatusStr(OrderStatus.values()[status]) : "";
		}
		
		/**
		 * Switching on a null constant throws NullPointerException, so callers must pass a real
		 * value.
		 */
		public static String getStatusStr(OrderStatus status){
			switch (status) {
			case Paid:
				return WeimaiApp.getApplication().getString(
						R.string.order_status_paid_alias);
			case Delivered:
				return WeimaiApp.getApplication().getString(
						R.string.order_status_delivered);
			case Success:
				return WeimaiApp.getApplication().getString(
						R.string.order_status_success_alias);
			case ToPay:
				return WeimaiApp.getApplication().getString(
						R.string.order_status_to_pay);
        	// Drawback yields the same empty string as an out-of-range code, so the result alone
        	// cannot tell the two apart.
        	case Drawback:
        		return "";
			// Close has no label of its own in the switch; it falls through to share the default
			// branch.
			case Close:
			default:
				return WeimaiApp.getApplication().getString(
						R.string.order_status_close);
			}
		}
	}

	/**
	 * The codes run 0 to 9 in declaration order, from NONE at 0 to AUTOBACKED at 9, with the same
	 * rule that reordering changes what each code means.
	 */
	public static enum OrderRefuseStatus {
		NONE,// 没有退款
		APPLY,// 申请退款
		AGREEMONEY,
		AGREEPRODUCT,
		PRODUCTBACK,
		SUCCESS, // 成功
		CLOSE,
		COMFIRM,
		AUTOBACKING,//系统退款中 
		AUTOBACKED; // 系统自动退款
		

		public static String getStatusStr(int status) {
		    // For example, 5 maps to SUCCESS and returns "退款成功", while 10 returns an empty string.
		    // As in OrderStatus, a negative code throws ArrayIndexOutOfBoundsException.
		    return status < OrderRefuseStatus.values().length ? getStatusStr(OrderRefuseStatus.values()[status]) : "";
		}
		
		/**
		 * Each of the ten constants has its own case, so the default branch is reached only by a
		 * constant added later without a matching case. These labels are literals and do not go
		 * through the resource lookup used by the other two enums.
		 */
		public static String getStatusStr(OrderRefuseStatus status){
			switch (status) {
			case NONE:
				return "没有退款";
			case AGREEMONEY:
				return "卖家同意，等待退款";
			case AGREEPRODUCT:
				return "卖家同意，等待退货";
			case PRODUCTBACK:
				return "买家已退货";
			case COMFIRM:
				return "卖家确认收货";
			case AUTOBACKING:
				return "系统退款中";
			case AUTOBACKED:
				return "系统自动退款";
			case APPLY:
				return "退款申请";
			case SUCCESS:
				return "退款成功";
			case CLOSE:
				return "退款关闭";
			default:
				return "退款失败";
			}
		}
	}

	/**
	 * A numeric identifier kept separately from orderId, which binds to the "oid" key as a String.
	 * Neither value is derived from the other here.
	 */
	private long id;
	private AddressSimple address;
	@JsonProperty("buy_num")
	private String buyNum;
	private String c_refund_time;
	/**
	 * Holds string pairs alongside the separate cancel_reason_text field. Nothing here keeps the
	 * map and the text consistent.
	 */
	private Map<String, String> cancel_reason;
	private String cancel_reason_text;
	private int comment_status;
	@JsonProperty("create_time")
	private String createTime;
	@JsonProperty("deliver_time")
	private String deliverTime;
	private String express;
	@JsonProperty("express_num")
	private String expressNum;
	private String freight;
	private String groupon_url;
	private String img;
	@JsonProperty("is_groupon")
	private int isGroupon;
	private int is_not_deliver;
	@JsonProperty("merchant_shop_name")
	private String merchantShopName;
	@JsonProperty("merchant_shop_tel")
	private String merchantShopTel;
	private String mid;
	/**
	 * The JSON key "oid" binds to orderId, so getOrderId and setOrderId work through that key
	 * rather than "order_id".
	 */
	@JsonProperty("oid")
	private String orderId;
	/**
	 * Defaults to 0 when absent, which is the ordinal of OrderRefuseStatus.NONE. If this value is
	 * labelled through that enum, a missing status reads as "no refund".
	 */
	private int refund_status;
	private String refund_id;
	@JsonProperty("order_type")
	private int orderType;
	private String original_price;
	@JsonProperty("pay_url")
	private String payUrl;
	private String paytime;
	/**
	 * Prices, including original_price, freight, refund_price and total_price, are Strings. No
	 * arithmetic or rounding happens in this class, and callers must parse them before
	 * calculating.
	 */
	private String price;
	@JsonProperty("product_id")
	private String productId;
	private String refund_price;
	private int refund_type;
	private String seller;
	private String seller_uid;
	@JsonProperty("shop_name")
	private String shopName;
	@JsonProperty("shop_tel")
	private String shopTel;
	private String shop_url;
	private String sku;
	/**
	 * Defaults to 0, which is OrderStatus.Close's ordinal. Labelled through that enum, an order
	 * with no status therefore shows the closed label.
	 */
	private int status;
	private String suretime;
	private String title;
	@JsonProperty("total_price")
	private String totalPrice;
	private String url;
	private String auto_confirm_time;
	private String auto_close_time;
	
	
	public AddressSimple getAddress() {
		return address;
	}

	public String getAuto_close_time() {
		return auto_close_time;
	}

	public String getAuto_confirm_time() {
		return auto_confirm_time;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public String getC_refund_time() {
		return c_refund_time;
	}

	/**
	 * Returns the stored map itself, so changes made through the result affect this order. The
	 * result is null if no map was ever set.
	 */
	public Map<String, String> getCancel_reason() {
		return cancel_reason;
	}

	public String getCancel_reason_text() {
		return cancel_reason_text;
	}

	public int getComment_status() {
		return comment_status;
	}

	public String getCreateTime() {
		return createTime;
	}

	private int delay_delivery = 0;

	public int getDelay_delivery() {
		return delay_delivery;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public String getExpress() {
		return express;
	}

	public String getExpressNum() {
		return expressNum;
	}

	public String getFreight() {
		return freight;
	}

	public String getGroupon_url() {
		return groupon_url;
	}

	public long getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public int getIsGroupon() {
		return isGroupon;
	}

	public int getIs_not_deliver() {
		return is_not_deliver;
	}

	public String getMerchantShopName() {
		return merchantShopName;
	}

	public String getMerchantShopTel() {
		return merchantShopTel;
	}

	public String getMid() {
		return mid;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public String getPaytime() {
		return paytime;
	}

	public String getPrice() {
		return price;
	}

	public String getProductId() {
		return productId;
	}

	public String getRefund_id() {
		return refund_id;
	}

	public String getRefund_price() {
		return refund_price;
	}

	public int getRefund_status() {
		return refund_status;
	}

	public int getRefund_type() {
		return refund_type;
	}

	public String getSeller() {
		return seller;
	}

	public String getSeller_uid() {
		return seller_uid;
	}

	public String getShopName() {
		return shopName;
	}

	public String getShopTel() {
		return shopTel;
	}

	public String getShop_url() {
		return shop_url;
	}

	public String getSku() {
		return sku;
	}

	public int getStatus() {
		return status;
	}

	public String getSuretime() {
		return suretime;
	}

	public String getTitle() {
		return title;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getUrl() {
		return url;
	}

	public void setAddress(AddressSimple address) {
		this.address = address;
	}

	public void setAuto_close_time(String auto_close_time) {
		this.auto_close_time = auto_close_time;
	}

	public void setAuto_confirm_time(String auto_confirm_time) {
		this.auto_confirm_time = auto_confirm_time;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public void setC_refund_time(String c_refund_time) {
		this.c_refund_time = c_refund_time;
	}

	public void setCancel_reason(Map<String, String> cancel_reason) {
		this.cancel_reason = cancel_reason;
	}

	public void setCancel_reason_text(String cancel_reason_text) {
		this.cancel_reason_text = cancel_reason_text;
	}

	public void setComment_status(int comment_status) {
		this.comment_status = comment_status;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDelay_delivery(int delay_delivery) {
		this.delay_delivery = delay_delivery;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public void setExpressNum(String expressNum) {
		this.expressNum = expressNum;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public void setGroupon_url(String groupon_url) {
		this.groupon_url = groupon_url;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIsGroupon(int isGroupon) {
		this.isGroupon = isGroupon;
	}

	public void setIs_not_deliver(int is_not_deliver) {
		this.is_not_deliver = is_not_deliver;
	}

	public void setMerchantShopName(String merchantShopName) {
		this.merchantShopName = merchantShopName;
	}

	public void setMerchantShopTel(String merchantShopTel) {
		this.merchantShopTel = merchantShopTel;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
	}

	public void setRefund_price(String refund_price) {
		this.refund_price = refund_price;
	}

	public void setRefund_status(int refund_status) {
		this.refund_status = refund_status;
	}

	public void setRefund_type(int refund_type) {
		this.refund_type = refund_type;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public void setSeller_uid(String seller_uid) {
		this.seller_uid = seller_uid;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSuretime(String suretime) {
		this.suretime = suretime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Codes 0 to 2 are the ordinals: Commentable 0, CommentExta 1, Finish 2.
	 */
	public static enum CommentStatus {
		Commentable,
		CommentExta,//评论追加
		Finish;
		
		public static String getStatusStr(int status) {
		    // For example, 1 selects CommentExta and returns the comment_status_more label, while
		    // 3 or more returns an empty string. A negative code throws, as in the other enums.
		    return status < CommentStatus.values().length ? getStatusStr(CommentStatus.values()[status]) : "";
		}
		public static String getStatusStr(CommentStatus status){
			switch (status) {
			case Commentable:
				return WeimaiApp.getApplication().getString(R.string.comment_status_one);
			case CommentExta:
				return WeimaiApp.getApplication().getString(R.string.comment_status_more);
			// Finish has no case of its own and is handled here, together with any constant added
			// later without a case.
			default: 
				return WeimaiApp.getApplication().getString(R.string.comment_status_finsh);
			}
		}
	}
}
