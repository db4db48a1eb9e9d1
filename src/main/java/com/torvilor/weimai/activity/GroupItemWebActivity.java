/*
 * Shows a product page in a WebView and, when the page URL contains "&ishidebar=1", a native
 * bottom toolbar for buying, favouriting, stocking and sharing that product. initData reads the
 * intent extras and inflates the layout. It then starts the detail request, binds the toolbar
 * views and starts the group-buy status request, plus the stock status request when a mid was
 * given. Each reply is stored in a field (detail, grouponStatus, stockStatus), and the status
 * replies re-run updateBottomBar, which picks the toolbar from the url's user_type parameter.
 * Toolbar taps go through clickListener and header icons through onClick. The buy dialog reports a
 * chosen text back, which is pushed into the page through JavaScript.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ProductConfirmDialog;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.v4.BdetailModel;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.GrouponStatus;
import com.torvilor.weimai.dto.v4.StockStatus;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.SchemeHandler;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.BDetailAcc;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.acc.StockAddAcc;
import com.torvilor.weimai.net.acc.StockStatusAcc;
import com.torvilor.weimai.net.acc.TuanProductStatusAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BDetailParams;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.requestparams.StatusQueryParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.widget.StringCallback;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.torvilor.weimai.ui.BaseWebActivity;

public class GroupItemWebActivity extends BaseWebActivity implements View.OnClickListener {

	private WebView webView;
	private String pid;
	/**
	 * Set from the "SIMPLE" extra; 1 hides the share and favourite header icons.
	 */
	private int simple = 0;
	private String imageUrl;
	private String url;
	private String tuanDetailUrl;
	/**
	 * mid, uid and gid default to -1 when the extra is absent; uid -1 means the seller id must
	 * come from grouponStatus instead.
	 */
	private int mid;
	private int uid;
	private int gid;
	private Drawable favDrawable;
	/**
	 * Once true, toolbar favourite taps send no further requests; it starts from the "FAV" extra
	 * and is set after a successful addFavoriteAndUpdate.
	 */
	boolean faved = false;

	protected TextView detailView;
	protected  TextView moreGroupView;

	protected LinearLayout commToolbar, groupFailToolbar, groupCommToolbar ;

	protected TextView customerView, favView, freeGetView, partnerView;
    protected TextView failCustomerView,failFavView;
    protected TextView grpCustomerView,grpFavView, tuanPriceView,commPriceView;
    protected LinearLayout commPriceLayout,tuanPriceLayout;
	public ShareSelectDialog partnerShareDialog;
	public ShareSelectDialog groupShareDialog;
	public ShareSelectDialog extraShareDialog;
	private BdetailModel detail;
	private StockStatus stockStatus;
	private GrouponStatus grouponStatus;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();

            switch (id) {
			case R.id.tv_customer:
	        case R.id.tv_grp_customer:
	        case R.id.tv_fail_customer:
				// Nothing happens when no uid was passed in and the group-buy status has not
				// arrived yet; otherwise the passed uid takes precedence over the one in
				// grouponStatus.
				if (uid == -1 && grouponStatus == null)
					break;
				SchemeHandler.handleUrl(
						GroupItemWebActivity.this,
						"weimai://openPersonal/?uid="
								+ (uid == -1 ? grouponStatus.getUid() : uid),
						null);
				break;
			case R.id.tv_fav:
			case R.id.tv_grp_fav:
			case R.id.tv_fail_fav:
				// The tapped view's id is passed along so only that view is relabelled after
				// success.
				if (!faved)
					addFavoriteAndUpdate(pid, id);
				break;
			case R.id.tv_freeget:
				// The action is chosen by the label that updateBottomBar last wrote, so the label
				// strings and the branches below must stay in step.
				String freeText = freeGetView.getText().toString();
				if (freeText.equals(getString(R.string.web_bottom_freestock))) {
					// stockStatus is non-null here because updateBottomBar only writes the
					// freestock label after a stock status has arrived; an empty weixin value
					// opens the web profits page, otherwise stock is added directly.
					if (StringUtils.isEmpty(stockStatus.getWeixin())) {
						Intent intent = new Intent(GroupItemWebActivity.this,
								SimpleWebActivity.class);

						String freestockUrl = "http://mall.shop.example//wap/index/profits?id=" + pid
								+ "&token=" + mid + "&cuid=" + UserPrefs.getUserId();

						intent.putExtra("href", freestockUrl);

						startActivity(intent);
					} else
						addStock(Integer.parseInt(pid), mid);
				} else if (freeText.equals(getString(R.string.web_bottom_morestock))) {
					Intent intent = new Intent(GroupItemWebActivity.this,
							MainActivityV3.class);
					intent.putExtra("directTabIndex", 0);

					startActivity(intent);
				} else if (freeText.equals(getString(R.string.web_bottom_buy))) {
					showBuyDialog(0);
				} else if (freeText.equals(getString(R.string.web_bottom_share))) {
					showGroupShare();
				}
				break;
			case R.id.tv_parner:// 招新伙伴
				showPartnerShare();
				break;
			case R.id.ly_comm_price:// 原价购买
				// grouponStatus is dereferenced here before showBuyDialog checks it for null.
				Log.i("tag", "0000  mid:" + mid + "  pid:" + pid + "  url:" + grouponStatus.getImg());
				showBuyDialog(1);
				break;
			case R.id.ly_tuan_price:// 团购购买
				showBuyDialog(0);
				break;
			case R.id.tv_detail:// 团详情
				Intent intent = new Intent(GroupItemWebActivity.this,
						SimpleWebActivity.class);
				intent.putExtra("href", tuanDetailUrl);
				startActivity(intent);
				break;
			case R.id.tv_more_group:
				Intent intent1 = new Intent(GroupItemWebActivity.this,
						MainActivityV3.class);
				intent1.putExtra("directTabIndex", 0);
				intent1.putExtra("directMarkectTabIndex", 0);
				startActivity(intent1);
				break;
			}
		}
	};
	
	
	/**
	 * The buy dialog reports its chosen text through this callback, and that text is forwarded to
	 * the page's updateTypeText function.
	 */
	private StringCallback typeCallback=new StringCallback() {
		
		@Override
		public void onLoginState(String text) {
			pushTypeText(text);
		}
	};
	
	/**
	 * A pid of -1 sends no request. On success, the reply data is stored and the bar is refreshed
	 * even if that data is null; failures are ignored and leave the bar as it was.
	 */
	private void loadTuanStatus(int pid) {
		if (pid != -1) {
			StatusQueryParams params = new StatusQueryParams();
			params.setPid(pid);

			WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

				public void onSuccessResult(
						CommonApiResult<GrouponStatus> rootResult) {
					grouponStatus = rootResult.getData();
					updateBottomBar();
				}

				public void onFailureResult(int statusCode,
						CommonApiResult<GrouponStatus> rootResult) {
				}

				@Override
				public void onFailure(
						int statusCode,
						BaseApiResult rootResult) {
					// The raw result is cast to CommonApiResult so the typed handlers can read its
					// data; this assumes the request class returns that type.
					onFailureResult(statusCode, (CommonApiResult) rootResult);

				}

				@Override
				public void onSuccess(BaseApiResult rootResult) {
					onSuccessResult((CommonApiResult) rootResult);

				}
			};

			TuanProductStatusAcc tuanProductStatusAcc = new TuanProductStatusAcc(
					params, handler);
			tuanProductStatusAcc.access();

		}
	}
	
	/**
	 * Unlike the group-buy status, a reply with null data leaves the bar untouched, and the stock
	 * label then falls back to the "more stock" text.
	 */
	private void loadStockStatus(int pid, int mid) {
		if (pid != -1) {
			StatusQueryParams params = new StatusQueryParams();
			params.setPid(pid);
			params.setMid(mid);

			WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

				public void onSuccessResult(
						CommonApiResult<StockStatus> rootResult) {
					stockStatus = rootResult.getData();
					if (stockStatus != null) {
						updateBottomBar();
					}
				}

				public void onFailureResult(int statusCode,
						CommonApiResult<StockStatus> rootResult) {

				}

				@Override
				public void onFailure(
						int statusCode,
						BaseApiResult rootResult) {
					onFailureResult(statusCode, (CommonApiResult) rootResult);

				}

				@Override
				public void onSuccess(BaseApiResult rootResult) {
					onSuccessResult((CommonApiResult) rootResult);

				}
			};

			StockStatusAcc stockStatusAcc = new StockStatusAcc(params, handler);
			stockStatusAcc.access();

		}
	}
	
	/**
	 * Does nothing until the group-buy status has arrived. The intent's IMG extra is preferred
	 * over the status image, and the passed uid over the status uid. The type is 0 for the group
	 * price and 1 for the single price.
	 */
	private void showBuyDialog(int type) {
		if (grouponStatus != null) {
			new ProductConfirmDialog(this, mid, Integer.parseInt(pid), StringUtils.isEmpty(imageUrl)?grouponStatus.getImg():imageUrl, type,
					uid == -1 ? grouponStatus.getUid() : uid, grouponStatus.getId(), typeCallback).show();
		}
	}
	
	/**
	 * Only shows a toast for success or failure; it changes no fields and does not refresh the
	 * bar.
	 */
	private void addStock(int pid, int mid) { 
		if (pid != -1) {
			StatusQueryParams params = new StatusQueryParams();
			params.setPid(pid);
			params.setMid(mid);

			WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

				public void onSuccessResult(FairyApiResult rootResult) {
					ToastUtils.showToast(GroupItemWebActivity.this,
							0, "进货成功");
				}

				public void onFailureResult(int statusCode,
						FairyApiResult rootResult) {
					ToastUtils.showToast(GroupItemWebActivity.this,
							0, "进货失败");
				}

				@Override
				public void onFailure(
						int statusCode,
						BaseApiResult rootResult) {
					onFailureResult(statusCode, (FairyApiResult) rootResult);

				}

				@Override
				public void onSuccess(BaseApiResult rootResult) {
					onSuccessResult((FairyApiResult) rootResult);

				}
			};

			StockAddAcc stockAddAcc = new StockAddAcc(params, handler);
			stockAddAcc.access();

		}
	}
	
	/**
	 * Used by the header favourite icon. NumberUtils.toInt turns a non-numeric pid into 0. Success
	 * only shows a toast; faved and the toolbar labels stay unchanged.
	 */
	private void addFavorite(String pid) {

		FavAddParams params = new FavAddParams();

		params.setType(1);
		params.setData_id(NumberUtils.toInt(pid, 0));

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onSuccessResult(FavResult rootResult) {
				ToastUtils.showToast(getApplicationContext(),
						0, "恭喜，宝贝收藏成功!");
			}

			public void onFailureResult(int statusCode, FavResult rootResult) {
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult rootResult) {
				onFailureResult(statusCode, (FavResult) rootResult);

			}

			@Override
			public void onSuccess(BaseApiResult rootResult) {
				onSuccessResult((FavResult) rootResult);

			}
		};

		FavAdd favAdd = new FavAdd(params, handler);
		favAdd.access();
	}
	
	/**
	 * Must run after setContentView and before either status reply arrives, because
	 * updateBottomBar writes to these views. The "已收藏" state from the FAV extra is applied to all
	 * three favourite views at once.
	 */
	private void bindViews() {
		commToolbar = (LinearLayout) findViewById(R.id.web_toolbar_comm);
		customerView = (TextView) findViewById(R.id.tv_customer);
		favView = (TextView) findViewById(R.id.tv_fav);
		freeGetView = (TextView) findViewById(R.id.tv_freeget);
		partnerView = (TextView) findViewById(R.id.tv_parner);

		groupFailToolbar = (LinearLayout) findViewById(R.id.web_toolbar_group_fail);
		failCustomerView = (TextView) findViewById(R.id.tv_fail_customer);
		failFavView = (TextView) findViewById(R.id.tv_fail_fav);
		detailView = (TextView)findViewById(R.id.tv_detail);
		moreGroupView = (TextView)findViewById(R.id.tv_more_group);
		
		groupCommToolbar = (LinearLayout) findViewById(R.id.web_toolbar_group_comm);
		grpCustomerView = (TextView)findViewById(R.id.tv_grp_customer);
		grpFavView = (TextView)findViewById(R.id.tv_grp_fav);
		
		commPriceView = (TextView)findViewById(R.id.tv_comm_price);
		tuanPriceView = (TextView)findViewById(R.id.tv_tuan_price);
		
		commPriceLayout = (LinearLayout) findViewById(R.id.ly_comm_price);
		tuanPriceLayout = (LinearLayout) findViewById(R.id.ly_tuan_price);
		 
		if (faved) {
			favView.setText("已收藏");
			favView.setCompoundDrawables(null, favDrawable, null, null);

			grpFavView.setText("已收藏");
			grpFavView.setCompoundDrawables(null, favDrawable, null, null);

			failFavView.setText("已收藏");
			failFavView.setCompoundDrawables(null, favDrawable, null, null);
		}

		bindClickListeners(clickListener);
	}
	
	/**
	 * Runs once per status reply, so it may run twice with partial data; each run re-evaluates
	 * whatever has arrived so far. Views are only made visible here, never hidden again, except
	 * commToolbar in the non-seller branch.
	 */
	private void updateBottomBar() {
		// user_type=1 selects the seller toolbar, where product_status 5 or more shows the
		// free-stock label and 4 shows share. Any other value, or no stock status yet, shows the
		// more-stock label. Any other user_type selects a group toolbar.
		if ("1".equals(Uri.parse(url).getQueryParameter("user_type"))) {
			commToolbar.setVisibility(View.VISIBLE);
			if (stockStatus != null
					&& stockStatus.getProduct_status() >= 5) {
				freeGetView.setText(getString(R.string.web_bottom_freestock));
			} else if (stockStatus != null
					&& stockStatus.getProduct_status() == 4) {
				freeGetView.setText(getString(R.string.web_bottom_share));

				// With status 4 and is_recurit 1, the partner-recruiting button is also shown.
				if (stockStatus.getIs_recurit() == 1)// 可以招募新厂
					partnerView.setVisibility(View.VISIBLE);
			} else {
				freeGetView.setText(getString(R.string.web_bottom_morestock));
			}
		} else {
			commToolbar.setVisibility(View.GONE);
			// Group status 1 shows the price bar with single and group prices. Any other status,
			// or a status that has not arrived, shows the failure bar.
			if (grouponStatus != null
					&& grouponStatus.getStatus() == 1) {
				groupCommToolbar.setVisibility(View.VISIBLE);
				commPriceView.setText("￥"+grouponStatus.getSingle_buy_price());
				tuanPriceView.setText("￥"+grouponStatus.getPrice());
			} else
				groupFailToolbar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * pid must be numeric here, since Integer.parseInt throws otherwise. The stored detail gates
	 * both share dialogs, and a failed request leaves it null.
	 */
	private void loadDetail() {
		BDetailParams params = new BDetailParams();

		params.setItemid(Integer.parseInt(pid));

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onSuccessResult(
					CommonApiResult<BdetailModel> rootResult) {
				detail = rootResult.getData();
			}

			public void onFailureResult(int statusCode,
					CommonApiResult<BdetailModel> rootResult) {

			}

			@Override
			public void onFailure(
					int statusCode,
					BaseApiResult rootResult) {
				onFailureResult(statusCode, (CommonApiResult) rootResult);

			}

			@Override
			public void onSuccess(BaseApiResult rootResult) {
				onSuccessResult((CommonApiResult) rootResult);

			}
		};

		BDetailAcc bDetailAcc = new BDetailAcc(params, handler);
		bDetailAcc.access();
	}
	
	private void showGroupShare() {
		// Requires the product detail to have arrived. The url field itself is rewritten to
		// user_type=0, so any later updateBottomBar run sees a non-seller URL and picks the group
		// toolbars.
		if (detail != null && !StringUtils.isEmpty(url)) {
			url = url.replace("user_type=1", "user_type=0");

			groupShareDialog = new ShareSelectDialog(
					GroupItemWebActivity.this,
					url,
					StringUtils.isEmpty(detail.getItemname()) ? "小店-团购专区"
							: detail.getItemname(),
					url,
					StringUtils.isEmpty(imageUrl) ? "http://static.shop.example/icon/ic_default_person.png"
							: imageUrl, Long.valueOf(0), "喊好友参团");
			groupShareDialog.show();
		}
	}

	/**
	 * Also waits for the product detail; the shared link carries the current user's id.
	 */
	private void showPartnerShare() {
		if (detail != null) {
			partnerShareDialog = new ShareSelectDialog(
					GroupItemWebActivity.this,
					"http://mall.shop.example/activity?c_userid="
							+ UserPrefs.getUserId(), "来做我的小伙伴，一起赚钱一起飞",
					detail.getItemname(),
					StringUtils.isEmpty(imageUrl) ? "http://static.shop.example/icon/ic_default_person.png"
							: imageUrl, Long.valueOf(0), null);
			partnerShareDialog.show();
		}
	}
	
	protected void bindClickListeners(View.OnClickListener clickListener) {
		customerView.setOnClickListener(clickListener);
		favView.setOnClickListener(clickListener);
		freeGetView.setOnClickListener(clickListener);
		partnerView.setOnClickListener(clickListener);
		failCustomerView.setOnClickListener(clickListener);
		failFavView.setOnClickListener(clickListener);
		detailView.setOnClickListener(clickListener);
		moreGroupView.setOnClickListener(clickListener);
		grpCustomerView.setOnClickListener(clickListener);
		grpFavView.setOnClickListener(clickListener);
		commPriceLayout.setOnClickListener(clickListener);
		tuanPriceLayout.setOnClickListener(clickListener);
	}
	
	@Override
	protected void initData() {
		// setContentView comes after the extras are read but must precede every findViewById
		// below.
		url = getIntent().getStringExtra("url");
		pid = getIntent().getStringExtra("pid");
		simple = getIntent().getIntExtra("SIMPLE", 0);

		imageUrl = getIntent().getStringExtra("IMG");
		tuanDetailUrl = getIntent().getStringExtra("tuandetail");
		mid = getIntent().getIntExtra("mid", -1);
		uid = getIntent().getIntExtra("uid", -1);
		gid = getIntent().getIntExtra("gid", -1);

		faved = getIntent().getBooleanExtra("FAV", false);
		setContentView(R.layout.act_group_item_web);
		favDrawable = getResources().getDrawable(R.drawable.ic_faved);
		// setCompoundDrawables uses the drawable's existing bounds, so they are set here once for
		// all favourite views.
		favDrawable.setBounds(0, 0, favDrawable.getIntrinsicWidth(),
				favDrawable.getIntrinsicHeight());
		webView = (WebView) findViewById(R.id.webview);
		findViewById(R.id.iv_back).setOnClickListener(this);
		View ivShare = findViewById(R.id.iv_share);
		ivShare.setOnClickListener(this);
		View ivFav = findViewById(R.id.iv_fav);
		ivFav.setOnClickListener(this);
		// The header favourite icon shows only for a known, not-yet-favourited product, and
		// SIMPLE=1 then hides it regardless.
		ivFav.setVisibility((!StringUtils.isEmpty(pid) && !faved) ? View.VISIBLE
				: View.GONE);

		if (simple == 1) {
			ivShare.setVisibility(View.GONE);
			ivFav.setVisibility(View.GONE);
		}

		// Only pages that hide their own bar get the native toolbar and the detail and status
		// requests; bindViews precedes the status requests so their callbacks find bound views.
		if (url.contains("&ishidebar=1")) {
			loadDetail();

			bindViews();
			loadTuanStatus(Integer.parseInt(pid));// 团购商品状态
			// The stock status is only requested when the caller supplied a mid.
			if (mid != -1) {
				loadStockStatus(Integer.parseInt(pid), mid);// 现货商品状态
			}
		}
	}

	@Override
	protected WebView getWebView() {
		return webView;
	}

	@Override
	protected void onUrlChanged(String url) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_share:
			showGroupShare();
			break;
		case R.id.iv_fav:
			if (StringUtils.isNotEmpty(pid)) {
				addFavorite(pid);
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each share dialog that has an SSO handler receives the result, since any of the three
		// may have started the login.
		if (partnerShareDialog != null
				&& partnerShareDialog.getShareAdapter() != null
				&& partnerShareDialog.getShareAdapter().getSsoHandler() != null)
			partnerShareDialog
					.getShareAdapter()
					.getSsoHandler()
					.authorizeCallBack(requestCode, resultCode, data);
		if (groupShareDialog != null
				&& groupShareDialog.getShareAdapter() != null
				&& groupShareDialog.getShareAdapter().getSsoHandler() != null)
			groupShareDialog.getShareAdapter().getSsoHandler()
					.authorizeCallBack(requestCode, resultCode, data);
		if (extraShareDialog != null
				&& extraShareDialog.getShareAdapter() != null
				&& extraShareDialog.getShareAdapter().getSsoHandler() != null)
			extraShareDialog.getShareAdapter().getSsoHandler()
					.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void onProgressChanged(WebView webView, int progress) {

	}

	/**
	 * Sends the same favourite request as addFavorite, but on success it also sets faved and
	 * relabels only the view whose id was passed, such as tv_grp_fav. Other favourite views keep
	 * their old text until bindViews runs again.
	 */
	void addFavoriteAndUpdate(String pid,final int viewId) {

		FavAddParams params = new FavAddParams();

		params.setType(1);
		params.setData_id(NumberUtils.toInt(pid, 0));

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onSuccessResult(FavResult rootResult) {
				ToastUtils.showToast(AppUtils.getContext(), 0,
						"恭喜，宝贝收藏成功!");
				faved = true;
				if (viewId  == R.id.tv_fav) {
					favView.setText("已收藏");
					favView.setCompoundDrawables(null, favDrawable, null, null);

				} else if (viewId == R.id.tv_grp_fav ) {
					grpFavView.setText("已收藏");
					grpFavView.setCompoundDrawables(null, favDrawable, null,
							null);
				}else if (viewId == R.id.tv_fail_fav ) {
					failFavView.setText("已收藏");
					failFavView.setCompoundDrawables(null, favDrawable, null,
							null);
				}
			}

			public void onFailureResult(int statusCode, FavResult rootResult) {

			}

			@Override
			public void onFailure(int statusCode,
					BaseApiResult rootResult) {
				onFailureResult(statusCode, (FavResult) rootResult);

			}

			@Override
			public void onSuccess(BaseApiResult rootResult) {
				onSuccessResult((FavResult) rootResult);

			}
		};

		FavAdd favAdd = new FavAdd(params, handler);
		favAdd.access();
	}
	
	/**
	 * URLEncoder percent-encodes the text, for example "a'b c" becomes "a%27b+c", so quotes cannot
	 * break the javascript: string. The page receives it still encoded. Any exception is only
	 * printed.
	 */
	public void pushTypeText(String str){
		try {
			str=URLEncoder.encode(str, "utf-8");
			contentWebView.loadUrl("javascript:updateTypeText('"+str+"')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
