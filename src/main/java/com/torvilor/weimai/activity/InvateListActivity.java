/*
 * Shows one of two server lists of shops in a pull-to-refresh list: tab 1 fetches a single record
 * through InviteFormeAcc, and tab 2 fetches a list through InviteParnersAcc. onCreate reads the
 * starting tab from the "type" extra and calls switchTab, which sets listType, moves the underline
 * and calls loadList. Each response handler replaces the shared invitors list and notifies
 * InvitorAdapter, and its onFinish ends the refresh and swaps between the list and the empty view.
 * InvitorAdapter reads the same invitors list and listType, so the product strip and one-key
 * button are shown only while tab 1 is selected. A share dialog built in onCreate is opened from a
 * button, and onActivityResult forwards results to its SSO handler.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.v4.Invitors;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.InviteAgentAcc;
import com.torvilor.weimai.net.acc.InviteFormeAcc;
import com.torvilor.weimai.net.acc.InviteParnersAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.widget.CircleImageView;
import com.torvilor.weimai.widget.MultiPictureView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InvateListActivity extends SwipeBackActivity{

    /**
     * Built once at the end of onCreate with a link that carries the current user id; the share
     * button and onActivityResult both reach it through this field.
     */
    private ShareSelectDialog shareDialog;
    protected PullToRefreshListView pullListView;
    private InvitorAdapter adapter;

    /**
     * Backing data for InvitorAdapter; each successful load clears and refills it, and each
     * onFinish checks its size to choose between the list and the empty view.
     */
    private List<Invitors> invitors = new ArrayList<Invitors>();

    private TextView invitorTab;
    private TextView parnerTab;
    private View invitorLine;
    private View parnerLine;
    private TextView employeeButton;
    private TextView ruleRef; // 游戏规则

    private int pageIndex = 1;

    /**
     * Tab ids shared with the "type" extra: InvateParnersActivity sends 1 for the invitor row and
     * 2 for the partner row.
     */
    private static final int INVATER = 1;
    private static final int PARNER = 2;

    /**
     * Set by loadList just before the tab-1 request is sent, and by both success handlers once a
     * response arrives.
     */
    private int loadedType = 1;

    /**
     * InvitorAdapter.getView also reads this while binding, so it has to be set before loadList
     * causes a redraw; any value other than 1 is handled as the partner tab.
     */
    private int listType = 1; // 当前列表类型
    private RelativeLayout emptyView;

    public void goBack(View v) {
        finish();
    }

    /**
     * 处理分享回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each link in the chain is null-checked, so results that arrive before the dialog, its
        // adapter or its SSO handler exist are ignored.
        if (shareDialog != null && shareDialog.getShareAdapter() != null
                && shareDialog.getShareAdapter().getSsoHandler() != null) {
            shareDialog.getShareAdapter().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }
    /**
     * 一键代理
     */
    private void oneKeyProxy(){
        // Sends an empty parameter set through InviteAgentAcc; success shows a toast and failure
        // goes to the shared failure handling in WeimaiHttpResponseHandler. The list is not
        // reloaded afterwards.
        FairyParams params = new FairyParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<FairyApiResult>() {
            @Override
            public void onSuccess(FairyApiResult result){
                handleSuccess(result);
            }

            public void handleSuccess(FairyApiResult res) {
                ToastUtils.showToast(InvateListActivity.this,"一键代理成功");
            }

            // Left empty because this request does not drive the pull-to-refresh indicator.
            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, FairyApiResult result){
                handleFailure(statusCode, result);
            }

            public void handleFailure(int statusCode, FairyApiResult result) {
                WeimaiHttpResponseHandler.handleCommonFailure(InvateListActivity.this, statusCode, result);
            }
        };
        new InviteAgentAcc(params, handler).access();
    }


    /**
     * Type 1 goes to loadSelfInvitor; every other value fetches the partner list. For type 1
     * loadedType is set before the request is sent, for other types only when a response succeeds.
     */
    private void loadList(final int type) {
        if (type == INVATER) {
            loadedType = type;
            loadSelfInvitor(type);
        } else {
            FairyParams params = new FairyParams();
            WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<List<Invitors>>>() {
                @Override
                public void onSuccess(CommonApiResult<List<Invitors>> results) {
                    handleSuccess(results);
                }

                // The whole list is replaced on each success, so both pull-down and pull-up end
                // with only the latest response shown; a null data field leaves the list empty.
                public void handleSuccess(CommonApiResult<List<Invitors>> res) {
                    loadedType = type;
                    invitors.clear();
                    if(res.getData() != null)
                        invitors.addAll(res.getData());
                    adapter.notifyDataSetChanged();
                }

                // Ends the refresh animation and picks the list or the empty view from the current
                // size of invitors; for example, if this follows a failure that cleared the list,
                // the size is 0 and the empty view is shown.
                @Override
                public void onFinish() {
                    pullListView.onRefreshComplete();
                    if(invitors.size() == 0){
                        showEmptyState(true);
                    }else{
                        showEmptyState(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, CommonApiResult<List<Invitors>> results) {
                    handleFailure(statusCode, results);
                }

                // Clearing here makes the size check in onFinish choose the empty view whenever
                // onFinish follows this failure.
                public void handleFailure(int statusCode, CommonApiResult<List<Invitors>> res) {
                    invitors.clear();
                }
            };
            new InviteParnersAcc(params, handler).access();
        }
    }

    /**
     * After each call exactly one of the list and the empty view is visible.
     */
    private void showEmptyState(boolean isEmpty){
        if(isEmpty){
            pullListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            pullListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches a single record through InviteFormeAcc and shows it as a one-row list, with the same
     * refresh and empty-view handling as the partner branch of loadList.
     */
    private void loadSelfInvitor(final int type) {
        FairyParams params = new FairyParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<Invitors>>() {
            @Override
            public void onSuccess(CommonApiResult<Invitors> results) {
                handleSuccess(results);
            }

            public void handleSuccess(CommonApiResult<Invitors> res) {
                loadedType = type;
                invitors.clear();
                // A null record gives zero rows, and after onFinish the empty view.
                if(res.getData() != null)
                    invitors.add(res.getData());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                pullListView.onRefreshComplete();
                if(invitors.size() == 0){
                    showEmptyState(true);
                }else{
                    showEmptyState(false);
                }
            }

            @Override
            public void onFailure(int statusCode, CommonApiResult<Invitors> results) {
                handleFailure(statusCode, results);
            }

            public void handleFailure(int statusCode, CommonApiResult<Invitors> res) {
                invitors.clear();
            }
        };
        new InviteFormeAcc(params, handler).access();
    }

    /**
     * Handles the title back button, both tabs, the rule link and the share button, dispatching by
     * view id. Tapping a tab that is already selected still calls switchTab, which reloads that
     * list.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_left_button:
                    goBack(v);
                    break;
                case R.id.divider_invator:
                    switchTab(INVATER);
                    break;
                case R.id.divider_parner:
                    switchTab(PARNER);
                    break;
                case R.id.rule_ref:
                    // Opens the rules page in SimpleWebActivity, passing the page address as
                    // "href" and a string resource as "title".
                    Intent intent = new Intent(InvateListActivity.this,
                            SimpleWebActivity.class);
                    intent.putExtra("href",
                            "http://mall.shop.example/guide/fenxiao.html");
                    intent.putExtra("title", getString(R.string.div_play_rule));
                    startActivity(intent);
                    break;
                case R.id.go_employee:
                    // shareDialog is assigned near the end of onCreate, and clicks can only be
                    // delivered after onCreate has returned, so it is set by the time this runs.
                    shareDialog.show();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Sets listType before loadList so the adapter binds rows for the new tab. For example,
     * switchTab(2) hides the first underline, shows the second and requests the partner list; any
     * type other than 1 is treated as 2.
     */
    private void switchTab(int type) {
        if (type == INVATER) {
            listType = INVATER;
            invitorLine.setVisibility(View.VISIBLE);
            parnerLine.setVisibility(View.GONE);
            loadList(listType);
        } else {
            listType = PARNER;
            invitorLine.setVisibility(View.GONE);
            parnerLine.setVisibility(View.VISIBLE);
            loadList(listType);
        }
        pageIndex = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invate_list);
        // Defaults to tab 1 when the extra is missing.
        listType = this.getIntent().getIntExtra("type", 1);
        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setOnClickListener(clickListener);
        invitorTab = (TextView) this.findViewById(R.id.divider_invator);
        parnerTab = (TextView) this.findViewById(R.id.divider_parner);
        invitorLine = this.findViewById(R.id.divider_invator_line);
        // The starting underline state assumes tab 1; the switchTab call at the end of onCreate
        // corrects it when the caller asked for type 2.
        invitorLine.setVisibility(View.VISIBLE);
        parnerLine = this.findViewById(R.id.divider_parner_line);
        parnerLine.setVisibility(View.GONE);

        ruleRef = (TextView) this.findViewById(R.id.rule_ref);
        employeeButton = (TextView) this.findViewById(R.id.go_employee);
        // setFlags replaces the paint's whole flag set with the underline flag, rather than adding
        // to the flags already set.
        ruleRef.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        emptyView = (RelativeLayout) this.findViewById(R.id.comment_empty);

        pullListView = (PullToRefreshListView) this  .findViewById(R.id.lst_feed);
        // BOTH enables pull-down and pull-up. Both callbacks reload the current tab through
        // loadList, and pull-down also resets pageIndex to 1.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadList(listType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList(listType);
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        // The adapter is attached before switchTab sends the first request, so the response
        // handlers find adapter already assigned.
        ListView lstFeed = pullListView.getRefreshableView();
        adapter = new InvitorAdapter();
        lstFeed.setAdapter(adapter);
        invitorTab.setOnClickListener(clickListener);
        parnerTab.setOnClickListener(clickListener);
        employeeButton.setOnClickListener(clickListener);
        ruleRef.setOnClickListener(clickListener);
        // The share link carries the current user id as a query parameter; the title and image are
        // fixed.
        String appLink = "http://mall.shop.example/activity?c_userid="+ UserPrefs.getUserId();
        shareDialog = new ShareSelectDialog(InvateListActivity.this, appLink, "来做我的小伙伴，一起赚钱一起飞", "", "http://static.shop.example/icon/ic_default_person.png", 0L, true);
        // Loads the tab the caller asked for and sets the matching underline.
        switchTab(listType);
    }

    /**
     * Binds each Invitors entry to vw_invate_item through a ViewHolder cached in the row's tag.
     * The row count follows invitors, and the item id is simply the position.
     */
    private class InvitorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return invitors.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final Invitors invitor = invitors.get(position);
            // Child views are inflated and looked up only for a new row; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(InvateListActivity.this)
                        .inflate(R.layout.vw_invate_item, parent, false);
                holder.avatar = (CircleImageView) convertView
                        .findViewById(R.id.shop_person_img);
                holder.shopName = (TextView) convertView
                        .findViewById(R.id.shop_name);
                holder.weixinBind = (ImageView) convertView
                        .findViewById(R.id.weixin_bind);
                holder.qqBind = (ImageView) convertView
                        .findViewById(R.id.qq_bind);
                holder.weiboBind = (ImageView) convertView
                        .findViewById(R.id.weibo_bind);
                holder.invitorLayout = (LinearLayout) convertView
                        .findViewById(R.id.invator_layout);
                holder.pictures = (MultiPictureView) convertView
                        .findViewById(R.id.pics);
                holder.oneKeyProxyButton = (TextView) convertView.findViewById(R.id.onekey_proxy);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind, recycled rows included; it does not depend
            // on position.
            holder.oneKeyProxyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneKeyProxy();
                }
            });
            // Both branches go through ImageLoader, so a recycled avatar view is always handed to
            // the loader again with this row's value, or with null.
            if (!TextUtils.isEmpty(invitor.getShoplogo())) {
                ImageLoader.getInstance().displayImage(invitor.getShoplogo(), holder.avatar);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.avatar);
            }
            holder.shopName.setText(invitor.getShop_name());
            // Each of the three account icons is set in both branches, so a recycled row never
            // keeps the previous row's icon. A non-empty value picks the normal icon, and an empty
            // or null value picks the unbind2 variant.
            if (StringUtils.isNotEmpty(invitor.getQq())) {
                holder.qqBind.setImageResource(R.drawable.ic_shop_edit_qq_small);
            } else {
                holder.qqBind
                        .setImageResource(R.drawable.ic_shop_edit_qq_small_unbind2);
            }
            if (StringUtils.isNotEmpty(invitor.getWeixin())) {
                holder.weixinBind
                        .setImageResource(R.drawable.ic_shop_edit_weixin_small);
            } else {
                holder.weixinBind
                        .setImageResource(R.drawable.ic_shop_edit_weixin_small_unbind2);
            }
            if (StringUtils.isNotEmpty(invitor.getSina_uid())) {
                holder.weiboBind
                        .setImageResource(R.drawable.ic_shop_edit_weibo_small);
            } else {
                holder.weiboBind
                        .setImageResource(R.drawable.ic_shop_edit_weibo_small_unbind2);
            }

            // Checks the activity's current listType at bind time, not the tab the data was loaded
            // for.
            if (listType == INVATER) {
                holder.invitorLayout.setVisibility(View.VISIBLE);

                List<ProductInfoMiddle> products = invitor.getProducts();
                // Builds one image URL per product, in order; for example, three products give a
                // three-element list, which is passed as both arguments of setPictures.
                if (products != null && products.size() != 0) {
                    int max = products.size();
                    List<String> list = new ArrayList<String>(max);
                    for (int i = 0; i < max; i++) {
                        list.add(products.get(i).getImg());
                    }

                    holder.pictures.setPictures(list, list);

                }

                // The button is enabled only when the shop URL is non-empty; null counts as empty.
                if(StringUtils.isEmpty(invitor.getShop_url())){
                    holder.oneKeyProxyButton.setEnabled(false);
                }else {
                    holder.oneKeyProxyButton.setEnabled(true);
                }
            } else {
                holder.invitorLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Child views of one row, looked up once when the row is inflated and stored in its tag.
     */
    final class ViewHolder {
        CircleImageView avatar;
        TextView shopName, oneKeyProxyButton;

        LinearLayout invitorLayout;
        MultiPictureView pictures;
        ImageView weixinBind, qqBind, weiboBind;
    }
}
