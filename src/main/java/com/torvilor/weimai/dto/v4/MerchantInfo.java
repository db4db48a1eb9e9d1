/*
 * Carries a merchant's profile as flat, mutable properties, including contact and address text,
 * shop presentation, linked account identifiers, licence and identity material, review state and a
 * few timestamps. No method does more than read or write a single field, so there is no
 * validation, conversion, derived value or shared state beyond the instance itself. Values stay
 * exactly as a caller or data binder put them. Fields are declared in no particular order, while
 * the accessors are grouped with all getters first and then all setters, each group sorted
 * alphabetically; a new accessor pair belongs in those two sorted runs.
 */
package com.torvilor.weimai.dto.v4;

public class MerchantInfo extends BaseModel {
	/**
	 * Java serialization compares this constant when it reads back a stored instance. Changing it
	 * makes streams written under the old value fail to deserialize, so only change it when the
	 * stored form is meant to become incompatible.
	 */
	private static final long serialVersionUID = 3473594897580561551L;
	/**
	 * Field and accessor names keep the snake_case spelling, for example getAccess_token rather
	 * than getAccessToken. With a binder that derives property names from accessors, such as
	 * Jackson's default naming, getWm_uid maps to the key wm_uid, so renaming an accessor silently
	 * changes which external key it reads or writes.
	 */
	private String weixin;
	private String province;
	private String legal_person_id_img2;
	private String postcode;
	private String auth_certify_url;
	private String contact_user;
	private String merchant_from;
	private String company_address;
	private String merchant_name;
	private String background_img;
	private String legal_person_id_img1;
	private String ua;
	private String ship_address;
	private String alipay_name;
	private String business_place;
	private String license_num;
	/**
	 * This is a primitive long, so an instance that never received a value reads back 0, and a
	 * real 0 cannot be told apart from "not set". The separate expire field is a String, and
	 * nothing in this class keeps the two consistent.
	 */
	private long expire_time;
	private String weipay_key;
	private String attach_urls;
	/**
	 * Like expire_time and review_time, this defaults to 0 when absent. The class does not fix a
	 * unit or epoch, so any comparison must use the same convention as whatever set the value.
	 */
	private long submit_time;
	private String product_type;
	/**
	 * This value is kept as text even if it holds a number of days. Callers must parse it and
	 * handle null or non-numeric content themselves.
	 */
	private String confirm_order_day;
	private String sina_uid;
	/**
	 * Unlike submit_time, review_time and expire_time, this time is a String. Ordering it against
	 * those long fields needs a parse step first.
	 */
	private String reg_time;
	private long review_time;
	private String area;
	private String contact_tel;
	private String qq;
	private String city;
	/**
	 * This count is stored as a String, so arithmetic such as adding one requires parsing. A
	 * missing value is null rather than 0.
	 */
	private String active_product_num;
	private String guarantee;
	private String shop_name;
	private String access_token;
	private String wm_uid;
	private String shop_url;
	private String business_license;
	/**
	 * Primitive int code that defaults to 0 when absent. No set of allowed values is enforced
	 * here.
	 */
	private int refuse_reason;
	private String person_id;
	private String person_name;
	private String review_uid;
	private String sell_type;
	private String portrait_url;
	private String contract;
	private String alipay;
	private String sina_nick;
	private String shop_auth_url;
	private String shop_description;
	private String certifi_type;
	private String company_name;
	private String sort_point;
	/**
	 * These flag-like fields, together with is_promote and is_accredit, are Strings rather than
	 * booleans. Whatever text arrives is kept verbatim, so tests against them must compare strings
	 * and allow for null.
	 */
	private String is_uniscrm;
	private String is_promote;
	private String audit;
	private String is_accredit;
	private String mid;
	private String person_id_img;
	private String classification_id;
	private String drt_user;
	private String tmall_link;
	private String hot_line;
	private String shop_attr;
	private String weibo_account;
	private String default_express;
	/**
	 * Defaults to 0 for an instance that was never given a status. Any int, including a negative
	 * one, can be stored through the setter.
	 */
	private int check_status;
	private String expire;
	private String shop_logo;
	private String tel;
	private String referer;
	/**
	 * Primitive int with the same 0-when-absent behaviour as check_status and refuse_reason.
	 */
	private int expired_type;
	private String extra;
	private String tmall_account;

	/**
	 * Getters hand back the stored value or reference directly: a String field that was never set
	 * returns null, and a numeric field returns 0.
	 */
	public String getAccess_token() {
		return access_token;
	}

	public String getActive_product_num() {
		return active_product_num;
	}

	public String getAlipay() {
		return alipay;
	}

	public String getAlipay_name() {
		return alipay_name;
	}

	public String getArea() {
		return area;
	}

	public String getAttach_urls() {
		return attach_urls;
	}

	public String getAudit() {
		return audit;
	}

	public String getAuth_certify_url() {
		return auth_certify_url;
	}

	public String getBackground_img() {
		return background_img;
	}

	public String getBusiness_license() {
		return business_license;
	}

	public String getBusiness_place() {
		return business_place;
	}

	public String getCertifi_type() {
		return certifi_type;
	}

	/**
	 * Returns 0 both when the status was explicitly set to 0 and when it was never set.
	 */
	public int getCheck_status() {
		return check_status;
	}

	public String getCity() {
		return city;
	}

	public String getClassification_id() {
		return classification_id;
	}

	public String getCompany_address() {
		return company_address;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getConfirm_order_day() {
		return confirm_order_day;
	}

	public String getContact_tel() {
		return contact_tel;
	}

	public String getContact_user() {
		return contact_user;
	}

	public String getContract() {
		return contract;
	}

	public String getDefault_express() {
		return default_express;
	}

	public String getDrt_user() {
		return drt_user;
	}

	public String getExpire() {
		return expire;
	}

	/**
	 * Returns the raw long exactly as stored. No conversion to a date or comparison with the
	 * current time happens here.
	 */
	public long getExpire_time() {
		return expire_time;
	}

	public int getExpired_type() {
		return expired_type;
	}

	public String getExtra() {
		return extra;
	}

	public String getGuarantee() {
		return guarantee;
	}

	public String getHot_line() {
		return hot_line;
	}

	public String getIs_accredit() {
		return is_accredit;
	}

	public String getIs_promote() {
		return is_promote;
	}

	public String getIs_uniscrm() {
		return is_uniscrm;
	}

	public String getLegal_person_id_img1() {
		return legal_person_id_img1;
	}

	public String getLegal_person_id_img2() {
		return legal_person_id_img2;
	}

	public String getLicense_num() {
		return license_num;
	}

	public String getMerchant_from() {
		return merchant_from;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMid() {
		return mid;
	}

	public String getPerson_id() {
		return person_id;
	}

	public String getPerson_id_img() {
		return person_id_img;
	}

	public String getPerson_name() {
		return person_name;
	}

	public String getPortrait_url() {
		return portrait_url;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getProvince() {
		return province;
	}

	public String getQq() {
		return qq;
	}

	public String getReferer() {
		return referer;
	}

	/**
	 * Returns 0 for an unset value, just like the other int fields.
	 */
	public int getRefuse_reason() {
		return refuse_reason;
	}

	public String getReg_time() {
		return reg_time;
	}

	/**
	 * Returns the stored long unchanged, with 0 meaning either unset or an actual 0.
	 */
	public long getReview_time() {
		return review_time;
	}

	public String getReview_uid() {
		return review_uid;
	}

	public String getSell_type() {
		return sell_type;
	}

	public String getShip_address() {
		return ship_address;
	}

	public String getShop_attr() {
		return shop_attr;
	}

	public String getShop_auth_url() {
		return shop_auth_url;
	}

	public String getShop_description() {
		return shop_description;
	}

	public String getShop_logo() {
		return shop_logo;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_url() {
		return shop_url;
	}

	public String getSina_nick() {
		return sina_nick;
	}

	public String getSina_uid() {
		return sina_uid;
	}

	public String getSort_point() {
		return sort_point;
	}

	public long getSubmit_time() {
		return submit_time;
	}

	public String getTel() {
		return tel;
	}

	public String getTmall_account() {
		return tmall_account;
	}

	public String getTmall_link() {
		return tmall_link;
	}

	public String getUa() {
		return ua;
	}

	public String getWeibo_account() {
		return weibo_account;
	}

	public String getWeipay_key() {
		return weipay_key;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getWm_uid() {
		return wm_uid;
	}

	/**
	 * Setters store the argument as given, null included, and check nothing. A second call
	 * replaces the earlier value with no record of it.
	 */
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setActive_product_num(String active_product_num) {
		this.active_product_num = active_product_num;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public void setAlipay_name(String alipay_name) {
		this.alipay_name = alipay_name;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAttach_urls(String attach_urls) {
		this.attach_urls = attach_urls;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public void setAuth_certify_url(String auth_certify_url) {
		this.auth_certify_url = auth_certify_url;
	}

	public void setBackground_img(String background_img) {
		this.background_img = background_img;
	}

	public void setBusiness_license(String business_license) {
		this.business_license = business_license;
	}

	public void setBusiness_place(String business_place) {
		this.business_place = business_place;
	}

	public void setCertifi_type(String certifi_type) {
		this.certifi_type = certifi_type;
	}

	/**
	 * Accepts any int. No range check means an unexpected code is stored as-is and shows up later
	 * through getCheck_status.
	 */
	public void setCheck_status(int check_status) {
		this.check_status = check_status;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setClassification_id(String classification_id) {
		this.classification_id = classification_id;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setConfirm_order_day(String confirm_order_day) {
		this.confirm_order_day = confirm_order_day;
	}

	public void setContact_tel(String contact_tel) {
		this.contact_tel = contact_tel;
	}

	public void setContact_user(String contact_user) {
		this.contact_user = contact_user;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public void setDefault_express(String default_express) {
		this.default_express = default_express;
	}

	public void setDrt_user(String drt_user) {
		this.drt_user = drt_user;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	/**
	 * Accepts any long, including negative values and 0. The unit is whatever the caller uses.
	 */
	public void setExpire_time(long expire_time) {
		this.expire_time = expire_time;
	}

	public void setExpired_type(int expired_type) {
		this.expired_type = expired_type;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setGuarantee(String guarantee) {
		this.guarantee = guarantee;
	}

	public void setHot_line(String hot_line) {
		this.hot_line = hot_line;
	}

	public void setIs_accredit(String is_accredit) {
		this.is_accredit = is_accredit;
	}

	public void setIs_promote(String is_promote) {
		this.is_promote = is_promote;
	}

	public void setIs_uniscrm(String is_uniscrm) {
		this.is_uniscrm = is_uniscrm;
	}

	public void setLegal_person_id_img1(String legal_person_id_img1) {
		this.legal_person_id_img1 = legal_person_id_img1;
	}

	public void setLegal_person_id_img2(String legal_person_id_img2) {
		this.legal_person_id_img2 = legal_person_id_img2;
	}

	public void setLicense_num(String license_num) {
		this.license_num = license_num;
	}

	public void setMerchant_from(String merchant_from) {
		this.merchant_from = merchant_from;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setPerson_id(String person_id) {
		this.person_id = person_id;
	}

	public void setPerson_id_img(String person_id_img) {
		this.person_id_img = person_id_img;
	}

	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}

	public void setPortrait_url(String portrait_url) {
		this.portrait_url = portrait_url;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	/**
	 * Accepts any int. There is no mapping from this code to a reason text in this class.
	 */
	public void setRefuse_reason(int refuse_reason) {
		this.refuse_reason = refuse_reason;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public void setReview_time(long review_time) {
		this.review_time = review_time;
	}

	public void setReview_uid(String review_uid) {
		this.review_uid = review_uid;
	}

	public void setSell_type(String sell_type) {
		this.sell_type = sell_type;
	}

	public void setShip_address(String ship_address) {
		this.ship_address = ship_address;
	}

	public void setShop_attr(String shop_attr) {
		this.shop_attr = shop_attr;
	}

	public void setShop_auth_url(String shop_auth_url) {
		this.shop_auth_url = shop_auth_url;
	}

	public void setShop_description(String shop_description) {
		this.shop_description = shop_description;
	}

	public void setShop_logo(String shop_logo) {
		this.shop_logo = shop_logo;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public void setSina_nick(String sina_nick) {
		this.sina_nick = sina_nick;
	}

	public void setSina_uid(String sina_uid) {
		this.sina_uid = sina_uid;
	}

	public void setSort_point(String sort_point) {
		this.sort_point = sort_point;
	}

	public void setSubmit_time(long submit_time) {
		this.submit_time = submit_time;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setTmall_account(String tmall_account) {
		this.tmall_account = tmall_account;
	}

	public void setTmall_link(String tmall_link) {
		this.tmall_link = tmall_link;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public void setWeibo_account(String weibo_account) {
		this.weibo_account = weibo_account;
	}

	public void setWeipay_key(String weipay_key) {
		this.weipay_key = weipay_key;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	/**
	 * This is the last accessor pair. A field added to the class needs its own getter and setter
	 * in the sorted groups to be reachable by callers and by accessor-based binders.
	 */
	public void setWm_uid(String wm_uid) {
		this.wm_uid = wm_uid;
	}
}
