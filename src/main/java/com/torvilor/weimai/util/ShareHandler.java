package com.torvilor.weimai.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.service.PassportService;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class ShareHandler implements IWeiboHandler.Response{
	private Activity activity;
	
	/**
	 * Carries the image path through the asynchronous SSO flow so the share can resume once
	 * authorization succeeds.
	 */
	class HandlerWeiboAuthListener implements WeiboAuthListener{
		private String imagePath;
		
		public HandlerWeiboAuthListener(String imagePath){
			this.imagePath = imagePath;
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(activity, "微博授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Bundle values) {
	        Log.d("", "Weibo auth onComplete uid:" + values.getString("uid"));
	        // Credentials are stored before the retry below, so the second shareWeibo call finds a
	        // token and shares instead of authorizing again.
	        UserPrefs.setPlatSinaCredentials(values.getString("uid"), values.getString("access_token"));
	        PassportService.bindWeibo(UserPrefs.getUserId(), UserPrefs.getUserToken(), values.getString("uid"), values.getString("access_token"));
	        
	        shareWeibo(imagePath);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity, "微博授权出错:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	                
	}

	private IWeiboShareAPI weiboShareApi = null;
	private com.tencent.tauth.Tencent tencentAuth;
	private AuthInfo authInfo;
	private SsoHandler ssoHandler;
	private com.tencent.connect.share.QQShare qqShare;
	private com.tencent.connect.share.QzoneShare qzoneShare;

	public ShareHandler(Activity act) {
		this.activity = act;
		
		// Every SDK object is created here, so all share methods can assume they exist once
		// construction returns.
		tencentAuth = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", act);
		qqShare = new com.tencent.connect.share.QQShare(act, tencentAuth.getQQToken());
		qzoneShare = new com.tencent.connect.share.QzoneShare(act, tencentAuth.getQQToken());

		weiboShareApi = WeiboShareSDK.createWeiboAPI(act, "YOUR_SINA_APP_KEY");
		weiboShareApi.registerApp();

		authInfo = new AuthInfo(act, "YOUR_SINA_APP_KEY", "http://auth.example/oauth2/default.html", "all");
	
	}

	private String sceneType(int scene) {
		return 1 == scene ? String.valueOf("WEIXIN") : String.valueOf("PYQ");
	}
	
	/**
	 * ssoHandler stays null until shareWeibo has started an authorization, hence the check. The
	 * Tencent instance always exists after construction.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		tencentAuth.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Weibo send responses are accepted but ignored.
	 */
	@Override
	public void onResponse(BaseResponse response) {
		
	}

	/**
	 * Type 1 goes to a chat (scene 0) and any other value goes to Moments (scene 1). The
	 * WXImageObject carries the file path; the loader only produces the 100x100 thumbnail.
	 */
	public void shareWeixinImage(final int type, final String imagePath) {
		if (!AppUtils.isWxReady()) {
			Toast.makeText(activity, "您尚未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		

		WXImageObject imageObject = new WXImageObject();
		imageObject.imagePath = imagePath;
		
		final WXMediaMessage msg1 = new WXMediaMessage(imageObject);

		ImageLoader.getInstance().loadImage("file://"+imagePath, new com.nostra13.universalimageloader.core.assist.ImageSize(100, 100), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Runs only on a successful load; a failed or cancelled load sends nothing and
				// shows no message.
				msg1.thumbData = BitmapUtil.bitmapToBytes(loadedImage, true);
				com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req();
				req.transaction = sceneType(type);
				req.message = msg1;
				req.scene = (type == 1 ? 0 : 1);

				AppUtils.getWxApi().sendReq(req);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * With no stored token, this starts SSO and returns; sharing happens on the later call from
	 * HandlerWeiboAuthListener.
	 */
	public void shareWeibo(String imagePath) {
		//2> 检查是否已经授权
		if (TextUtils.isEmpty(UserPrefs.getPlatSinaUserToken())) {
			ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(activity, authInfo);
			ssoHandler.authorize(new HandlerWeiboAuthListener(imagePath));
		} else {
			//2> 试图发送图片
			if (weiboShareApi.isWeiboAppInstalled() && weiboShareApi.isWeiboAppSupportAPI()) {
				// A client whose API level is below the threshold gets neither a share nor a
				// toast.
				int supportApi = weiboShareApi.getWeiboAppSupportAPI();

				// multi-message sharing needs at least this client API level
				if (supportApi >= 10351) {

					final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					TextObject textObject = new TextObject();
					// The post text is only the tag; the image is loaded from the file at 320x320
					// and attached in the callback.
					textObject.text = "#小店#";
					
					weiboMessage.textObject = textObject;
					
					weiboMessage.imageObject = new ImageObject();

					ImageLoader.getInstance().loadImage("file://"+imagePath, new com.nostra13.universalimageloader.core.assist.ImageSize(320, 320), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							weiboMessage.imageObject.setImageObject(loadedImage);
							SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
							// Uses the current time in milliseconds as the transaction id.
							request.transaction = String.valueOf(System.currentTimeMillis());
							request.multiMessage = weiboMessage;
							weiboShareApi.sendRequest(activity, request);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
			} else {
				Toast.makeText(activity, "当前微博客户端不支持SDK分享", Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	/**
	 * The file path goes to QQ under "imageLocalUrl" with no loading step here. The listener
	 * ignores every outcome, so failures give no feedback from this class.
	 */
	public void shareQQImage(final String imagePath) {
		Bundle params = new Bundle();

		if (!AppUtils.isQqInstalled()) {
			Toast.makeText(activity, "您尚未安装手机QQ", Toast.LENGTH_SHORT).show();
			return;
		}

		params.putString("imageLocalUrl", imagePath);
		params.putInt("req_type", 5);
		params.putInt("cflag", 0);
		qqShare.shareToQQ(activity, params, new com.tencent.tauth.IUiListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onError(com.tencent.tauth.UiError error) {

			}

			@Override
			public void onComplete(Object response) {

			}
		});
		
	}

}
