/*
 * Renders one order as a list row and turns taps on it into navigation, confirmation dialogs or
 * order requests. bind stores the order, its position and the action listener, fills the text and
 * image views, then calls updateActions to show the buttons allowed for the order's status.
 * onClick dispatches by view id. Screens receive the order as an intent extra. Requests either
 * change the shared order and call bind again, or report the position through listener.onMove.
 * bind must run before any tap, since the click paths and the requests they lead to read order.
 */
package com.torvilor.weimai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.AddCommentActivity;
import com.torvilor.weimai.activity.AddExtraCommentActivity;
import com.torvilor.weimai.activity.ChatRoomAcitivty;
import com.torvilor.weimai.activity.DrawbackActivity;
import com.torvilor.weimai.activity.OrderDetailActivity;
import com.torvilor.weimai.activity.OrderDrawbackDetailActivity;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.v4.KeyValue;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.dto.v4.Order.CommentStatus;
import com.torvilor.weimai.dto.v4.Order.OrderRefuseStatus;
import com.torvilor.weimai.dto.v4.Order.OrderStatus;
import com.torvilor.weimai.net.acc.BuyerOrderChangeAcc;
import com.torvilor.weimai.net.acc.DrawbackCancelAcc;
import com.torvilor.weimai.net.acc.OrderCancelAcc;
import com.torvilor.weimai.net.acc.OrderDelayAcc;
import com.torvilor.weimai.net.acc.OrderDeleteAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerOrderChangeParams;
import com.torvilor.weimai.net.requestparams.DrawbackCancelParams;
import com.torvilor.weimai.net.requestparams.OrderCancelParams;
import com.torvilor.weimai.net.requestparams.OrderDelayParams;
import com.torvilor.weimai.net.requestparams.OrderDeleteParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.dialog2.DropDownPopup;
import com.torvilor.weimai.dialog.CustomDialog.CustomDialogBuilder;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * The view registers itself as click listener for its buttons and for the row as a whole, so
 * onClick has to separate the two cases.
 */
public class OrderItemView extends FrameLayout implements OnClickListener {
	private ImageView imageView;
	private TextView merchantNameText;
	private TextView titleText;
	private TextView skuText;
	private TextView paidPriceText;
	private TextView numText;
	private TextView orderStatusText;;
	/**
	 * Set by bind; the success callbacks of the cancel, receipt and delay requests change it in
	 * place and then rebind.
	 */
	private Order order;
	/**
	 * Position last passed to bind; handed back through listener.onMove when the row's order is
	 * deleted or its refund cancelled.
	 */
	private int position;
	private TextView expressText;
	private TextView toPayText;
	private TextView receivedText;
	private TextView commentText;
	private TextView tuanDetailText;
	private TextView deleteText;
	private TextView numDesText;
	private TextView priceDesText;
	private View operatorsBar;
	/**
	 * Layout params of commentText, taken in the Success branch of updateActions and changed in
	 * place to resize the button.
	 */
	private RelativeLayout.LayoutParams commentButtonParams;
	private TextView toCancelText;
	private TextView toContactText;
	private TextView delayMoreText;
	private TextView tuanDetail2Text;
	private TextView tuanMoreText;
	private TextView drawbackDetailText;
	private TextView drawbackStatusText;
	private TextView drawbackPriceText;
	private TextView drawbackCancelText;
	private TextView backDrawbackText;

	/**
	 * Supplied by bind; receives onMove for deleted or refund-cancelled rows and onRemove when the
	 * buyer starts a cancellation.
	 */
	private CateActionListener listener;
	/**
	 * Popup shown from the groupon "more" button; its click listener opens the delay confirmation.
	 */
	private DropDownPopup dropDownPopup;

	public OrderItemView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Inflates the row layout into this FrameLayout, looks up the child views and wires the
	 * clicks. Because initDropDown casts the context to Activity, the view must be created with an
	 * Activity context.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.vw_my_order_list_item, this);
		imageView = (ImageView) findViewById(R.id.iv_img);
		merchantNameText = (TextView) findViewById(R.id.tv_merchant_name);
		titleText = (TextView) findViewById(R.id.tv_title);
		skuText = (TextView) findViewById(R.id.tv_sku);
		orderStatusText = (TextView) findViewById(R.id.tv_order_status);
		paidPriceText = (TextView) findViewById(R.id.tv_paid_price);
		numText = (TextView) findViewById(R.id.tv_num);
		numDesText = (TextView) findViewById(R.id.tv_num_des);
		priceDesText = (TextView) findViewById(R.id.tv_price_des);

		operatorsBar = findViewById(R.id.ry_operaters_bar);

		expressText = (TextView) findViewById(R.id.tv_express);
		toPayText = (TextView) findViewById(R.id.tv_to_pay);
		receivedText = (TextView) findViewById(R.id.tv_received);
		commentText = (TextView) findViewById(R.id.tv_comment);
		deleteText = (TextView) findViewById(R.id.tv_delete);
		tuanDetailText = (TextView) findViewById(R.id.tv_tuan_detail);
		toCancelText = (TextView) findViewById(R.id.tv_to_cancel);
		toContactText = (TextView) findViewById(R.id.tv_to_contact);
		delayMoreText = (TextView) findViewById(R.id.tv_delay_more);
		tuanDetail2Text = (TextView) findViewById(R.id.tv_tuan_detail2);
		tuanMoreText = (TextView) findViewById(R.id.tv_tuan_more);
		drawbackDetailText = (TextView) findViewById(R.id.tv_drawback_detail);
		drawbackStatusText = (TextView) findViewById(R.id.tv_drawback_status);
		drawbackPriceText = (TextView) findViewById(R.id.tv_drawback_price);
		drawbackCancelText = (TextView) findViewById(R.id.tv_drawback_cancel);
		backDrawbackText = (TextView)  findViewById(R.id.tv_back_drawback);

		// set on click listener
		expressText.setOnClickListener(this);
		toPayText.setOnClickListener(this);
		receivedText.setOnClickListener(this);
		merchantNameText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		tuanDetailText.setOnClickListener(this);
		commentText.setOnClickListener(this);
		delayMoreText.setOnClickListener(this);
		tuanDetail2Text.setOnClickListener(this);
		tuanMoreText.setOnClickListener(this);
		toContactText.setOnClickListener(this);
		toCancelText.setOnClickListener(this);
		// Registering the row itself lets onClick tell a tap on the row (v == this) from a tap on
		// one of the buttons.
		setOnClickListener(this);
		setBackgroundColor(getResources().getColor(R.color.white));

		drawbackDetailText.setOnClickListener(this);
		drawbackCancelText.setOnClickListener(this);
		backDrawbackText.setOnClickListener(this);

		// clickListener is a field initializer, so it is already assigned when this runs from the
		// constructor and the popup gets a non-null listener.
		initDropDown();
	}
	/**
	 * Sends a cancel request with the chosen reason, and type is always 1 here. On success the
	 * order is marked Close and rebound. Close matches none of the branches in updateActions, so
	 * the operator bar is hidden.
	 */
	private void cancelOrder(String content) {
		OrderCancelParams params = new OrderCancelParams();
		params.setOid((int) order.getId());
		params.setCancel_reason(content);
		params.setType(1);

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onApiFailure(int statusCode, FairyApiResult fairyApiResult) {
				handleCommonFailure(getContext().getApplicationContext(), statusCode, fairyApiResult);
			}

			public void onApiSuccess(FairyApiResult fairyApiResult) {
				order.setStatus(OrderStatus.Close.ordinal());
				bind(order, position, listener);
				ToastUtils.showToast(getContext().getApplicationContext(), "订单取消成功!");
			}

			// The base callbacks only cast the result to FairyApiResult and forward it to the
			// onApi methods above, where the handling lives; the other request handlers below
			// follow the same pattern.
			@Override
			public void onFailure(int statusCode, BaseApiResult fairyApiResult) {
				onApiFailure(statusCode, (FairyApiResult) fairyApiResult);
			}

			@Override
			public void onSuccess(BaseApiResult fairyApiResult) {
				onApiSuccess((FairyApiResult) fairyApiResult);
			}
		};
		OrderCancelAcc acc = new OrderCancelAcc(params, handler);
		acc.access();
	}

	/**
	 * Passed to listener.onRemove when the buyer taps cancel. Once the listener reports a
	 * KeyValue, its key becomes the cancel reason; any other value is ignored and no request is
	 * sent.
	 */
	private ObjectCallback reasonCallback  = new ObjectCallback() {
		@Override
		public void onResult(Object value) {
			if (value instanceof KeyValue) {
				KeyValue tuple = (KeyValue) value;
				cancelOrder(tuple.getKey());
			}

		}
	};

	private void initDropDown() {
		dropDownPopup = new DropDownPopup((Activity) getContext(), clickListener);
	}

	/**
	 * Given to the popup in initDropDown; whatever view the popup passes in, it opens the delay
	 * confirmation.
	 */
	public OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showDelayDialog();
		}
	};

	/**
	 * Chooses which buttons and price fields show for order.getStatus(). The drawback views are
	 * hidden and the price views shown first, because bind runs again on the same view after
	 * requests succeed, and a previous Drawback layout would otherwise remain.
	 */
	private void updateActions() {
		int status = order.getStatus();

		drawbackDetailText.setVisibility(View.GONE);
		drawbackStatusText.setVisibility(View.GONE);
		drawbackPriceText.setVisibility(View.GONE);
		drawbackCancelText.setVisibility(View.GONE);

		paidPriceText.setVisibility(View.VISIBLE);
		numText.setVisibility(View.VISIBLE);
		numDesText.setVisibility(View.VISIBLE);
		priceDesText.setVisibility(View.VISIBLE);

		// Awaiting payment: the pay, cancel and contact buttons are shown.
		if (status == Order.OrderStatus.ToPay.ordinal()) {// 待付款
			operatorsBar.setVisibility(View.VISIBLE);
			toPayText.setVisibility(View.VISIBLE);

			expressText.setVisibility(View.GONE);
			receivedText.setVisibility(View.GONE);
			deleteText.setVisibility(View.GONE);
			tuanDetailText.setVisibility(View.GONE);
			toCancelText.setVisibility(View.VISIBLE);
			toContactText.setVisibility(View.VISIBLE);
			delayMoreText.setVisibility(View.GONE);
			tuanDetail2Text.setVisibility(View.GONE);
			tuanMoreText.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
		} else if (status == Order.OrderStatus.Delivered.ordinal()) {// 待收货
			operatorsBar.setVisibility(View.VISIBLE);
			toPayText.setVisibility(View.GONE);
			expressText.setVisibility(View.VISIBLE);
			receivedText.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.GONE);
			tuanDetailText.setVisibility(View.GONE);
			toCancelText.setVisibility(View.GONE);
			toContactText.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
			
			if (order.getIsGroupon() == 1) {
				delayMoreText.setVisibility(View.GONE);
				tuanDetail2Text.setVisibility(View.VISIBLE);
				tuanMoreText.setVisibility(View.VISIBLE);
			} else {
				delayMoreText.setVisibility(View.VISIBLE);
				tuanDetail2Text.setVisibility(View.GONE);
				tuanMoreText.setVisibility(View.GONE);
			}

			// Each successful delay adds one, so after two delays both delay entry points stay
			// hidden; for example, a value of 1 shows them and 2 hides them.
			if (order.getDelay_delivery() >= 2) {
				delayMoreText.setVisibility(View.GONE);
				tuanMoreText.setVisibility(View.GONE);
			}

		} else if (status == Order.OrderStatus.Drawback.ordinal()) {// 退款退货
			operatorsBar.setVisibility(View.VISIBLE);

			toPayText.setVisibility(View.GONE);
			expressText.setVisibility(View.GONE);
			receivedText.setVisibility(View.GONE);
			deleteText.setVisibility(View.GONE);
			tuanDetailText.setVisibility(View.GONE);
			toCancelText.setVisibility(View.GONE);
			toContactText.setVisibility(View.GONE);
			delayMoreText.setVisibility(View.GONE);
			tuanDetail2Text.setVisibility(View.GONE);
			tuanMoreText.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);

			paidPriceText.setVisibility(View.GONE);
			numText.setVisibility(View.GONE);
			numDesText.setVisibility(View.GONE);
			priceDesText.setVisibility(View.GONE);

			drawbackDetailText.setVisibility(View.VISIBLE);
			drawbackStatusText.setVisibility(View.VISIBLE);
			drawbackPriceText.setVisibility(View.VISIBLE);

			// && binds tighter than ||, so cancel shows for type 1 below status 4 or type 2 below
			// status 5. For example, type 2 with status 4 shows it, while type 1 with status 4
			// does not, and the button stays hidden from the reset at the top.
			if (order.getRefund_type() == 1 && order.getRefund_status() < 4 || order.getRefund_type() == 2 && order.getRefund_status() < 5) {
				drawbackCancelText.setVisibility(View.VISIBLE);
			}
			
			// refund_type is used as a 1-based index into DrawbackActivity.typeTexts, so it must
			// lie between 1 and the array length; 0 would index -1 and throw.
			drawbackStatusText.setText("  "+DrawbackActivity.typeTexts[order.getRefund_type() - 1]+"  "+OrderRefuseStatus.getStatusStr(order.getRefund_status()));

		} else if (status == Order.OrderStatus.Success.ordinal()) {// 交易完成
			operatorsBar.setVisibility(View.VISIBLE);

			deleteText.setVisibility(View.VISIBLE);
			commentText.setVisibility(View.VISIBLE);

			delayMoreText.setVisibility(View.GONE);
			tuanDetail2Text.setVisibility(View.GONE);
			tuanMoreText.setVisibility(View.GONE);

			// The params object is reused across binds, so the full 10/76/28 dp size is restored
			// each time before the else branch may shrink it.
			commentButtonParams = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
			commentButtonParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
			commentButtonParams.width = DensityUtil.dip2px(getContext(), 76);
			commentButtonParams.height = DensityUtil.dip2px(getContext(), 28);
			commentText.setLayoutParams(commentButtonParams);
			if (order.getComment_status() == CommentStatus.Commentable.ordinal()) {
				commentText.setText(CommentStatus.getStatusStr(CommentStatus.Commentable.ordinal()));
			} else if (order.getComment_status() == CommentStatus.CommentExta.ordinal()) {
				commentText.setText(CommentStatus.getStatusStr(CommentStatus.CommentExta.ordinal()));
			} else {
				// When neither a comment nor an extra comment is possible, the button is shrunk to
				// 1x1 px with no margin instead of being set to GONE, so it stays in the layout at
				// a size that hides it.
				commentButtonParams.rightMargin = 0;
				commentButtonParams.width = 1;
				commentButtonParams.height = 1;
				commentText.setLayoutParams(commentButtonParams);
			}

			if (order.getIsGroupon() == 1) {
				// when it's tuan order
				tuanDetailText.setVisibility(View.VISIBLE);
			} else {
				tuanDetailText.setVisibility(View.GONE);
			}

			toPayText.setVisibility(View.GONE);
			expressText.setVisibility(View.GONE);
			receivedText.setVisibility(View.GONE);
			toCancelText.setVisibility(View.GONE);
			toContactText.setVisibility(View.GONE);
		} else {
			operatorsBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the row tap for status 6, the refund detail button and the refund button when a
	 * refund already exists.
	 */
	private void openDrawbackDetail() {
		Intent intent = new Intent(getContext(), OrderDrawbackDetailActivity.class);
		intent.putExtra("feed_extra", order);
		getContext().startActivity(intent);
	}

	/**
	 * Only the positive button is set; confirming sends the refund cancel request.
	 */
	private void showCancelDrawbackDialog() {
		new CustomDialogBuilder(getContext()).setMessage("remove").setDescription("确定要取消退款？").setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelDrawback();
			}
		}, Color.parseColor("#18B4F0")).create().show();
	}

	/**
	 * Cancels the refund for this order, sending the id as a string. Unlike the other requests, it
	 * does not change order locally. On success it asks the listener to handle the row through
	 * onMove. Failures show a toast built by AppUtils.pickMessage with a default text.
	 */
	private void cancelDrawback() {
		DrawbackCancelParams params = new DrawbackCancelParams();
		params.setOid(String.valueOf(order.getId()));

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onApiFailure(int statusCode, FairyApiResult fairyApiResult) {
				ToastUtils.showToast(getContext().getApplicationContext(), 0, AppUtils.pickMessage("取消退款失败", fairyApiResult));
			}

			public void onApiSuccess(FairyApiResult fairyApiResult) {
				ToastUtils.showToast(getContext().getApplicationContext(), 0, "取消退款成功");
				if (listener != null) {
					listener.onMove(position);
				}

			}

			@Override
			public void onFailure(int statusCode, BaseApiResult fairyApiResult) {
				onApiFailure(statusCode, (FairyApiResult) fairyApiResult);
			}

			@Override
			public void onSuccess(BaseApiResult fairyApiResult) {
				onApiSuccess((FairyApiResult) fairyApiResult);
			}
		};
		DrawbackCancelAcc acc = new DrawbackCancelAcc(params, handler);
		acc.access();
	}

	private void showDeleteDialog() {
		new CustomDialogBuilder(getContext()).setMessage("remove").setDescription("是否确认删除该订单？").setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteOrder();
			}
		}, Color.parseColor("#18b4f0")).create().show();
	}

	/**
	 * Deletes the order on the server, sending its order type with the id. On success the listener
	 * is told through onMove with no toast; failures go to handleCommonFailure.
	 */
	private void deleteOrder() {
		OrderDeleteParams params = new OrderDeleteParams();
		params.setOid((int) order.getId());
		params.setOrdertype(order.getOrderType());

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onApiFailure(int statusCode, FairyApiResult fairyApiResult) {
				handleCommonFailure(getContext().getApplicationContext(), statusCode, fairyApiResult);
			}

			public void onApiSuccess(FairyApiResult fairyApiResult) {
				if (listener != null) {
					listener.onMove(position);
				}
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult fairyApiResult) {
				onApiFailure(statusCode, (FairyApiResult) fairyApiResult);
			}

			@Override
			public void onSuccess(BaseApiResult fairyApiResult) {
				onApiSuccess((FairyApiResult) fairyApiResult);
			}
		};
		OrderDeleteAcc acc = new OrderDeleteAcc(params, handler);
		acc.access();
	}

	/**
	 * Confirmation shown before confirmReceipt; the request is only sent from the positive button.
	 */
	private void showReceiptDialog() {
		new CustomDialogBuilder(getContext()).setMessage("确定已经收到货物？").setDescription("提前收货可能货财两空").setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmReceipt();
			}
		}, Color.parseColor("#db2013")).create().show();

	}

	/**
	 * Marks the order received. On success the local status becomes Success, and bind redraws the
	 * row with the delete and comment buttons.
	 */
	private void confirmReceipt() {
		BuyerOrderChangeParams buyerOrderChangeParams = new BuyerOrderChangeParams();
		buyerOrderChangeParams.setOid(order.getId());

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			public void onApiFailure(int statusCode, FairyApiResult fairyApiResult) {
				handleCommonFailure(getContext().getApplicationContext(), statusCode, fairyApiResult);
			}

			public void onApiSuccess(FairyApiResult fairyApiResult) {
				order.setStatus(OrderStatus.Success.ordinal());
				bind(order, position, listener);
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult fairyApiResult) {
				onApiFailure(statusCode, (FairyApiResult) fairyApiResult);
			}

			@Override
			public void onSuccess(BaseApiResult fairyApiResult) {
				onApiSuccess((FairyApiResult) fairyApiResult);
			}
		};
		BuyerOrderChangeAcc acc = new BuyerOrderChangeAcc(buyerOrderChangeParams, handler);
		acc.access();
	}

	/**
	 * Reached from the delay button and from the groupon popup; confirming calls delayDelivery.
	 */
	private void showDelayDialog() {
		new CustomDialogBuilder(getContext()).setMessage("确认延长收货时间？").setDescription("本次将延迟3天收货").setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delayDelivery();
			}
		}, Color.parseColor("#db2013")).create().show();
	}

	/**
	 * Requests a delivery extension using both the numeric id and the order number. On success the
	 * local delay counter grows by one, and the rebind reapplies the limit of two in
	 * updateActions.
	 */
	private void delayDelivery() {
		OrderDelayParams params = new OrderDelayParams();
		params.setOid((int) order.getId());
		params.setOrderid(order.getOrderId());

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			public void onApiFailure(int statusCode, FairyApiResult fairyApiResult) {
				handleCommonFailure(getContext().getApplicationContext(), statusCode, fairyApiResult);
			}

			public void onApiSuccess(FairyApiResult fairyApiResult) {
				order.setDelay_delivery(order.getDelay_delivery() +1);
				bind(order, position, listener);
				ToastUtils.showToast(getContext().getApplicationContext(), "订单延长成功!");
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult fairyApiResult) {
				onApiFailure(statusCode, (FairyApiResult) fairyApiResult);
			}

			@Override
			public void onSuccess(BaseApiResult fairyApiResult) {
				onApiSuccess((FairyApiResult) fairyApiResult);
			}
		};
		OrderDelayAcc acc = new OrderDelayAcc(params, handler);
		acc.access();
	}

	/**
	 * Fills the row from data. A null order is ignored and leaves everything from the previous
	 * bind in place, including order, position and listener.
	 */
	public void bind(Order data, int position, CateActionListener actionListener) {
		if (data != null) {
			this.position = position;
			this.order = data;
			this.listener = actionListener;

			// An empty merchant shop name, or the literal text "null", falls back to the shop
			// name.
			if (StringUtils.isEmpty(order.getMerchantShopName()) || order.getMerchantShopName().equals("null")) {
				merchantNameText.setText(order.getShopName());
			} else {
				merchantNameText.setText(order.getMerchantShopName());
			}

			titleText.setText(order.getTitle());
			skuText.setText(order.getSku());
			paidPriceText.setText("￥" + order.getPrice());
			numText.setText("x" + order.getBuyNum());
			
			// The refund amount text is only written when a refund price exists; otherwise it
			// keeps its previous content.
			if (order.getRefund_price()!=null) {
				drawbackPriceText.setText("退款金额：¥"+order.getRefund_price());
			}

			orderStatusText.setText(OrderStatus.getStatusStr(order.getStatus()));

			numDesText.setText(String.format(getResources().getString(R.string.fmt_order_buy_num_des), order.getBuyNum()));
			// Freight is parsed with a default of 0 and shown with two decimals, so "5" becomes
			// "5.00" and a null or non-numeric value becomes "0.00".
			priceDesText.setText(String.format(getResources().getString(R.string.fmt_order_total_price_des), order.getTotalPrice(), String.format("%.2f", NumberUtils.toFloat(order.getFreight(), 0))));

			// Must follow the assignment of order above, since updateActions reads it.
			updateActions();

			// Set after updateActions and independent of the operator bar. It shows for status 2
			// on non-groupon orders, or for status 4, because && binds tighter than ||.
			if (order.getStatus() == 2 && order.getIsGroupon() != 1 || order.getStatus() == 4) {
				backDrawbackText.setVisibility(View.VISIBLE);
			} else {
				backDrawbackText.setVisibility(View.GONE);
			}

			// Loads the product image asynchronously through Universal Image Loader with the
			// shared product display options.
			ImageLoader.getInstance().displayImage(order.getImg(), imageView, ImageOptions.getProductOptions());
		}
	}

	/**
	 * A tap on the row opens the refund detail for status 6 and the order detail otherwise; button
	 * taps are dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		if (v == this) {
			if (order.getStatus() == 6) {
				openDrawbackDetail();
			} else {
				Intent intent = new Intent(getContext(), OrderDetailActivity.class);
				intent.putExtra("feed_extra", order);
				getContext().startActivity(intent);
			}
			
		} else {
			switch (v.getId()) {
			case R.id.tv_merchant_name:
				Intent merchantIntent = new Intent(getContext(), SimpleWebActivity.class);
				merchantIntent.putExtra("url", order.getShop_url());
				getContext().startActivity(merchantIntent);
				break;
			case R.id.tv_to_pay:
				Intent webIntent = new Intent(getContext(), SimpleWebActivity.class);
				webIntent.putExtra("url", order.getPayUrl());
				getContext().startActivity(webIntent);
				break;
			case R.id.tv_express:
				// Orders flagged as not needing delivery get a toast instead of the tracking page.
				// Otherwise the express number is appended to a tracking URL and opened in
				// SimpleWebActivity.
				if (order.getIs_not_deliver() == 1) {
					Toast.makeText(getContext(), "虚拟物品无需物流", Toast.LENGTH_SHORT).show();
				} else {
					Intent expressIntent = new Intent(getContext(), SimpleWebActivity.class);
					expressIntent.putExtra("url", "http://m.kuaidi100.com/result.jsp?nu=" + order.getExpressNum());
					getContext().startActivity(expressIntent);
				}
				break;
			case R.id.tv_received:
				showReceiptDialog();
				break;
			case R.id.tv_delete:
				showDeleteDialog();

				break;
			case R.id.tv_to_cancel:
				// Reason selection is left to the listener; the request is sent only when it
				// reports back a KeyValue through reasonCallback.
				listener.onRemove(reasonCallback);
				break;
			case R.id.tv_to_contact:
				// Without a seller uid there is no one to chat with, so only a toast is shown.
				if (StringUtils.isEmpty(order.getSeller_uid())) {
					ToastUtils.showToast(getContext(), "对不起，尚不能与当前客户联系");
				} else {
					Intent chatIntent = new Intent(getContext(), ChatRoomAcitivty.class);
					chatIntent.putExtra("id", order.getSeller_uid());
					// If a chat screen is already in the task, the activities above it are closed
					// instead of a new one being stacked on top.
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(chatIntent);
				}
				break;
			case R.id.tv_delay_more:
				// Same not-deliver check as the tracking button, before offering the delay.
				if (order.getIs_not_deliver() == 1) {
					Toast.makeText(getContext(), "虚拟物品无需物流", Toast.LENGTH_SHORT).show();
				} else {
					showDelayDialog();
				}

				break;
			// Both groupon detail buttons open the same groupon page.
			case R.id.tv_tuan_detail2:
			case R.id.tv_tuan_detail:
				Intent tuanIntent = new Intent(getContext(), SimpleWebActivity.class);
				tuanIntent.putExtra("url", order.getGroupon_url());
				getContext().startActivity(tuanIntent);

				break;
			case R.id.tv_tuan_more:
				if (order.getIs_not_deliver() == 1) {
					Toast.makeText(getContext(), "虚拟物品无需物流", Toast.LENGTH_SHORT).show();
				} else {
					// Shown under the "more" button, shifted left by 28 dp; the popup's listener
					// leads to the delay dialog.
					dropDownPopup.showAsDropDown(tuanMoreText, -DensityUtil.dip2px(getContext(), 28), 0);
				}
				break;
			case R.id.tv_comment:
				Intent commentIntent;
				// The target screen depends on the button's current label. Matching the
				// comment_status_one string opens the first comment screen, and any other label
				// opens the extra comment screen, so the labels from CommentStatus.getStatusStr
				// must match that resource.
				if (commentText.getText().toString().equals(getContext().getString(R.string.comment_status_one))) {
					commentIntent = new Intent(getContext(), AddCommentActivity.class);
				} else {
					commentIntent = new Intent(getContext(), AddExtraCommentActivity.class);
				}
				commentIntent.putExtra("ORDER_INFO", order);
				getContext().startActivity(commentIntent);
				break;
			case R.id.tv_back_drawback:
				// A positive refund status means a refund already exists, so its detail is shown;
				// otherwise the refund request screen opens.
				if (order.getRefund_status() > 0) {
					openDrawbackDetail();;
				}else {
					Intent intent = new Intent(getContext(), DrawbackActivity.class);
					intent.putExtra("ORDER_INFO", order);
					getContext().startActivity(intent);
				}
				break;
			case R.id.tv_drawback_detail:
				openDrawbackDetail();
				break;
			case R.id.tv_drawback_cancel:
				showCancelDrawbackDialog();
				break;
			default:
				break;
			}
		}

	}
}
