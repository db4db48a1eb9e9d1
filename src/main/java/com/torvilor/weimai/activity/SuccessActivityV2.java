/*
 * Shows a share screen for an item, story or shop and shares it to a queue of social channels the
 * user picks. Each channel button toggles its name in the static shareChannels list and a Boolean
 * view tag. Tapping share either saves that list to UserPrefs or, if the list is empty, refills it
 * from the saved set, then sets pendingShare and calls shareToNextChannel. That method removes the
 * first queued name and hands it to the WeChat, QQ, Qzone, Weibo, SMS or copy routine, and
 * onResume starts the next one each time the activity comes back to the front. The source intent
 * extra picks texts, link and header throughout, and Weibo sharing first needs a stored token,
 * obtained through SSO whose result flows via onActivityResult into WeiboAuthCallback.
 */
package com.torvilor.weimai.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.service.PassportService;
import com.torvilor.weimai.service.StatsService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.NumberParser;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements IWeiboHandler.Response so the Weibo client's share result, passed to
 * handleWeiboResponse in onCreate and onNewIntent, lands in onResponse.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SuccessActivityV2 extends SwipeBackActivity implements IWeiboHandler.Response {

    /**
     * Process-wide loader; the header image and the WeChat and Weibo share images all go through
     * it.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One placeholder drawable serves for loading, an empty URI and failure; images are cached in
     * memory only, not on disc, and stretched to exactly fill the target view.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_img)
            .showImageForEmptyUri(R.drawable.ic_default_img)
            .showImageOnFail(R.drawable.ic_default_img)
            .cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).build();

    /**
     * Created in onCreate; qqShare and qzoneShare both take its QQ token and are released in
     * onDestroy.
     */
    private Tencent tencent;
    private QQShare qqShare;
    private QzoneShare qzoneShare;

    /**
     * Intent extra that selects texts, link and header: 0 builds links from itemId, 2 shows the
     * recruiting texts, and 5 shares a shop and leaves itemType, itemPrice, itemId and commission
     * at their defaults.
     */
    private int source;
    /**
     * Link from the intent; it is the target URL for every source except 0 and is also the text
     * put on the clipboard.
     */
    private String shareUrl;
    private String itemName;
    private String itemImageUrl;
    /**
     * itemPrice, itemId and itemType are parsed from intent strings only when source is not 5;
     * commission is read only when itemType is also not 1.
     */
    private double itemPrice;
    private long itemId;
    private double commission;
    private int itemType;

    /**
     * Header text view; onCreate sets its styled text and left icon per source.
     */
    private TextView publishView;

    /**
     * Queue of selected channel names, consumed from the front by shareToNextChannel. It is
     * static, so it outlives this activity instance and is shared with any other instance; every
     * add is guarded by contains, which keeps each name unique.
     */
    public static List<String> shareChannels = new ArrayList();

    /**
     * Gives the WeChat transaction tag: scene 1 yields WEIXIN, and any other value, here always 2,
     * yields PYQ.
     */
    private String getChannelName(int scene) {
        return scene == 1 ? "WEIXIN" : "PYQ";
    }

    /**
     * Sends a web page card to WeChat, scene 1 to a chat and 2 to the moments feed. If WeChat is
     * not ready it shows a toast and moves straight on to the next queued channel.
     */
    private void shareToWeixin(final int scene, final String shareUrl, final long itemId, final String itemName,
                               final double itemPrice, final String itemImage) {
        if (!AppUtils.isWxReady()) {
            Toast.makeText(this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
            shareToNextChannel(shareUrl, itemId, itemName, itemPrice, itemImage);
        } else {
            //分享统计
            if (source != 5) {
                // Stats are skipped for shop shares; here the second argument is the scene,
                // whereas the QQ, Qzone and Weibo routines pass itemType.
                StatsService.recordShare(String.valueOf(itemId), String.valueOf(scene), "WEIXIN");
            }
            final WXWebpageObject webpage = new WXWebpageObject();

            // Source 0 builds the link from itemId; every other source uses the link from the
            // intent.
            if (source == 0)
                webpage.webpageUrl = AppUtils.getItemUrl(itemId);
            else
                webpage.webpageUrl = shareUrl;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = itemName;
            // Description by case: a shop gets the shop invitation plus its link, a story gets the
            // story text without a link, anything else a price label followed by
            // formatPrice(itemPrice).
            if (source == 5)
                msg.description = buildShareContent(shareUrl, itemId, "", itemPrice, false);
            else if (isStory)
                msg.description = buildShareText(itemName, null);
            else
                msg.description = "微卖价：" + AppUtils.formatPrice(itemPrice);
            // The load is asynchronous, so the request is sent from the callback and this method
            // returns before anything reaches WeChat; the 100×100 size is for the card thumbnail.
            imageLoader.loadImage(itemImage, new ImageSize(100, 100), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // With a null bitmap the card goes out without thumbData.
                        msg.thumbData = BitmapUtil.bitmapToBytes(loadedImage, true);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = getChannelName(scene);
                    req.message = msg;
                    // Converts to the SDK's scene values: scene 1 becomes 0, the chat session, and
                    // 2 becomes 1, the timeline.
                    req.scene = scene == 1 ? 0
                            : 1;
                    AppUtils.getWxApi().sendReq(req);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed image load still sends the share, passing null so no thumbnail is
                    // attached.
                    onLoadingComplete(imageUri, view, null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds rather than its intrinsic size, so
     * bounds are set to its minimum size first; the icon is placed above the text.
     */
    private void setCompoundIcon(TextView v, Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        v.setCompoundDrawables(null, null, null, null);
        v.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Marks a channel as selected without toggling: shows its checked icon, sets the tag to true
     * so the next tap deselects it, and queues the name once. A name matching none of the six
     * branches, COPY included, changes nothing.
     */
    private void selectChannel(String channel) {
        View view = null;
        if (channel.equals("PYQ")) {
            final View v = view = findViewById(R.id.dialog_friends);
            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_friends));
            v.setTag(true);
            if (!shareChannels.contains("PYQ"))
                shareChannels.add("PYQ");
        } else if (channel.equals("WEIXIN")) {
            final View v = view = findViewById(R.id.dialog_weixin);
            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_weixin));
            v.setTag(true);
            if (!shareChannels.contains("WEIXIN"))
                shareChannels.add("WEIXIN");
        } else if (channel.equals("QQ")) {
            final View v = view = findViewById(R.id.dialog_qq);
            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_qq));
            v.setTag(true);
            if (!shareChannels.contains("QQ"))
                shareChannels.add("QQ");
        } else if (channel.equals("QZONE")) {
            final View v = view = findViewById(R.id.dialog_qzone);
            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_qzone));
            v.setTag(true);
            if (!shareChannels.contains("QZONE"))
                shareChannels.add("QZONE");
        } else if (channel.equals("WEIBO")) {
            final View v = view = findViewById(R.id.dialog_weibo);
            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_weibo_new));
            v.setTag(true);
            if (!shareChannels.contains("WEIBO"))
                shareChannels.add("WEIBO");
        } else if (channel.equals("SMS")) {
            final View v = view = findViewById(R.id.dialog_sms);
            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_sms_new));
            v.setTag(true);
            if (!shareChannels.contains("SMS"))
                shareChannels.add("SMS");
        }
    }

    /**
     * Hands the full share text from buildShareContent, with hasStr true, to AppUtils.sendSms; it
     * does not call shareToNextChannel, so the next channel starts on resume.
     */
    private void shareBySms(String shareUrl, long itemId, String itemName, double itemPrice) {
        AppUtils.sendSms(this, "", buildShareContent(shareUrl, itemId, itemName, itemPrice, true));
    }

    /**
     * 故事分享文案，url 为空时不附加链接
     */
    private String buildShareText(String desc, String url) {
        String content;
        content = "有品质，有态度，传承一段经历，留下一抹记忆，我发布了故事“" + desc + "” ";
        // Example: desc Tea with url u ends in “Tea” followed by a space and u; a null or empty
        // url leaves just the trailing space.
        if (!TextUtils.isEmpty(url))
            content += url;

        return content;
    }

    /**
     * 取出下一个选中的平台进行分享
     */
    private void shareToNextChannel(String shareUrl, long itemId, String itemName, double itemPrice, String itemImage) {
        // Takes the head of the queue off before dispatching, so a channel is tried once per
        // selection and each later call, whether from a missing-app fallback or from onResume,
        // gets the next one. Example: queue [QQ, WEIBO] sends QQ now and WEIBO on the next call;
        // an empty queue does nothing.
        if (shareChannels != null && shareChannels.size() > 0) {
            String itemChannel = shareChannels.get(0);
            // Removing by value takes out index 0, because every name is queued only once.
            shareChannels.remove(itemChannel);

            // PYQ and WEIXIN share one routine, told apart by scene 2 and 1.
            if (itemChannel.equals("PYQ"))
                shareToWeixin(2, shareUrl, itemId, itemName, itemPrice, itemImage);
            else if (itemChannel.equals("WEIXIN"))
                shareToWeixin(1, shareUrl, itemId, itemName, itemPrice, itemImage);
            else if (itemChannel.equals("QQ"))
                shareToQq(shareUrl, itemName, itemPrice, itemImage, itemId);
            else if (itemChannel.equals("QZONE"))
                shareToQzone(shareUrl, itemName, itemPrice, itemImage, itemId);
            else if (itemChannel.equals("WEIBO")) {
                // No stored Weibo token: start SSO, and WeiboAuthCallback shares once authorized;
                // onActivityResult must pass the result to ssoHandler for that callback to fire.
                if (TextUtils.isEmpty(UserPrefs.getPlatSinaUserToken())) {
                    ssoHandler = new SsoHandler(SuccessActivityV2.this, authInfo);
                    ssoHandler.authorize(new WeiboAuthCallback());
                } else {
                    shareToWeibo(shareUrl, itemName, itemPrice, itemImage, itemId);
                }
            } else if (itemChannel.equals("SMS"))
                shareBySms(shareUrl, itemId, itemName, itemPrice);
            else if (itemChannel.equals("COPY")) {
                // Copying needs no other app, so the next channel starts right away instead of
                // waiting for onResume.
                copyItemInfo();
                shareToNextChannel(shareUrl, itemId, itemName, itemPrice, itemImage);
            }

        }
    }

    /**
     * Shares a link card to QQ with title, target URL, summary and a single image URL. When QQ is
     * absent it moves on at once; otherwise the next channel starts on resume.
     */
    private void shareToQq(final String shareUrl, final String itemName,
                           final double itemPrice, final String itemImage, final long itemId) {
        if (!AppUtils.isQqInstalled()) {
            Toast.makeText(this, "您尚未安装手机QQ", Toast.LENGTH_SHORT).show();
            shareToNextChannel(shareUrl, itemId, itemName, itemPrice, itemImage);
        } else {
            // Recorded before the QQ screen opens, so the share is counted whatever the user does
            // there.
            if (source != 5) {
                StatsService.recordShare(String.valueOf(itemId), String.valueOf(itemType), "QQ");
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", itemName);
            if (source == 0)
                bundle.putString("targetUrl",
                        AppUtils.getItemUrl(itemId));
            else
                bundle.putString("targetUrl",
                        shareUrl);

            // Summary follows the same three cases as the WeChat description, except that a shop
            // gets the invitation without its link.
            if (source == 5)
                bundle.putString("summary",
                        "快来围观我的“微卖”小店，我又进了不少新货");
            else if (isStory)
                bundle.putString("summary",
                        buildShareText(itemName, null));
            else
                bundle.putString("summary",
                        "微卖价:" + AppUtils.formatPrice(itemPrice));
            bundle.putString("imageUrl", itemImage);
            bundle.putInt("req_type", 1);
            bundle.putInt("cflag", 0);
            // Every callback is empty; the queue advances only through onResume.
            IUiListener bl = new IUiListener() {

                @Override
                public void onComplete(Object arg0) {

                }

                @Override
                public void onError(UiError arg0) {

                }

                @Override
                public void onCancel() {

                }
            };
            qqShare.shareToQQ(this, bundle, bl);
        }
    }

    /**
     * Both branches put shareUrl on the clipboard; only the confirmation toast differs, item info
     * normally and shop info when source is 5.
     */
    private void copyItemInfo() {
        if (source != 5) {
            // Below Honeycomb only the text ClipboardManager exists; newer APIs take a ClipData
            // labelled item_copy.
            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager item_copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                item_copy.setText(shareUrl);
            } else {
                android.content.ClipboardManager copy = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("item_copy", shareUrl);
                copy.setPrimaryClip(data);
            }

            Toast.makeText(getApplicationContext(), "商品信息已复制", Toast.LENGTH_LONG).show();
        } else {
            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager item_copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                item_copy.setText(shareUrl);
            } else {
                android.content.ClipboardManager copy = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("item_copy", shareUrl);
                copy.setPrimaryClip(data);
            }

            Toast.makeText(getApplicationContext(), "店铺信息已复制", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as shareToQq but for Qzone, including the skip to the next channel when QQ is
     * absent.
     */
    private void shareToQzone(final String shareUrl, final String itemName,
                              final double itemPrice, final String itemImage, final long itemId) {
        if (!AppUtils.isQqInstalled()) {
            Toast.makeText(this, "您尚未安装手机QQ", Toast.LENGTH_SHORT).show();
            shareToNextChannel(shareUrl, itemId, itemName, itemPrice, itemImage);
        } else {
            if (source != 5) {
                StatsService.recordShare(String.valueOf(itemId), String.valueOf(itemType), "QZONE");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", itemName);

            if (source == 5)
                bundle.putString("summary",
                        "快来围观我的“微卖”小店，我又进了不少新货");
            else if (isStory)
                bundle.putString("summary",
                        buildShareText(itemName, null));
            else
                bundle.putString("summary",
                        "微卖价:" + AppUtils.formatPrice(itemPrice));
            if (source == 0)
                bundle.putString("targetUrl",
                        AppUtils.getItemUrl(itemId));
            else
                bundle.putString("targetUrl",
                        shareUrl);

            // Qzone takes images as a string list under imageUrl, here holding only the item
            // image.
            ArrayList img = new ArrayList();
            img.add(itemImage);
            bundle.putStringArrayList("imageUrl",
                    img);
            IUiListener bl = new IUiListener() {

                @Override
                public void onComplete(Object arg0) {

                }

                @Override
                public void onError(UiError arg0) {

                }

                @Override
                public void onCancel() {

                }
            };
            qzoneShare.shareToQzone(this, bundle, bl);
        }
    }

    /**
     * Sends text plus image to the Weibo client. It needs the client installed and reporting SDK
     * support, otherwise it shows a toast. It never calls shareToNextChannel, so the queue
     * continues only when the activity resumes.
     */
    private void shareToWeibo(final String shareUrl, final String itemName, final double itemPrice, final String itemImage, final long itemId) {
        if (weiboShareApi.isWeiboAppInstalled()
                && weiboShareApi.isWeiboAppSupportAPI()) {
            int supportApi = weiboShareApi.getWeiboAppSupportAPI();
            // The multi-message share is attempted only when the client's reported API level is at
            // least 10351.
            if (supportApi >= 10351) {
                if (source != 5) {
                    StatsService.recordShare(String.valueOf(itemId), String.valueOf(itemType), "WEIBO");
                }

                final WeiboMultiMessage message = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                // Reads the shareUrl field; every shown caller passes that same field as the
                // parameter. The text starts with the #微卖# topic tag.
                textObject.text = "#微卖# " + buildShareContent(this.shareUrl, itemId, itemName, itemPrice, true);
                message.textObject = textObject;
                message.imageObject = new ImageObject();

                // Loads a 320×320 image, larger than the WeChat thumbnail; the request goes out
                // only from onLoadingComplete.
                imageLoader.loadImage(itemImage, new ImageSize(320, 320), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        message.imageObject.setImageObject(loadedImage);
                        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

                        // Current time in milliseconds serves as the transaction id.
                        request.transaction = String.valueOf(System
                                .currentTimeMillis());
                        request.multiMessage = message;

                        weiboShareApi.sendRequest(SuccessActivityV2.this,
                                request);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }

        } else {
            Toast.makeText(this, "当前微博客户端不支持SDK分享", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the text by source: 0 uses AppUtils.buildShareText with itemId, 5 the shop invitation,
     * a space and shareUrl, a story buildShareText with the link, and anything else
     * AppUtils.buildShareTextWithId with shareUrl. Example: source 5 with shareUrl u gives the
     * invitation, a space, then u, ignoring itemName and hasStr.
     */
    public String buildShareContent(String shareUrl, long itemId,
                                    String itemName, double itemPrice, boolean hasStr) {
        return source == 0 ? AppUtils.buildShareText(itemId, itemName, itemPrice,
                hasStr) : ((source == 5) ? "快来围观我的“微卖”小店，我又进了不少新货 " + shareUrl : (isStory ? buildShareText(itemName, shareUrl) : AppUtils.buildShareTextWithId(shareUrl, itemName,
                itemPrice, hasStr)));
    }

    /**
     * itemType 1 opens ItemPreviewWebActivity by itemId, 2 opens ItemAgentWebActivity with
     * shareUrl and type 1, and source 5 opens SimpleWebActivity on shareUrl. For a shop itemType
     * stays 0 because onCreate never reads it, so only the shop page opens.
     */
    public void openItemPage() {
        switch (this.itemType) {
            case 1:
                Intent intent = new Intent(getApplicationContext(),
                        ItemPreviewWebActivity.class);
                intent.putExtra("itemId", this.itemId);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getApplicationContext(),
                        ItemAgentWebActivity.class);
                intent.putExtra("product_url",
                        this.shareUrl);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
        if (source == 5) {// 店铺预览
            Intent intent = new Intent(this, SimpleWebActivity.class);
            intent.putExtra("href", this.shareUrl);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ssoHandler is null unless SSO was started; the Weibo SSO result arrives here and must be
        // handed on for WeiboAuthCallback to run.
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_item_success_v2);
        setTitleText("分享售卖");
        findViewById(R.id.title_left_button).setVisibility(View.VISIBLE);
        findViewById(R.id.title_left_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView btn = ((TextView) findViewById(R.id.title_right_button));
        // The preview button starts hidden, so its listener runs only if the view is made visible
        // elsewhere.
        btn.setVisibility(View.GONE);
        btn.setText("预览");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuccessActivityV2.this, ItemWebActivity.class));
            }
        });
        TextView shareView = (TextView) findViewById(R.id.share);

        // All share data comes from intent extras; the share routines and openItemPage read these
        // fields afterwards.
        shareUrl = getIntent().getStringExtra("shareUrl");
        itemName = getIntent().getStringExtra("itemName");
        source = getIntent().getIntExtra("source", 0);
        itemImageUrl = getIntent().getStringExtra("itemImg");
        // A fixed default image URL stands in when no image is given, so itemImageUrl is never
        // empty after this.
        if (TextUtils.isEmpty(itemImageUrl))
            itemImageUrl = "http://static.shop.example/icon/ic_default_person.png";
        isStory = getIntent().getBooleanExtra("isStory", false);

        // Shop shares carry no item data, so itemType, itemPrice and itemId stay 0.
        if (source != 5) {
            itemType = getIntent().getIntExtra("type", 0);
            itemName = getIntent().getStringExtra("itemName");
            itemPrice = NumberParser.parseDouble(getIntent().getStringExtra("itemPrice"));
            itemId = NumberParser.parseLong(getIntent().getStringExtra("itemId"));

            // Commission feeds the recruiting and selling texts for sources 2 and 3 below.
            if (itemType != 1)
                commission = NumberParser.parseDouble(getIntent().getStringExtra("commission"));
        }

        //发布图标
        publishView = ((TextView) findViewById(R.id.item_publish));

        //QQ和Qzone
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // Both share helpers take the same QQ token from the Tencent instance.
        qqShare = new QQShare(this, tencent.getQQToken());
        qzoneShare = new QzoneShare(this, tencent.getQQToken());

        //微博客户端
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // registerApp links this app with the Weibo client before any share request is sent.
        weiboShareApi.registerApp();
        // authInfo is used only when shareToNextChannel starts Weibo SSO.
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "http://www.oauth.example/oauth2/default.html", "all");

        ImageView shareImg = (ImageView) findViewById(R.id.share_img);
        TextView shareTitle = (TextView) findViewById(R.id.share_title);
        TextView shareDesc = (TextView) findViewById(R.id.share_desc);

        ImageLoader.getInstance().displayImage(itemImageUrl, shareImg, displayOptions);
        shareTitle.setText(itemName);
        // Subtitle: recruiting text for source 2, a shop welcome in black for 5, otherwise the
        // currency symbol and formatted price.
        if (source == 2)// 代理
            shareDesc.setText("代理招募活动火热进行中");
        else if (source == 5){
            shareDesc.setText("欢迎来到我的微卖小店");
            shareDesc.setTextColor(getResources().getColor(R.color.text_color_black_v4));
        }
        else
            shareDesc.setText("微卖价 " + getResources().getString(R.string.currency) + AppUtils.formatPrice(itemPrice));

        String desc = null;
        Drawable dra = null;
        TextView previewTv = (TextView) findViewById(R.id.item_success_prview_textview);
        // Every case sets both desc and dra, so neither is null below, and every desc holds a
        // newline that splits a headline from a hint.
        switch (source) {
            case 1:
                desc = "进货成功\n您可以去货架分享赚钱或者继续进货";

                dra = getResources().getDrawable(R.drawable.ic_success_confirm);
                break;
            case 2:
                desc = "在朋友中招募合作伙伴\n小伙伴们每出售一件商品，厂家将额外奖励您" + AppUtils.formatPrice(commission) + "元";
                shareView.setText("招募小伙伴");
                setTitleText("招募小伙伴");

                dra = getResources().getDrawable(R.drawable.ic_success_recruit);
                break;
            case 3:
                desc = "在社交平台售卖商品\n每售出1件该商品，即可获得" + AppUtils.formatPrice(commission) + "元收益！";
                dra = getResources().getDrawable(R.drawable.ic_success_share);
                break;
            case 4:
                desc = "添加商品成功\n分享商品，才能获得更多客流与收入！";
                findViewById(R.id.item_success_newone).setVisibility(View.VISIBLE);
                dra = getResources().getDrawable(R.drawable.ic_success_confirm);
                break;
            case 5:
                setTitleText("店铺分享");
                dra = getResources().getDrawable(R.drawable.ic_success_share);
                previewTv.setText("预览店铺");
                desc = "分享您的店铺\n将店铺分享至好友圈，他们扫货，您赚钱！";
                break;
            default:
                desc = "在社交平台售卖商品\n分享商品，才能获得更多客流与收入！";
                dra = getResources().getDrawable(R.drawable.ic_success_share);
                break;
        }
        // Same bounds step as setCompoundIcon, but here the icon goes left of the text.
        dra.setBounds(0, 0, dra.getMinimumWidth(),
                dra.getMinimumHeight());
        publishView.setCompoundDrawables(null, null, null, null);
        publishView.setCompoundDrawables(dra, null, null, null);

        SpannableString spannable = new SpannableString(desc);
        // Styles only the headline before the first newline: 22dp converted to pixels, and white.
        // Example: for source 1 the headline has four characters, so both spans cover 0 to 4.
        spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(this, 22.0F)), 0, desc.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, desc.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        publishView.setText(spannable);
        findViewById(R.id.item_success_prview).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openItemPage();
            }
        });

        findViewById(R.id.item_success_copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyItemInfo();
            }
        });

        // Each channel button toggles. A true tag means selected, so a tap shows the unchecked
        // icon, drops the name and sets false; a null or false tag selects it and queues the name
        // once. The order of taps becomes the share order.
        findViewById(R.id.dialog_weibo).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_uncheck_weibo));
                            shareChannels.remove("WEIBO");
                            v.setTag(false);
                        } else {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_weibo_new));
                            v.setTag(true);
                            if (!shareChannels.contains("WEIBO"))
                                shareChannels.add("WEIBO");
                        }
                    }
                });
        findViewById(R.id.dialog_sms).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_uncheck_sms_new));
                            shareChannels.remove("SMS");
                            v.setTag(false);
                        } else {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_sms_new));
                            v.setTag(true);
                            if (!shareChannels.contains("SMS"))
                                shareChannels.add("SMS");
                        }
                    }
                });
        findViewById(R.id.dialog_copy).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        findViewById(R.id.dialog_weixin).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_uncheck_weixin));
                            shareChannels.remove("WEIXIN");
                            v.setTag(false);
                        } else {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_weixin));
                            v.setTag(true);
                            if (!shareChannels.contains("WEIXIN"))
                                shareChannels.add("WEIXIN");
                        }
                    }
                });
        // PYQ is sent through shareToWeixin with scene 2.
        findViewById(R.id.dialog_friends).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_uncheck_friends));
                            shareChannels.remove("PYQ");
                            v.setTag(false);
                        } else {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_friends));
                            v.setTag(true);
                            if (!shareChannels.contains("PYQ"))
                                shareChannels.add("PYQ");
                        }
                    }
                });
        findViewById(R.id.dialog_qq).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_uncheck_qq));
                            shareChannels.remove("QQ");
                            v.setTag(false);
                        } else {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_qq));
                            v.setTag(true);
                            if (!shareChannels.contains("QQ"))
                                shareChannels.add("QQ");
                        }
                    }
                });
        findViewById(R.id.dialog_qzone).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_uncheck_qzone));
                            shareChannels.remove("QZONE");
                            v.setTag(false);
                        } else {
                            setCompoundIcon((TextView) v, getResources().getDrawable(R.drawable.ic_qzone));
                            v.setTag(true);
                            if (!shareChannels.contains("QZONE"))
                                shareChannels.add("QZONE");
                        }
                    }
                });

        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the toast only when both the current queue and the saved set are empty.
                if ((shareChannels == null || shareChannels.size() == 0) && (UserPrefs.getShareSet() == null || UserPrefs.getShareSet().size() == 0))
                    Toast.makeText(SuccessActivityV2.this, "请选择分享平台", Toast.LENGTH_SHORT).show();
                else {
                    // An empty queue is refilled from the saved set through selectChannel, which
                    // also updates the icons; the order then follows the HashSet's iteration
                    // order, not tap order.
                    if (shareChannels == null || shareChannels.size() == 0) {
                        for (String channel : UserPrefs.getShareSet())
                            selectChannel(channel);
                    } else
                        UserPrefs.setShareSet(new HashSet(shareChannels));
                    // From here on onResume keeps draining the queue each time the activity
                    // returns to the front.
                    pendingShare = true;
                    shareToNextChannel(shareUrl, itemId, itemName, itemPrice, itemImageUrl);
                }
            }
        });
        // When the activity is recreated the Weibo response can sit in the launching intent, so it
        // is handled here as well as in onNewIntent.
        if (savedInstanceState != null) {
            weiboShareApi.handleWeiboResponse(getIntent(), this);
        }

        // Preselects the channels saved from the last share; names already in the static queue are
        // not added twice.
        for (String channel : UserPrefs.getShareSet())
            selectChannel(channel);
    }

    @Override
    public void onDestroy() {
        // Releases the QQ and Qzone share helpers created in onCreate.
        super.onDestroy();
        qqShare.releaseResource();
        qzoneShare.releaseResource();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns its result as a new intent; handleWeiboResponse passes it to
        // onResponse.
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {

        // Shows a toast for success, cancel or failure; any other code is ignored.
        switch (baseResp.errCode) {
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "微博分享成功", Toast.LENGTH_LONG).show();
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消微博分享", Toast.LENGTH_LONG).show();
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this,
                        "微博分享失败",
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        publishView.invalidate();

        // Returning from a share app resumes the activity, which starts the next queued channel.
        // pendingShare blocks this until the first share tap, and no shown code sets it back to
        // false.
        if (pendingShare && shareChannels != null && shareChannels.size() > 0) {
            shareToNextChannel(shareUrl, itemId, itemName, itemPrice, itemImageUrl);
        }
    }

    /**
     * Created and registered in onCreate; used to send Weibo shares and to handle their responses.
     */
    private IWeiboShareAPI weiboShareApi = null;
    /**
     * Set only when SSO starts, so it stays null until a Weibo share is tried without a token.
     */
    private SsoHandler ssoHandler;
    private AuthInfo authInfo;
    /**
     * Story mode from the isStory extra; it switches the summaries and share text to
     * buildShareText.
     */
    private boolean isStory;

    /**
     * False until the share button is tapped; onResume only drains the queue while it is true.
     */
    private boolean pendingShare = false;

    /**
     * Receives the SSO result that onActivityResult passes to ssoHandler.
     */
    class WeiboAuthCallback implements com.sina.weibo.sdk.auth.WeiboAuthListener {

        @Override
        public void onCancel() {
            Toast.makeText(SuccessActivityV2.this, "微博授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Bundle values) {
            Log.d("", "Weibo auth onComplete uid:" + values.getString("uid"));

            // Stores the uid and token, so the token check in shareToNextChannel passes next time,
            // and binds them to the signed-in account through PassportService.
            UserPrefs.setPlatSinaCredentials(values.getString("uid"), values.getString("access_token"));
            PassportService.bindWeibo(UserPrefs.getUserId(), UserPrefs.getUserToken(), values.getString("uid"), values.getString("access_token"));

            // Continues the Weibo share that the missing token interrupted, using the fields set
            // in onCreate.
            shareToWeibo(shareUrl, itemName, itemPrice, itemImageUrl, itemId);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(SuccessActivityV2.this, "微博授权出错:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
