/*
 * Grid of shop shortcuts. PanelAdapter turns the menuItems table into ShopPanelItemView cells, and
 * onItemClick dispatches on each cell's item id, which is its label string resource id, to an
 * activity or to the add-product dialog. The shop passed to setShop is needed by settings, share,
 * QR code and preview, which do nothing while it is null, and it is also handed to the toolbox
 * screen. A label id with no matching case does nothing when tapped.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.AdProductListActivity;
import com.torvilor.weimai.activity.CustomerActivity;
import com.torvilor.weimai.activity.GroupWebActivity;
import com.torvilor.weimai.activity.IncomeActivity;
import com.torvilor.weimai.activity.InvateParnersActivity;
import com.torvilor.weimai.activity.OrderActivity;
import com.torvilor.weimai.activity.ShopPreviewActivity;
import com.torvilor.weimai.activity.ShopProductsActivity;
import com.torvilor.weimai.activity.ShopQRCodeActivity;
import com.torvilor.weimai.activity.ShopSetActivity;
import com.torvilor.weimai.activity.SuccessActivityV2;
import com.torvilor.weimai.activity.ToolsBoxActivity;
import com.torvilor.weimai.dialog.AddItemDialog;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.util.UserPrefs;

public class ShopPanelView extends FrameLayout implements AdapterView.OnItemClickListener {

    // Each entry is {icon drawable, label string}; the label id doubles as the item id.
    private int[][] menuItems = {
            {R.drawable.shop_manage_product, R.string.shop_manage_product}
            , {R.drawable.shop_add_product, R.string.shop_add_product}
            , {R.drawable.ic_shop_manage_fuc, R.string.shop_manage_func}
            , {R.drawable.ic_shop_custom_manage, R.string.shop_manage_customer}
            , {R.drawable.ic_shop_order_manage, R.string.shop_manage_order}
            , {R.drawable.ic_shop_full, R.string.shop_all_func}
    };
    /**
     * Backed by PanelAdapter; set up once in initView.
     */
    private GridView menuGrid;
    /**
     * Null until setShop receives a non-null shop.
     */
    private ShopDTO shop;

    /**
     * Built once in initView and shown again on each add-product tap.
     */
    private AddItemDialog addProductDialog;

    public ShopPanelView(Context context) {
        super(context);
        initView();
    }

    public ShopPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * FrameLayout's four-argument constructor exists only from API level 21.
     */
    public ShopPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_shop_panel, this);
        menuGrid = (GridView) findViewById(R.id.gv_panel);
        // The adapter reads menuItems directly, so editing that table changes the grid with no
        // other wiring.
        menuGrid.setAdapter(new PanelAdapter());
        menuGrid.setOnItemClickListener(this);

        setBackgroundColor(getResources().getColor(R.color.white));
        addProductDialog = new AddItemDialog(getContext());


    }

    /**
     * Sends the whole shop as the "dto" extra, so ShopDTO has to be Serializable or Parcelable for
     * putExtra to accept it.
     */
    private void openShopSettings() {
        if (shop != null) {
            Intent intent = new Intent(getContext(), ShopSetActivity.class);
            intent.putExtra("dto", shop);
            getContext().startActivity(intent);
        }
    }

    /**
     * When the icon is empty, a fixed default image address takes its place; the constant 5 is
     * sent as the "source" extra.
     */
    private void shareShop() {
        if (shop != null) {
            Intent intent = new Intent(getContext(), SuccessActivityV2.class);
            intent.putExtra("shareUrl", shop.getUrl());
            intent.putExtra("itemName", shop.getName());
            intent.putExtra("itemImg", TextUtils.isEmpty(shop.getIcon()) ? "http://static.storefront.example/icon/ic_default_person.png" : shop.getIcon());
            intent.putExtra("source", 5);
            getContext().startActivity(intent);
        }
    }

    /**
     * The QR code and preview helpers send the same extras: the shop url as "href" plus the full
     * shop.
     */
    private void openQrCode() {
        if (shop != null) {
            Intent intent = new Intent(getContext(), ShopQRCodeActivity.class);
            intent.putExtra("href", shop.getUrl());
            intent.putExtra("shop", shop);
            getContext().startActivity(intent);
        }
    }

    private void openPreview() {
        if (shop != null) {
            Intent intent = new Intent(getContext(), ShopPreviewActivity.class);
            intent.putExtra("href", shop.getUrl());
            intent.putExtra("shop", shop);
            getContext().startActivity(intent);
        }
    }

    /**
     * Does not need the shop. It appends the stored user id from UserPrefs to a fixed list address
     * as the c_userid parameter.
     */
    private void openGroupBuy() {
        Intent intent = new Intent(getContext(), GroupWebActivity.class);
        intent.putExtra("url", "http://mall.storefront.example/list?user_type=1&c_userid=" + UserPrefs.getUserId());
        getContext().startActivity(intent);

    }

    /**
     * A null argument is ignored, so the shop set earlier stays in place.
     */
    public void setShop(ShopDTO shop) {
        if (shop != null) {
            this.shop = shop;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from getItemId, the label's int resource id widened to long, so casting it
        // back is exact. Tapping position 1, for example, gives R.string.shop_add_product and
        // shows the dialog.
        switch ((int) id) {
            case R.string.shop_manage_product: {
                Intent intent = new Intent(getContext(), ShopProductsActivity.class);
                getContext().startActivity(intent);
                break;
            }
            case R.string.shop_add_product:
                addProductDialog.show();

                break;
            case R.string.shop_manage_func:
                openShopSettings();
                break;
            case R.string.shop_manage_customer:
                getContext().startActivity(new Intent(getContext(), CustomerActivity.class));
                break;
            case R.string.shop_manage_order:
                getContext().startActivity(new Intent(getContext(), OrderActivity.class));
                break;
            case R.string.shop_manage_income:
                getContext().startActivity(new Intent(getContext(), IncomeActivity.class));
                break;
            case R.string.shop_share:
                shareShop();
                break;
            case R.string.shop_qrcode:
                openQrCode();
                break;
            case R.string.shop_preview:
                openPreview();
                break;
            case R.string.shop_tuan:
                openGroupBuy();
                break;
            case R.string.shop_high_commission: {
                Intent intent = new Intent(getContext(), AdProductListActivity.class);
                intent.putExtra("list_type", 3);
                getContext().startActivity(intent);
                break;
            }
            case R.string.shop_zhaomu: {
                Intent intent = new Intent(getContext(), InvateParnersActivity.class);
                getContext().startActivity(intent);
                break;
            }

            case R.string.shop_all_func: {
                Intent intent = new Intent(getContext(), ToolsBoxActivity.class);
                // Sent under "SHOPINFO" even when setShop has not been called, in which case the
                // extra is null.
                intent.putExtra("SHOPINFO", shop);
                getContext().startActivity(intent);
                break;
            }
            default:
                break;
        }

    }

    private class PanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row itself, the two-element {icon, label} array.
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            // The label resource id doubles as the item id that onItemClick switches on.
            return menuItems[position][1];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Casting convertView is valid because every cell this adapter creates is a
            // ShopPanelItemView.
            ShopPanelItemView itemView = (ShopPanelItemView) convertView;
            if (itemView == null) {
                itemView = new ShopPanelItemView(getContext());
            }
            // Applies the icon drawable and label string ids from the row to the reused or new
            // cell.
            itemView.setContent(menuItems[position][0], menuItems[position][1]);
            return itemView;
        }
    }
}
