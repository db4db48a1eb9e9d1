/*
 * A panel item made of an icon and a text label, both set from resource ids.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;

/**
 * 商铺面板条目
 */
public class ShopPanelItemView extends FrameLayout {
    private ImageView icon;
    private TextView text;

    public ShopPanelItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_shop_panel_item, this);
        icon = (ImageView) findViewById(R.id.iv_img);
        text = (TextView) findViewById(R.id.tv_text);
    }

    /**
     * A resource id of 0 skips that part, so the layout's default image or text stays in place.
     */
    public void setContent(int imgId, int textId) {
        if (imgId != 0)
            icon.setImageResource(imgId);
        if (textId != 0)
            text.setText(textId);
    }
}
