/*
 * Entry screen for inviting partners: it shows two counts fetched from the server, links to
 * InvateListActivity for the detail list behind each count, and offers a share grid for an
 * invitation link built from the current user id. onCreate fills a ProductInfoMiddle with the
 * share title, link and image and copies them into the share fields. It then calls initViews,
 * which wires the clicks and starts both count requests, before ShareGridHelper is created. Grid
 * taps are passed to ShareGridHelper by position.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.Invitors;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.util.ShareGridHelper;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.InviteFormeAcc;
import com.torvilor.weimai.net.acc.InviteParnersAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.List;

public class InvateParnersActivity extends SwipeBackActivity {

    /**
     * Used only in onCreate to carry the share title, link and image into the share fields.
     */
    private ProductInfoMiddle product;
    private GridView shareGrid;
    private ShareGridHelper shareHelper;

    private String shareImage;
    private String shareText;
    private String shareTitle;
    private String shareUrl;

    private long itemId;
    private TextView parnerCountView, invitorCountView, ruleRef;

    /**
     * Both content rows open InvateListActivity, with the "type" extra set to 2 for the partner
     * row and 1 for the invitor row, matching the tab constants there. The intent declared in the
     * first case is reused by the rule_ref case, which is legal because a switch body is one
     * scope.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_parner_content:
                case R.id.ly_invate_content:
                    Intent intent = new Intent(InvateParnersActivity.this,
                            InvateListActivity.class);
                    if (v.getId() == R.id.ly_parner_content) {
                        intent.putExtra("type", 2);
                    } else {
                        intent.putExtra("type", 1);
                    }
                    startActivity(intent);
                    break;
                case R.id.rule_ref:
                    intent = new Intent(InvateParnersActivity.this,
                            SimpleWebActivity.class);
                    intent.putExtra("href",
                            "http://mall.shop.example/guide/fenxiao.html");
                    intent.putExtra("title", getString(R.string.div_play_rule));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run after setContentView. It also starts both count requests, whose handlers write into
     * the count views looked up here.
     */
    private void initViews(){
        shareGrid = (GridView) findViewById(R.id.share_grid);
        parnerCountView = (TextView) findViewById(R.id.my_parner_content);
        invitorCountView = (TextView) findViewById(R.id.my_invate_content);

        ruleRef = (TextView) findViewById(R.id.rule_ref);
        // setFlags replaces the paint's whole flag set with the underline flag.
        ruleRef.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.ly_parner_content).setOnClickListener(clickListener);
        findViewById(R.id.ly_invate_content).setOnClickListener(clickListener);
        ruleRef.setOnClickListener(clickListener);
        loadInvitorCount();
        loadParnerCount();
    }

    /**
     * The response holds a single record, so the shown count is 1 when data is present and 0
     * otherwise; a null response or a null data field shows 0.
     */
    private void loadInvitorCount() {
        FairyParams params = new FairyParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<Invitors>>() {
            @Override
            public void onSuccess(CommonApiResult<Invitors> results){
                handleSuccess(results);
            }

            public void handleSuccess(CommonApiResult<Invitors> res) {
                int count = 0;
                if(res != null && res.getData() != null){
                    count = 1;
                }
                invitorCountView.setText(String.valueOf(count));
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, CommonApiResult<Invitors> results){
                handleFailure(statusCode, results);
            }

            // On failure the count view keeps the text it had before.
            public void handleFailure(int statusCode, CommonApiResult<Invitors> res) {

            }
        };
        new InviteFormeAcc(params, handler).access();
    }

    private void loadParnerCount() {
        FairyParams params = new FairyParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<List<Invitors>>>() {
            @Override
            public void onSuccess(CommonApiResult<List<Invitors>> results) {
                handleSuccess(results);
            }

            // Shows the list length; for example, three partners display 3, and a null response or
            // null data displays 0.
            public void handleSuccess(CommonApiResult<List<Invitors>> res) {
                int count = 0;
                if(res != null && res.getData() != null){
                    count = res.getData().size();
                }
                parnerCountView.setText(String.valueOf(count));
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, CommonApiResult<List<Invitors>> results){
                handleFailure(statusCode, results);
            }

            public void handleFailure(int statusCode, CommonApiResult<List<Invitors>> res) {

            }
        };
        new InviteParnersAcc(params, handler).access();
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invate_parners);

        // The invitation link appends the current user id; the title and image are fixed values.
        product = new ProductInfoMiddle();
        product.setItemName("来做我的小伙伴，一起赚钱一起飞");
        product.setItem_url("http://mall.shop.example/activity?c_userid="+ UserPrefs.getUserId());
        product.setImg("http://static.shop.example/icon/ic_default_person.png");
        shareImage = product.getImg();
        shareTitle = product.getItemName();
        shareUrl = product.getItem_url();

        ((TextView) (this.findViewById(R.id.webViewTitle)))
                .setText(getString(R.string.home_invate_parners));
        findViewById(R.id.title_left_button).setClickable(true);

        initViews();


        // Created after initViews, so shareGrid is already assigned; at this point itemId is 0 and
        // shareText is null.
        shareHelper = new ShareGridHelper(this, shareGrid, shareUrl, shareTitle, shareText, shareImage, true, itemId, null);

        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ShareGridHelper decides what each grid position does.
                shareHelper.onItemClick(position);
            }
        });
    }
}
