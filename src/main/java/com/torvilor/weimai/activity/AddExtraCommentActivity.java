/*
 * Shows an order's existing comment so the user can add a follow-up to it, reusing the publishing
 * flow inherited from CommentPublishActivity. onCreate inflates the layout and starts an
 * order-detail request. Only when that request returns data does bindOrderDetail fill in the
 * title, price, status, the first comment's text and time, and a grid of that comment's earlier
 * images. customizeParams then carries the earlier comment's three scores into the request and
 * marks it as type 2. The earlier images are kept in imageList2, which ImageAdapter reads, while
 * the inherited imageList decides whether the inherited picture grid is shown.
 */
package com.torvilor.weimai.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.dto.v4.CommentDetail;
import com.torvilor.weimai.dto.v4.OrderDetail;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.net.acc.OrderDetailAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddCommentParams;
import com.torvilor.weimai.net.requestparams.OrderDetailParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddExtraCommentActivity extends CommentPublishActivity implements View.OnClickListener{

	private TextView  titleView;
	private TextView  priceView;
	private EditText  contentEdit;
	private FrameLayout photoLayout;
	private TextView    timeView;
	private TextView    statusView;

	/**
	 * First entry of the order's comment list, or null when the order has none; customizeParams
	 * copies scores only when this is set.
	 */
	private CommentDetail commentDetail;
	private  OrderDetail  orderDetail;

	private ImageAdapter  imageAdapter2;

	/**
	 * Earlier comment images shown by ImageAdapter; addImages only ever appends to it.
	 */
	protected List<ItemImgDTO> imageList2 = new ArrayList<ItemImgDTO>();
	/**
	 * Runs only after a successful order-detail response has set orderDetail, so every lookup and
	 * text here depends on that data being non-null. Only the first comment in the list supplies
	 * the time, the text placed in the edit field and the grid images.
	 */
	private void bindOrderDetail(){
		productImage = (ImageView) findViewById(R.id.commnet_product_img);
		titleView=(TextView) findViewById(R.id.commnet_title);
		titleView.setText(orderDetail.getTitle());
		priceView=(TextView) findViewById(R.id.commnet_price);
		priceView.setText("￥"+orderDetail.getPrice());
		contentEdit = (EditText) findViewById(R.id.comment_content);
		photoLayout = (FrameLayout) findViewById(R.id.commnet_photo_fr);

		timeView= (TextView) findViewById(R.id.comment_time);
		extraGrid = (GridView) findViewById(R.id.grid_comment_pic_old);

		statusView = (TextView) findViewById(R.id.commnet_status);
		findViewById(R.id.comment_commit).setOnClickListener(this);

		if(orderDetail.getComment() != null && orderDetail.getComment().size() > 0){
			commentDetail=orderDetail.getComment().get(0);
			timeView.setText(commentDetail.getAdd_time());
			contentEdit.setText(commentDetail.getComment());
		}

		// Status 2 selects the first label; any other value selects the second.
		if (orderDetail.getComment_status() == 2) {
			statusView.setText("评论完成");
		}else{
			statusView.setText("可追加");
		}

		ImageLoader.getInstance().displayImage(orderDetail.getThumb_img(), productImage, ImageOptions.getProductOptions());

		photoLayout.setOnClickListener(this);


		imageAdapter2=new ImageAdapter();

		extraGrid.setAdapter(imageAdapter2);
		// Without an earlier comment, or with one that has no images, the grid adapter stays
		// empty.
		if(commentDetail != null && commentDetail.getImgs() != null){
			imageAdapter2.addImages(commentDetail.getImgs());
		}

		updateGridVisibility();
	}
	private void loadOrderDetail() {
		OrderDetailParams requestParam = new OrderDetailParams();
		// The order id is narrowed to int for the request, and the order type is passed through
		// unchanged.
		requestParam.setOid((int) order.getId());
		requestParam.setOrder_type(order.getOrderType());

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler(){

			@Override
			public void onSuccess(BaseApiResult result) {
				handleResult((CommonApiResult<OrderDetail>) result);
			}

			@Override
			public void onFailure(int status, BaseApiResult result) {
				handleFailure(status, (CommonApiResult<OrderDetail>) result);
			}

			public void handleFailure(int status,
					CommonApiResult<OrderDetail> result) {

			}

			// Responses without data are ignored and leave the views unbound; a non-null result
			// replaces orderDetail and binds the whole screen.
			public void handleResult(CommonApiResult<OrderDetail> result) {
				if(result.getData() != null){
					DebugLog.log("777777     image data"+result.getData());
					orderDetail =  result.getData();
					bindOrderDetail();
				}
			}


		};

		OrderDetailAcc imageAcc = new OrderDetailAcc(requestParam, handler);
		imageAcc.access();
	}

	@Override
	protected void updateGridVisibility() {
		if (imageList.size() <= 0) {
			picGrid.setVisibility(View.GONE);
		}
		else {
			picGrid.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void customizeParams(AddCommentParams params) {

		if(commentDetail != null){
			params.setDelivery_score(commentDetail.getDelivery_score());
			params.setDesc_score(commentDetail.getDesc_score());
			params.setService_score(commentDetail.getService_score());

		}
		params.setType(2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_extra_comment);
		// Views are looked up after setContentView so they exist; the order request is
		// asynchronous, so binding happens later in its callback.
		initViews();
		loadOrderDetail();
		initPickDialog();
		setTitleText("追加评价");
	}

	/**
	 * Presents imageList2 read-only: delete buttons are hidden and getCount is simply the list
	 * size, 0 when it is empty, whatever its length.
	 */
	class ImageAdapter extends BaseAdapter{

		public ItemImgDTO getImageItem(int position) {
			ItemImgDTO imageItem=imageList2.get(position);
			return imageItem;
		}

		public void addImages(List<String> images){
			for(String row : images){
				ItemImgDTO item = new ItemImgDTO();
				item.setImg(row);
				imageList2.add(item);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (imageList2 == null || imageList2.size() == 0) {
				return 0;
			}
			if (imageList2.size() >= 5) {
				return imageList2.size();
			}
			return imageList2.size();
		}

		@Override
		public Object getItem(int position) {
			return getImageItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so each bind
			// starts from a fresh layout.
			convertView = LayoutInflater.from(AddExtraCommentActivity.this).inflate(R.layout.view_item_image2, parent, false);
			final ImageView preview = (ImageView) convertView.findViewById(R.id.image_preview);
			ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.image_delete);


			deleteBtn.setVisibility(View.GONE);

			final String img = imageList2.get(position).getImg();



			if(!img.startsWith("http://")){

				// The first display of a local image saves a copy and records its path as wrapped;
				// later displays load that saved copy instead of the original file.
				if (TextUtils.isEmpty(getImageItem(position).getWrapped())) {
					imageLoader.displayImage(Uri.decode(Uri.fromFile(new File(getImageItem(position).getImg())).toString()), preview, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {


						}

						@Override
						public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {


						}

						// Loading finished: keep a local copy of the bitmap for the upload
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The file name is the current time in milliseconds plus ".jpg", so a
							// time of 123456 ms gives 123456.jpg.
							File f = BitmapUtil.saveBitmap(loadedImage, System.currentTimeMillis() + ".jpg");
							getImageItem(position).setWrapped(f.getAbsolutePath());
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				else {
					// The display call is posted to the activity's inherited handler rather than
					// run inline.
					handler.post(new Runnable() {

						@Override
						public void run() {
							imageLoader.displayImage(Uri.decode(Uri.fromFile(new File(getImageItem(position).getWrapped())).toString()), preview, options);
						}
					});

				}
			}else{
				handler.post(new Runnable() {

					@Override
					public void run() {
						imageLoader.displayImage(img, preview, options);
					}
				});
			}

			return convertView;
		}

	}
}
