/*
 * Runs the order confirmation screen. It reads the chosen SKU, product, merchant and count from
 * the launching intent. It then asks the server for a confirmation record and for the user's
 * default address; the two requests run independently, and each fills its own views when it
 * returns. The count buttons recompute the total in cents, postage included. Submitting checks the
 * address, stock and purchase limit, creates the order and loads the returned pay URL in the
 * embedded WebView. The WebView client hands payment pages to PayTask and leaves the screen once a
 * return URL arrives.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.Address;
import com.torvilor.weimai.dto.v4.ConfirmMorderInfo;
import com.torvilor.weimai.dto.v4.OrderPayInfo;
import com.torvilor.weimai.dto.v4.SkuInfo;
import com.torvilor.weimai.net.acc.AddressDefaultAcc;
import com.torvilor.weimai.net.acc.ConfirmMorderAcc;
import com.torvilor.weimai.net.acc.OrderCreateAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AdrrDefaultParams;
import com.torvilor.weimai.net.requestparams.ConfirmMorderParams;
import com.torvilor.weimai.net.requestparams.OrderCreateParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.SchemeHandler;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.SwitchButton;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ConfirmOrderActivity extends SwipeBackActivity implements SwitchButton.OnCheckedListener{


	private RelativeLayout addressPanel;
	private RelativeLayout emptyAddressPanel;
	private TextView receiverMobileText;
	private TextView receiverNameText;
	private TextView receiverAddrText;
	/**
	 * Receiver address. It stays null until the default-address reply or the address picker
	 * supplies one, and submitOrder stops with a toast while it is null.
	 */
	private Address address;


	private ImageView productImage;
	private TextView merchantNameText;
	private TextView titleText;
	private TextView skuText;
	private TextView paidPriceText;
	private TextView numText;
	private SkuInfo sku;
	/**
	 * Server confirmation record. It stays null until requestConfirmOrder succeeds; until then
	 * updateTotal, the product click and the confirm button do nothing.
	 */
	private ConfirmMorderInfo confirmInfo;
	private int singleBuy;
	private int productId;
	private int userId;
	/**
	 * Sent with the confirm request only when it is not -1. The intent default is 0, so a missing
	 * extra is still sent.
	 */
	private int grouponId;
	private String merchantId;
	private int buyCount =1;
	

	private TextView reduceButton;
	private TextView increaseButton;
	private EditText countEdit;
	private EditText noticeEdit;
	private TextView shippingWayText;
	private TextView numDesText;
	private TextView priceDesText;

	private SwitchButton secretSwitch;
	private TextView confirmButton;
	private TextView totalText;
	private WebView webView;
	private LoadingDialog loadingDialog;
	private WebChromeClient chromeClient;
	private int orderType;
	/**
	 * Order total in cents, postage included. bindConfirmInfo sets it from the server total, and
	 * updateTotal recomputes it whenever the count changes.
	 */
	private int totalFeeCents;
	/**
	 * A value of -1 means no purchase limit; any other value is the largest count submitOrder
	 * accepts.
	 */
	private int allowBuyCount = -1;

	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buy_inc:
				// An unreadable count field counts as 0, so this step gives 1. The stock string is
				// parsed with Integer.parseInt, so it must hold a plain integer.
				int num = NumberUtils.toInt(countEdit.getText().toString(), 0)+1;
				if (num > Integer.parseInt(sku.getStock())) {
					ToastUtils.showToast(ConfirmOrderActivity.this, R.drawable.ic_toast_failed, "超过了最大库存数量"+sku.getStock());
				}else {
					countEdit.setText(String.valueOf(num));
					updateTotal(num);
				}
				break;
			case R.id.buy_reduce:
				// An unreadable field counts as 1 here. A count of 1 is left unchanged, which
				// keeps the minimum at 1.
				num = NumberUtils.toInt(countEdit.getText().toString(), 1);
				if (num == 1) {
				}else {
					num--;
					countEdit.setText(String.valueOf(num));
					updateTotal(num);
				}
				break;
				
			case R.id.rv_product:
				if (confirmInfo != null) {
					// Group-buy products (is_groupon 1) open in GroupItemWebActivity and the rest
					// in ItemWebActivity. Both get the product's item URL.
					if (confirmInfo.getProduct().getIs_groupon() == 1) {
						Intent intent = new Intent(ConfirmOrderActivity.this, GroupItemWebActivity.class);
						intent.putExtra("url", confirmInfo.getProduct().getItem_url());
						startActivity(intent);
						
					}else {
						Intent intent = new Intent(ConfirmOrderActivity.this, ItemWebActivity.class);
						intent.putExtra("url", confirmInfo.getProduct().getItem_url());
						startActivity(intent);
					}
				}
				break;
				
			case R.id.rv_addrpanel:
			case R.id.rv_emptypanel:
				// Request code 998 is matched in onActivityResult, which takes the picked address
				// from the result.
				startActivityForResult(new Intent(ConfirmOrderActivity.this, AddressListActivity.class), 998);
				break;
			case R.id.tv_order_confirm:
				if (confirmInfo != null) submitOrder(confirmInfo);
				break;
			case R.id.tv_merchant_name:
				Intent intent = new Intent(ConfirmOrderActivity.this, SimpleWebActivity.class);
				if (confirmInfo != null) {
					intent.putExtra("url", confirmInfo.getMerchant_info().getShop_url());
				}
				startActivity(intent);
			default:
				break;
			}
		}
	};


	/**
	 * Rebuilds the total from the SKU price, the count and the postage. Example: price "12.50",
	 * amount 3, postage "5" gives 1250 × 3 + 500 = 4250 cents. Each price is rounded to cents
	 * before multiplying, so float error is not multiplied by the count.
	 */
	private void updateTotal(int amount) {
		if (confirmInfo == null) return;
		float salePrice = Float.parseFloat(sku.getNow_price());
		totalFeeCents = Math.round(salePrice*100);
		totalFeeCents *= amount;
		totalFeeCents += Math.round(Float.parseFloat(confirmInfo.getProduct().getPostage())*100);	//包含邮费
		// The cents are split by hand for the description text. For example, 4205 gives 42 and 5,
		// which is padded to "05", so the text reads "42.05".
		int dollers = totalFeeCents/100;
		int cents = totalFeeCents%100;
		String centStr = String.valueOf(cents);
		if (centStr.length() == 1) centStr = "0"+centStr;
		String price = dollers+"."+centStr;
		priceDesText.setText(String.format(getResources().getString(R.string.fmt_order_total_price_des_extra), price, String.format("%.2f", NumberUtils.toFloat(confirmInfo.getProduct().getPostage(), 0))));

		totalText.setText(PriceFormatter.totalPrice(totalFeeCents));
		//设置订单数量
		numDesText.setText(String.format(getResources().getString(R.string.fmt_order_buy_num_des), String.valueOf(amount)));
		numText.setText("x"+amount);
	}

	/**
	 * Checks happen in this order, each ending with a toast: an address must exist, the count must
	 * not exceed stock, and the count must respect allowBuyCount. For example, a limit of 2 with a
	 * count of 3 is rejected before any request is sent.
	 */
	private void submitOrder(ConfirmMorderInfo confirmInfo) {
		if (address==null) {
			ToastUtils.showToast(ConfirmOrderActivity.this, R.drawable.ic_toast_failed, "请添加收货地址");
			return;
		}
		
		// This reads the field again instead of using buyCount, so an edited count is what gets
		// ordered. An unreadable field counts as 1.
		final int buyNum = NumberUtils.toInt(countEdit.getText().toString(), 1);
		String remark = noticeEdit.getText().toString();
		if (buyNum > Integer.parseInt(sku.getStock())) {
			ToastUtils.showToast(ConfirmOrderActivity.this, R.drawable.ic_toast_failed, "超过了最大库存数量"+sku.getStock());
			return;
		}
		if (allowBuyCount != -1 && buyNum > allowBuyCount) {
			ToastUtils.showToast(ConfirmOrderActivity.this, R.drawable.ic_toast_failed, "超过限购数量"+allowBuyCount);
			return;
		}
		
		OrderCreateParams reqParam = new OrderCreateParams();
		reqParam.setBuy_count(buyNum);
		reqParam.setAddr_id(address.getId());
		// 1 when the privacy switch is checked and 2 when it is not, as set in onCheckedChanged.
		reqParam.setIs_anonymous(anonymous);
		reqParam.setPid(String.valueOf(productId));
		if (StringUtils.isNotEmpty(remark))  reqParam.setRemark(remark);//订单描述
		reqParam.setProduct_id(String.valueOf(productId));
		// The temp order id from the confirmation record links this new order to that record.
		reqParam.setTemporderid(confirmInfo.getTemp_orderid());
		reqParam.setWm_uid(String.valueOf(userId));
		reqParam.setMid(merchantId);
		// A reply without data is dropped silently. Otherwise the pay info goes straight to
		// openPayPage.
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<OrderPayInfo>>(){

			@Override
			public void onSuccess(CommonApiResult<OrderPayInfo> result) {
				if ((result == null) || (result.getData() == null)) {
					return;
				}
				//打开内嵌页
				openPayPage(result.getData());
				
			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<OrderPayInfo> result) {
				ToastUtils.showToast(getApplicationContext(), AppUtils.getResultMessage(result));
				
			}};
			new OrderCreateAcc(reqParam, handler).access();
	}

	/**
	 * Shows the loading dialog, which is dismissed only in shouldOverrideUrlLoading when the page
	 * first navigates. It then loads the pay URL with caching off, JavaScript and DOM storage on,
	 * and the app name and version added to the user agent.
	 */
	private void openPayPage(OrderPayInfo orderPayInfo) {
		loadingDialog.show();
		DebugLog.log("ConfirmOrderActivity :  Pay_url "+orderPayInfo.getPay_url());
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUserAgentString(webSettings.getUserAgentString()+" weimai_android_" +AppUtils.getVersionName(this));
		webView.loadUrl(orderPayInfo.getPay_url());
		// Writes the uid and token cookies for the pay page's session.
		syncCookies(orderPayInfo.getPay_url());
		// Exposes this activity to page scripts under the name "item".
		webView.addJavascriptInterface(this, "item");
	}

	/**
	 * Builds the confirm request from the values read in onCreate. The single-buy flag becomes
	 * exactly 1 or 0, and the merchant id string must parse as an integer.
	 */
	private void requestConfirmOrder(SkuInfo sku) {
		ConfirmMorderParams reqParams = new ConfirmMorderParams();
		reqParams.setBuy_count(buyCount);
		reqParams.setSkuid(Integer.parseInt(sku.getId()));
		if (singleBuy == 1) {
			reqParams.setIs_single_buy(1);
		}else {
			reqParams.setIs_single_buy(0);
		}
		reqParams.setProduct_id(productId);
		reqParams.setMid(Integer.parseInt(merchantId));
		reqParams.setWm_uid(userId);
		if (grouponId != -1) reqParams.setGroupon_id(grouponId);
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<ConfirmMorderInfo>>(){
			@Override
			public void onSuccess(CommonApiResult<ConfirmMorderInfo> result) {
				if ((result == null) || (result.getData() == null)) {
					return;
				}
				// The record is stored before binding, so the click handlers and updateTotal can
				// use it from then on.
				confirmInfo = result.getData();
				bindConfirmInfo();
			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<ConfirmMorderInfo> result) {
			}
		};
		new ConfirmMorderAcc(reqParams, handler).access();

	}
	
	/**
	 * Looks up every view and routes all clicks through clickListener. It must run after
	 * setContentView and before any request reply arrives, because the replies write into these
	 * views.
	 */
	private void initViews() {
		
		
		addressPanel = (RelativeLayout) findViewById(R.id.rv_addrpanel);
		emptyAddressPanel = (RelativeLayout) findViewById(R.id.rv_emptypanel);
		receiverMobileText = (TextView) findViewById(R.id.reciver_mobile);
		receiverNameText = (TextView) findViewById(R.id.reciver_name);
		receiverAddrText = (TextView) findViewById(R.id.reciver_addr);
		productImage = (ImageView) findViewById(R.id.iv_img);
		merchantNameText = (TextView) findViewById(R.id.tv_merchant_name);
		titleText = (TextView) findViewById(R.id.tv_title);
		skuText = (TextView) findViewById(R.id.tv_sku);
		paidPriceText = (TextView) findViewById(R.id.tv_paid_price);
		numText = (TextView) findViewById(R.id.tv_num);
		numDesText = (TextView) findViewById(R.id.tv_num_des);
		priceDesText = (TextView) findViewById(R.id.tv_price_des);
		
		countEdit = (EditText) findViewById(R.id.buy_content);
		noticeEdit = (EditText) findViewById(R.id.et_order_notice);
		shippingWayText = (TextView) findViewById(R.id.tv_order_way);
		reduceButton = (TextView) findViewById(R.id.buy_reduce);
		increaseButton = (TextView) findViewById(R.id.buy_inc);
		totalText = (TextView) findViewById(R.id.tv_all_total);
		confirmButton = (TextView) findViewById(R.id.tv_order_confirm);
		secretSwitch = (SwitchButton) findViewById(R.id.sb_order_seceret);
		// Starts checked, which matches the default anonymous value of 1.
		secretSwitch.setChecked(true);
		findViewById(R.id.rv_product).setOnClickListener(clickListener);
		increaseButton.setOnClickListener(clickListener);
		reduceButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		merchantNameText.setOnClickListener(clickListener);
		addressPanel.setOnClickListener(clickListener);
		emptyAddressPanel.setOnClickListener(clickListener);
		initWebView();
		
	}
	
	/**
	 * Installs the chrome client and a WebViewClient that decides, for each navigation, whether
	 * the payment SDK, SchemeHandler or the WebView itself handles it.
	 */
	private void initWebView() {
		webView =(WebView) findViewById(R.id.web_container);
		chromeClient = new ConfirmChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebViewClient(){
			   @Override
			   public boolean shouldOverrideUrlLoading(WebView view, String url) {
					DebugLog.log("ConfirmOrderActivity shouldOverrideUrlLoading:" + url);
					// The first navigation of the pay page ends the loading dialog opened in
					// openPayPage.
					loadingDialog.dismiss();
				   
				if (url.startsWith("http") || url.startsWith("https")) {
					// let the Alipay SDK intercept H5 payment pages
					boolean payed = new PayTask(ConfirmOrderActivity.this).payInterceptorWithUrl(url, true, new H5PayCallback() {
						@Override
						public void onPayResult(final H5PayResultModel result) {
							String returnUrl = result.getReturnUrl();
							DebugLog.log("ConfirmOrderActivity ReturnUrl:" + returnUrl);
							if (!TextUtils.isEmpty(returnUrl)) {
								// The activity switch is posted to the UI thread, so it runs there
								// whichever thread delivers the callback.
								ConfirmOrderActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String returnUrl1 = result.getReturnUrl();
										// Return URLs with the weimai: scheme go to SchemeHandler.
										// Any other URL opens in SimpleWebActivity. In both cases
										// this screen then finishes.
										if (returnUrl1.startsWith("weimai:")) {
											SchemeHandler.handleUrl(ConfirmOrderActivity.this, returnUrl1, null);
										} else {
											Intent intent = new Intent(ConfirmOrderActivity.this, SimpleWebActivity.class);
											intent.putExtra("url", returnUrl1);
											ConfirmOrderActivity.this.startActivity(intent);
										}
										ConfirmOrderActivity.this.finish();
									}
								});
							}
						}
					});
					// Returning true stops the WebView from also loading a page that PayTask has
					// taken.
					if (payed) return true;
					
				}
					
				// For URLs PayTask does not take, SchemeHandler decides. A false result lets the
				// WebView load the URL normally.
				boolean handled = SchemeHandler.handleUrl(ConfirmOrderActivity.this, url, null);
				return handled;
			}
		});
	}
	
	/**
	 * Asks for the default address with force set to 1. Only a reply whose address has a mobile
	 * number is accepted; anything else leaves the empty-address panel showing.
	 */
	private void loadDefaultAddress() {
		
		AdrrDefaultParams reqParams = new AdrrDefaultParams();
		reqParams.setForce(1);
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<Address>>(){

			@Override
			public void onSuccess(CommonApiResult<Address> result) {
				if (!(result != null && result.getData() != null && result.getData().getMobile() !=null)) {
					return;
				}
				address = result.getData();
				DebugLog.log("1111111:"+address.getMobile()+"  "+address.getDetail());
				showAddress();
			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<Address> result) {
				
			}};
		new AddressDefaultAcc(reqParams, handler).access();
		
	}
	/**
	 * Swaps the empty panel for the filled address panel. With a null address nothing changes.
	 */
	public void showAddress() {
		if (address != null) {
			receiverMobileText.setText(address.getMobile());
			receiverNameText.setText(address.getName());
			receiverAddrText.setText(Address.toStr(address));
			addressPanel.setVisibility(View.VISIBLE);
			emptyAddressPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets uid and token cookies from UserPrefs on the shop domain. On API 21 and above it also
	 * allows third-party cookies for the WebView, then flushes through CookieSyncManager.
	 */
	protected void syncCookies(String url) {
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		String cookieUidStr = "uid=" +UserPrefs.getUserId() + ";";
		cm.setCookie(".shop.example", cookieUidStr);
		cm.setCookie(".shop.example", "token=" + UserPrefs.getUserToken() + ";");
		if (Build.VERSION.SDK_INT >= 21) {
			cm.setAcceptThirdPartyCookies(webView, true);
		}
		CookieSyncManager.getInstance().sync();
	}

	private int anonymous = 1;
	@Override
	public void onCheckedChanged(boolean isChecked, View view) {
		if (isChecked) {
			anonymous = 1;
		}else{
			anonymous = 2;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the address picker (request 998) replaces the address. The
		// picked address must be a Serializable Address under "ADDR_INFO".
		if (resultCode == RESULT_OK && requestCode == 998) {
			address = (Address) data.getSerializableExtra("ADDR_INFO");
			showAddress();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the intent extras before building views. The defaults are: single-buy 0, ids 0,
		// count 1, limit -1 and order type 1.
		sku = (SkuInfo) getIntent().getSerializableExtra("SKU_INFO");
		singleBuy = getIntent().getIntExtra("IS_SINGLEBUY", 0);
		productId = getIntent().getIntExtra("PID", 0);
		userId = getIntent().getIntExtra("UID", 0);
		grouponId = getIntent().getIntExtra("GID", 0);
		buyCount = getIntent().getIntExtra("COUNT", 1);
		merchantId = getIntent().getStringExtra("MID");
		allowBuyCount = getIntent().getIntExtra("ALLOWBUY", -1); //商品设置的购买数量
		orderType = getIntent().getIntExtra("OTYPE", 1);
		setContentView(R.layout.act_confirm_order);
		setTitleText("确认订单");
		loadingDialog = new LoadingDialog(this, 1, true, "");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(true);
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
		initViews();
		initBackButton();
		
		// Both requests start right away and may finish in either order. bindConfirmInfo and
		// showAddress touch separate views.
		requestConfirmOrder(sku);
		loadDefaultAddress();
	}


	/**
	 * Fills the product, price, count and shipping views from the confirmation record and the
	 * intent's SKU. The count fields use the intent count, while the count description uses the
	 * server's buy_count.
	 */
	public void bindConfirmInfo() {
		if (confirmInfo != null) {
			//产品
			if (StringUtils.isEmpty(confirmInfo.getMerchant_info().getTmall_account())
					|| confirmInfo.getMerchant_info().getTmall_account().equals("null")) {
				merchantNameText.setText(confirmInfo.getMerchant_info().getShop_name());
			}else {
				merchantNameText.setText(confirmInfo.getMerchant_info().getTmall_account());
			}
			titleText.setText(confirmInfo.getProduct().getTitle());
			skuText.setText(sku.getParamfirstKey() + ":"
					+ sku.getParamfirstValue() + "  " + sku.getParamsecKey()
					+ sku.getParamsecValue());
			paidPriceText.setText("￥"+sku.getNow_price());
			numText.setText("x"+buyCount);
			countEdit.setText(String.valueOf(buyCount));
			numDesText.setText(String.format(getResources().getString(R.string.fmt_order_buy_num_des), confirmInfo.getBuy_count()));
			priceDesText.setText(String.format(getResources().getString(R.string.fmt_order_total_price_des_extra), confirmInfo.getTotal_fee(), String.format("%.2f", NumberUtils.toFloat(confirmInfo.getProduct().getPostage(), 0))));
			DebugLog.log("ccccccc "+NumberUtils.toFloat(confirmInfo.getProduct().getPostage(), 0));
			// Postage below 0.01 shows as free shipping. Otherwise the parsed float is shown after
			// the currency sign.
			if (NumberUtils.toFloat(confirmInfo.getProduct().getPostage(), 0) < 0.01) {
				shippingWayText.setText("快递 包邮");
			}else {
				shippingWayText.setText("快递 ¥ "+ NumberUtils.toFloat(confirmInfo.getProduct().getPostage(), 0));
			}
			
			// The server total is turned into cents. For example, "25.90" gives 2590, which
			// updateTotal later replaces when the count changes.
			totalFeeCents = Math.round(Float.parseFloat(confirmInfo.getTotal_fee())*100);
			totalText.setText(PriceFormatter.totalPrice(totalFeeCents));
			ImageLoader.getInstance().displayImage(confirmInfo.getProduct().getThumb_img(), productImage, ImageOptions.getProductOptions());
		}
	}

	
	/**
	 * Only defers to the base WebChromeClient for progress and title events.
	 */
	public class ConfirmChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
}
