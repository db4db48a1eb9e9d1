/*
 * Renders one product row with image, name and a shop-type icon, plus an operation button that
 * either removes the product from a group or adds it, depending on mode. setData stores mode,
 * position and listener, and binds the product. The button then builds CateAddParams from the
 * view's tag and the product, and sends it through CateGroupDelAcc or CateAddAcc. A successful
 * response shows a toast and reports the row position through CateActionListener. setData must
 * supply a product and the tag must hold the group id before the button is tapped.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ProductInfoLittle;
import com.torvilor.weimai.net.acc.CateAddAcc;
import com.torvilor.weimai.net.acc.CateGroupDelAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateAddParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.ToastUtils;

public class CateProductItemView extends FrameLayout {
    /**
     * Product currently shown. It stays null until setData receives a non-null product, and both
     * network actions read its item id and type from it.
     */
    private ProductInfoLittle product;
    
    private ImageView imageView;
    private TextView titleView;
    private ImageView agentView;
    private ImageView operationView;
    
    /**
     * Index passed back through the listener after a successful add or remove, so the owner knows
     * which row changed.
     */
    private int position;
    /**
     * Only 1 selects the delete icon and the remove action; every other value, including 0,
     * selects the add icon and the add action.
     */
    private int mode;
    CateActionListener listener;
    
    public CateProductItemView(Context context) {
        super(context);
        initViews();
    }
    
    private void initViews() {
        inflate(getContext(), R.layout.view_item_product_cate, this);
        setBackgroundColor(getResources().getColor(R.color.white));
        
        imageView = (ImageView) findViewById(R.id.item_img);
        
        titleView = (TextView) findViewById(R.id.item_title);
        agentView = (ImageView) findViewById(R.id.item_agent);
        
        operationView = (ImageView) findViewById(R.id.item_opr);
        // The button and the whole row share one listener, which tells them apart by comparing the
        // clicked view with this view before switching on the id.
        operationView.setOnClickListener(clickListener);
        
        setOnClickListener(clickListener);
    }
    
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == CateProductItemView.this) {
                
            } else {
                switch (v.getId()) {
                case R.id.item_opr:
                    // mode 1: the product is in the group and can be removed
                    if (mode == 1) {
                        removeFromGroup();
                    } else {
                        addToGroup();
                    }
                    break;
              
                }
            }
        }
    };

    private void bindData() {
        titleView.setText(product.getItemName());

        ImageLoader.getInstance().displayImage(product.getImg(), imageView, ImageOptions.getProductOptions());
        updateIcons();
    }
    
    private void updateIcons() {
        // A type of 1 gets the self-shop icon; any other type gets the proxy icon.
        if (product.getType() == 1) {
            agentView.setImageResource(R.drawable.ic_shop_self);
        } else {
            agentView.setImageResource(R.drawable.ic_shop_proxy);
        }
        
        if (mode == 1) {
            operationView.setImageDrawable(null);
            operationView.setImageResource(R.drawable.ic_list_del);
        } else {
            operationView.setImageDrawable(null);
            operationView.setImageResource(R.drawable.ic_list_add);
        }
    }
    
    private void removeFromGroup() {
        CateAddParams params = new CateAddParams();
        // The group id is taken from the view's tag, so the owner must set a non-null tag before
        // the button can be used; a null tag throws here.
        params.setGroupid(getTag().toString());
        params.setItemid(product.getItemId());
        params.setType(product.getType());
        
        // Both callbacks cast the result to FairyApiResult, so the handler expects that result
        // type. On success a toast is shown and the listener's onRemove receives the row position.
        WeimaiHttpResponseHandler responseHandeler = new WeimaiHttpResponseHandler() {

            @Override
            public void onSuccess(BaseApiResult result) {
                handleSuccess((FairyApiResult)result);
            }
            
            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                handleFailure(statusCode, (FairyApiResult)result);
            }
            
            public void handleSuccess(FairyApiResult result){
                ToastUtils.showToast(CateProductItemView.this.getContext(), 0, "删除成功");
                if (listener != null) {
                    // position and listener are read from the fields when the response arrives,
                    // not when the request was sent, so they reflect the latest setData call.
                    listener.onRemove(position);
                }
            }
            
            public void handleFailure(int statusCode, FairyApiResult result){
                
            }
            
        };
        
        
        // access() sends the request and returns; the handler's callbacks run later.
        CateGroupDelAcc acc = new CateGroupDelAcc(params, responseHandeler);
        acc.access();
    }

    private void addToGroup() {
        CateAddParams params = new CateAddParams();
        // Same parameters as removal; only the access class and the listener callback, onSelect
        // instead of onRemove, differ.
        params.setGroupid(getTag().toString());
        params.setItemid(product.getItemId());
        params.setType(product.getType());
        
        WeimaiHttpResponseHandler responseHandeler = new WeimaiHttpResponseHandler() {

            @Override
            public void onSuccess(BaseApiResult result) {
                handleSuccess((FairyApiResult)result);
            }
            
            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                handleFailure(statusCode, (FairyApiResult)result);
            }
            
            public void handleSuccess(FairyApiResult result){
                ToastUtils.showToast(CateProductItemView.this.getContext(), 0, "添加成功");
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
            
            public void handleFailure(int statusCode, FairyApiResult result){
                
            }
            
        };
        
        
        CateAddAcc acc = new CateAddAcc(params, responseHandeler);
        acc.access();
    }

    /**
     * mode, position and listener are replaced on every call. Text, image and icons are rebound
     * only when a non-null product arrives that is a different object from the current one.
     */
    public void setData(ProductInfoLittle data, int mode, int position, CateActionListener listener) {
        this.mode = mode;
        this.position = position;
        this.listener = listener;
        
        // Identity check, not equals: a recycled row handed the same object skips rebinding, and a
        // null product keeps the previous one.
        if (data != null && product != data) {
            this.product = data;
            bindData();
        }
    }
}
