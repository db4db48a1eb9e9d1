/*
 * Screen for rating an ordered product. It shows the order's title, price and image, three
 * star-rating widgets for description, delivery and service, and a strip of picked photos that
 * stays hidden while none are chosen. It builds on CommentPublishActivity, which provides order,
 * imageList, productImage and the setup calls made in onCreate. This class adds the comment layout
 * and writes the three scores into AddCommentParams in customizeParams.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.net.requestparams.AddCommentParams;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.widget.StarCommentView;

public class AddCommentActivity extends CommentPublishActivity implements
        View.OnClickListener {

    private TextView titleView, priceView;

    private StarCommentView descStarView;
    private StarCommentView deliveryStarView;
    private StarCommentView serviceStarView;

    private FrameLayout photoContainer;

    private LinearLayout picsLayout;

    private void initCommentViews() {
        titleView = (TextView) findViewById(R.id.commnet_title);
        titleView.setText(order.getTitle());
        priceView = (TextView) findViewById(R.id.commnet_price);
        // The price from the order is shown with a currency sign in front.
        priceView.setText("￥" + order.getPrice());
        photoContainer = (FrameLayout) findViewById(R.id.commnet_photo_fr);

        descStarView = (StarCommentView) findViewById(R.id.vw_star_desc);
        deliveryStarView = (StarCommentView) findViewById(R.id.vw_star_express);
        serviceStarView = (StarCommentView) findViewById(R.id.vw_star_server);
        picsLayout = (LinearLayout) findViewById(R.id.rv_commnet_pics);

        // The commit button and the photo frame both send their clicks to this activity's onClick.
        findViewById(R.id.comment_commit).setOnClickListener(this);
        // Runs once during setup so the photo strip starts hidden when imageList is empty.
        updateGridVisibility();
        ImageLoader.getInstance().displayImage(order.getImg(), productImage, ImageOptions.getProductOptions());
        photoContainer.setOnClickListener(this);
    }


    @Override
    protected void updateGridVisibility() {

        // An empty list hides the strip with GONE, which frees its space; one or more images show
        // it.
        if (imageList.size() <= 0) {
            picsLayout.setVisibility(View.GONE);
        } else {
            picsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void customizeParams(AddCommentParams params) {
        // Each score is read from its star widget at the time this is called, so the current
        // ratings are what go into the request.
        params.setDelivery_score(deliveryStarView.getStartCont());
        params.setDesc_score(descStarView.getStartCont());
        params.setService_score(serviceStarView.getStartCont());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initCommentViews, whose findViewById calls need it; that
        // method also reads order and imageList, so it runs after the parent's setup calls.
        setContentView(R.layout.act_add_comment);
        setTitleText("评价");
        initViews();
        initPickDialog();
        initCommentViews();
    }
}
