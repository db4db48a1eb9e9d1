/*
 * Lists up to PAGE_SIZE shop products in a multiple-choice list and applies a batch action to the
 * checked ones. products and rows stay index-aligned: rows holds the labels the adapter shows, and
 * checked positions map back into products to build a dash-separated id string. Actions 1, 2 and 3
 * call the online, offline and delete APIs with the same params, and delete first asks for
 * confirmation. busy blocks overlapping calls; after success an app-event broadcast is sent and
 * the list reloads.
 */
package com.torvilor.weimai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.net.acc.ProductBatDelAcc;
import com.torvilor.weimai.net.acc.ProductBatOfflineAcc;
import com.torvilor.weimai.net.acc.ProductBatOnlineAcc;
import com.torvilor.weimai.net.acc.ProductListMiddleAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductBatOfflineParams;
import com.torvilor.weimai.net.requestparams.ProductMiddleListParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量管理店铺商品：勾选商品后批量上架、下架、删除
 */
public class ProductBatchManageActivity extends SwipeBackActivity {

    /**
     * Only one page is loaded, so products beyond the first 100 never appear here.
     */
    private static final int PAGE_SIZE = 100;

    private List<ProductInfoMiddle> products = new ArrayList<ProductInfoMiddle>();
    /**
     * Labels shown by the adapter; they must stay the same length and order as products.
     */
    private List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product_batch_manage);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows);
        listView.setAdapter(adapter);
        // Action codes: 1 puts products on shelf, 2 takes them off shelf and 3 deletes; onAction
        // and submit branch on these numbers.
        addAction(R.id.batch_online, 1);
        addAction(R.id.batch_offline, 2);
        addAction(R.id.batch_delete, 3);
        setTitleText("批量管理");
        showBackButton();
        loadProducts();
    }

    private void addAction(int id, final int action) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(action);
            }
        });
    }

    private void loadProducts() {
        ProductMiddleListParams params = new ProductMiddleListParams();
        params.setNum(PAGE_SIZE);
        params.setPageno(1);
        // Products are sorted by etime, and only page 1 is fetched.
        params.setOrder("etime");
        new ProductListMiddleAcc(params, new WeimaiHttpResponseHandler<CommonApiResult<ListDataDTO<ProductInfoMiddle>>>() {
            @Override
            public void onSuccess(CommonApiResult<ListDataDTO<ProductInfoMiddle>> result) {
                // Both lists are rebuilt together so their positions keep matching; a missing data
                // or list leaves both empty.
                products.clear();
                rows.clear();
                if (result.getData() != null && result.getData().getList() != null) {
                    products.addAll(result.getData().getList());
                }
                for (ProductInfoMiddle product : products) {
                    // Each label is the name, the price through formatPrice, and 出售中 when is_shelf
                    // is 1, otherwise 已下架.
                    rows.add(product.getItemName() + "  ¥" + AppUtils.formatPrice(product.getPrice())
                            + (product.getIs_shelf() == 1 ? "  出售中" : "  已下架"));
                }
                // Old checks are cleared because their positions may now point to different
                // products.
                listView.clearChoices();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, CommonApiResult<ListDataDTO<ProductInfoMiddle>> result) {
                WeimaiHttpResponseHandler.handleCommonFailure(ProductBatchManageActivity.this, statusCode, result);
            }
        }).access();
    }

    /**
     * 勾选的商品 id，以 "-" 分隔
     */
    private String checkedIds() {
        StringBuilder ids = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < products.size(); i++) {
            // Checked positions 0 and 2 with item ids 11 and 35 give "11-35"; a null array yields
            // an empty string.
            if (checked != null && checked.get(i)) {
                if (ids.length() > 0) {
                    ids.append('-');
                }
                ids.append(products.get(i).getItemId());
            }
        }
        return ids.toString();
    }

    private void onAction(final int action) {
        final String ids = checkedIds();
        // With nothing checked, a prompt is shown and no request is sent.
        if (ids.length() == 0) {
            ToastUtils.showToast(this, "请选择商品");
            return;
        }
        // Only delete asks for confirmation. ids was computed before the dialog, so changing
        // checks while it is open does not change what is deleted.
        if (action == 3) {
            new AlertDialog.Builder(this).setTitle("删除").setMessage("您确定要删除选中的商品吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit(action, ids);
                        }
                    }).setNegativeButton("否", null).show();
        } else {
            submit(action, ids);
        }
    }

    private void submit(final int action, String ids) {
        // busy is set before the request and cleared in both callbacks, so at most one batch
        // request runs at a time.
        if (busy) {
            return;
        }
        busy = true;
        // The same ProductBatOfflineParams object carries the ids for all three actions.
        ProductBatOfflineParams params = new ProductBatOfflineParams();
        params.setItemids(ids);
        WeimaiHttpResponseHandler<FairyApiResult> handler = new WeimaiHttpResponseHandler<FairyApiResult>() {
            @Override
            public void onSuccess(FairyApiResult result) {
                busy = false;
                ToastUtils.showToast(AppUtils.getContext(), "操作成功");
                // Sends the shared app-event action with Constants.Marker set to 11, so receivers
                // of that action are notified after a successful batch change.
                Intent event = new Intent("com.torvilor.weimai.action.appevent");
                event.putExtra(Constants.Marker.class.getName(), 11);
                sendBroadcast(event);
                // The list reloads only while the screen is still open, which refreshes shelf
                // states and clears the checks.
                if (!isFinishing()) {
                    loadProducts();
                }
            }

            @Override
            public void onFailure(int statusCode, FairyApiResult result) {
                busy = false;
                WeimaiHttpResponseHandler.handleCommonFailure(ProductBatchManageActivity.this, statusCode, result);
            }
        };
        if (action == 1) {
            new ProductBatOnlineAcc(params, handler).access();
        } else if (action == 2) {
            new ProductBatOfflineAcc(params, handler).access();
        } else {
            new ProductBatDelAcc(params, handler).access();
        }
    }
}
