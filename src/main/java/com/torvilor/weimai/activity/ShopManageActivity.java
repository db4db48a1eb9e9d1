/*
 * Shows one shop product and lets the owner preview, share, edit, list or unlist, and delete it.
 * onCreate binds the product from the Intent to the views and buttons, and bindProduct rewrites
 * the status text and shelf button label from is_shelf. toggleShelf and delete send the batch
 * product requests with only this product's id. They share a busy flag, so only one request runs
 * at a time. After a successful change, onProductChanged stores the updated product as the result
 * and broadcasts the app event; a saved edit finishes the screen without that step.
 */
package com.torvilor.weimai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.net.acc.ProductBatDelAcc;
import com.torvilor.weimai.net.acc.ProductBatOfflineAcc;
import com.torvilor.weimai.net.acc.ProductBatOnlineAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductBatOfflineParams;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 管理店铺里的一个商品（Intent "product" = ProductInfoMiddle）：预览、分享、编辑（自己的商品，ItemActivityV2）、上架/下架、删除。
 * 有改动时返回 RESULT_OK 和改动后的 "product"，并发出商品变更的应用事件（marker 11）。
 */
public class ShopManageActivity extends SwipeBackActivity {

    /**
     * Deserialized copy from the Intent. Changes made here reach the caller only through the
     * result Intent set in onProductChanged.
     */
    private ProductInfoMiddle product;
    private TextView infoText;
    private TextView shelfButton;
    /**
     * True while a shelf or delete request is in flight. Both handlers reset it on success and on
     * failure, and a second tap is ignored in the meantime.
     */
    private boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        product = (ProductInfoMiddle) getIntent().getSerializableExtra("product");
        // With no product there is nothing to show, so the screen closes before inflating the
        // layout.
        if (product == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_shop_manage);
        ImageView imageView = (ImageView) findViewById(R.id.item_image);
        if (!TextUtils.isEmpty(product.getImg())) {
            ImageLoader.getInstance().displayImage(product.getImg(), imageView);
        }
        ((TextView) findViewById(R.id.item_title)).setText(product.getItemName());
        infoText = (TextView) findViewById(R.id.item_status);
        findViewById(R.id.item_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview();
            }
        });
        findViewById(R.id.item_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        View editButton = findViewById(R.id.item_edit);
        // Only type 1 products get the edit button.
        editButton.setVisibility(product.getType() == 1 ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopManageActivity.this, ItemActivityV2.class);
                intent.putExtra("id", product.getItemId());
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        shelfButton = (TextView) findViewById(R.id.item_shelf);
        shelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShelf();
            }
        });
        findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        setTitleText("商品管理");
        showBackButton();
        bindProduct();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a saved edit the screen just closes; no result is set here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish(); // 编辑已保存，商品列表随应用事件刷新
        }
    }

    /**
     * Example: is_shelf 1 shows 出售中 and the button offers 下架商品; any other value shows 已下架 and
     * offers 上架商品.
     */
    private void bindProduct() {
        infoText.setText("价格：¥" + AppUtils.formatPrice(product.getPrice()) + "    库存：" + product.getStock()
                + "    销量：" + product.getSales() + "\n状态：" + (product.getIs_shelf() == 1 ? "出售中" : "已下架"));
        shelfButton.setText(product.getIs_shelf() == 1 ? "下架商品" : "上架商品");
    }

    /**
     * Prefers item_url and falls back to href when item_url is empty; the result may still be
     * empty or null.
     */
    private String productUrl() {
        return !TextUtils.isEmpty(product.getItem_url()) ? product.getItem_url() : product.getHref();
    }

    private void preview() {
        // With no usable URL, a preview tap does nothing.
        if (TextUtils.isEmpty(productUrl())) {
            return;
        }
        Intent intent = new Intent(this, ItemWebActivity.class);
        intent.putExtra("url", productUrl());
        intent.putExtra("title", product.getItemName());
        intent.putExtra(ItemWebActivity.EXTRA_KEY_PID, product.getItemId());
        intent.putExtra(ItemWebActivity.EXTRA_KEY_IMG, product.getImg());
        startActivity(intent);
    }

    private void share() {
        // The share screen gets the same URL choice as preview. The price is passed as a formatted
        // string rather than a number.
        Intent intent = new Intent(this, SuccessActivityV2.class);
        intent.putExtra("itemId", String.valueOf(product.getItemId()));
        intent.putExtra("itemImg", product.getImg());
        intent.putExtra("itemName", product.getItemName());
        intent.putExtra("itemPrice", AppUtils.formatPrice(product.getPrice()));
        intent.putExtra("shareUrl", productUrl());
        intent.putExtra("type", 2);
        intent.putExtra("source", 0);
        startActivity(intent);
    }

    /**
     * Builds a fresh params object for each request, holding only this product's id as the itemids
     * string. The same params class serves the online, offline and delete calls.
     */
    private ProductBatOfflineParams params() {
        ProductBatOfflineParams params = new ProductBatOfflineParams();
        params.setItemids(String.valueOf(product.getItemId()));
        return params;
    }

    private void toggleShelf() {
        if (busy) {
            return;
        }
        busy = true;
        // The direction comes from the current state. Any value other than 1 means the product
        // gets listed on success; 1 means it gets unlisted.
        final boolean online = product.getIs_shelf() != 1;
        WeimaiHttpResponseHandler<FairyApiResult> handler = new WeimaiHttpResponseHandler<FairyApiResult>() {
            @Override
            public void onSuccess(FairyApiResult result) {
                busy = false;
                // Local state changes only after the server confirms. The result and event are
                // then set before the views are refreshed.
                product.setIs_shelf(online ? 1 : 0);
                ToastUtils.showToast(AppUtils.getContext(), online ? "商品已上架" : "商品已下架");
                onProductChanged();
                // Views are rebound only while the activity is alive; the result and broadcast are
                // still sent.
                if (!isFinishing()) {
                    bindProduct();
                }
            }

            @Override
            public void onFailure(int statusCode, FairyApiResult result) {
                busy = false;
                WeimaiHttpResponseHandler.handleCommonFailure(ShopManageActivity.this, statusCode, result);
            }
        };
        if (online) {
            new ProductBatOnlineAcc(params(), handler).access();
        } else {
            new ProductBatOfflineAcc(params(), handler).access();
        }
    }

    private void confirmDelete() {
        // Deleting goes through a confirmation dialog, and "否" just dismisses it.
        new AlertDialog.Builder(this).setTitle("删除").setMessage("您确定要删除这个商品吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                }).setNegativeButton("否", null).show();
    }

    private void delete() {
        if (busy) {
            return;
        }
        busy = true;
        new ProductBatDelAcc(params(), new WeimaiHttpResponseHandler<FairyApiResult>() {
            @Override
            public void onSuccess(FairyApiResult result) {
                busy = false;
                // Marks the local copy as deleted so the caller's result reflects it, then closes
                // the screen.
                product.setIsDel(1);
                ToastUtils.showToast(AppUtils.getContext(), "商品已删除");
                onProductChanged();
                finish();
            }

            @Override
            public void onFailure(int statusCode, FairyApiResult result) {
                busy = false;
                WeimaiHttpResponseHandler.handleCommonFailure(ShopManageActivity.this, statusCode, result);
            }
        }).access();
    }

    /**
     * Sets RESULT_OK with the updated product, then broadcasts the app event action with a Marker
     * extra of 11. Each successful change repeats this, and the product from the last call is the
     * one returned.
     */
    private void onProductChanged() {
        Intent data = new Intent();
        data.putExtra("product", product);
        setResult(RESULT_OK, data);
        Intent event = new Intent("com.torvilor.weimai.action.appevent");
        event.putExtra(Constants.Marker.class.getName(), 11);
        sendBroadcast(event);
    }
}
