/*
 * Shows the user's own products in a searchable, paged list and returns the one they select to the
 * calling screen. Entering a keyword or pulling the list calls loadProducts, which sends the
 * keyword, the filter type and pageNo, then appends the results to the shared products list and
 * advances pageNo. The adapter draws that list and keeps at most one product's isSel flag set. The
 * search_cancel button returns that product with RESULT_OK, and edits made in ShopManageActivity
 * come back through onActivityResult.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.net.acc.ProductListMiddleAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductMiddleListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.DrawableCenterTextView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("InflateParams")
public class SearchProductImActivity extends BaseActivity {
	
	protected PullToRefreshListView refreshList;
	private String keyword;
	private ImageView backToTopButton;
	private EditText searchEdit;
	private TextView cancelButton;
	private LinearLayout emptyLayout;
	private TextView emptyText;
	private ImageView emptyImage;
	private TextView emptyAddButton;
	private TextView emptyAddProxyButton;
	
	private ImageView backButton;
	private TextView selectButton;
	private PopupWindow filterPopup;
	private DrawableCenterTextView productTypeButton;
	private DrawableCenterTextView shopTypeButton;
	
	private Drawable topIcon;
	private Drawable recommendIcon;
	private Drawable offlineIcon;
	private List<ProductInfoMiddle> products = new ArrayList<ProductInfoMiddle>();
	private ProductListAdapter adapter;
	/**
	 * Page to request next; 1 means the response replaces the list instead of being appended to
	 * it.
	 */
	private int pageNo=1;
	/**
	 * Filter sent as the request's param: 1 after choosing "自营" (self-run), 2 after choosing "代理"
	 * (proxy).
	 */
	private int productType=1;
	/**
	 * Puts one space-padded slot per flag before the title and draws an icon over it. With both
	 * flags set, hint is four spaces: recommend goes on [2,3), then the indices move back to [0,1)
	 * for top. The result is top icon, space, recommend icon, space, title. With only one flag,
	 * the hint is two spaces and the icon lands on [0,1).
	 */
	private SpannableString buildTitle(ProductInfoMiddle product) {
		SpannableString spannableString = null; 
		ImageSpan top=null;
		ImageSpan recommend=null;
		String title=product.getItemName();
		int spannum = 0;
		if(product.getIs_top()==1) {
			top = new ImageSpan(topIcon, ImageSpan.ALIGN_BASELINE);
			spannum++;
		}
		if(product.getIs_recommend() == 1) {
			recommend = new ImageSpan(recommendIcon, ImageSpan.ALIGN_BASELINE);
			spannum++;
		}
		String hint = "";
		if(spannum == 0)
			spannableString = new SpannableString(title);
		else {
			for(int s = 0; s < spannum; s++) {
				hint += "  ";
			}
			spannableString = new SpannableString(hint + title);
			int startsp = hint.length() - 2;
			int endsp = hint.length() - 1;
			if(product.getIs_recommend() == 1) {
				spannableString.setSpan(recommend, startsp, endsp, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				endsp = startsp - 1;
				startsp -= 2;
			}
			if(product.getIs_top() == 1) {
				spannableString.setSpan(top, startsp, endsp, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return spannableString;
	}
	private void loadDrawables() {
		topIcon = getResources().getDrawable(R.drawable.ic_shop_ding);
		// ImageSpan draws the drawable inside its bounds, so each icon is sized to its intrinsic
		// size here; without this it would render with zero size.
		topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(), topIcon.getIntrinsicHeight());
		recommendIcon = getResources().getDrawable(R.drawable.ic_shop_recomm);
		recommendIcon.setBounds(0, 0, recommendIcon.getIntrinsicWidth(), recommendIcon.getIntrinsicHeight());
		offlineIcon = getResources().getDrawable(R.drawable.ic_shop_offline);
		offlineIcon.setBounds(0, 0, offlineIcon.getIntrinsicWidth(), offlineIcon.getIntrinsicHeight());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_marcket_search_im);
		initViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View parent = inflater.inflate(R.layout.view_filter_search_im, null);
		// Focusable popup that is 130dp wide, converted to pixels for the current screen density.
		filterPopup = new PopupWindow(parent, DensityUtil.dip2px(this, 130.0F), LayoutParams.WRAP_CONTENT, true);
		// Even an empty background lets the focusable popup close on an outside touch or a back
		// press.
		filterPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		selectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the popup below the select button, pulled up by 12 pixels.
				filterPopup.showAsDropDown(v, 0, -12);
			}
		});

		productTypeButton = (DrawableCenterTextView)parent.findViewById(R.id.sel_product);
		productTypeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only records the filter; it takes effect on the next search or pull-to-refresh,
				// not immediately.
				productType = 1;
				selectButton.setText("自营");
				filterPopup.dismiss();
			}
		});
		
		shopTypeButton = (DrawableCenterTextView)parent.findViewById(R.id.sel_shop);
		shopTypeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				productType = 2;
				selectButton.setText("代理");
				filterPopup.dismiss();
			}
		});
		
	}
	
	/**
	 * Swaps the list for the empty layout and also offers the button that opens MarkectActivityV4.
	 */
	public void showEmptyView() {
			refreshList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyAddProxyButton.setVisibility(View.VISIBLE);
			
			emptyText.setText("您还没有此类商品哦！");
			emptyImage.setImageResource(R.drawable.ic_product_search_empty);
	}
	
	/**
	 * Callers set pageNo first: 1 for a fresh search, left unchanged to fetch the next page.
	 */
	public void reload() {
			loadProducts();
	}
	
	public void loadProducts() {
		ProductMiddleListParams params = new ProductMiddleListParams();
		params.setParam(productType);
		params.setOrder("etime");
		// The keyword is sent only when it is non-null and non-empty.
		if(StringUtils.isNotEmpty(keyword))
			params.setKeyword(keyword);
		params.setPageno(pageNo);
		
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			// Set only by a failed request, so that onFinish does not show the empty view after a
			// failure.
			private boolean failed;

			public void handleSuccess(
					CommonApiResult<ListDataDTO<ProductInfoMiddle>> res) {
				if (res.getData() != null) {
					if(res.getData().getList() != null) {
						// 更新
						if(pageNo==1) {
							products.clear();
						}
						products.addAll(res.getData().getList());
						adapter.notifyDataSetChanged();
						// 加载成功
						pageNo++;
					}
				}
			}

			public void handleFailure(
					int what,
					CommonApiResult<ListDataDTO<ProductInfoMiddle>> res) {
				failed = true;
				ToastUtils.showToast(SearchProductImActivity.this, R.drawable.ic_toast_failed, "加载失败，请下拉重试");
			}

			@Override
			public void onFinish() {
				// Ends the pull-to-refresh indicator whatever the outcome.
				refreshList.onRefreshComplete();
				// The empty view appears only when there are no products and the request did not
				// fail; otherwise the list stays visible.
				if (products.size() == 0 && !failed) {
					showEmptyView();
				} else {
					refreshList.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int what, BaseApiResult res) {
				// The raw result is cast to the generic CommonApiResult that the typed handlers
				// expect.
				handleFailure(what, (CommonApiResult) res);
			}

			@Override
			public void onSuccess(BaseApiResult res) {
				handleSuccess((CommonApiResult) res);
			}
		};
		// Sends the request; the results reach the handler above through its onSuccess or
		// onFailure, and then onFinish.
		ProductListMiddleAcc acc = new ProductListMiddleAcc(params, handler);
		acc.access();
	}
	
	protected void initViews() {
		// The icons must exist before any row is bound, because buildTitle wraps them in spans.
		this.loadDrawables();
		
		searchEdit = (EditText)findViewById(R.id.search_content);
		cancelButton = (TextView)findViewById(R.id.search_cancel);
		backButton = (ImageView)findViewById(R.id.search_back);
		selectButton = (TextView)findViewById(R.id.search_select);
		emptyImage = (ImageView)findViewById(R.id.emp_img);
		emptyText = (TextView) findViewById(R.id.emp_text);
		emptyAddButton = (TextView) findViewById(R.id.emp_add);
		emptyAddButton.setText("添加自营商品");
		emptyAddProxyButton = (TextView) findViewById(R.id.emp_add_proxy);
		backToTopButton = (ImageView) findViewById(R.id.back_top);
		refreshList = (PullToRefreshListView)findViewById(R.id.lst_feed);
		
		// Enables both pull-down (reload from the first page) and pull-up (next page).
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setOnScrollListener(scrollListener);

		emptyLayout = (LinearLayout) findViewById(R.id.comment_empty);
		emptyAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SearchProductImActivity.this,ItemActivityV2.class);
				startActivity(intent);
			}
		});
		emptyAddProxyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SearchProductImActivity.this,MarkectActivityV4.class);
				startActivity(intent);
			}
		});

		emptyText.setText("您还没有此类商品哦！");
		// The self-run add button is shown from the start, while the proxy add button is made
		// visible only in showEmptyView.
		emptyAddButton.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		refreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("1111111111111111 onPullDownToRefresh");
				// Resetting to page 1 makes the response replace the list.
				pageNo=1;
				reload();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("1111111111111111 onPullUpToRefresh");
				// Keeps the current pageNo, so the response is appended as the next page.
				reload();
			}
		});
		
		adapter=new ProductListAdapter(this);
		refreshList.setAdapter(adapter);
		
		refreshList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted by one to index products, treating position 0 as a
				// non-product row.
				ProductInfoMiddle product=products.get(position-1);
				Intent intent=new Intent(SearchProductImActivity.this,ShopManageActivity.class);
				intent.putExtra("product", product);
				// The request code 10211 is matched in onActivityResult to merge edits back into
				// the list.
				startActivityForResult(intent, 10211);
			}
		});
		
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				System.out.println("1111111111111111 gggggg actionId:"+actionId+"  "+(event!=null?event.getKeyCode():0));
				boolean handled = false;
				
				// Searches on the soft keyboard's send action or on a hardware Enter key.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// the soft keyboard's send action may come without a key event
					if (event == null) {
						pageNo=1;
						keyword=searchEdit.getText().toString();
						reload();
					} else {
						// Only the key release starts a search, so a single Enter press produces
						// one request instead of two.
						switch (event.getAction()) {
							case KeyEvent.ACTION_DOWN: { 
								break;
							}
							case KeyEvent.ACTION_UP: { 
								pageNo=1;
								keyword=searchEdit.getText().toString();
								System.out.println("1111111111111111 gggggg");
								reload();
								break;
							}
						}
					}
					// Both the down and up events are consumed, so the editor does no further
					// handling of Enter.
					handled = true;
				}
				return handled;
			}
		});
		
		backToTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView list = refreshList.getRefreshableView();
				list.setSelection(0);
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the last product whose isSel is 1; the row click handler allows at most
				// one such product.
				ProductInfoMiddle sel_product=null;
				int size=products.size();
				for(int i=0;i<size;i++)
					sel_product=products.get(i).getIsSel()==1?products.get(i):sel_product;
				if(sel_product==null) {
					ToastUtils.showToast(SearchProductImActivity.this, R.drawable.ic_toast_failed, "你还没有选择要发送的商品");
				}else {
					Intent intent=new Intent();
					intent.putExtra("product", sel_product);
					setResult(RESULT_OK,intent);
					finish();
				}
					
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the ShopManageActivity request count, and only when that screen
		// reports RESULT_OK.
		if(resultCode == RESULT_OK && requestCode==10211) {
			ProductInfoMiddle product=(ProductInfoMiddle)data.getSerializableExtra("product");
			if(product!=null) {
				int size=products.size();
				for(int i=0;i<size;i++) {
					// Matches on item id. The loop breaks after the first match, so the remove
					// call below never shifts indices that are read later.
					if(product.getItemId() == products.get(i).getItemId()) {
						// A deleted product is dropped from the list; otherwise only a change in
						// shelf status is copied back.
						if(product.getIsDel() == 1) {
							products.remove(i);
							adapter.notifyDataSetChanged();
						} else if(product.getIs_shelf()!= products.get(i).getIs_shelf()) {
							products.get(i).setIs_shelf(product.getIs_shelf());
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Scrolling only controls the back-to-top button; the fling state case does nothing.
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The button is hidden while the first list position is at the top and shown once the
			// user scrolls past it.
			if (firstVisibleItem <= 0) {
				backToTopButton.setVisibility(View.GONE);
			} else {
				backToTopButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
    /**
     * Binds the activity's products list directly, so callers must call notifyDataSetChanged after
     * changing that list.
     */
    class ProductListAdapter extends BaseAdapter {

        private Context context;

        public ProductListAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {
            return products.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Declared final so the row click listener below acts on this position's product.
            final ProductInfoMiddle product = products.get(position);
            // Recycles rows: a new row is inflated and its views looked up once, then a reused row
            // gets its cached ViewHolder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_info41, parent, false);
                holder.itemImage = (ImageView)convertView.findViewById(R.id.item_img);
                holder.titleText = (TextView)convertView.findViewById(R.id.item_title);
                holder.priceText = (TextView)convertView.findViewById(R.id.item_price);
                holder.profitText = (TextView)convertView.findViewById(R.id.item_profit);
                holder.profitLayout = convertView.findViewById(R.id.ll_profit);
                holder.editButton = convertView.findViewById(R.id.item_edit);
                holder.agentImage = (ImageView)convertView.findViewById(R.id.item_agent);
                holder.salesText = (TextView)convertView.findViewById(R.id.sales_num);
                holder.stockText = (TextView)convertView.findViewById(R.id.store_num);
                holder.favoriteText = (TextView)convertView.findViewById(R.id.sales_fav);
                holder.dateText = (TextView)convertView.findViewById(R.id.date);
                holder.arrowImage=(ImageView)convertView.findViewById(R.id.navigation_arrows);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Reattached on every bind, so a recycled row always refers to the product currently
            // shown in it.
            convertView.setOnClickListener(new OnClickListener() {
            	@Override
    			public void onClick(View view) {
                	// Tapping an unselected row selects it and clears isSel on every other
                	// product. Tapping the selected row clears it, so at most one product is
                	// selected.
                	if(product.getIsSel()==0) {
                		((ImageView)view.findViewById(R.id.navigation_arrows)).setImageResource(R.drawable.ic_cate_sel);
                		// When the loop reaches the tapped product it sets that product's flag to
                		// 1, and every other product gets 0.
                		for(int i=0;i<products.size();i++)
                			if(products.get(i).getItemId()==product.getItemId())
                				product.setIsSel(1);
                			else
                				products.get(i).setIsSel(0);
                	}else {
                		((ImageView)view.findViewById(R.id.navigation_arrows)).setImageResource(R.drawable.ic_cate_nosel);
                		product.setIsSel(0);
                	}
                	// Rebinding every row refreshes each arrow icon from its isSel flag, including
                	// rows that were just deselected.
                	adapter.notifyDataSetChanged();
                }
            });
            holder.titleText.setText(buildTitle(product));
    		holder.salesText.setText("销量 " + product.getSales());
    		holder.stockText.setText("库存 " + product.getStock());
    		holder.favoriteText.setText("收藏 " + product.getFavorite());
    		// The arrow icon is set from the flag on every bind, because a recycled row may still
    		// show another product's state.
    		if(product.getIsSel()==1)
    			holder.arrowImage.setImageResource(R.drawable.ic_cate_sel);
        	else
        		holder.arrowImage.setImageResource(R.drawable.ic_cate_nosel);
    		// Type 1 (self-run) hides the profit row. Type 2 (proxy) shows the profit from pprice
    		// along with the agent badge.
    		switch (product.getType()) {
    			case 1:
    				holder.priceText.setText(PriceFormatter.yuanPrice(product.getPrice()));
    				holder.profitLayout.setVisibility(View.GONE);
    				holder.agentImage.setImageResource(R.drawable.ic_shop_self);
    				break;
    			case 2:
    				holder.priceText.setText(PriceFormatter.yuanPrice(product.getPrice()));
    				holder.profitLayout.setVisibility(View.VISIBLE);
    				holder.profitText.setText("￥" + AppUtils.formatPrice(product.getPprice()));
    				holder.agentImage.setImageResource(R.drawable.ic_agent);
    				break;
			}
    		// Universal Image Loader fetches the image into the row's view with the shared product
    		// display options.
    		ImageLoader.getInstance().displayImage(product.getImg(), holder.itemImage, ImageOptions.getProductOptions());
            
            return convertView;
        }

        /**
         * Holds one row's view references so that recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView itemImage;
            TextView priceText;
            TextView titleText;
            TextView profitText;
            View profitLayout;
            View editButton;
            TextView salesText;
    		TextView stockText;
    		TextView favoriteText;
    		TextView dateText;
    		ImageView agentImage;
    		ImageView arrowImage;
        }

    }
}
