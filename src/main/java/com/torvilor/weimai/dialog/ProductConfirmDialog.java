/*
 * Lets a buyer pick a product's spec values and a quantity, then opens the order confirmation
 * screen. On create it binds the views and requests the product's specs, SKU list and image. The
 * reply builds one SpecListView per spec, and each onMove event from those views reprices the
 * dialog by matching the chosen values against each SKU's type array. Confirm requests SKU details
 * for the current choices, checks the quantity against stock and any purchase limit, and starts
 * ConfirmOrderActivity. On dismiss, a callback given to the first constructor receives the chosen
 * values as a quoted, space-separated string.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ConfirmOrderActivity;
import com.torvilor.weimai.dto.v4.BuyerSkus;
import com.torvilor.weimai.dto.v4.SkuInfo;
import com.torvilor.weimai.dto.v4.SkuSkus;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.net.acc.BuyerSkusAcc;
import com.torvilor.weimai.net.acc.SkuinfoAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerSkuParams;
import com.torvilor.weimai.net.requestparams.SkuInfoParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.SelectableRoundedImageView;
import com.torvilor.weimai.widget.SpecListView;
import com.torvilor.weimai.widget.StringCallback;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于显示商品选择界面
 */
public class ProductConfirmDialog extends Dialog {

	private ImageView cancelView;
	private TextView confirmView;
	private TextView limitView;
	private TextView reduceView;
	private TextView increaseView;
	private TextView stockView;
	private EditText countEdit;
	private TextView selectView;
	private TextView priceView;
	/**
	 * Only the first constructor sets it; dismiss() reports the selection through it when
	 * non-null.
	 */
	private StringCallback selectionCallback;
	private int shopId;
	/**
	 * Null until the spec request succeeds; updateSkuInfo and loadSpecViews dereference it, so
	 * they must only run after that reply.
	 */
	private BuyerSkus buyerSkus;
	private SelectableRoundedImageView imageView;

	/**
	 * Strings taken from the matched SKU's value array, index 0 for price and index 1 for stock;
	 * for single buys the price is later copied into skuInfo.
	 */
	private String price;
	private String stock;
	private LinearLayout attrContainer;
	/**
	 * One view per spec, in the same order as buyerSkus.getSpec(), so index q pairs with type[q]
	 * of each SKU; null when the product has no specs.
	 */
	SpecListView[] attrViews;
	/**
	 * Set by the SKU info reply; its stock caps the increase button, and dismiss() prefers its
	 * param values.
	 */
	private SkuInfo skuInfo;

	private int productId;
	/**
	 * A value of 1 marks a single buy: it is sent with the spec request and makes openOrder
	 * overwrite the SKU's now price with the shown price.
	 */
	private int singleBuy = 0;

	private int userId = -1;
	private int groupId = -1;
	/**
	 * Stays 1 with the first constructor; only the second sets it, and it is passed on as the
	 * OTYPE extra.
	 */
	private int orderType = 1;

	/**
	 * Use this variant when the caller wants the chosen spec values back through the callback on
	 * dismiss.
	 */
	public ProductConfirmDialog(Context context, int shopId, int productId, String limit, int singleBuy, int userId,
			int groupId, StringCallback selectionCallback) {
		super(context, R.style.DimDialogTheme);
		this.shopId = shopId;
		this.productId = productId;
		this.singleBuy = singleBuy;
		this.userId = userId;
		this.groupId = groupId;
		this.selectionCallback = selectionCallback;
	}

	/**
	 * This variant has no selection callback, so dismiss() reports nothing; instead it sets the
	 * order type passed to the order screen.
	 */
	public ProductConfirmDialog(Context context, int shopId, int productId, String limit, int singleBuy, int userId,
			int groupId, int orderType) {
		super(context, R.style.DimDialogTheme);
		this.shopId = shopId;
		this.productId = productId;
		this.singleBuy = singleBuy;
		this.userId = userId;
		this.groupId = groupId;
		this.orderType = orderType;
	}

	/**
	 * Only onMove reacts: it recomputes price, stock and the selection text from the current spec
	 * choices.
	 */
	CateActionListener specCallback = new CateActionListener() {

		@Override
		public void onSelect(int cateId) {

		}

		@Override
		public void onMove(int cateId) {
			updateSkuInfo();
		}

		@Override
		public void onRemove(Object cateId) {

		}
	};

	/**
	 * Scans every SKU for one whose type array equals the current value of each spec view,
	 * position by position. For example, specs color and size with choices red and L match a SKU
	 * whose type is [red, L], and that SKU's value array supplies price and stock. SKUs with a
	 * different number of type entries are skipped. With no match, the shown price and stock stay
	 * as they were.
	 */
	private void updateSkuInfo() {
		boolean find = false;
		List<SkuSkus> skusList = buyerSkus.getSkus();
		for (int i = 0; i < skusList.size(); i++) {
			find = false;
			int size = buyerSkus.getSpec().size();
			String[] type = skusList.get(i).getType();
			if (type.length == size) {

				find = true;
				// On a match this holds every chosen value followed by two spaces, e.g. "red  L
				// "; on a mismatch it is discarded.
				String selectString = "";
				for (int q = 0; q < size; q++) {
					String temp = attrViews[q].getCurrString();
					selectString = selectString + temp + "  ";
					if (!temp.equals(type[q])) {
						find = false;
						break;
					}
				}

				if (find) {
					price = skusList.get(i).getValue()[0];
					stock = skusList.get(i).getValue()[1];

					// Float.parseFloat throws on a non-numeric string, so index 0 of the SKU value
					// must hold a number.
					priceView.setText(PriceFormatter.yuanPrice(Float.parseFloat(price)));
					stockView.setText("库存：" + stock);
					if (StringUtils.isNotEmpty(selectString)) {
						selectView.setText("选择：" + selectString);
					}
				}
			}
		}

	}

	/**
	 * With specs, builds the spec views and derives price and stock from their initial choices.
	 * Without specs but with SKUs, the first SKU sets price and stock and the selection text is
	 * cleared. With neither, the views stay unchanged.
	 */
	private void loadSpecViews() {
		if ((buyerSkus.getSpec() != null) && (buyerSkus.getSpec().size() > 0)) {

			int size = buyerSkus.getSpec().size();
			// Every slot must be filled before updateSkuInfo runs, since it reads attrViews by
			// spec index.
			attrViews = new SpecListView[size];
			for (int i = 0; i < size; i++) {
				SpecListView view = new SpecListView(getContext(), Arrays.asList(buyerSkus.getSpec().get(i).getVal()),
						buyerSkus.getSpec().get(i).getKey());
				view.setListViewCallBack(specCallback);
				attrViews[i] = view;
				attrContainer.addView(view);
			}
			// Runs once after all views exist, so the initial choices show their price and stock
			// without any user action.
			updateSkuInfo();
			// init price and stock

		} else if ((buyerSkus.getSkus() != null) && (buyerSkus.getSkus().size() > 0)) {
			price = buyerSkus.getSkus().get(0).getValue()[0];
			stock = buyerSkus.getSkus().get(0).getValue()[1];
			priceView.setText(PriceFormatter.yuanPrice(Float.parseFloat(price)));
			stockView.setText("库存：" + stock);
			selectView.setText("");

		}
	}

	/**
	 * Requests the product's specs, SKUs and image using the product id and single-buy flag. On
	 * success it stores the result, loads the image and builds the spec views; failures go to the
	 * handler's common failure handling with the application context.
	 */
	private void loadBuyerSkus() {
		BuyerSkuParams params = new BuyerSkuParams();
		params.setPid(productId);
		params.setIs_single_buy(singleBuy);
		WeimaiHttpResponseHandler httpResponseHandler = new WeimaiHttpResponseHandler() {

			public void handleFailure(int statusCode, CommonApiResult<BuyerSkus> response) {
				handleCommonFailure(getContext().getApplicationContext(), statusCode, response);
			}

			public void handleSuccess(CommonApiResult<BuyerSkus> response) {
				buyerSkus = response.getData();
				DebugLog.log("mmmm  " + (buyerSkus.getSkus() == null ? 0 : buyerSkus.getSkus().size()) + "  "
						+ (buyerSkus.getSpec() == null ? 0 : buyerSkus.getSpec().size()));

				ImageLoader.getInstance().displayImage(buyerSkus.getImg(), imageView, ImageOptions.getProductOptions());
				loadSpecViews();

			}

			@Override
			public void onSuccess(BaseApiResult response) {
				handleSuccess((CommonApiResult<BuyerSkus>) response);

			}

			@Override
			public void onFailure(int statusCode, BaseApiResult response) {
				handleFailure(statusCode, (CommonApiResult<BuyerSkus>) response);

			}

		};

		new BuyerSkusAcc(params, httpResponseHandler).access();
	}

	/**
	 * Sends each spec view's current value as a JSON-style array of quoted strings, e.g.
	 * ["red","L"], or [] when there are no spec views. The reply is stored in skuInfo and
	 * immediately opens the order.
	 */
	private void loadSkuInfo() {
		SkuInfoParams params = new SkuInfoParams();
		params.setPid(productId);
		if ((attrViews != null) && (attrViews.length != 0)) {
			StringBuilder builder = new StringBuilder("[");
			for (int i = 0; i < attrViews.length; i++) {
				if (i>0) {
					builder.append(",");
				}
				
				builder.append("\"");
				builder.append(attrViews[i].getCurrString());
				builder.append("\"");				
			}
			builder.append("]");
			params.setNamevalue(builder.toString());
			DebugLog.log("mmm json:"+builder);
		}else {
			params.setNamevalue("[]");
		}
		
		WeimaiHttpResponseHandler httpResponseHandler = new WeimaiHttpResponseHandler() {

			public void handleFailure(int statusCode, CommonApiResult<SkuInfo> response) {
				handleCommonFailure(getContext().getApplicationContext(), statusCode, response);
			}

			public void handleSuccess(CommonApiResult<SkuInfo> response) {
				skuInfo = response.getData();
				openOrder();

			}

			@Override
			public void onSuccess(BaseApiResult response) {
				handleSuccess((CommonApiResult<SkuInfo>) response);

			}

			@Override
			public void onFailure(int statusCode, BaseApiResult response) {
				handleFailure(statusCode, (CommonApiResult<SkuInfo>) response);

			}

		};

		new SkuinfoAcc(params, httpResponseHandler).access();

	}

	/**
	 * Closes first, then reports the selection. The text comes from the fetched SKU's two param
	 * values when available, else from the spec views' current values, else from two empty quoted
	 * strings; each value is quoted and separated by a space, e.g. "red" "L".
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (selectionCallback != null) {
			if (skuInfo != null) {
				selectionCallback.onLoginState("\"" + (skuInfo.getParamfirstValue() == null ? "" : skuInfo.getParamfirstValue()) + "\"" + " " + "\""
						+ (skuInfo.getParamsecValue() == null ? "" : skuInfo.getParamsecValue()) + "\"");
				
			}else if ((attrViews!=null)&&(attrViews.length!=0)) {
				StringBuilder builder = new StringBuilder("");
				for (int i = 0; i < attrViews.length; i++) {
					if (i>0) {
						builder.append(" ");
					}
					
					builder.append("\"");
					builder.append(attrViews[i].getCurrString());
					builder.append("\"");				
				}
				selectionCallback.onLoginState(builder.toString());
			}else {
				selectionCallback.onLoginState("\"\" \"\"");
			}
		}
	}

	/**
	 * Returns 0 for empty, non-numeric or out-of-int-range text, so the buttons and order checks
	 * treat such input as zero.
	 */
	private int parseCount() {
		try {
			return Integer.parseInt(countEdit.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Requires skuInfo to be set; its stock is parsed from a string.
	 */
	private void openOrder() {
		// cancel() closes the dialog through dismiss(), so the selection callback fires here,
		// before the checks below; if a check fails, only a toast appears and the dialog stays
		// closed.
		cancel();
		int count = parseCount();
		// For example, a count of 5 with stock "3" shows the stock toast and stops.
		if (count>Integer.parseInt(skuInfo.getStock())) {
			Toast.makeText(getContext(), "数量超过库存", Toast.LENGTH_SHORT).show();
			return;
		}
		// A purchase limit applies only when is_set_buy_num is 1; allow_buy_num is then the
		// maximum count, and it is also sent as ALLOWBUY.
		if ((buyerSkus!=null)&&(buyerSkus.getIs_set_buy_num()==1)) {
			if (count > buyerSkus.getAllow_buy_num()) {
				Toast.makeText(getContext(), "数量超过限购数量", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(
				"http://mall.shop.example/wap/index/order/?token=%s&id=%d&c_userid=0&buy_count=%d&skuid=%s&from=view");

		if (buyerSkus == null) {
			return;
		}
		String orderUrl = String.format(urlBuilder.toString(), buyerSkus.getMid(), productId, count, skuInfo.getId());

		if (singleBuy == 1) {
			String buyUrl = orderUrl + "&single_buy=" + "1";

		}
		// The extras below carry the SKU, buy flag, ids, count and order type under fixed keys.
		Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
		if (singleBuy == 1) {
			// For single buys, the price shown in this dialog replaces the SKU's now price before
			// it is sent.
			skuInfo.setNow_price(price);
		}
		intent.putExtra("SKU_INFO", skuInfo);
		intent.putExtra("IS_SINGLEBUY", singleBuy);
		intent.putExtra("MID", buyerSkus.getMid());
		intent.putExtra("PID", productId);
		intent.putExtra("UID", userId);
		intent.putExtra("GID", groupId);
		intent.putExtra("COUNT", count);
		intent.putExtra("OTYPE", orderType);
		if ((buyerSkus!=null)&&(buyerSkus.getIs_set_buy_num()==1)) {
			intent.putExtra("ALLOWBUY", buyerSkus.getAllow_buy_num());
		}
		getContext().startActivity(intent);
	}

	/**
	 * Confirm does not open the order directly: it first fetches SKU info for the current choices,
	 * and openOrder runs from that reply.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buy_cancel:
				dismiss();
				break;
			case R.id.buy_confirm:
				loadSkuInfo();
				break;
			case R.id.buy_reduce:
				int reduceCount = parseCount();
				// Stops at zero, so this button never makes the count negative.
				if (reduceCount != 0) {
					countEdit.setText(String.valueOf(--reduceCount));
				}
				break;
			case R.id.buy_inc:
				int incCount = parseCount();
				incCount++;
				// The stock cap applies only once skuInfo is set; before that the count grows
				// without an upper bound.
				if ((skuInfo!=null)&&(incCount>Integer.parseInt(skuInfo.getStock()))) {
					ToastUtils.showToast(getContext(), R.drawable.ic_toast_failed, "超过了最大库存数量" + skuInfo.getStock());
				}else {
					countEdit.setText(String.valueOf(incCount));
				}
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Views must be bound before loadBuyerSkus, because its reply writes to the image, price,
	 * stock and selection views and to the spec container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_product_confirm_dialog);

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		countEdit = (EditText) findViewById(R.id.buy_content);
		cancelView = (ImageView) findViewById(R.id.buy_cancel);
		priceView = (TextView) findViewById(R.id.buy_price);
		stockView = (TextView) findViewById(R.id.buy_stock);
		selectView = (TextView) findViewById(R.id.buy_select);
		reduceView = (TextView) findViewById(R.id.buy_reduce);
		increaseView = (TextView) findViewById(R.id.buy_inc);
		confirmView = (TextView) findViewById(R.id.buy_confirm);
		limitView = (TextView) findViewById(R.id.buy_limit);
		imageView = (SelectableRoundedImageView) findViewById(R.id.buy_img);
		attrContainer = (LinearLayout) findViewById(R.id.buy_attrbute_other);

		loadBuyerSkus();
		cancelView.setOnClickListener(clickListener);
		confirmView.setOnClickListener(clickListener);
		reduceView.setOnClickListener(clickListener);
		increaseView.setOnClickListener(clickListener);

	}
}
