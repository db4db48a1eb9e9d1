/*
 * Turns a link string into an app action. handleUrl parses it once, then walks one else-if chain
 * where the first match wins: weimai-scheme hosts start screens, show a share dialog or send a
 * favorite request, and other links match only by a "tel:" prefix or a substring anywhere in the
 * text. It returns true when a branch took the link, even when that branch did nothing. It returns
 * false when no branch matched, or when openGroup, openCustom or openPersonal lacked its needed
 * parameter, so the caller can handle the link itself. addFavorite fires an asynchronous request
 * whose only visible result is a toast on success.
 */
package com.torvilor.weimai.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torvilor.weimai.activity.ChatRoomAcitivty;
import com.torvilor.weimai.activity.CommentListActivity;
import com.torvilor.weimai.activity.GroupItemWebActivity;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.MyOrderActivity;
import com.torvilor.weimai.activity.NewProductDetailActivity;
import com.torvilor.weimai.activity.OrderDetailActivity;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SchemeHandler {

    //收藏商品
    static final void addFavorite(String pid) {
        // Type 1 with the product id; a null or non-numeric pid becomes 0, for example "abc" gives
        // data_id 0.
        FavAddParams params = new FavAddParams();
        params.setType(1);
        params.setData_id(NumberUtils.toInt(pid, 0));

        WeimaiHttpResponseHandler h = new WeimaiHttpResponseHandler<FavResult>() {
            @Override
            public void onFailure(int statusCode, FavResult respResult) {
            }

            @Override
            public void onSuccess(FavResult respResult) {
                ToastUtils.showToast(AppUtils.getContext(), 0, "恭喜，宝贝收藏成功!");
            }
        };
        // The request runs asynchronously from access(); this method returns before any result
        // arrives.
        FavAdd api = new FavAdd(params, h);
        api.access();
    }

    @SuppressLint("NewApi")
    public static boolean handleUrl(Context context, String  urlString, Bundle bundle)
    {
        Uri uri = Uri.parse(urlString);
        DebugLog.log("ggggggg  url scheme:" + urlString);
        if("weimai".equals(uri.getScheme()) && "openGroup".equals(uri.getHost())) {
            String url = uri.getQueryParameter("url");
            // With an empty url this branch does nothing and the method falls through to return
            // false.
            if(StringUtils.isNotEmpty(url)){
                Intent intent = new Intent(context, GroupItemWebActivity.class);
                intent.putExtra("url", url);
                String pid = uri.getQueryParameter("pid");
                if(StringUtils.isNotEmpty(pid)){
                    intent.putExtra("pid", pid);
                }
                context.startActivity(intent);
                return true;
            }
        } else
        if("weimai".equals(uri.getScheme()) && "groupShare".equals(uri.getHost())) {
            String url = uri.getQueryParameter("url");
            if(StringUtils.isNotEmpty(url)){
                // Plain text replacement across the whole link, so "p?user_type=1" becomes
                // "p?user_type=0".
                url = url.replace("user_type=1","user_type=0");
                // The dialog is kept in the shared AppState field, replacing any earlier
                // reference.
                AppState.shareDialog =  new ShareSelectDialog(context,url,
                        "优购-团购专区",url,"http://static.mall.example/icon/ic_default_person.png",0l);
                AppState.shareDialog.show();
                return true;
            }else{
                // Without a url query parameter the url comes from the bundle, so here the bundle
                // must be non-null and hold "url", or the next lines throw.
                url = bundle.getString("url");
                System.out.println("111111111  the url   " + url);
                url = url.replace("user_type=1","user_type=0");
                AppState.shareDialog =  new ShareSelectDialog(context,url,
                        "优购-团购专区",url,"http://static.mall.example/icon/ic_default_person.png",0l);
                AppState.shareDialog.show();
                return true;
            }
        }
        else if("weimai".equals(uri.getScheme()) && "openFavorite".equals(uri.getHost()) ){
            //收藏的宝贝
            String id = uri.getQueryParameter("pid");
            // A missing pid is passed as null and ends up as id 0 in addFavorite.
            addFavorite(id);
            return true;
        }

        else if("weimai".equals(uri.getScheme()) && "openComment".equals(uri.getHost()) ){
            String id = uri.getQueryParameter("pid");

            // The order carries only the product id, enough for the comment list to look up its
            // comments.
            Order order = new Order();
            order.setProductId(id);

            Intent intent = new Intent(context, CommentListActivity.class);
            intent.putExtra("ORDER_INFO", order);
            context.startActivity(intent);
            return true;
        }

        else if("weimai".equals(uri.getScheme()) && "openCustom".equals(uri.getHost()) ){
            String url = uri.getQueryParameter("url");
            // Defaulting to "" keeps Uri.parse away from null; id and ptype are read from the
            // nested link's own query, for example "id=5&ptype=2".
            Uri sub =Uri.parse(StringUtils.defaultString(url));
            String  id = sub.getQueryParameter("id");

            System.out.println("ggg url:" + url + "   id:" + id);

            String ptype = sub.getQueryParameter("ptype");

            if(StringUtils.isNotEmpty(url)) {
                // With ptype "2" the native detail screen opens with PRODUCT_ID "5"; any other
                // ptype opens the nested link in a web view.
                if(ptype!= null && ptype.equals("2")){
                    Intent intent = new Intent(context, NewProductDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", id);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, ItemWebActivity.class);
                    intent.putExtra("url", url);
                    if(StringUtils.isNotEmpty(id)) {
                        // Integer.parseInt throws on a non-numeric id; JUST_BUY is set only
                        // together with PID.
                        intent.putExtra("PID", Integer.parseInt(id));
                        intent.putExtra("JUST_BUY", 1);
                    }
                    context.startActivity(intent);

                }
                return true;
            }
        }

        else if("weimai".equals(uri.getScheme()) && "openPersonal".equals(uri.getHost())) {
            String id = uri.getQueryParameter("uid");
            if (StringUtils.isNotEmpty(id)) {
                // A uid of "-1" is rejected, and the method then returns false.
                if(!id.equals("-1")) {
                    Intent intent = new Intent(context, ChatRoomAcitivty.class);
                    intent.putExtra("id", id);
                    DebugLog.log("111111  url" + uri);
                    String s = uri.getQueryParameter("url");
                    // When a url is present the chat also gets a product card: price goes through
                    // toFloat with default 0, so "abc" becomes 0f.
                    if (StringUtils.isNotEmpty(s)) {
                        intent.putExtra("taobaolink", s);
                        String title = uri.getQueryParameter("title");
                        String img = uri.getQueryParameter("img");
                        String price = uri.getQueryParameter("price");
                        DebugLog.log("111111  img" + img + " price:" + price);
                        intent.putExtra("taobaopic", img);
                        intent.putExtra("taobaoprice", NumberUtils.toFloat(price, 0f));
                        intent.putExtra("tabaotitle", title);
                    }
                    // CLEAR_TOP brings back an existing chat screen and drops the screens above it
                    // rather than stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        else if (urlString.startsWith("tel:")) {
            // ACTION_DIAL only fills in the dialer; the user still places the call.
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(it);
            return true;
        } else if (urlString.contains("backtoorderlist")) {
            // This test looks at the whole raw string, so any link containing the word matches;
            // context must be an Activity because it is cast and finished.
            Intent intent = new Intent(context, MyOrderActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();
            return true;
        } else if (urlString.contains("setNavTitle")) {

            // The link is consumed with no action.
            return true;
        } else if (("weimai".equals(uri.getScheme())) &&
                ("backHome".equals(uri.getHost()))) {
            Intent intent = new Intent(context, MainActivityV3.class);
            // directTabIndex 0 picks the first tab; the cast below also needs context to be an
            // Activity.
            intent.putExtra("directTabIndex", 0);
            context.startActivity(intent);
            ((Activity)context).finish();
            return true;
        } else if(("weimai".equals(uri.getScheme())) &&
                ("openOrder".equals(uri.getHost()))) {
            String oid = uri.getQueryParameter("oid");
            String mid = uri.getQueryParameter("mid");
            // A missing oid is still reported as handled, but no screen opens.
            if(StringUtils.isEmpty(oid)) {
                return true;
            }
            com.torvilor.weimai.dto.v4.Order order = new com.torvilor.weimai.dto.v4.Order();
            // parseInt throws on a non-numeric oid; mid may be null.
            order.setId(Integer.parseInt(oid));
            order.setMid(mid);
            order.setOrderType(1);
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("feed_extra", order);
            context.startActivity(intent);
            return true;
        }
        // No branch matched or acted, so the link is left to the caller.
        return false;
    }

}
