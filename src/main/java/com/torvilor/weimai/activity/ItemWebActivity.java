/*
 * Shows a product page in a WebView and adds native actions: favourite, buy, stock, share, contact
 * the seller and open the detail page. All settings come from Intent extras read in onCreate. When
 * the url contains &ishidebar=1, it loads the item detail and, given a member id, the stock
 * status. Those two replies fill itemDetail and stockStatus and set the main bottom button's text,
 * and a tap on that button picks its action by matching that text. Page script reaches the
 * activity through the object registered as item, which can share, open pages, reload and show the
 * contact dialog.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ProductConfirmDialog;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.v4.BdetailModel;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.StockStatus;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.SchemeHandler;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.net.acc.BDetailAcc;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.acc.StockAddAcc;
import com.torvilor.weimai.net.acc.StockStatusAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BDetailParams;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.requestparams.StatusQueryParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.widget.StringCallback;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

@SuppressLint({"SetJavaScriptEnabled","JavascriptInterface","NewApi"})
public class ItemWebActivity extends BaseWebActivity {
	// Intent extra keys read in onCreate; the caller must use these exact strings.
	public static final String EXTRA_KEY_IMG = "IMG";
	public static final String EXTRA_KEY_MID = "mid";
	public static final String EXTRA_KEY_PID = "PID";
	public static final String EXTRA_KEY_UID = "uid";
	public static final String EXTRA_KEY_JUST_BUY = "JUST_BUY";
	public static final String EXTRA_KEY_FAV = "FAV";
	
	public static final String EXTRA_KEY_IS_TUAN = "tuanis";
	public static final String EXTRA_KEY_DETAIL_TUAN = "tuandetail";

	// Null until the detail request succeeds, so the seller-based actions check it or fall back to
	// userId.
	private BdetailModel itemDetail;

	private String url;
	private String imageUrl;
	// -1 when the caller gave no uid; the customer and buy actions then use the seller id from
	// itemDetail.
	private int userId;
	private Dialog contactDialog;

	// Written by showCallDialog before the dialog opens, and read only when a dialog button is
	// clicked.
	private String phoneNumber;

	// Set only by a successful status query, just before refreshBottomButtons reads it.
	private StockStatus stockStatus;

	private int memberId;
	private int productId;

	private Drawable favIcon;

	// Value 1 makes loadItemDetail show the buy button; -1 means the extra was absent.
	private int justBuyFlag = -1 ;
	
	boolean isFaved = false ;

	private String detailUrl;
	
	public ShareSelectDialog shareSelectDialog,shareSelectDialog2;

	// Shared by all the bottom bar views registered in onCreate. It dispatches on the clicked
	// view's id, and does nothing when the network type is -1.
	private OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AppUtils.getNetworkType(ItemWebActivity.this) == -1) {

			} else {
				int id = v.getId();
				switch (id) {

				case R.id.tv_fav:
				case R.id.tv_grp_fav:
				case R.id.tv_fail_fav:
					DebugLog.log("kkk  isFaved" + isFaved);
					// A second tap after a successful favourite sends no request, because isFaved
					// is already true.
					if (!isFaved)
						addFavorite(productId , id);

					break;

				case R.id.tv_detail:
					Intent detail = new Intent(ItemWebActivity.this , SimpleWebActivity.class);
					detail.putExtra("href", detailUrl);
					startActivity(detail);
					break;

				case R.id.ly_tuan_price:
					{
						Intent arrangeIntent = new Intent(ItemWebActivity.this , SimpleWebActivity.class);
						arrangeIntent.putExtra("href", detailUrl);
						startActivity(arrangeIntent);
					}
					
					break;

				case R.id.ly_comm_price:
					showBuyDialog();
					break;

				case R.id.tv_freeget:
					String mainText = mainButton.getText().toString();

					// The action follows the text chosen by refreshBottomButtons. For example,
					// product_status 5 shows the free-stock text, and a tap then opens the profits
					// page if the weixin field is empty or adds stock directly otherwise. This
					// branch only runs once stockStatus is set, since only refreshBottomButtons
					// sets that text.
					if (mainText.equals(getString(R.string.web_bottom_freestock))) {
						if (StringUtils.isEmpty(stockStatus.getWeixin())) {
							Intent weixinIntt = new Intent(ItemWebActivity.this , SimpleWebActivity.class);
							weixinIntt.putExtra("href", "http://mall.shop.example//wap/index/profits?id=" + productId
									+ "&token=" + memberId + "&cuid=" + UserPrefs.getUserId());

							startActivity(weixinIntt);
						} else {
							addStockToShop(productId, memberId);
						}

					} else if (mainText.equals(getString(R.string.web_bottom_morestock))) {
						openMarketTab();
					} else if (mainText.equals(getString(R.string.web_bottom_buy))) {
						showBuyDialog();
					} else if (mainText.equals(getString(R.string.web_bottom_share))) {

						showGroupShareDialog();
					}

					break;

				case R.id.tv_customer:
				case R.id.tv_grp_customer:
				case R.id.tv_fail_customer:
					if (itemDetail != null) {
					// With userId -1 the seller from itemDetail becomes the uid, so a seller of 42
					// gives uid=42. Otherwise the caller's uid is used.
					String url = "weimai://openPersonal/?uid="
								+ ((userId == -1 ? itemDetail.getSeller() : userId));
						SchemeHandler.handleUrl(ItemWebActivity.this, url, null);
					}
					break;

				case R.id.tv_parner:
					showShareDialog();
					break;

				default:
					break;
				}
			}
		}
	};
	// Given to ProductConfirmDialog so a string it reports comes back into the page through
	// updateTypeText.
	private StringCallback typeTextCallback = new StringCallback() {
		
		@Override
		public void onLoginState(String str) {
			updateTypeText(str);
		}
	};

	/**
	 * 加载条目详情界面
	 */

	private void loadItemDetail() {
		// Asks for the item's detail by productId and keeps the result in itemDetail for the
		// share, customer and buy actions. A failure leaves itemDetail null and changes nothing on
		// screen.
		BDetailParams params = new BDetailParams();
		params.setItemid(productId);
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleSuccess(CommonApiResult<BdetailModel> result) {
				itemDetail = result.getData();
				// With the just-buy flag set, the buy button shows as soon as the detail arrives,
				// whatever the stock query returns.
				if(justBuyFlag == 1 )
				{
					bottomBar.setVisibility(View.VISIBLE);
					mainButton.setText(getString(R.string.web_bottom_buy));
				}
			}

			public void handleFailure(int statusCode, CommonApiResult<BdetailModel> result) {
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult result) {
				handleFailure(statusCode, (CommonApiResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleSuccess((CommonApiResult) result);
			}
		};
		BDetailAcc acc = new BDetailAcc(params, handler);
		acc.access();
	}

	// The Drawable needs the bounds set in onCreate, because setCompoundDrawables draws nothing
	// without them.
	private void refreshBottomButtons() {
		if (isFaved) {

			favButton.setText("已收藏");
			favButton.setCompoundDrawables(null, favIcon, null, null);

			grpFavButton.setText("已收藏");
			grpFavButton.setCompoundDrawables(null, favIcon, null, null);

			failFavButton.setText("已收藏");
			failFavButton.setCompoundDrawables(null, favIcon, null, null);

		}

		// The url test comes before any status test, so a view page always shows buy. Otherwise
		// product_status 4 gives share, 5 or more gives free stock, and anything lower gives more
		// stock; for example status 4 with is_recurit 1 also shows the recruit view.
		bottomBar.setVisibility(View.VISIBLE);

		if (url.contains("wap/index/view")) {
			mainButton.setText(getString(R.string.web_bottom_buy));
		} else if (stockStatus.getProduct_status() >= 5) {
			mainButton.setText(getString(R.string.web_bottom_freestock));
		} else if (stockStatus.getProduct_status() == 4) {
			mainButton.setText(getString(R.string.web_bottom_share));

			if (stockStatus.getIs_recurit() == 1) {
				recruitView.setVisibility(View.VISIBLE);
			}

		} else {
			mainButton.setText(getString(R.string.web_bottom_morestock));
		}
	}

	/**
	 * 查询商品的上架状态
	 * 
	 * @param productId
	 * @param memberId
	 */
	private void queryStockStatus(int productId, int memberId) {

		// A missing product id (-1) sends no request and leaves the bottom bar as it is.
		if (productId != -1) {
			DebugLog.log("mmmm query:" + productId+"  mid"+memberId);
			StatusQueryParams parms = new StatusQueryParams();
			parms.setPid(productId);
			parms.setMid(memberId);
			WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

				public void handleSuccess(CommonApiResult<StockStatus> result) {
					stockStatus = result.getData();
					refreshBottomButtons();
				}

				public void handleFailure(int statusCode, CommonApiResult<StockStatus> result) {
			
					// On failure the bar appears only for view pages, with the buy button; other
					// pages keep it hidden.
					if(url.contains("wap/index/view"))
					{
						bottomBar.setVisibility(View.VISIBLE);
						mainButton.setText(getString(R.string.web_bottom_buy));
					}
					
				}

				@Override
				public void onFailure(int statusCode, BaseApiResult result) {
					handleFailure(statusCode, (CommonApiResult) result);
				}

				@Override
				public void onSuccess(BaseApiResult result) {
					handleSuccess((CommonApiResult) result);
				}
			};
			StockStatusAcc acc = new StockStatusAcc(parms, handler);
			acc.access();

		}

	}

	private void showGroupShareDialog() {

		// Needs the item detail and a url, since both are passed to the dialog.
		if (itemDetail == null || StringUtils.isEmpty(url)) {
			return;
		}

		// The url field itself is rewritten, so later reloads through goBack and later checks use
		// the user_type=0 form.
		url = url.replace("user_type=1", "user_type=0");
	
		// The item name falls back to a fixed title and the image to a default icon when either is
		// empty. The url is passed both as the link and as the fourth argument.
		shareSelectDialog2 = new ShareSelectDialog(ItemWebActivity.this, url, StringUtils.isEmpty(itemDetail.getItemname()) ? "示例商城-团购专区": itemDetail.getItemname(), url,
				StringUtils.isEmpty(imageUrl) ? "http://static.shop.example/icon/ic_default_person.png" : imageUrl, 0l, "喊好友参团");
		shareSelectDialog2.show();

	}

	private void addStockToShop(int productId, int memberId) {
		// Sends the same product and member ids as the status query, and only reports the result
		// as a toast.
		if (productId != -1) {
			StatusQueryParams parms = new StatusQueryParams();
			parms.setPid(productId);
			parms.setMid(memberId);
			WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

				public void handleSuccess(FairyApiResult result) {
					ToastUtils.showToast(ItemWebActivity.this, 0, "进货成功");
				}

				public void handleFailure(int statusCode, FairyApiResult result) {
					ToastUtils.showToast(ItemWebActivity.this, 0, "进货失败");
				}

				@Override
				public void onFailure(int statusCode, BaseApiResult result) {
					handleFailure(statusCode, (FairyApiResult) result);
				}

				@Override
				public void onSuccess(BaseApiResult result) {
					handleSuccess((FairyApiResult) result);
				}
			};
			StockAddAcc acc = new StockAddAcc(parms, handler);
			acc.access();

		}

	}

	/**
	 * 显示分享的dialog
	 */
	private void showShareDialog() {
		
		// Does nothing until the item detail has loaded. The item name fills the dialog's fourth
		// argument under a fixed invitation title.
		if (itemDetail != null) {
			shareSelectDialog = new ShareSelectDialog(ItemWebActivity.this, "http://mall.shop.example/activity?c_userid="
					+ UserPrefs.getUserId(), "来做我的小伙伴，一起赚钱一起飞", itemDetail.getItemname(),
					StringUtils.isEmpty(imageUrl) ? "http://static.shop.example/icon/ic_default_person.png" : imageUrl, 0l, null);
			shareSelectDialog.show();
		}

	}

	private void showBuyDialog() {

		int pid = productId;
		// The seller string goes through Integer.parseInt only when userId is -1 and the detail is
		// loaded, and parseInt throws if that string is not a decimal integer. Before the detail
		// loads, userId (possibly -1) is passed.
		new ProductConfirmDialog(ItemWebActivity.this, memberId, pid, imageUrl, 1, (userId == -1 && itemDetail != null ? Integer.parseInt(itemDetail.getSeller())
				: userId), -1, typeTextCallback).show();

	}

	private void openMarketTab() {
		Intent tabActIntent = new Intent(this, MainActivityV3.class);
		// Passes index 0 and market tab index 1 to the main activity.
		tabActIntent.putExtra("directTabIndex", 0);
		tabActIntent.putExtra("directMarkectTabIndex", 1);
		startActivity(tabActIntent);
	}

	/**
	 * 加入宝贝收藏
	 */
	void addFavorite(int itemId, final int favViewId) {

		// Type 1 marks the favourite as an item; data_id is the product id.
		FavAddParams params = new FavAddParams();
		params.setType(1);
		params.setData_id(itemId);
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			public void handleSuccess(FavResult arg0) {
				ToastUtils.showToast(AppUtils.getContext(), 0, "恭喜，宝贝收藏成功!");
				// Only the tapped button's label changes here; the other two keep theirs until
				// refreshBottomButtons next runs.
				isFaved = true;

				if (favViewId == R.id.tv_fav) {
					favButton.setText("已收藏");
					favButton.setCompoundDrawables(null, favIcon, null, null);
				} else if (favViewId == R.id.tv_grp_fav) {
					grpFavButton.setText("已收藏");
					grpFavButton.setCompoundDrawables(null, favIcon, null, null);
				} else if (favViewId == R.id.tv_fail_fav) {
					failFavButton.setText("已收藏");
					failFavButton.setCompoundDrawables(null, favIcon, null, null);
				}

			}

			public void handleFailure(int statusCode, FavResult response) {
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult result) {
				handleFailure(statusCode, (FavResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleSuccess((FavResult) result);
			}
		};

		FavAdd acc = new FavAdd(params, handler);
		acc.access();

	}

	// Called from page script. It starts the success screen with the item fields, type 2 and the
	// isStory flag. routeType 1 to 3 is copied into source, and any other value leaves source
	// unset.
	@JavascriptInterface
	public void broadcast(int routeType, String itemId, String itemName, String itemImgUrl, String itemPrice,
			String commission, String shareLink, boolean isStory) {

		Intent successIntent = new Intent(ItemWebActivity.this, SuccessActivityV2.class);
		successIntent.putExtra("itemId", itemId);
		successIntent.putExtra("itemImg", itemImgUrl);
		successIntent.putExtra("itemName", itemName);
		successIntent.putExtra("itemPrice", itemPrice);
		successIntent.putExtra("commission", commission);
		successIntent.putExtra("shareUrl", shareLink);
		successIntent.putExtra("type", 2);
		successIntent.putExtra("isStory", isStory);

		switch (routeType) {
		case 1:
			successIntent.putExtra("source", 1);
			break;

		case 2:
			successIntent.putExtra("source", 2);
			break;
		case 3:
			successIntent.putExtra("source", 3);
			break;
		}

		startActivity(successIntent);
	}

	// Page script calls this off the UI thread, so the reload of the current url field is posted
	// with runOnUiThread.
	@JavascriptInterface
	public void goBack(String tip) {
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	};

	@Override
	protected void loadUrl(WebView wv) {
		setUrl(url);
		wv.loadUrl(url);
		// Registers this activity under the name item, which is how the page calls the annotated
		// methods.
		wv.addJavascriptInterface(this, "item");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each share dialog that has an SSO handler gets the result, so a login started from
		// either dialog can finish.
		if (shareSelectDialog != null && shareSelectDialog.getShareAdapter() != null
				&& shareSelectDialog.getShareAdapter().getSsoHandler() != null) {
			shareSelectDialog.getShareAdapter().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
		if (shareSelectDialog2 != null && shareSelectDialog2.getShareAdapter() != null
				&& shareSelectDialog2.getShareAdapter().getSsoHandler() != null) {
			shareSelectDialog2.getShareAdapter().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// These extras are read before super.onCreate; url must be set before loadUrl(WebView)
		// loads it, and every bottom bar branch below depends on it.
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		imageUrl = getIntent().getStringExtra(EXTRA_KEY_IMG);
		memberId = getIntent().getIntExtra(EXTRA_KEY_MID, -1);
		productId = getIntent().getIntExtra(EXTRA_KEY_PID, -1);
		userId = getIntent().getIntExtra(EXTRA_KEY_UID, -1);
		justBuyFlag = getIntent().getIntExtra(EXTRA_KEY_JUST_BUY, -1);
		isFaved = getIntent().getBooleanExtra(EXTRA_KEY_FAV, false);
		detailUrl = getIntent().getStringExtra(EXTRA_KEY_DETAIL_TUAN);
		
		// Bounds are set once here so that each later setCompoundDrawables call can reuse this
		// same icon.
		favIcon = getResources().getDrawable(R.drawable.ic_faved);
		favIcon.setBounds(0, 0, favIcon.getIntrinsicWidth(), favIcon.getIntrinsicHeight());

		super.onCreate(savedInstanceState);

		// With no title extra, a loading placeholder is shown instead.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}else
		{
			titleView.setText("正在加载中");
		}

		/**
		 * 标题栏左边的返回按钮
		 */
		TextView tv = (TextView) findViewById(R.id.title_left_button);

		tv.setVisibility(View.VISIBLE);

		tv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Steps back through the WebView's history while it can, and closes the screen at
				// its first page.
				if (webView.canGoBack()) {
					webView.goBack();
					setPrevWebViewTitile();
				} else {
					finish();
				}

			}
		});
		// contact dialog
		contactDialog = new Dialog(this, R.style.DefaultDialogTheme);
		// Built once and reused; it sits at the bottom of the screen at full width, and each
		// button closes it after acting on phoneNumber.
		contactDialog.setContentView(R.layout.view_dialog_contact);
		contactDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		contactDialog.getWindow().setGravity(Gravity.BOTTOM);
		contactDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		contactDialog.findViewById(R.id.call).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
				contactDialog.dismiss();
			}
		});
		contactDialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
		contactDialog.findViewById(R.id.sms).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.sendSms(ItemWebActivity.this, phoneNumber, "");
				contactDialog.dismiss();
			}
		});
		contactDialog.findViewById(R.id.copy).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Below SDK 11 the older text clipboard is used, since ClipData exists only from
				// API 11.
				if (AppUtils.getSdkVersion() < 11) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(phoneNumber);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(
							Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("phoneNomber", phoneNumber);
					clipboard.setPrimaryClip(clip);
				}
				contactDialog.dismiss();

			}
		});
		contactDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contactDialog.dismiss();

			}
		});

		// Native bottom bar handling happens only for urls with this flag. The stock query also
		// needs a member id, so without one the bar shows only after a just-buy detail load.
		if (url.contains("&ishidebar=1")) {
			loadItemDetail();

			setOnClickListener(buttonClickListener);
			if (memberId != -1) {
				queryStockStatus(productId, memberId);
			}
		}
	}

	// Opens the given url in a new instance of this screen with no other extras. Without the
	// hide-bar flag that screen runs none of the bottom bar logic.
	@JavascriptInterface
	public void open(String registerUrl) {
		Intent intent = new Intent(this, ItemWebActivity.class);
		intent.putExtra("url", registerUrl);
		startActivity(intent);
	};

	/**
	 * 原生的分享功能
	 * 
	 * @param routeType
	 *            分享的来源
	 * @param itemId
	 *            宝贝id
	 * @param itemName
	 *            宝贝名字
	 * @param itemImgUrl
	 *            宝贝图片
	 * @param itemPrice
	 *            宝贝价格
	 * @param commission
	 *            宝贝佣金
	 * @param shareLink
	 *            分享的链接
	 */
	@JavascriptInterface
	public void share(int routeType, String itemId, String itemName, String itemImgUrl, String itemPrice,
			String commission, String shareLink) {

		// Same as broadcast but without the isStory extra; routeType 1 to 3 sets source, other
		// values omit it.
		Intent successIntent = new Intent(ItemWebActivity.this, SuccessActivityV2.class);
		successIntent.putExtra("itemId", itemId);
		successIntent.putExtra("itemImg", itemImgUrl);
		successIntent.putExtra("itemName", itemName);
		successIntent.putExtra("itemPrice", itemPrice);
		successIntent.putExtra("commission", commission);
		successIntent.putExtra("shareUrl", shareLink);
		successIntent.putExtra("type", 2);
		switch (routeType) {
		case 1:
			successIntent.putExtra("source", 1);
			break;

		case 2:
			successIntent.putExtra("source", 2);
			break;
		case 3:
			successIntent.putExtra("source", 3);
			break;
		}
		startActivity(successIntent);
	}

	@JavascriptInterface
	public void showCallDialog(String phone) {
		// The number is stored first so that any dialog button clicked later uses it; the dialog
		// itself is shown on the UI thread.
		phoneNumber = phone;
		runOnUiThread(new Runnable() {
			public void run() {
				contactDialog.show();
			}
		});
	}

	@Override
	public void showExtra() {
		
		// The base class's extra action opens the same buy dialog as the bottom bar's buy button.
		showBuyDialog();
	}
	public void updateTypeText(String str)
	{
		try {
			DebugLog.log("aaaaaa " + str);
			// URL encoding turns quotes into %27 and spaces into +, so the text can't end the
			// single-quoted script literal; the page must decode it. An encoding error is only
			// logged.
			str = URLEncoder.encode(str, "utf-8");
			DebugLog.log("aaaaaa javascript:updateTypeText('" + str + "')");
			webView.loadUrl("javascript:updateTypeText('" + str + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
