/*
 * Pages the shop's products into a list. PagedAdapter calls loadPage, which asks ItemService for
 * that page and reports to the callback given at construction. createItemView fills each row with
 * image, title, price, sales and stock, and reuses a view only when its tag is an ItemViewHolder.
 * removeItem drops one product from the inherited items list and lowers totalCount to match.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PagedAdapter;

import java.util.Iterator;

/**
 * 我的货架：店铺商品的分页列表
 */
public class ItemAdapter extends PagedAdapter<Item> {
    private Context context;
    /**
     * Receives the result of each page load; this adapter does not handle responses itself.
     */
    private MessageHandler loadCallback;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ItemAdapter(Context context, MessageHandler loadCallback, ImageLoader imageLoader,
            DisplayImageOptions displayOptions) {
        this.context = context;
        this.loadCallback = loadCallback;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    @Override
    public void loadPage(int pageNo) {
        ItemService.getShopItems(loadCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), pageNo);
    }

    /**
     * 删除后从列表里去掉这个商品
     */
    public void removeItem(String itemId) {
        // Ids are compared as strings: the item's numeric id is turned into text, so "42" matches
        // id 42. Only the first match is removed and totalCount drops by one, while an unknown id
        // changes nothing. No notify call is made here.
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (String.valueOf(iterator.next().getItemId()).equals(itemId)) {
                iterator.remove();
                totalCount--;
                break;
            }
        }
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent) {
        Item item = (Item) getItem(position);
        ItemViewHolder holder;
        // A recycled view whose tag is not an ItemViewHolder is not reused; a new row is inflated
        // instead.
        if (view == null || !(view.getTag() instanceof ItemViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.view_item_info1, parent, false);
            holder = new ItemViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.item_img);
            holder.titleView = (TextView) view.findViewById(R.id.item_title);
            holder.priceView = (TextView) view.findViewById(R.id.item_price);
            holder.salesView = (TextView) view.findViewById(R.id.item_sales);
            holder.stockView = (TextView) view.findViewById(R.id.item_stock);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        imageLoader.displayImage(item.getImg(), holder.imageView, displayOptions);
        holder.titleView.setText(item.getItemName());
        // The price is formatted by AppUtils.formatPrice and shown after a full-width yen sign.
        holder.priceView.setText("￥" + AppUtils.formatPrice(item.getPrice()));
        holder.salesView.setText("销量:" + item.getSales());
        holder.stockView.setText("库存:" + item.getStock());
        return view;
    }

    static class ItemViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        TextView salesView;
        TextView stockView;
    }
}
