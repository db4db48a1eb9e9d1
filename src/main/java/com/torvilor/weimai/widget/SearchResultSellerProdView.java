/*
 * Shows one product from a seller's search results. The layout is chosen by viewType (rect or
 * square) when the view is built, and bind then fills in the image, title, price and profit. A
 * click opens the bound product's page through AppUtils. viewType is read only in initViews during
 * construction, so only the three-argument constructor can choose Rect; the other constructors
 * always use Square.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

/**
 * 卖家（进货）搜索结果中的商品：图片、标题、价格和利润，点击进入商品详情。
 */
public class SearchResultSellerProdView extends FrameLayout implements View.OnClickListener {

    public enum SellerViewType {
        Rect, Square
    }

    /**
     * Square is the default for the XML and context-only constructors; no setter exists, so the
     * value is fixed once the view is built.
     */
    private SellerViewType viewType = SellerViewType.Square;
    private ImageView imageView;
    private TextView titleView;
    private TextView priceView;
    private TextView profitView;
    private MarkectProductFeed product;

    public SearchResultSellerProdView(Context context) {
        super(context);
        initViews();
    }

    public SearchResultSellerProdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchResultSellerProdView(Context context, SellerViewType viewType) {
        super(context);
        // This has to be assigned before initViews runs, because initViews chooses the layout from
        // it.
        this.viewType = viewType;
        initViews();
    }

    private void initViews() {
        if (viewType == SellerViewType.Rect) {
            // Both layouts must contain iv_img, tv_title, tv_price, tv_sale_volumes, iv_like and
            // tv_like_num, or the lookups and hides below fail.
            inflate(getContext(), R.layout.vw_search_result_buyer_p_rect, this);
        } else {
            inflate(getContext(), R.layout.vw_search_result_buyer_p_sqr, this);
        }
        imageView = (ImageView) findViewById(R.id.iv_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        priceView = (TextView) findViewById(R.id.tv_price);
        // The sales-volume text view is reused here to show the profit.
        profitView = (TextView) findViewById(R.id.tv_sale_volumes);
        // 卖家看利润，不显示收藏
        findViewById(R.id.iv_like).setVisibility(View.GONE);
        findViewById(R.id.tv_like_num).setVisibility(View.GONE);
        setOnClickListener(this);
    }

    public void bind(MarkectProductFeed feed) {
        // A null feed is ignored, so the previous product and its contents stay in place.
        if (feed == null) {
            return;
        }
        product = feed;
        ImageDisplayer.getInstance().display(feed.getFirstImage(), imageView, ImageOptions.getProductOptions());
        titleView.setText(feed.getTitle());
        // A null price or profit is shown as a formatted 0, not left blank.
        priceView.setText(PriceFormatter.yuanPrice(feed.getFsprice() == null ? 0 : feed.getFsprice().floatValue()));
        profitView.setText(PriceFormatter.profitText(
                feed.getProfit_price() == null ? 0 : feed.getProfit_price().floatValue()));
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first successful bind do nothing.
        if (product == null) {
            return;
        }
        AppUtils.openProductPage(getContext(), product);
    }
}
