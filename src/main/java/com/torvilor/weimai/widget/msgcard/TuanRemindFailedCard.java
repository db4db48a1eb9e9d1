/*
 * Group-buy reminder card that warns a group is about to close. Like the create card, it shares
 * the product page to WeChat when the detail area is tapped. bindData picks a remaining-time text
 * from the message type and passes it, with the needed head count, to formatRemindText, which
 * colors both values. Sharing is asynchronous, because the thumbnail load callback builds and
 * sends the request.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.BitmapUtil;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.apache.commons.lang3.StringUtils;

public class TuanRemindFailedCard extends MessageCard {

    private static final ImageLoader imageLoader = ImageLoader.getInstance();

    private TextView tipsView;

    /**
     * Initialized before the constructor body, so it exists when initViews installs it; it always
     * shares with scene 2.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareToWeixin(2, message.getProduct_url(), message.getOid().intValue(), message.getProduct_title(), message.getProduct_title(), message.getImg());
        }
    };
    public TuanRemindFailedCard(Context context) {
        super(context);
        initViews();
    }

    private void shareToWeixin(final int scene, String url, final long id, String title, String desc, String imgUrl) {
        if (!AppUtils.isWxReady()) {
            Toast.makeText(getContext().getApplicationContext(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
        } else {
            final WXWebpageObject wu = new WXWebpageObject();
            wu.webpageUrl = url;
            final WXMediaMessage msg = new WXMediaMessage(wu);
            msg.title = title;
            msg.description = desc;
            // A cancelled load sends nothing; a failed one falls back to sending without a
            // thumbnail.
            imageLoader.loadImage(imgUrl, new ImageSize(100, 100), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        msg.thumbData = BitmapUtil.bitmapToBytes(loadedImage, true);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = toShareScene(scene);
                    req.message = msg;
                    // Scene 1 becomes request scene 0; any other value becomes 1.
                    req.scene = scene == 1 ? 0 : 1;
                    AppUtils.getWxApi().sendReq(req);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    onLoadingComplete(imageUri, view, null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    private String toShareScene(int shareScene) {
        return 1 == shareScene ? "WEIXIN" : "PYQ";
    }
	private void initViews() {
		inflateLayout(R.layout.view_msgcard_tuan_remindfailed);
		tipsView = (TextView) findViewById(R.id.msgcard_tips);
        // Replaces the base detail handler, which would otherwise open the message URL.
        setDetailClickListener(clickListener);
	}

	/**
	 * Reads message, so it only works after bind. The span offsets are counted from the literal
	 * pieces, so body2 must equal the text between leftTime and count. With title AB, body is 13
	 * characters: leftTime 3个小时 colors 13 to 17, and count 2人 colors 25 to 27, since body2 is 8
	 * characters.
	 */
	public SpannableString formatRemindText(String leftTime, String count) {
		if (StringUtils.isEmpty(leftTime))
			leftTime = "0";
		if (StringUtils.isEmpty(count))
			count = "0";
		String body = "您参加的“" + message.getProduct_title() + "”拼团，还有";
		SpannableString ss = new SpannableString(body + leftTime + "就要关闭了，还差" + count + "才能成团哦~~");
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f26359")), body.length(), body.length() + leftTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String body2 = "就要关闭了，还差";
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f26359")), body.length() + leftTime.length() + body2.length(), body.length() + leftTime.length() + body2.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	@Override
	protected void bindData() {
		super.bindCommonFields();
		int msgType = message.getMesage_type();
		// Type 8 selects the 3-hour text and any other type the 12-hour one. The count always ends
		// in 人, so it is never empty here.
		tipsView.setText(formatRemindText(msgType == 8 ? "3个小时" : "12个小时", message.getGroupon_need_amount() + "人"));
	}
}
