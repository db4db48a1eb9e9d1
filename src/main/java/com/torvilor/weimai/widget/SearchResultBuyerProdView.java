/*
 * Displays a product card for search results in a rectangular or square layout, with image, title,
 * yuan price, sold count, and a like icon with its count. bind stores the product and fills the
 * views. Tapping the card opens the product page; tapping the like icon or its count sends the add
 * or delete favorite request. On success the handlers update the stored product's flag and count
 * and redraw only the like views, without rebinding the image.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.acc.FavDel;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.ToastUtils;

public class SearchResultBuyerProdView extends FrameLayout implements View.OnClickListener {

    private ImageView imageView;
    private TextView titleView;
    private TextView priceView;
    private TextView saleVolumeView;

    private ImageView likeIcon;
    private TextView likeNumView;

    /**
     * Selects the layout in initViews. Only the ViewShape constructor can choose Rect; the other
     * constructors run initViews with this Square default.
     */
    private ViewShape viewShape = ViewShape.Square;
    private MarkectProductFeed product;

    public SearchResultBuyerProdView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SearchResultBuyerProdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchResultBuyerProdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SearchResultBuyerProdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
    
    /**
     * viewShape is assigned before initViews, so the chosen layout is the one inflated. The shape
     * cannot change later because initViews runs only from constructors.
     */
    public SearchResultBuyerProdView(@NonNull Context context, ViewShape vs) {
        super(context);
        this.viewShape = vs;
        initViews();
    }

    public enum ViewShape{
        Rect, Square
    }
    
    private void initViews(){

        if(this.viewShape == ViewShape.Rect){
            inflate(getContext(), R.layout.vw_search_result_buyer_p_rect, this);
        }else{
            inflate(getContext(), R.layout.vw_search_result_buyer_p_sqr, this);
        }
        // Both layouts must define these same ids, since the lookups are shared.
        imageView = (ImageView)findViewById(R.id.iv_img);
        titleView = (TextView)findViewById(R.id.tv_title);
        priceView = (TextView)findViewById(R.id.tv_price);
        saleVolumeView = (TextView)findViewById(R.id.tv_sale_volumes);
        likeNumView = (TextView)findViewById(R.id.tv_like_num);
        likeIcon = (ImageView)findViewById(R.id.iv_like);
        
        likeIcon.setOnClickListener(this);
        likeNumView.setOnClickListener(this);

        this.setOnClickListener(this);
    }
    
    private void cancelFavorite() {
        FavAddParams params = new FavAddParams();
        params.setType(1);
        // Integer.parseInt throws on a non-numeric id, so the product id must be a decimal
        // integer.
        params.setData_id(Integer.parseInt(product.getId()));
        WeimaiHttpResponseHandler responseHandler = new WeimaiHttpResponseHandler() {
            public void handleFailure(int statusCode, FavResult t) {

            }

            public void handleSuccess(FavResult t) {
                product.setIs_favorite("false");
                // Clamped at zero: a count of 0 stays 0 rather than becoming -1.
                product.setFavoriteNum(Math.max(0, product.getFavoriteNum() - 1));

                updateFavoriteState();

                ToastUtils.showToast(getContext(), 0, "取消宝贝收藏成功");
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
        
        new FavDel(params, responseHandler).access();
    }

    private void addFavorite() {
        FavAddParams params = new FavAddParams();
        params.setType(1);
        params.setData_id(Integer.parseInt(product.getId()));
        WeimaiHttpResponseHandler favHandler = new WeimaiHttpResponseHandler() {
            public void handleSuccess(FavResult t) {
                product.setIs_favorite("true");
                // Example: a count of 12 becomes 13, and updateFavoriteState switches the icon to
                // ic_p_like.
                product.setFavoriteNum(product.getFavoriteNum()+1);
                
                updateFavoriteState();
                
                ToastUtils.showToast(getContext(), 0, "恭喜，宝贝收藏成功!");
            }

            public void handleFailure(int statusCode, FavResult t) {
                System.out.println("is onFailure " + statusCode);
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

        new FavAdd(params, favHandler).access();
    }
    
    /**
     * Uses the same favorited rule as the click handler: is_favorite "1" or "true" shows the liked
     * icon, and any other value shows the unliked one. It also rewrites the count text from the
     * stored product.
     */
    private void updateFavoriteState(){
        if (product.getIs_favorite().equals("1") || product.getIs_favorite().equals("true")) {
            likeIcon.setImageResource(R.drawable.ic_p_like);
        } else {
            likeIcon.setImageResource(R.drawable.ic_p_unlike);
        }
        likeNumView.setText("" + product.getFavoriteNum());
    }

    /**
     * A null argument is ignored. fsprice is unboxed, so it must be non-null, and the order count
     * is formatted with %d, so it must be an integral value.
     */
    public void bind(MarkectProductFeed pf){
        if (pf != null) {

            this.product = pf;

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(product.getFirstImage(), imageView, ImageOptions.getProductOptions());
            titleView.setText(product.getTitle());
            priceView.setText(PriceFormatter.yuanPrice(product.getFsprice().floatValue()));
            saleVolumeView.setText(String.format("已售%d件", product.getOrderNum()));
            likeNumView.setText("" + product.getFavoriteNum());
            
            updateFavoriteState();

        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            AppUtils.openProductPage(getContext(), product);
        } else {
            // Only the like icon and its count react here; both ids share one branch.
            switch (v.getId()){
                case R.id.tv_like_num:
                case R.id.iv_like:
                    if (product.getIs_favorite().equals("1") || product.getIs_favorite().equals("true")) {
                        cancelFavorite();
                    } else {
                        addFavorite();
                    }
                    break;
            }
            
        }
    }
}
