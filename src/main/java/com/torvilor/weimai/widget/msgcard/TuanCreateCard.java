package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.a.a.b.d_2;
import com.a.a.b.a.b_2;
import com.a.a.b.a.e;
import com.a.a.b.f.a_2;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.BitmapUtil;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelmsg.d;

public class TuanCreateCard extends MessageCard {
    private static final d_2 imageLoader = d_2.a();

    public TuanCreateCard(Context context) {
	    super(context);
	    initViews();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareToWeixin(2, message.getProduct_url(), message.getOid().intValue(), message.getProduct_title(), message.getProduct_title(), message.getImg());
        }
    };

    private void shareToWeixin(final int scene, String url, final long id, String title, String desc, String imgUrl) {
        if (!AppUtils.isWeixinInstalled()) {
            Toast.makeText(getContext().getApplicationContext(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
        } else {
            final WXWebpageObject wu = new WXWebpageObject();
            wu.webpageUrl = url;
            final WXMediaMessage msg = new WXMediaMessage(wu);
            msg.title = title;
            msg.description = desc;
            imageLoader.a(imgUrl, new e(100, 100), new a_2() {
                @Override
                public void a(String imageUri, View view) {
                }

                @Override
                public void a(String imageUri, View view, Bitmap loadedImage) {
                    msg.thumbData = BitmapUtil.bitmapToByteArray(loadedImage, true);
                    d.a_2 req = new d.a_2();
                    req.a = toShareScene(scene);
                    req.c = msg;
                    req.d = scene == 1 ? 0 : 1;
                    AppUtils.getWeixinApi().a(req);
                }

                @Override
                public void a(String imageUri, View view, b_2 failReason) {
                }

                @Override
                public void b(String imageUri, View view) {
                }
            });
        }
    }

    private String toShareScene(int shareScene) {
        return 1 == shareScene ? "WEIXIN" : "PYQ";
    }

    private void initViews() {
	    inflateLayout(R.layout.view_msgcard_tuan_create);
        setDetailClickListener(clickListener);
    }

	@Override
	protected void bindData() {
		super.bindCommonFields();
	}

}
