/*
 * Shows one product's detail page: a header with banner, title, prices, monthly sales, location
 * and a horizontal list of related items, above a grid of suggested products. onCreate takes the
 * product from the PRODUCT_INFO feed extra or the PRODUCT_ID extra, builds the header and
 * adapters, then calls loadDetail. A successful loadDetail stores the ParentProduct, fills the
 * header through bindProduct and appends to the two lists behind the adapters. The favorite button
 * sends FavAdd or FavDel and flips isFavorited only on success. The buy button either runs the
 * Baichuan trade flow, logging in to Taobao first when no id is stored, or opens an in-app web
 * page built from feed.
 */
package com.torvilor.weimai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.MainAreaDTO;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.dto.v4.ParentProduct;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AlibcTradeHelper;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.acc.FavDel;
import com.torvilor.weimai.net.acc.ParentProductAcc;
import com.torvilor.weimai.net.acc.SetTaobaoIdAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.requestparams.ParentProductParams;
import com.torvilor.weimai.net.requestparams.SetTaobaoIdParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.widget.GridViewWithHeaderAndFooter;
import com.torvilor.weimai.widget.MarketBannerView;
import com.torvilor.weimai.widget.ProductLikesBigItemView;
import com.torvilor.weimai.widget.ProductLikesMergeItemView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewProductDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView favText;
	private TextView shareText;
	private TextView buyText;
	/**
	 * The listing passed in by the caller; it is null when only PRODUCT_ID was given, and then
	 * bindProduct sets no favorite state and openItemPage opens nothing.
	 */
	private MarkectProductFeed feed;
	private GridViewWithHeaderAndFooter gridView;

	private Drawable favedIcon;
	private Drawable unfavedIcon;

	/**
	 * Kept as a field so onActivityResult can reach the share adapter's SSO handler.
	 */
	public ShareSelectDialog shareDialog;

	private View headerView;
	private MarketBannerView bannerView;
	private TextView titleText;
	private TextView currentPriceText;
	private TextView originalPriceText;
	private TextView expressPriceText;
	private TextView expressAreaText;
	private HListView hotListView;

	private RelatedAdapter relatedAdapter;
	private RecommendAdapter recommendAdapter;

	/**
	 * Set by a successful loadDetail; bindProduct, share and onBuyClick do nothing while it is
	 * null.
	 */
	private ParentProduct product;
	/**
	 * Starts false, is read from feed in bindProduct and is flipped only after a successful add or
	 * remove request; toggleFavorite uses it to pick which request to send.
	 */
	private boolean isFavorited = false;

	/**
	 * These lists back RecommendAdapter and RelatedAdapter; loadDetail appends to them and then
	 * notifies both adapters.
	 */
	private List<MarkectProductFeed> youMayLikeList = new ArrayList<MarkectProductFeed>();
	private List<MarkectProductFeed> relatedList = new ArrayList<MarkectProductFeed>();

	/**
	 * Product id as text; toggleFavorite parses it with Integer.parseInt, so favorites need a
	 * numeric id.
	 */
	private String productId;

	/**
	 * Each image URL becomes one banner entry; the current price string is parsed as a float and
	 * formatted by PriceFormatter, and the sales line places send_num between two fixed words.
	 */
	private void bindProduct() {
		if (product != null) {
			// 轮播
			List<MainAreaDTO> mainAreaDTO = new ArrayList<MainAreaDTO>();
			for (int i = 0; i < product.getProduct().getImages().size(); i++) {
				MainAreaDTO mainDto = new MainAreaDTO();
				mainDto.setImgUrl(product.getProduct().getImages().get(i));
				mainAreaDTO.add(mainDto);
			}
			bannerView.setData(mainAreaDTO);
			titleText.setText(product.getProduct().getTitle());
			originalPriceText.setText(product.getProduct().getOriginal_price());

			expressPriceText.setText("月销" + product.getProduct().getSend_num() + "笔");
			expressAreaText.setText(product.getProduct().getProvcity());
			currentPriceText.setText(PriceFormatter.priceText(Float.parseFloat(product
					.getProduct().getFsprice())));
			if (feed != null) {
				// Any is_favorite value other than "0" or "false" counts as favorited, e.g. "1"
				// gives true and "0" gives false.
				isFavorited = !feed.getIs_favorite().equals("0")
						&& !feed.getIs_favorite().equals("false") ? true : false;
				updateFavState();
			}
		}
	}

	/**
	 * Text and top icon follow isFavorited, so this is called after every change to that flag.
	 */
	private void updateFavState() {
		if (isFavorited) {
			favText.setText("已收藏");
			favText.setCompoundDrawables(null, favedIcon, null, null);
		} else {
			favText.setText("收藏");
			favText.setCompoundDrawables(null, unfavedIcon, null, null);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_fav:
				// Favorite and buy run only when AppUtils.checkLogin returns true; share needs no
				// login.
				if(AppUtils.checkLogin(NewProductDetailActivity.this)){
					toggleFavorite();
				}
				break;
			case R.id.tv_share:
				onShareClick();
				break;
			case R.id.tv_tobuy:
				if(AppUtils.checkLogin(NewProductDetailActivity.this)){
					onBuyClick();
				}
				break;

			default:
				break;
			}
		}
	};

	private void onShareClick() {
		share();
	}

	private void share() {
		if (product != null && !StringUtils.isEmpty(product.getProduct().getUrl())) {
			String url;
			
			// The shared link is the product URL with user_type=1 replaced by user_type=0 and is
			// used for both URL arguments; the first image becomes the thumbnail, so at least one
			// image is expected.
			url = product.getProduct().getUrl().replace("user_type=1","user_type=0");
			shareDialog = new ShareSelectDialog(this, url,
					product.getProduct().getTitle(),
					url ,
					product.getProduct().getImages().get(0), 0L, false);
			shareDialog.show();
		}
	}

	/**
	 * Sends the request that matches the current state; the flag itself changes only in the
	 * success handlers.
	 */
	private void toggleFavorite() {
		if (!isFavorited) {
			addFavorite(Integer.parseInt(productId));
		} else {
			removeFavorite(Integer.parseInt(productId));
		}
	}

	private void onBuyClick() {
		if(product == null){
			return;
		}
		// Products with out_product_type 2 go through the Baichuan trade flow; any other type
		// opens the web item page built from feed.
		if(product.getProduct().getOut_product_type()==2){
			buyNow();
			return;
		}

		openItemPage();
	}

	/**
	 * Group-buy items (is_groupon 1) open GroupItemWebActivity only when feed has a URL; other
	 * items always open ItemWebActivity, with extras added only when the URL is present. The URL
	 * gets &ishidebar=1 appended, so ...?id=7 becomes ...?id=7&ishidebar=1.
	 */
	private void openItemPage() {
		if (feed != null) {
			Intent intent = null;
			if (feed.getIs_groupon().intValue() == 1) {
				if (StringUtils.isNotEmpty(feed.getUrl())) {
					intent = new Intent(NewProductDetailActivity.this, GroupItemWebActivity.class);
					intent.putExtra("url", feed.getUrl() + "&ishidebar=1");
					String pid = feed.getId();
					if (StringUtils.isNotEmpty(pid)) {
						intent.putExtra("pid", pid);
					}
					intent.putExtra("FAV", feed.getIs_favorite());
					intent.putExtra("mid", feed.getMid());
					intent.putExtra("IMG", feed.getFirstImage());
					intent.putExtra("tuandetail", feed.getItem_url());
				}
			} else {
				intent = new Intent(this, ItemWebActivity.class);
				if (StringUtils.isNotEmpty(feed.getUrl())) {
					intent.putExtra("url", feed.getUrl() + "&ishidebar=1");
					// This branch sends PID and mid as ints parsed from feed, while the group-buy
					// branch sends pid and mid as the feed's strings.
					intent.putExtra("PID", Integer.parseInt(feed.getId()));
					intent.putExtra("mid", Integer.parseInt(feed.getMid()));
					intent.putExtra("IMG", feed.getFirstImage());
					intent.putExtra("FAV", feed.getIs_favorite());
				}
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	/**
	 * Fetches the product by productId through ParentProductAcc.accessMd5; the failure handler and
	 * onFinish do nothing, so the header keeps its initial values on failure.
	 */
	public void loadDetail() {
		ParentProductParams params = new ParentProductParams();
		params.setProduct_id(productId);

		final WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			@Override
			public void onFinish() {

			}

			public void handleSuccess(CommonApiResult<ParentProduct> result) {
				if (result != null && result.getData() != null) {
					product = result.getData();
					bindProduct();
					// Null lists are skipped; non-null ones are appended to whatever the lists
					// already hold.
					if (result.getData().getYoumaylike() != null) {
						youMayLikeList.addAll(result.getData().getYoumaylike());
					}
					if (result.getData().getRelated() != null) {
						relatedList.addAll(result.getData().getRelated());
					}
					recommendAdapter.notifyDataSetChanged();
					relatedAdapter.notifyDataSetChanged();

				}
			}

			public void handleFailure(int statusCode, CommonApiResult<ParentProduct> tResult) {

			}

			@Override
			public void onSuccess(BaseApiResult tResult) {
				handleSuccess((CommonApiResult<ParentProduct>) tResult);
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult tResult) {
				handleFailure(statusCode, (CommonApiResult<ParentProduct>) tResult);
			}

			;
		};
		new ParentProductAcc(params, handler).accessMd5();
	}

	/**
	 * Sends type 1 with the product id; success shows a toast and flips isFavorited, and failure
	 * leaves the state unchanged.
	 */
	void addFavorite(int data_id) {
		FavAddParams params = new FavAddParams();
		params.setType(1);
		params.setData_id(data_id);
		final WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleSuccess(FavResult favData) {
				ToastUtils.showToast(AppUtils.getContext(), 0, "恭喜，宝贝收藏成功!");
				isFavorited = !isFavorited;
				updateFavState();
			}

			public void handleFailure(int statusCode, FavResult favData) {
			}

			@Override
			public void onSuccess(BaseApiResult tResult) {
				handleSuccess((FavResult) tResult);
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult tResult) {
				handleFailure(statusCode, (FavResult) tResult);
			}

			;
		};
		new FavAdd(params, handler).access();
	}

	/**
	 * Sends the Taobao user id to the server; success records in UserPrefs that the id has been
	 * set.
	 */
	void setTaobaoId(String taobaoId) {
		 SetTaobaoIdParams params = new SetTaobaoIdParams();
		 params.setTaobao_id(taobaoId);
		 WeimaiHttpResponseHandler handler = new
		 WeimaiHttpResponseHandler() {
		
		 public void handleSuccess(FairyApiResult fairyData) {
		 /**
			 *	设置是否设置了账号成功 
			 * */
		 UserPrefs.setBaichuanTaoIdSet(true);
		 }
		
		 public void handleFailure(int statusCode, FairyApiResult fairyData) {
		
		 }
		
		 @Override
		 public void onSuccess(BaseApiResult tResult) {
		 handleSuccess((FairyApiResult) tResult);
		 }
		
		 @Override
		 public void onFailure(int statusCode, BaseApiResult tResult) {
		 handleFailure(statusCode, (FairyApiResult) tResult);
		 }
		 };
		 new SetTaobaoIdAcc(params, handler).access();
	}

	/**
	 * 下单逻辑
	 */
	public void buyNow() {
		// With no stored Baichuan Taobao id, login runs first and its success callback opens the
		// item detail itself; otherwise the item detail opens at once with out_product_id.
		if (StringUtils.isEmpty(UserPrefs.getBaichuanTaobaoId())) {
			login();
		} else {
			AlibcTradeHelper.openItemDetail(this, product.getProduct().getOut_product_id());
		}
	}

	/**
	 * Uses the same parameters as addFavorite, type 1 and data_id, but sends them through FavDel.
	 */
	void removeFavorite(int data_id) {
		FavAddParams params = new FavAddParams();
		params.setType(1);
		params.setData_id(data_id);
		final WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleSuccess(FavResult favData) {
				ToastUtils.showToast(AppUtils.getContext(), 0, "恭喜，宝贝取消收藏成功!");
				isFavorited = !isFavorited;
				updateFavState();
			}

			public void handleFailure(int statusCode, FavResult favData) {
			}

			@Override
			public void onSuccess(BaseApiResult tResult) {
				handleSuccess((FavResult) tResult);
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult tResult) {
				handleFailure(statusCode, (FavResult) tResult);
			}
		};
		new FavDel(params, handler).access();
	}

	/**
	 * 登录调用
	 */
	public void login() {
		// On success the session user id is saved locally, sent to the server only when the app
		// user is also logged in, and the current product's item detail is opened.
		AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
			@Override
			public void onSuccess(int loginResult) {
				// 登录成功
				Toast.makeText(NewProductDetailActivity.this, "登录成功 ", Toast.LENGTH_LONG).show();
				UserPrefs.setBaichuanTaobaoId(AlibcLogin.getInstance().getSession().userid);
				if (UserPrefs.isLoggedIn()) {
					setTaobaoId(AlibcLogin.getInstance().getSession().userid);
				}
				AlibcTradeHelper.openItemDetail(NewProductDetailActivity.this, product
						.getProduct().getOut_product_id());
			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(NewProductDetailActivity.this, "登录失败 ", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the share dialog's SSO handler when the dialog, its adapter
		// and the handler all exist, so an authorization started from sharing can finish.
		if (shareDialog != null && shareDialog.getShareAdapter() != null
				&& shareDialog.getShareAdapter().getSsoHandler() != null) {
			shareDialog.getShareAdapter().getSsoHandler()
					.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A feed extra takes priority over PRODUCT_ID; with no feed, productId comes from the
		// string extra alone.
		feed = (MarkectProductFeed) getIntent().getSerializableExtra("PRODUCT_INFO");
		if (feed != null) {
			productId = feed.getId();
		} else {
			productId = getIntent().getStringExtra("PRODUCT_ID");
		}
		setContentView(R.layout.act_product_detail_new);
		favedIcon = getResources().getDrawable(R.drawable.ic_faved);
		// setCompoundDrawables draws with the drawable's current bounds, so each icon is sized to
		// its intrinsic dimensions here before updateFavState uses it.
		favedIcon.setBounds(0, 0, favedIcon.getIntrinsicWidth(), favedIcon.getIntrinsicHeight());
		unfavedIcon = getResources().getDrawable(R.drawable.ic_web_fav);
		unfavedIcon
				.setBounds(0, 0, unfavedIcon.getIntrinsicWidth(), unfavedIcon.getIntrinsicHeight());
		favText = (TextView) findViewById(R.id.tv_fav);
		shareText = (TextView) findViewById(R.id.tv_share);
		buyText = (TextView) findViewById(R.id.tv_tobuy);
		favText.setOnClickListener(clickListener);
		shareText.setOnClickListener(clickListener);
		buyText.setOnClickListener(clickListener);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);

		// header
		if (headerView == null) {
			// Inflated with gridView as parent only for layout params and not attached;
			// addHeaderView attaches it below.
			headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.view_new_product_detail_header, gridView, false);
			bannerView = (MarketBannerView) headerView.findViewById(R.id.markect_banner);
			bannerView.hideSearch();

			titleText = (TextView) headerView.findViewById(R.id.title);
			currentPriceText = (TextView) headerView.findViewById(R.id.curr_price);
			currentPriceText.setText(PriceFormatter.priceText(100.5f));
			originalPriceText = (TextView) headerView.findViewById(R.id.orig_price);
			// OR-ing STRIKE_THRU_TEXT_FLAG into the existing flags strikes the original price
			// through without dropping the other paint flags.
			originalPriceText.setPaintFlags(originalPriceText.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			expressPriceText = (TextView) headerView.findViewById(R.id.express_price);
			expressAreaText = (TextView) headerView.findViewById(R.id.express_area);
			hotListView = (HListView) headerView.findViewById(R.id.hlist_hot);
			relatedAdapter = new RelatedAdapter(this);
			hotListView.setAdapter(relatedAdapter);
		}

		gridView.addHeaderView(headerView);

		recommendAdapter = new RecommendAdapter(this);
		gridView.setAdapter(recommendAdapter);

		// Runs after both adapters exist, because the success handler notifies them.
		loadDetail();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Shows related products two per row in the horizontal list.
	 */
	public class RelatedAdapter extends BaseAdapter {
		public RelatedAdapter(Context context) {
		}

		@Override
		public int getCount() {
			// Rows are pairs rounded up: 5 products give (5+1)/2 = 3 rows, 4 give 2, and 0 give 0.
			return (relatedList.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductLikesMergeItemView mergeItemView = (ProductLikesMergeItemView) convertView;
			if (mergeItemView == null) {
				mergeItemView = new ProductLikesMergeItemView(NewProductDetailActivity.this);
			}

			// The second slot is filled only when index 2p+1 exists; with 5 products, row 2 shows
			// product 4 and null.
			if (position * 2 + 1 < relatedList.size()) {
				mergeItemView.setProducts(relatedList.get(position * 2),
						relatedList.get(position * 2 + 1), -1, -1);
			} else {
				mergeItemView.setProducts(relatedList.get(position * 2), null, -1, -1);
			}

			return mergeItemView;
		}
	}

	/**
	 * One large item per suggested product, in list order, with its position passed to the view.
	 */
	public class RecommendAdapter extends BaseAdapter {
		public RecommendAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return youMayLikeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductLikesBigItemView view = (ProductLikesBigItemView) convertView;
			if (view == null) {
				view = new ProductLikesBigItemView(NewProductDetailActivity.this);
			}
			view.setProduct(youMayLikeList.get(position), position);
			return view;
		}
	}
}
