/*
 * Lists ways to add a product for one item configuration passed in the intent. A pull-to-refresh
 * list gets a header built from that configuration, whose container is later filled with banners,
 * and rows of recommended items two at a time. loadData sends two HomeService requests keyed by
 * the configuration id; BannerHandler rebuilds the header banners and RecommendHandler hands each
 * page to RecommendAdapter. Pulling to refresh repeats both requests, and onResume attaches a
 * scroll listener that pauses image loading while the list moves.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.CategoryItemDTO;
import com.torvilor.weimai.dto.ItemApplyDTO;
import com.torvilor.weimai.dto.ItemConfigDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.service.HomeService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.BlurUtil;
import com.torvilor.weimai.widget.PagedAdapter;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.List;

@SuppressLint("InflateParams")
public class AddItemDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener  {

	private PullToRefreshListView listView;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used for both columns of each recommendation row: a default image while loading, for an
	 * empty address and on failure, cached in memory but not on disk, with EXIF orientation
	 * applied.
	 */
	protected com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img)
			.showImageForEmptyUri(R.drawable.ic_default_img).showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).build();

	/**
	 * The two true flags pause image loading while the list is scrolled and while it is flung.
	 */
	private com.nostra13.universalimageloader.core.listener.PauseOnScrollListener scrollListener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(imageLoader, true, true);

	private RecommendAdapter recommendAdapter = new RecommendAdapter();

	/**
	 * Must come from the "item_config" extra, since addHeader and every request read it without a
	 * null check.
	 */
	private ItemConfigDTO itemConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_item_detail);

		String title = getIntent().getStringExtra("title");
		itemConfig = (ItemConfigDTO) getIntent().getSerializableExtra("item_config");
		// An empty or missing title falls back to the default title text.
		if (TextUtils.isEmpty(title)) {
			setTitleText("添加商品");
		}
		else {
			setTitleText(title);
		}

		View leftView = findViewById(R.id.title_left_button);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list is set up before the header is added because addHeader attaches to it, and the
		// header exists before loadData so headerContainer is set when banners arrive.
		initListView();
		addHeader(itemConfig);
		loadData();
	}

	/**
	 * Holds the banner views; set in addHeader and emptied on each banner response.
	 */
	private LinearLayout headerContainer;
	/**
	 * A logo is requested only when its address is non-empty, otherwise that ImageView is left
	 * untouched. Tapping the self section opens ItemActivityV2 with the same configuration.
	 */
	private void addHeader(final ItemConfigDTO config) {
		View header = LayoutInflater.from(this).inflate(R.layout.view_add_item_header, null);
		View selfLayout = header.findViewById(R.id.self_layout);
		TextView selfTitle = (TextView) header.findViewById(R.id.self_title);
		TextView selfContent = (TextView) header.findViewById(R.id.self_content);
		TextView marketTitle = (TextView) header.findViewById(R.id.market_title);
		TextView marketContent = (TextView) header.findViewById(R.id.market_content);
		ImageView addItemImage = (ImageView) header.findViewById(R.id.add_item_image);
		ImageView addItemMarketImage = (ImageView) header.findViewById(R.id.add_item_market_image);

		selfTitle.setText(config.getSelfTitle());
		selfContent.setText(config.getSelfContent());
		marketTitle.setText(config.getMarketTitle());
		marketContent.setText(config.getMarketContent());

		if (!TextUtils.isEmpty(config.getSelfLogo())) {
			imageLoader.displayImage(config.getSelfLogo(), addItemImage);
		}

		if (!TextUtils.isEmpty(config.getMarketLogo())) {
			imageLoader.displayImage(config.getMarketLogo(), addItemMarketImage);
		}

		selfLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddItemDetailActivity.this, ItemActivityV2.class);
				intent.putExtra("item_config", config);
				startActivity(intent);
			}
		});

		// Added as a list header, so it scrolls with the rows and sits above the adapter's items.
		listView.getRefreshableView().addHeaderView(header);
		headerContainer = (LinearLayout) header.findViewById(R.id.container_layout);
	}

	private void initListView() {

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.getRefreshableView().setDivider(null);
		listView.getRefreshableView().setFastScrollEnabled(true);
		listView.getRefreshableView().setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time in abbreviated form and is set before
				// the reload starts.
				String label = DateUtils.formatDateTime(AddItemDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + label);
				refreshData();
			}
		});
		listView.setAdapter(recommendAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onResume() {

		super.onResume();
		bindScrollListener();
	}

	private void loadData() {
		// Both requests use the configuration id; recommendations restart at page 1 here and on
		// every refresh.
		HomeService.getItemApply(bannerHandler, itemConfig.getId());
		HomeService.getRecommendedItem(recommendHandler, itemConfig.getId(), 1);
	}

	class BannerHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message message) {

			@SuppressWarnings("unchecked")
			List<ItemApplyDTO> templateList = (List<ItemApplyDTO>) message.obj;
			// Clearing first makes a refresh replace the banners instead of adding a second set; a
			// null or empty list leaves the container empty.
			headerContainer.removeAllViews();
			if (templateList != null && templateList.size() != 0) {
				for (final ItemApplyDTO item : templateList) {
					View bannerItem = LayoutInflater.from(AddItemDetailActivity.this).inflate(R.layout.view_add_item_banner, null);
					final ImageView bannerImage = (ImageView) bannerItem.findViewById(R.id.banner_image);
					TextView bannerTitle = (TextView) bannerItem.findViewById(R.id.banner_title);
					TextView bannerSubtitle = (TextView) bannerItem.findViewById(R.id.banner_subtitle);
					final View blurLayer = bannerItem.findViewById(R.id.blur_layer);

					bannerTitle.setText(item.getTitle());
					bannerSubtitle.setText(item.getContent());

					bannerItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AddItemDetailActivity.this,ItemWebActivity.class);
							intent.putExtra("url", item.getHref());
							startActivity(intent);
						}
					});

					// Loaded without a target view; the bitmap is set by hand once loading
					// completes, and failure or cancellation leave the banner image as it was.
					imageLoader.loadImage(item.getImgUrl(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						}

						// Loading finished: blur the banner background and show the image
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							BlurUtil.blurViewBackground(AddItemDetailActivity.this, bannerImage, blurLayer);
							bannerImage.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

					headerContainer.addView(bannerItem);
				}
			}
		}

		@Override
		public void onMessageError(Message message) {
		}
	}

	class RecommendViewHolder{
		ImageView coverImage;
		TextView  title1;
		TextView  price1;
		View      item1;

		ImageView coverImage2;
		TextView  title2;
		TextView  price2;
		View      item2;
	}

	class RecommendAdapter extends PagedAdapter<CategoryItemDTO>{

		@Override
		public void loadPage(int page) {
			HomeService.getRecommendedItem(
					recommendHandler,itemConfig.getId(), page);
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {

			final CategoryItemDTO dto1,dto2;
			if(items.size()>position*2){
				dto1 = recommendAdapter.items.get(position*2);
			}
			else {
				dto1 = null;
			}
			if(items.size()>position*2+1){
				dto2 = recommendAdapter.items.get(position*2+1);
			}
			else {
				dto2 = null;
			}

			RecommendViewHolder holder;
			// Views are inflated and looked up once per row view and kept in its tag; recycled
			// rows reuse them.
			if(convertView == null){
				holder = new RecommendViewHolder();
				convertView=LayoutInflater.from(AddItemDetailActivity.this).inflate(R.layout.view_add_recommend_item, parent, false);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.item_img1);
				holder.coverImage2 = (ImageView) convertView.findViewById(R.id.item_img2);
				holder.title1 = (TextView) convertView.findViewById(R.id.item_title1);
				holder.title2 = (TextView) convertView.findViewById(R.id.item_title2);
				holder.price1 = (TextView) convertView.findViewById(R.id.item_price1);
				holder.price2 = (TextView) convertView.findViewById(R.id.item_price2);
				holder.item1 = convertView.findViewById(R.id.item1);
				holder.item2 = convertView.findViewById(R.id.item2);
				convertView.setTag(holder);
			}
			else{
				holder = (RecommendViewHolder) convertView.getTag();
			}

			if(dto1!=null){
				holder.item1.setVisibility(View.VISIBLE);
				final String url=dto1.getUrl();
				imageLoader.displayImage(dto1.getImg(), holder.coverImage, displayOptions);
				holder.title1.setText(dto1.getTitle());
				holder.price1.setText("￥"+AppUtils.formatPrice(dto1.getPrice()));
				// The listener is set on every bind so a recycled row opens the URL of the item it
				// now shows, not the one it showed before.
				convertView.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent about =new Intent(AddItemDetailActivity.this,ItemWebActivity.class);
						about.putExtra("url", url);
						startActivity(about);
					}
				});
			}
			else{
				holder.item1.setVisibility(View.GONE);
			}
			if(dto2!=null){
				holder.item2.setVisibility(View.VISIBLE);
				final String url=dto2.getUrl();
				imageLoader.displayImage(dto2.getImg(), holder.coverImage2, displayOptions);
				holder.title2.setText(dto2.getTitle());
				holder.price2.setText("￥"+AppUtils.formatPrice(dto2.getPrice()));
				convertView.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent about =new Intent(AddItemDetailActivity.this,ItemWebActivity.class);
						about.putExtra("url", url);
						startActivity(about);
					}
				});
			}
			else{
				holder.item2.setVisibility(View.GONE);
			}

			return convertView;
		}

		// Two items per row; an odd last item is left out
		@Override
		public int getCount() {
			// Worked example: 6 items give 3 rows, while 5 items give 2 rows and item index 4 is
			// never shown.
			return recommendAdapter.items.size() % 2 == 0 ? recommendAdapter.items.size() / 2 : (recommendAdapter.items.size() - 1) / 2;
		}

	}

	class RecommendHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message message) {

			// The refresh indicator is stopped on every page reply, including the first load and
			// later pages.
			listView.onRefreshComplete();
			PageDTO<CategoryItemDTO> dto = (PageDTO<CategoryItemDTO>) message.obj;
			recommendAdapter.setPage(dto);
		}

		@Override
		public void onMessageError(Message message) {
		}
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so both handlers
	 * exist by the time loadData uses them even though they are declared down here.
	 */
	private BannerHandler bannerHandler = new BannerHandler();
	private RecommendHandler recommendHandler = new RecommendHandler();

	protected void refreshData() {

		// A refresh reloads the banners and restarts recommendations at page 1.
		loadData();
	}

	private void bindScrollListener() {
		listView.setOnScrollListener(scrollListener);
	}
}
