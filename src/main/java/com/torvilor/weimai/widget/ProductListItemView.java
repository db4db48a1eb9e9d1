/*
 * Renders one market product row (image, title, profit, sales price with buyer count, and a
 * favorite marker) and turns taps into navigation or favorite toggling. bind stores the product
 * and fills the child views. A tap on the row opens a web page chosen by the groupon flag. A tap
 * on the favorite area sends the add or delete favorite request, depending on the current
 * is_favorite string. Both request handlers change the stored product's flag and call bind again,
 * so the icon follows the server's answer rather than the tap. bind must run before any click,
 * because the click paths read the stored product.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.GroupItemWebActivity;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.acc.FavDel;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ProductListItemView extends FrameLayout implements View.OnClickListener {

    private ImageView imageView;
    private TextView titleView;
    private TextView profitView;
    private TextView priceView;
    private TextView favView;

    /**
     * Last product passed to bind; click handling reads it and the favorite callbacks change it.
     */
    private MarkectProductFeed product;

    public ProductListItemView(Context context) {
        super(context);

        initViews();
    }

    public ProductListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ProductListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public ProductListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    /**
     * Inflates the row layout into this frame and caches the child views. It registers this view
     * as the click listener for both the whole row and the ry_fav container; onClick tells them
     * apart by identity and by id.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_product_list_item, this);
        imageView = (ImageView) findViewById(R.id.iv_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        profitView = (TextView) findViewById(R.id.tv_profit);
        priceView = (TextView) findViewById(R.id.tv_price);
        favView = (TextView) findViewById(R.id.tv_fav);

        this.setOnClickListener(this);

        findViewById(R.id.ry_fav).setOnClickListener(this);
    }

    /**
     * Groupon products (is_groupon == 1) open GroupItemWebActivity with item_url, falling back to
     * url when item_url is null or empty; every other product opens ItemWebActivity.
     */
    private void openItemPage() {
        if(null != product && product.getIs_groupon() == 1){
            if (StringUtils.isNotEmpty(product.getItem_url())) {
                Intent intent = new Intent(getContext(), GroupItemWebActivity.class);
                intent.putExtra("url", product.getItem_url());
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), GroupItemWebActivity.class);
                intent.putExtra("url", product.getUrl());
                getContext().startActivity(intent);
            }
        }else{
            // Used only when the product has no url: the product id, the stored user id and the
            // product mid fill the template's three %s slots, in that order.
            String urlFormat = "http://mall.store.example/wap/index/newstock?id=%s&cuid=%s&token=%s";
            String url = product.getUrl();
            if (StringUtils.isEmpty(url)) {
                url = String.format(urlFormat, product.getId(), UserPrefs.getUserId(), product.getMid());
            }

            Intent intent = new Intent(getContext(), ItemWebActivity.class);
            intent.putExtra("url", url);
            getContext().startActivity(intent);
        }
    }

    /**
     * Sends the delete-favorite request for this product; the id is parsed leniently, so a
     * non-numeric id becomes 0 instead of throwing.
     */
    private void cancelFavorite() {
        FavAddParams params = new FavAddParams();
        params.setType(1);
        params.setData_id(NumberUtils.toInt(product.getId(), 0));
        // The base handler reports results as BaseApiResult; the overrides cast them to FavResult
        // and forward to the typed methods.
        WeimaiHttpResponseHandler responseHandler = new WeimaiHttpResponseHandler() {
            public void handleFailure(int statusCode, FavResult t) {
                ToastUtils.showToast(getContext(), 0, "取消宝贝收藏失败");
            }

            public void handleSuccess(FavResult t) {
                // Sets the flag locally and rebinds, so the icon switches to the not-favorited
                // drawable without reloading the list.
                product.setIs_favorite("false");
                bind(product);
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

    /**
     * Sends the add-favorite request. Integer.parseInt throws NumberFormatException when the id is
     * not a decimal integer, so the id must be numeric here.
     */
    private void addFavorite() {
        FavAddParams params = new FavAddParams();
        params.setType(1);
        params.setData_id(Integer.parseInt(product.getId()));
        WeimaiHttpResponseHandler favHandler = new WeimaiHttpResponseHandler() {
            public void handleSuccess(FavResult t) {
                // "true" is one of the two strings that bind and onClick both read as favorited.
                product.setIs_favorite("true");
                bind(product);
                ToastUtils.showToast(getContext(), 0, "恭喜，宝贝收藏成功!");
            }

            public void handleFailure(int statusCode, FavResult t) {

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
     * A null argument leaves both the views and the stored product unchanged. profit_price and
     * fsprice are unboxed, so both must be non-null.
     */
    public void bind(MarkectProductFeed markectProductFeed) {
        if (markectProductFeed != null) {
            this.product = markectProductFeed;
            titleView.setText(product.getTitle());
            titleView.setText(product.getTitle());
            profitView.setText(PriceFormatter.profitText(product.getProfit_price().floatValue()));
            priceView.setText(PriceFormatter.salesStatus(product.getFsprice().floatValue(), "" + product.getCuser_count()));


            if (null != product.getPostage() && product.getPostage().floatValue() == 0.0F) {
            }

            if (null != product.getIs_groupon() && product.getIs_groupon() == 0) {
            }

            // is_favorite is a string: "1" and "true" count as favorited, and any other value
            // counts as not. It must be non-null for equals to be called.
            int drawableResId = (product.getIs_favorite().equals("1") || product.getIs_favorite().equals("true")) ? R.drawable.ic_product_faved : R.drawable.ic_product_nofav;
            final Drawable unselectedDrawable = getResources().getDrawable(drawableResId);

            favView.setCompoundDrawablesWithIntrinsicBounds(unselectedDrawable, null, null, null);

            // Clearing first keeps a reused row from showing the previous product's image while
            // the new one loads.
            imageView.setImageDrawable(null);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(product.getFirstImage(), imageView, ImageOptions.getGridTwoOptions());


        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            openItemPage();


        } else if (v.getId() == R.id.ry_fav) {
            // Uses the same favorited test as bind, so a tap always requests the opposite of the
            // state the icon shows.
            if (product.getIs_favorite().equals("1") || product.getIs_favorite().equals("true")) {
                cancelFavorite();
            } else {
                addFavorite();
            }
        }
    }

}
