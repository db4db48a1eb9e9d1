/*
 * Static helpers shared across the app: price and decimal formatting, share text and page URLs,
 * masking of phone, card and account strings, version, network and package queries, and screens
 * opened by intents. init must run first, since it stores the application context and creates the
 * alarm clock and the WeChat API object; getContext, hideKeyboard, getVersionCode(null),
 * isPackageInstalled, getUmengChannel, getUniqueId, getDataManager, getWxApi and isWxReady read
 * them back. URL builders read the user id and token from UserPrefs, and the two notice-flag
 * methods keep an "id,marking" pair there. Product taps go through openProductPage, which picks a
 * native detail screen or a web page.
 */
package com.torvilor.weimai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.GroupItemWebActivity;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.activity.NewProductDetailActivity;
import com.torvilor.weimai.app.WeimaiApp;
import com.torvilor.weimai.dto.v4.ContactMsg;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.dto.v4.PushConfig;
import com.torvilor.weimai.net.acc.PushGetConifgAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.ErrorCode;
import com.torvilor.weimai.net.result.WeimaiApiResult;
import com.torvilor.weimai.util.alarm.AlarmClock;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class AppUtils {
    private static final String     TAG          = AppUtils.class.getName();
    
    public static List<ContactMsg> contactMsgs = new ArrayList<ContactMsg>();

    
    /**
     * Number format with exactly two fraction digits, used by formatPrice; unlike decimalFormat it
     * keeps the default locale's grouping, so 1234.5 becomes "1,234.50" in an English locale.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    static {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }
    
    /**
     * The pattern "#0.00" gives at least one integer digit, exactly two decimals and no grouping,
     * so 0.5 becomes "0.50" and 1234.5 becomes "1234.50".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    private static final Random random = new Random();
    
    
    /**
     * Set by init and returned by getDataManager; null until init runs.
     */
    private static AlarmClock alarmClock;
    
    private static Context appContext;
    private static com.tencent.mm.sdk.openapi.IWXAPI wxApi;
    
    /**
     * Cached by getScreenWidth; 0 means no width has been measured yet.
     */
    private static int screenWidth;
    
    /**
     * Returns the height in pixels of the activity's default display, which follows the current
     * rotation.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return display.getHeight();
    }
    
    /**
     * Null until init has been called.
     */
    public static Context getContext() {
        return appContext;
    }
    
    /**
     * 获得数值保留两位小数的格式化字符串
     */
    public static String formatPrice(double d) {
        // Rounds to two places, so 3.456 gives "3.46" and 5 gives "5.00".
        return numberFormat.format(d);
    }
    
    /*
     * 解析错误
     */
    public static String resolveErrorMessage(int code, String msg) {
        // Two fallbacks: an empty server message is replaced by the text ErrorCode maps to the
        // code, and if that is empty too, by the generic unknown text.
        if (StringUtils.isEmpty(msg)) {
            msg = ErrorCode.getErrorMsg(code);
        }
        if (StringUtils.isEmpty(msg)) {
            msg = ErrorCode.UNKNOWN.getMsg();
        }
        return msg;
    }
    
    /**
     * 订单详情页面地址
     */
    public static String getOrderUrl(long orid) {
        // Version code comes from getVersionCode(null), so init must have run; the random rnd
        // value makes repeated URLs for the same order differ.
        return "http://mall.shop.example/shop/wap/vieworder?orderid=" +orid+"&id="+UserPrefs.getUserId()+"&token="+UserPrefs.getUserToken()+"&version="+getVersionCode(null)+"&rnd="+nextRandomInt() ;
    }
    
    /**
     * 应用分享文本的模板：[商品名称]便宜啦，只卖[促销价]
     */
    public static String buildShareText(long productId, String productName, double price, boolean addUrl) {
        String shareText = null;
        // Price goes through formatPrice, so name "Tea" at 9.9 gives "Tea便宜啦，只卖￥9.90", and with
        // addUrl the getItemUrl address follows a full-width comma.
        if (addUrl) {
            // 添加url
            shareText = productName + "便宜啦，只卖￥" + AppUtils.formatPrice(price) + "，" + getItemUrl(productId);
        } else {
            // 不添加url
            shareText = productName + "便宜啦，只卖￥" + AppUtils.formatPrice(price);
        }
        
        return shareText;
    }
    
    public static String getResultMessage(final BaseApiResult apiResult) {
        String resultMessage = null;
        int code = 0;
        String msg = null;
        
        // A null result is reported with the UNKNOWN code and message; otherwise the result's own
        // code and message go through resolveErrorMessage for its fallbacks.
        if(apiResult == null) {
            code = ErrorCode.UNKNOWN.getCode();
            msg = ErrorCode.UNKNOWN.getMsg();
        } else {
            code = apiResult.getCode();
            msg = apiResult.getMsg();
        }
        
        resultMessage = AppUtils.resolveErrorMessage(code, msg);
        
        return resultMessage;
    }
    
    public static String pickMessage(String defaultMessage, WeimaiApiResult apiResult) {
        // The server's message wins when present; otherwise the caller's default comes back
        // unchanged, even if it is null.
        if(apiResult != null && StringUtils.isNotEmpty(apiResult.getMsg())){
            defaultMessage = apiResult.getMsg();
        }
        return defaultMessage;
    }
    
    /**
     * 
     * @param id the unique id of the item 
     * @param name the name of the product
     * @param price sell price of the product
     */
    public static String buildShareTextWithId(String id, String name, double price, boolean shouldAppendId) {
        String shareText = null;
        // Same template as buildShareText, but the id string is appended as given instead of a
        // product URL.
        if (shouldAppendId) {
            // 添加url
            shareText = name + "便宜啦，只卖￥" + AppUtils.formatPrice(price) + "，" + id;
        } else {
            // 不添加url
            shareText = name + "便宜啦，只卖￥" + AppUtils.formatPrice(price);
        }
        
        return shareText;
    }
    
    public static void sendSms(Activity activity, String phoneNumber, String body) {
    	// The smsto: URI opens a compose screen with the number filled in, and sms_body pre-fills
    	// the text.
    	Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
		smsIntent.putExtra("sms_body", body);   
        activity.startActivity(smsIntent);
        // Must follow startActivity so the new screen slides in from the right while the caller
        // slides out to the left.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
    
	/*
	 * 初始化app的基本资源
	 */
	public static void init(Context context) {
		// Keeps the application context rather than the passed one, so a short-lived activity is
		// not held by this static field.
		appContext = context.getApplicationContext();
        
		alarmClock = AlarmClock.getInstance();
		// Starts the alarm clock singleton that getDataManager later returns.
		alarmClock.start();
        
        // Creates and registers the WeChat API under the same app id; getWxApi returns null and
        // isWxReady cannot run until this step has happened.
        wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
    
    // 外部商品打开新版详情页，其余打开网页
    public static void openProductPage(Context context, MarkectProductFeed product) {
    	// Type 2 marks an external product, which opens the native detail screen; every other type
    	// opens a web page.
    	if(product.getOutProductType() == 2) {
            openProductDetail(context, product);
        } else {
            openItemPage(context, product);
        }
    }
	
    public static void sendAppEvent(Context context, String tab) {
    	Intent intent = new Intent();
        intent.setAction("com.torvilor.weimai.action.appevent");
        intent.putExtra("tab", tab);
        // Receivers registered for the action get the tab name plus an extra keyed by
        // AppEvent.Marker's class name with value 1.
        context.sendBroadcast(intent.putExtra(AppEvent.Marker.class.getName(), 1));
    }
    
    /**
     * 隐藏键盘
     *
     */
    public static void hideKeyboard(View view) {
        // Uses the stored application context, so init must have run before this is called.
        InputMethodManager input = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /*
     * 是否只由数字组成（可带正负号）
     */
    public static boolean isNumeric(String str) {
        // The digit part is starred, so "12", "-3" and "+07" match, as do "", "+" and "-", while
        // "1.5" does not.
        return Pattern.compile("^[-\\+]?[\\d]*$").matcher(str).matches();
    }
    
    
    /**
     * 去掉点号后按整数比较版本号，第一个版本更大时返回 true
     */
    public static boolean isVersionGreater(String firstVersion, String secondVersion) {
        // Drops the dots and compares the joined digits as ints, so "1.10.0" (1100) against
        // "1.9.9" (199) returns true; equal strings return false, and text that won't parse counts
        // as -1, so two unparseable versions also give false.
        boolean ret = false;
        String[] versions1 = firstVersion.split("\\.");
        String[] versions2 = secondVersion.split("\\.");
        String versionS1 = "";
        String versionS2 = "";
        for (String versionSIngle : versions1) {
            versionS1 += versionSIngle;
        }
        for (String versionS : versions2) {
            versionS2 += versionS;
        }
        if (NumberUtils.toInt(versionS1, -1) > NumberUtils.toInt(versionS2, -1)) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Returns the alarm clock started by init, or null before init.
     */
    public static AlarmClock getDataManager() {
		return alarmClock;
	}
    
    /**
     * 保留两位小数格式化
     */
    public static String formatDecimal(double d) {
        // 2 gives "2.00" and 1234.567 gives "1234.57", with no grouping separators.
        return decimalFormat.format(d);
    }
    
    /**
     * 商品页面地址，rnd 为随机数
     */
    public static String getGoodsUrl(long goodsId) {
        // The random rnd parameter makes repeated URLs for the same goods id differ.
        return "http://mall.shop.example/shop/wap/goods?id=" + goodsId+"&rnd="+AppUtils.nextRandomInt();
    }
    
    public static String getVersionName(Context context) {
    	PackageManager pm = context.getPackageManager();
    	
    	String versionName = null;
		// Any failure is logged and null is returned, so callers must handle a null name.
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			Log.e(TAG, "getVersion error", e);
		}
		
		return versionName;
    }
    
    public static String maskBankCard(final String cardCode) {
        //6256XXXXXXXX1234
        String maskCard = String.format("%s %s %s %s", cardCode.substring(0, 4), "****", "****", cardCode.substring(12, cardCode.length()));
        return maskCard;
    }
    
    /**
     * Groupon items (is_groupon 1) open the group web screen only when they have a URL; other
     * items open the item web screen, either on a stock page URL built from the product id and the
     * user's id and token when the product has no URL, or on the product URL with its extras.
     */
    private static void openItemPage(Context context, MarkectProductFeed product){
        Intent itemIntent = null;
        if(product.getIs_groupon().intValue()==1){//团购
            if(StringUtils.isNotEmpty(product.getUrl())){
                    itemIntent = new Intent(context,GroupItemWebActivity.class);
                    // Appending "&ishidebar=1" assumes the product URL already carries a query
                    // string.
                    itemIntent.putExtra("url", product.getUrl()+"&ishidebar=1");
                    
                    String id = product.getId();
                    if(StringUtils.isNotEmpty(id)){
                        // The group screen gets the id as a String under "pid", while
                        // ItemWebActivity gets it as an int under "PID".
                        itemIntent.putExtra("pid",id);
                    }
                    // Favourite is true only for the strings "1" and "true".
                    itemIntent.putExtra("FAV", "1".equals(product.getIs_favorite()) || "true".equals(product.getIs_favorite()));
                    // Integer.parseInt throws NumberFormatException when mid is null or not
                    // numeric, so no screen opens.
                    itemIntent.putExtra("mid", Integer.parseInt(product.getMid()));
                    itemIntent.putExtra("IMG", product.getFirstImage());
                    itemIntent.putExtra("tuandetail", product.getItem_url());
            }
            
        } else {
        	itemIntent = new Intent(context,ItemWebActivity.class);
        	if(StringUtils.isEmpty(product.getUrl())){
                StringBuilder url = new StringBuilder();
                url.append("http://mall.shop.example/wap/index/newstock?");
                url.append("id=").append(product.getId()).append("&cuid=").append(UserPrefs.getUserId()).append("&token=").append(UserPrefs.getUserToken());
                itemIntent.putExtra("url", url.toString());
            } else{
                itemIntent.putExtra("url", product.getUrl()+"&ishidebar=1");
                itemIntent.putExtra("PID", Integer.parseInt(product.getId()));
                itemIntent.putExtra("mid", Integer.parseInt(product.getMid()));
                itemIntent.putExtra("IMG", product.getFirstImage());
                itemIntent.putExtra("FAV", "1".equals(product.getIs_favorite()) || "true".equals(product.getIs_favorite()));
                itemIntent.putExtra("tuandetail", product.getItem_url());
            }				
        }
        // itemIntent stays null only for a groupon product without a URL, which then opens
        // nothing.
        if(itemIntent != null){
            context.startActivity(itemIntent);
        }
    }

    
    /**
     * 更新消息提醒标记
     */
    public static boolean updateSysNoticeFlag(String id, String marking){
        // The stored value is "id,marking". An empty id returns false and stores nothing; no
        // stored value, or a stored pair with another id, stores the new pair and returns true;
        // the same id returns false and overwrites only when marking is "1". With "41,0" stored,
        // ("41","1") stores "41,1" and returns false, while ("42","0") stores "42,0" and returns
        // true. A stored value that doesn't split into two parts, such as "41,", returns true
        // without being rewritten.
        boolean ret = false;
        DebugLog.log("88888888888888888888 setNoticeFlagSys"+ id);
            String tmpId = UserPrefs.getNoticeFlagSys();
            if(!StringUtils.isEmpty(id)){
            
                DebugLog.log("88888888888888888888 setNoticeFlagSys"+ id +"  lastId:"+tmpId);
                if(StringUtils.isEmpty(tmpId)){//第一条消息记录更新
                    UserPrefs.setNoticeFlagSys(id+","+ marking);
                    ret = true;
                }else{
                    String []IdMarking = tmpId.split(",");
                    if(IdMarking.length == 2){
                        if(!IdMarking[0].equals(id)){//记录同步
                            UserPrefs.setNoticeFlagSys(id+","+marking);
                            ret = true;
                        }else{
                            if(marking.equals("1")){//标记为已读
                                UserPrefs.setNoticeFlagSys(id+","+ marking);
                            }
                        }
                    }else{
                        ret = true;
                    }
                }
            }
        
        return ret;
    }
    
    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }
    
    public static int getVersionCode(Context context) {
        // A null context falls back to the application context from init; any failure is logged
        // and gives 0.
        if (context == null) {
            context = appContext;
        }
        
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getVersion error", e);
        }
        return versionCode;
    }
    
    /**
     * 商品页面地址
     */
    public static String getItemUrl(long productId) {
        return "http://item.shop.example/" + productId;
    }
    
    public static String maskPhone(String phone) {
        // Null or empty gives ""; otherwise characters 3 to 6 become four stars, so "12345678901"
        // gives "123****8901", and fewer than seven characters makes substring throw.
        if (TextUtils.isEmpty(phone))
            return "";

        String maskPhone = String.format("%s%s%s", phone.substring(0, 3), "****", phone.substring(7, phone.length()));
        return maskPhone;
    }
    
    private static void openProductDetail(Context context, MarkectProductFeed product) {
    	//跳到新版的外部商品
    	Intent detailIntent = new Intent(context, NewProductDetailActivity.class);
    	// The whole product goes into the intent, so MarkectProductFeed must be Serializable or
    	// Parcelable for this putExtra call to compile.
    	detailIntent.putExtra(("PRODUCT_INFO"), product);
		context.startActivity(detailIntent);
    }
    
    /**
     * Same rules and return values as updateSysNoticeFlag, applied to the order notice flag in
     * UserPrefs.
     */
    public static boolean updateAltNoticeFlag(String id, String marking){
        boolean ret = false;
            String tmpId = UserPrefs.getNoticeFlagOrder();
            if(!StringUtils.isEmpty(id)){
                if (StringUtils.isEmpty(tmpId)) {// 第一条消息记录更新
                    UserPrefs.setNoticeFlagOrder(id + "," + marking);
                    ret = true;
                } else {
                    String[] IdMarking = tmpId.split(",");
                    if (IdMarking.length == 2) {
                        if (!IdMarking[0].equals(id)) {// 记录同步
                            UserPrefs.setNoticeFlagOrder(id + "," + marking);
                            ret = true;
                        } else {
                            if (marking.equals("1")) {// 标记为已读
                                UserPrefs.setNoticeFlagOrder(id + "," + marking);
                            }
                        }
                    } else {
                        ret = true;
                    }
                }
            }
        return ret;
    }
    
    public static int getScreenWidth(Context context) {
        // Only ROTATION_0 and ROTATION_180 fill the cache, storing the display's width and height
        // respectively; at 90 or 270 degrees it returns 0 and measures again on the next call, and
        // once nonzero the value is reused whatever the rotation.
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_0) {
                screenWidth = display.getWidth();
            }
            if (rotation == Surface.ROTATION_180) {
                screenWidth = display.getHeight();
            }
        }
        
        return screenWidth;
    }
    
    /**
     * 应用在sd卡的文件夹
     */
    public static String getAppDirectory() {
        // Ends with a separator so callers can append a file name directly.
        String dictonary = Environment.getExternalStorageDirectory() + File.separator + "weimai" + File.separator;
        return dictonary;
    }
    
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo pi = null;
        try {
            // Any lookup failure, including an unknown package, is swallowed and reported as not
            // installed; needs appContext from init.
            pi = appContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return pi != null;
    }
    
    public static int nextRandomInt(){
    	// The bound is exclusive, so values run from 0 to Integer.MAX_VALUE - 1.
    	return random.nextInt(Integer.MAX_VALUE);
    }
    
    /**
     * 账号的名字进行保护
     */
    public static String maskAccount(String account) {
    	// An 11-digit number starting with 1 is masked like maskPhone; anything else is split on
    	// "@", and a local part longer than three characters is cut to three followed by "***@"
    	// and the rest, so "abcdef" becomes "abc***@" plus the domain. Shorter local parts come
    	// back unchanged, and a longer string without "@" makes strs[1] throw.
    	if(Pattern.compile("^(1)\\d{10}$").matcher(account).matches()) {
    		account = String.format("%s%s%s", account.substring(0, 3), "****", account.substring(7, account.length()));
    	} else {
    	    String[] strs = account.split("@");
    	    if (strs[0].length() > 3) {
    	        account = strs[0].substring(0, 3).concat("***@").concat(strs[1]);
    	    }
    	}
    	
		return account;
    }

    public static void showDisabledToast(Context context) {
        Toast.makeText(context, "您的商品操作已被禁止，如有问题请联系我们：4000000000", Toast.LENGTH_LONG).show();
    }
    
    public static com.tencent.mm.sdk.openapi.IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Fetches the push settings asynchronously: on success the shake and sound values go into
     * UserPrefs, and a failure goes to handleCommonFailure with this context. The base-class
     * callbacks cast the result to CommonApiResult before delegating.
     */
    public static void requestPushConfig(final Context context) {
        FairyParams params = new FairyParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void onFailureResult(int statusCode, CommonApiResult<PushConfig> result) {
                handleCommonFailure(context, statusCode, result);
            }

            public void onSuccessResult(CommonApiResult<PushConfig> result) {
                if(result!=null && result.getData()!=null){
                    UserPrefs.setVibratorSetting(result.getData().getShake());
                    UserPrefs.setRingSetting(result.getData().getSound());
                }
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                onFailureResult(statusCode, (CommonApiResult) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                onSuccessResult((CommonApiResult) result);
            }
        };

        new PushGetConifgAcc(params, handler).access();
    }
    
    /*
     * 是否是手机号码
     */
    public static boolean isPhoneNumber(String num) {
        // Matches exactly 11 digits with the first being 1, so spaces, signs or a country prefix
        // fail.
        return Pattern.compile("^(1)\\d{10}$").matcher(num).matches();
    }
    
    /*
     * 得到网络类型。
     */
    
    public static int getNetworkType(Context context) {
    	ConnectivityManager mConnectivityManager;
    	mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo mWiFiNetworkInfo, mMobileNetworkInfo;
        mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        // Wi-Fi wins when both are available, and -1 means neither is; other values are
        // ConnectivityManager's TYPE constants.
        int networkType = -1;
        if(mWiFiNetworkInfo != null && mWiFiNetworkInfo.isAvailable()){
        	networkType = ConnectivityManager.TYPE_WIFI;
        }else if(mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable()){
        	networkType = ConnectivityManager.TYPE_MOBILE;
        } 
        return networkType;
    }
    
    /*
     * 微信接口是否可用
     */
    public static boolean isWxReady() {
        // Both checks need wxApi, which only exists after init.
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }
    
    public static String getNetworkName(Context context){
        // 获得网络类型
        String netType = "none";
        int networkType = getNetworkType(context);

        // Any mobile network is reported as "gprs", and -1 as "none".
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            netType = "gprs";
        }
        return netType;
    }
    
    public static boolean isQqInstalled(){
        return AppUtils.isPackageInstalled("com.tencent.mobileqq");
    }
    
	/*
	 * 批发市场商户页面
	 */
	public static String getMerchantsUrl(){
		// The uid, token and source appear twice: in the query string, which reaches the server,
		// and after '#', which only the page itself sees.
		String url = "http://mall.shop.example/wholesale/merchants?uid="+UserPrefs.getUserId()+"&token="+UserPrefs.getUserToken()+"&from=android"+"#?uid="+UserPrefs.getUserId()+"&token="+UserPrefs.getUserToken()+"&from=android";
		return url;
	}
	
	
	public static boolean checkLogin(Context context) {
		// Opens the login screen as a side effect when not logged in and returns false so the
		// caller can stop.
		boolean isLoggedin = UserPrefs.isLoggedIn();
		if(!isLoggedin) {
			gotoLogin(context);
		}
		return isLoggedin;
	}
	
	public static String getUmengChannel() {
		ApplicationInfo appInfo;
		
		String umengChannel = "";
		try {
			appInfo = appContext.getPackageManager()
					.getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads UMENG_CHANNEL from the manifest meta-data; a package lookup failure leaves "",
			// and a missing key gives null.
			umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			
		}
		
		return umengChannel;
	}
	
	public static void gotoLogin(Context context) {
    	// An activity context starts the login screen in its own task; any other or null context
    	// uses the application with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
    	// an activity from outside an activity.
    	if(context != null && context instanceof Activity) {
    		Intent i = new Intent(context, LoginActivityV2.class);
    		context.startActivity(i);
    	} else {
    	    Context app = WeimaiApp.getApplication();
    		Intent i = new Intent(app, LoginActivityV2.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		app.startActivity(i);
    	}
    }
	
	public static String getUniqueId() {
		// Passes the application context from init, so init must have run.
		return InstallationId.getInstallationId(appContext);
	}
}
