/*
 * Binds a click handler that opens an area's detail URL in SimpleWebActivity under the "url"
 * extra.
 */
package com.torvilor.weimai.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.MainAreaDTO;

/**
 * 首页推荐区的点击：打开推荐区的详情页
 */
public class AreaClickUtil {

    public static void bindClick(final Context context, View view, final MainAreaDTO area) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a null area or an empty URL makes the click a no-op,
                // and URL changes made after binding are picked up.
                if (area == null || TextUtils.isEmpty(area.getDetailUrl())) {
                    return;
                }
                Intent intent = new Intent(context, SimpleWebActivity.class);
                intent.putExtra("url", area.getDetailUrl());
                context.startActivity(intent);
            }
        });
    }
}
