package com.torvilor.weimai.backend;

import com.torvilor.weimai.backend.BackendServer.Reply;
import com.torvilor.weimai.backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torvilor.weimai.backend.Store.map;
import static com.torvilor.weimai.backend.Store.money;
import static com.torvilor.weimai.backend.Store.num;
import static com.torvilor.weimai.backend.Store.str;

/**
 * The paths the app's net/acc accessors call (BaseHttpAccessor + WeimaiHttpResponseHandler). Every reply is HTTP 200
 * with the envelope of net.result: {"code":100000,"msg":..,"errorCode":0,"message":..,"data":..} ("list" for
 * ListDataResult), or a failing code: 220004 (token no longer valid: the app drops its session), 100004 (bad sign),
 * 100002 (missing parameter), 220001 (refused).
 */
final class AccApi {

    static final int OK = 100000;
    static final int MISS_PARAMS = 100002;
    static final int SIGN_ERROR = 100004;
    static final int FAILED = 220001;
    static final int LOGGED_OUT = 220004;

    private final Store store;

    AccApi(Store store) {
        this.store = store;
    }

    // ---- envelopes ----

    static Reply ok(Object data) {
        return Reply.ok(map("code", OK, "msg", "成功", "errorCode", 0, "message", "", "data", data));
    }

    static Reply okList(List<?> list) {
        return Reply.ok(map("code", OK, "msg", "成功", "errorCode", 0, "message", "", "list", list));
    }

    static Reply fail(int code, String msg) {
        return Reply.ok(map("code", code, "msg", msg, "errorCode", code, "message", msg));
    }

    /** A request and the user its id/token name (null when none was sent). */
    private static final class Call {
        Request r;
        Map<String, Object> user;

        String uid() {
            return user == null ? null : str(user.get("id"));
        }
    }

    Reply handle(Request r) {
        if (!r.path.startsWith("/client/") || !known(r.path)) {
            return null;
        }
        synchronized (store) {
            Call c = new Call();
            c.r = r;
            String token = r.get("token");
            if (!token.isEmpty()) {
                c.user = store.userByToken(r.get("id"), token);
                if (c.user == null) {
                    return fail(LOGGED_OUT, "登录已失效，请重新登录");
                }
            } else if (r.params.containsKey("sign") && !Store.signOk(r.params)) {
                return fail(SIGN_ERROR, "签名错误");
            }
            return route(c, r.path);
        }
    }

    private static final Set<String> NEED_USER = new HashSet<String>();
    private static final Set<String> PATHS = new HashSet<String>();

    static {
        String[] open = {"/client/choice/list", "/client/discount/index", "/client/buyer/product/youmaylike",
                "/client/classification/listsuggest", "/client/classification/listSuggestById",
                "/client/classification/hotsuggest", "/client/classification/list", "/client/wholesale/list",
                "/client/wholesale/merchants", "/client/wholesale/products", "/client/product/bdetail",
                "/client/c/stock/status", "/client/buyer/product/detail", "/client/buyer/groupon/status",
                "/client/product/comment/list", "/client/buyer/sku", "/client/buyer/skuinfo", "/client/sso/sendcodenew",
                "/client/user/verifysmscode", "/client/user/info", "/client/push/updateclient", "/client/others/crash",
                "/client/others/fankui", "/client/supply/commit",
                "/client/buyer/products", "/client/push/msglist"};
        String[] user = {"/client/c/stock/addstock", "/client/favorite/create", "/client/favorite/delete",
                "/client/favorite/list", "/client/buyer/order/confirmorder", "/client/buyer/order/create",
                "/client/address/list", "/client/address/create", "/client/address/delete", "/client/address/default",
                "/client/buyer/order/list", "/client/buyer/order/info", "/client/buyer/order/change",
                "/client/buyer/order/delete", "/client/buyer/order/delay", "/client/buyer/order/detail",
                "/client/buyer/order/summary", "/client/buyer/order/refund/apply", "/client/buyer/order/refund/edit",
                "/client/buyer/order/refund/info", "/client/buyer/order/refund/cancel",
                "/client/buyer/order/refund/addexpress", "/client/buyer/order/express/list",
                "/client/buyer/comment/add", "/client/buyer/comment/listmore",
                "/client/others/upload", "/client/push/ordermsg/first", "/client/push/ordermsg/msglist",
                "/client/push/getconfig", "/client/push/config", "/client/buyer/settaobaoid", "/client/shop/overview",
                "/client/shop/news", "/client/shop/stats", "/client/product/listnew", "/client/product/search",
                "/client/product/group/list", "/client/product/group/create", "/client/product/group/sort",
                "/client/product/group/delete", "/client/product/addgroup", "/client/product/delgroup",
                "/client/product/setgroup", "/client/product/groupitems", "/client/product/batch/shelf",
                "/client/product/batch/unshelf", "/client/product/batch/delete", "/client/invitation/inviter",
                "/client/invitation/invitee", "/client/invitation/agent"};
        Collections.addAll(PATHS, open);
        Collections.addAll(PATHS, user);
        Collections.addAll(NEED_USER, user);
    }

    static boolean known(String path) {
        return PATHS.contains(path);
    }

    private Reply route(Call c, String path) {
        Request r = c.r;
        if (NEED_USER.contains(path) && c.user == null) {
            return fail(LOGGED_OUT, "请先登录");
        }
        if (path.equals("/client/choice/list")) {
            return choiceList(r.getInt("type", 1));
        } else if (path.equals("/client/discount/index")) {
            return discounts();
        } else if (path.equals("/client/buyer/product/youmaylike")) {
            return ok(youMayLike(c, r.getInt("page", 1), r.getInt("count", 10)));
        } else if (path.equals("/client/classification/listsuggest")) {
            return topCategories();
        } else if (path.equals("/client/classification/listSuggestById")) {
            return categoryContent(r.getInt("f_id", 0));
        } else if (path.equals("/client/classification/hotsuggest")) {
            return hotSuggest(c);
        } else if (path.equals("/client/classification/list")) {
            return ok(classicTree(store.categories));
        } else if (path.equals("/client/wholesale/list")) {
            return productList(c);
        } else if (path.equals("/client/wholesale/merchants")) {
            return merchantList(c);
        } else if (path.equals("/client/wholesale/products")) {
            return wholesaleProducts(c);
        } else if (path.equals("/client/product/bdetail")) {
            return bdetail(c);
        } else if (path.equals("/client/c/stock/status")) {
            return stockStatus(c);
        } else if (path.equals("/client/c/stock/addstock")) {
            return addStock(c);
        } else if (path.equals("/client/buyer/product/detail")) {
            return productDetail(c);
        } else if (path.equals("/client/buyer/groupon/status")) {
            return grouponStatus(c);
        } else if (path.equals("/client/product/comment/list")) {
            return commentList(c);
        } else if (path.equals("/client/buyer/sku")) {
            return skus(c);
        } else if (path.equals("/client/buyer/skuinfo")) {
            return skuInfo(c);
        } else if (path.equals("/client/sso/sendcodenew")) {
            return sendCode(c);
        } else if (path.equals("/client/user/verifysmscode")) {
            boolean right = store.checkSmsCode(r.get("mobilenum"), r.get("passcode"));
            return Reply.ok(map("code", OK, "msg", "成功", "errorCode", right ? 0 : 10007, "message",
                    right ? "" : "手机验证码不正确", "result", right,
                    "data", map("result", right)));
        } else if (path.equals("/client/user/info")) {
            return userInfo(c);
        } else if (path.startsWith("/client/favorite/")) {
            return favourites(c, path);
        } else if (path.startsWith("/client/address/")) {
            return addresses(c, path);
        } else if (path.startsWith("/client/buyer/order/") || path.startsWith("/client/buyer/comment/")) {
            return Orders.handle(this, store, c.r, c.user, path);
        } else if (path.startsWith("/client/product/") || path.startsWith("/client/shop/")
                || path.startsWith("/client/invitation/")) {
            return ShopApi.handle(this, store, c.r, c.user, path);
        } else if (path.startsWith("/client/push/")) {
            return push(c, path);
        } else if (path.equals("/client/others/upload")) {
            return upload(c);
        } else if (path.equals("/client/buyer/settaobaoid")) {
            c.user.put("taobao_id", r.get("taobao_id"));
            return ok(null);
        } else if (path.equals("/client/buyer/products")) {
            return products1688(c);
        } else {
            // crash reports, feedback, supplier applications: kept as they came
            Map<String, Object> rec = map("path", path, "uid", c.uid(), "time", Store.now());
            rec.putAll(r.params);
            store.records.add(rec);
            return ok(null);
        }
    }

    // ---- catalogue ----

    static String itemUrl(Object pid) {
        return "http://item.shop.example/" + pid;
    }

    /** A product as dto.v4.MarkectProductFeed. */
    Map<String, Object> feed(Map<String, Object> p, String uid) {
        Map<String, Object> stocked = uid == null ? null : store.shopItem(uid, p.get("id"));
        // a group buy's page shows the reseller's bar (stock, share) in the app: user_type=1
        String url = itemUrl(p.get("id")) + ((int) num(p.get("is_groupon")) == 1 ? "?user_type=1" : "");
        return map("id", str(p.get("id")), "mid", str(p.get("mid")), "title", p.get("title"), "firstImage", p.get("img"),
                "url", url, "item_url", url, "fsprice", num(p.get("price")),
                "original_price", num(p.get("original_price")), "profit_price", num(p.get("profit_price")),
                "postage", num(p.get("postage")), "favorite_num", store.favsOf(p), "order_num", store.soldOf(p),
                "is_favorite", store.isFavourite(uid, 1, p.get("id")) ? "1" : "0", "is_groupon", (int) num(p.get("is_groupon")),
                "is_wholesale", (int) num(p.get("wholesale")), "cuser_count", store.soldOf(p),
                "c_product_id", stocked == null ? "" : str(p.get("id")),
                "c_product_status", stocked == null ? "0" : str(stocked.get("is_shelf")),
                "out_product_type", (int) num(p.get("out_product_type")));
    }

    List<Map<String, Object>> feeds(List<Map<String, Object>> ps, String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : ps) {
            out.add(feed(p, uid));
        }
        return out;
    }

    /** A merchant as dto.v4.MarkectShopFeed. */
    Map<String, Object> shopFeed(Map<String, Object> m, String uid) {
        List<Map<String, Object>> own = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.products) {
            if (str(p.get("mid")).equals(str(m.get("mid")))) {
                own.add(p);
            }
        }
        return map("mid", str(m.get("mid")), "shop_name", m.get("shop_name"), "shop_logo", m.get("shop_logo"),
                "portrait_url", m.get("shop_logo"), "shop_description", m.get("shop_description"),
                "sina_nick", m.get("sina_nick"), "vm_uid", m.get("seller_uid"), "active_product_num", own.size(),
                "is_favorite", store.isFavourite(uid, 2, m.get("mid")),
                "products", feeds(Store.page(own, 1, 3), uid));
    }

    static String shopUrl(Object mid) {
        return "https://store.example/wholesale/merchant#?mid=" + mid;
    }

    private Reply choiceList(int type) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> ch : store.choices) {
            Map<String, Object> p = store.product(ch.get("pid"));
            if ((int) num(ch.get("type")) == type && p != null) {
                out.add(map("title", ch.get("title"), "sub_title", ch.get("sub_title"), "thumb", p.get("img"),
                        "url", itemUrl(p.get("id"))));
            }
        }
        return ok(out);
    }

    private Reply discounts() {
        List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.products) {
            if (num(p.get("original_price")) > num(p.get("price")) && p.get("owner") == null) {
                ps.add(p);
            }
        }
        Collections.sort(ps, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Double.compare(num(a.get("price")) / num(a.get("original_price")),
                        num(b.get("price")) / num(b.get("original_price")));
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : ps) {
            out.add(map("title", p.get("title"), "sub_title", str(p.get("provcity")) + (num(p.get("postage")) == 0 ? " 包邮" : ""),
                    "img", p.get("img"),
                    "price", money(num(p.get("price"))), "original_price", money(num(p.get("original_price"))),
                    "save", money(num(p.get("original_price")) - num(p.get("price"))),
                    "sell_num", String.valueOf(store.soldOf(p)), "favorite_num", String.valueOf(store.favsOf(p)),
                    "url", itemUrl(p.get("id")), "shop_url", shopUrl(p.get("mid"))));
        }
        // one running activity: it ends at the next midnight (UTC); times in seconds, as DiscountAreaView reads them
        long now = Store.now() / 1000;
        return ok(map("list", out, "current_time", now, "end_time", (now / 86400 + 1) * 86400,
                "url", "http://mall.shop.example/discount/index"));
    }

    /** Products from the categories the user favoured or bought first, then by sales; not the ones already bought. */
    List<Map<String, Object>> youMayLike(Call c, int page, int count) {
        final Set<String> liked = new HashSet<String>();
        Set<String> bought = new HashSet<String>();
        String uid = c.uid();
        if (uid != null) {
            for (Map<String, Object> f : store.favourites) {
                Map<String, Object> p = store.product(f.get("dataId"));
                if (str(f.get("uid")).equals(uid) && (int) num(f.get("type")) == 1 && p != null) {
                    liked.add(str(p.get("class_id")));
                }
            }
            for (Map<String, Object> o : store.orders) {
                Map<String, Object> p = store.product(o.get("productId"));
                if (str(o.get("buyer")).equals(uid) && p != null) {
                    liked.add(str(p.get("class_id")));
                    bought.add(str(p.get("id")));
                }
            }
        }
        List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.products) {
            if (!bought.contains(str(p.get("id"))) && p.get("owner") == null) {
                ps.add(p);
            }
        }
        Collections.sort(ps, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int la = liked.contains(str(a.get("class_id"))) ? 0 : 1;
                int lb = liked.contains(str(b.get("class_id"))) ? 0 : 1;
                return la != lb ? la - lb : store.soldOf(b) - store.soldOf(a);
            }
        });
        return feeds(Store.page(ps, page, count <= 0 ? 10 : count), uid);
    }

    @SuppressWarnings("unchecked")
    private Reply topCategories() {
        List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cat : store.categories) {
            top.add(categoryItem(cat));
        }
        return ok(map("toplevellist", top));
    }

    /** dto.v4.CategaryItemV5 */
    private static Map<String, Object> categoryItem(Map<String, Object> cat) {
        return map("id", (int) num(cat.get("id")), "text", cat.get("text"), "icon", cat.get("icon"),
                "icon_selected", cat.get("icon_selected") == null ? cat.get("icon") : cat.get("icon_selected"));
    }

    @SuppressWarnings("unchecked")
    private Reply categoryContent(int fid) {
        for (Map<String, Object> top : store.categories) {
            if ((int) num(top.get("id")) != fid) {
                continue;
            }
            List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> suggest = new ArrayList<Map<String, Object>>();
            List<Object> suggestIds = (List<Object>) top.get("suggest");
            for (Map<String, Object> second : (List<Map<String, Object>>) top.get("children")) {
                List<Map<String, Object>> thirds = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> third : (List<Map<String, Object>>) second.get("children")) {
                    thirds.add(map("id", (int) num(third.get("id")), "text", third.get("text"), "icon", third.get("icon")));
                    if (suggestIds != null && suggestIds.contains(third.get("id"))) {
                        suggest.add(categoryItem(third));
                    }
                }
                levels.add(map("id", (int) num(second.get("id")), "text", second.get("text"), "icon", second.get("icon"),
                        "children", thirds));
            }
            return ok(map("levellist", levels, "suggestlist", suggest));
        }
        return fail(FAILED, "分类不存在");
    }

    @SuppressWarnings("unchecked")
    private Reply hotSuggest(Call c) {
        int classId = c.r.getInt("class_id", 0);
        List<Map<String, Object>> siblings = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> top : store.categories) {
            for (Map<String, Object> second : (List<Map<String, Object>>) top.get("children")) {
                List<Map<String, Object>> thirds = (List<Map<String, Object>>) second.get("children");
                boolean here = (int) num(second.get("id")) == classId;
                for (Map<String, Object> third : thirds) {
                    here = here || (int) num(third.get("id")) == classId;
                }
                if (here) {
                    for (Map<String, Object> third : thirds) {
                        siblings.add(categoryItem(third));
                    }
                }
            }
        }
        List<Map<String, Object>> ps = filter(classId, null, c.r.getInt("is_wholesale", 0) == 1);
        int num = c.r.getInt("num", 20);
        return ok(map("levelList", siblings, "listData", map("list", feeds(Store.page(ps, c.r.getInt("page", 1), num), c.uid()))));
    }

    /** Products in a category (0 = all), matching a keyword, only wholesale ones if asked. */
    List<Map<String, Object>> filter(int classId, String keyword, boolean wholesaleOnly) {
        Set<Integer> cats = classId > 0 ? store.categoryAndBelow(classId) : null;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.products) {
            if (p.get("owner") != null) {
                continue;
            }
            if (cats != null && !cats.contains((int) num(p.get("class_id")))) {
                continue;
            }
            if (keyword != null && !keyword.isEmpty() && !str(p.get("title")).contains(keyword)) {
                Map<String, Object> m = store.merchant(p.get("mid"));
                if (m == null || !str(m.get("shop_name")).contains(keyword)) {
                    continue;
                }
            }
            if (wholesaleOnly && (int) num(p.get("wholesale")) != 1) {
                continue;
            }
            out.add(p);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> classicTree(List<Map<String, Object>> level) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (level == null) {
            return out;
        }
        for (Map<String, Object> cat : level) {
            out.add(map("id", str(cat.get("id")), "text", cat.get("text"), "icon", cat.get("icon"), "expends", false,
                    "children", classicTree((List<Map<String, Object>>) cat.get("children"))));
        }
        return out;
    }

    private Reply productList(Call c) {
        Request r = c.r;
        int classId = r.getInt("class_id", 0);
        // with a class the class decides (a category page sends its name as the keyword too)
        List<Map<String, Object>> ps = filter(classId, classId > 0 ? null : r.get("keyword"), r.getInt("is_wholesale", 0) == 1);
        sort(ps, r.get("orderby"));
        return okList(feeds(Store.page(ps, r.getInt("page", 1), r.getInt("num", 20)), c.uid()));
    }

    /** orderby: price(asc) / price_desc|pricedesc / new(er) / collection / profit, else by sales (composite). */
    void sort(List<Map<String, Object>> ps, final String orderby) {
        Collections.sort(ps, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                if ("price".equals(orderby) || "price_asc".equals(orderby) || "priceasc".equals(orderby)) {
                    return Double.compare(num(a.get("price")), num(b.get("price")));
                } else if ("price_desc".equals(orderby) || "pricedesc".equals(orderby)) {
                    return Double.compare(num(b.get("price")), num(a.get("price")));
                } else if ("new".equals(orderby) || "newer".equals(orderby)) {
                    return Double.compare(num(b.get("id")), num(a.get("id")));
                } else if ("collection".equals(orderby)) {
                    return store.favsOf(b) - store.favsOf(a);
                } else if ("profit".equals(orderby)) {
                    return Double.compare(num(b.get("profit_price")), num(a.get("profit_price")));
                }
                return store.soldOf(b) - store.soldOf(a);
            }
        });
    }

    private Reply merchantList(Call c) {
        String keyword = c.r.get("keyword");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : store.merchants) {
            if (keyword.isEmpty() || str(m.get("shop_name")).contains(keyword) || str(m.get("shop_description")).contains(keyword)) {
                out.add(shopFeed(m, c.uid()));
            }
        }
        return okList(Store.page(out, c.r.getInt("page", 1), 20));
    }

    /** type 1 newest, 2 best selling, 3 highest commission. */
    private Reply wholesaleProducts(Call c) {
        List<Map<String, Object>> ps = filter(0, null, true);
        int type = c.r.getInt("type", 2);
        sort(ps, type == 1 ? "new" : type == 3 ? "profit" : "");
        return okList(feeds(Store.page(ps, c.r.getInt("page", 1), 20), c.uid()));
    }

    private void recordView(Call c, Object pid) {
        // shop: the reseller's shop the visit came through (wm_uid, as an order names it), if any
        store.views.add(map("pid", str(pid), "uid", c.uid() == null ? c.r.get("id") : c.uid(), "shop", c.r.get("wm_uid"),
                "time", Store.now()));
    }

    private Reply bdetail(Call c) {
        Map<String, Object> p = store.product(c.r.get("itemid"));
        if (p == null) {
            return fail(FAILED, "商品不存在");
        }
        recordView(c, p.get("id"));
        Map<String, Object> m = store.merchant(p.get("mid"));
        // the seller: the merchant's, or the owner of a shop's own product (the shop a buyer buys it in)
        return ok(map("id", p.get("id"), "itemname", p.get("title"), "seller", m == null ? p.get("owner") : m.get("seller_uid"),
                "mid", str(p.get("mid")), "price", money(num(p.get("price"))), "img", p.get("img")));
    }

    /** product_status: 4 = in my shop (share it), 5 = not stocked yet (free stock), 0 = not for resale. */
    private Reply stockStatus(Call c) {
        Map<String, Object> p = store.product(c.r.get("pid"));
        if (p == null) {
            return fail(FAILED, "商品不存在");
        }
        Map<String, Object> m = store.merchant(p.get("mid"));
        int status = (int) num(p.get("wholesale")) != 1 ? 0 : c.uid() != null && store.shopItem(c.uid(), p.get("id")) != null ? 4 : 5;
        return ok(map("product_status", status, "is_recurit", 0, "weixin", m == null ? "" : m.get("weixin")));
    }

    private Reply addStock(Call c) {
        Map<String, Object> p = store.product(c.r.get("pid"));
        if (p == null || (int) num(p.get("wholesale")) != 1) {
            return fail(FAILED, "该商品不能代销");
        }
        if (store.shopItem(c.uid(), p.get("id")) != null) {
            return fail(FAILED, "已经在你的店里了");
        }
        store.shopItems.add(map("uid", c.uid(), "pid", p.get("id"), "is_top", 0, "is_recommend", 0, "is_shelf", 1,
                "groups", new ArrayList<Object>(), "time", Store.now()));
        return ok(null);
    }

    private Reply productDetail(Call c) {
        Map<String, Object> p = store.product(c.r.get("product_id"));
        if (p == null) {
            return fail(FAILED, "商品不存在");
        }
        recordView(c, p.get("id"));
        List<Map<String, Object>> related = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : filter((int) num(p.get("class_id")), null, false)) {
            if (o != p) {
                related.add(o);
            }
        }
        List<Map<String, Object>> others = youMayLike(c, 1, 6);
        for (Iterator<Map<String, Object>> it = others.iterator(); it.hasNext();) {
            if (str(it.next().get("id")).equals(str(p.get("id")))) {
                it.remove();
            }
        }
        Map<String, Object> summary = map("id", str(p.get("id")), "mid", str(p.get("mid")), "title", p.get("title"),
                "images", p.get("images"), "url", itemUrl(p.get("id")), "fsprice", money(num(p.get("price"))),
                "original_price", money(num(p.get("original_price"))), "out_product_id", str(p.get("out_product_id")),
                "out_product_type", (int) num(p.get("out_product_type")),
                "provcity", p.get("provcity"), "send_num", store.soldOf(p));
        return ok(map("product", summary, "related", feeds(related, c.uid()), "youmaylike", others));
    }

    private Reply grouponStatus(Call c) {
        Map<String, Object> p = store.product(c.r.get("pid"));
        if (p == null) {
            return fail(FAILED, "商品不存在");
        }
        // id: the product's group still open (an order naming it joins it; 0: a paid group order opens one)
        Map<String, Object> g = Orders.openGroup(store, p.get("id"));
        Map<String, Object> m = store.merchant(p.get("mid"));
        return ok(map("id", g == null ? 0 : (int) num(g.get("id")),
                "uid", (int) num(m == null ? p.get("owner") : m.get("seller_uid")), "img", p.get("img"),
                "price", money(num(p.get("is_groupon")) == 1 ? num(p.get("groupon_price")) : num(p.get("price"))),
                "single_buy_price", money(num(p.get("price"))), "status", (int) num(p.get("is_groupon"))));
    }

    /** dto.v4.CommentDetail */
    static Map<String, Object> commentDetail(Map<String, Object> cm) {
        return map("username", cm.get("username"), "avatar", cm.get("avatar"), "comment", cm.get("comment"),
                "add_time", cm.get("add_time"), "imgs", cm.get("imgs"), "sku", cm.get("sku"),
                "desc_score", cm.get("desc_score"), "delivery_score", cm.get("delivery_score"),
                "service_score", cm.get("service_score"));
    }

    private Reply commentList(Call c) {
        String pid = c.r.get("pid");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = store.comments.size() - 1; i >= 0; i--) {
            Map<String, Object> cm = store.comments.get(i);
            if (str(cm.get("pid")).equals(pid)) {
                out.add(commentDetail(cm));
            }
        }
        return ok(Store.page(out, c.r.getInt("page", 1), c.r.getInt("page_num", 10)));
    }

    /** dto.v4.BuyerSkus: spec = [{key, val[]}], skus = [{type[], value[price, stock]}] */
    @SuppressWarnings("unchecked")
    private Reply skus(Call c) {
        Map<String, Object> p = store.product(c.r.get("pid"));
        if (p == null) {
            return fail(FAILED, "商品不存在");
        }
        boolean single = c.r.getInt("is_single_buy", 1) == 1 || (int) num(p.get("is_groupon")) != 1;
        List<Map<String, Object>> skus = (List<Map<String, Object>>) p.get("skus");
        List<Map<String, Object>> spec = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String k : new String[] {"1", "2"}) {
            if (skus.isEmpty() || skus.get(0).get("k" + k) == null) {
                continue;
            }
            List<Object> vals = new ArrayList<Object>();
            for (Map<String, Object> s : skus) {
                if (!vals.contains(s.get("v" + k))) {
                    vals.add(s.get("v" + k));
                }
            }
            spec.add(map("key", skus.get(0).get("k" + k), "val", vals));
        }
        for (Map<String, Object> s : skus) {
            List<Object> type = new ArrayList<Object>();
            for (Map<String, Object> sp : spec) {
                type.add(sp == spec.get(0) ? s.get("v1") : s.get("v2"));
            }
            double price = single ? num(s.get("price")) : num(p.get("groupon_price"));
            out.add(map("type", type, "value", new String[] {money(price), String.valueOf((int) num(s.get("stock")))}));
        }
        return ok(map("mid", str(p.get("mid")), "img", p.get("img"), "spec", spec, "skus", out,
                "allow_buy_num", (int) num(p.get("stock")), "is_set_buy_num", 0));
    }

    /** namevalue = JSON array of the chosen values, in spec order; "[]" for a product without choices. */
    @SuppressWarnings("unchecked")
    private Reply skuInfo(Call c) {
        Map<String, Object> p = store.product(c.r.get("pid"));
        if (p == null) {
            return fail(FAILED, "商品不存在");
        }
        List<Object> chosen = Store.parseList(c.r.get("namevalue").isEmpty() ? "[]" : c.r.get("namevalue"));
        if (chosen == null) {
            return fail(100003, "namevalue 格式错误");
        }
        for (Map<String, Object> s : (List<Map<String, Object>>) p.get("skus")) {
            boolean match = chosen.isEmpty()
                    || (chosen.size() >= 1 && str(chosen.get(0)).equals(str(s.get("v1")))
                        && (chosen.size() < 2 || str(chosen.get(1)).equals(str(s.get("v2")))));
            if (match) {
                double now = (int) num(p.get("is_groupon")) == 1 ? num(p.get("groupon_price")) : num(s.get("price"));
                return ok(map("id", str(s.get("id")), "now_price", money(now),
                        "stock", String.valueOf((int) num(s.get("stock"))), "paramfirstKey", str(s.get("k1")),
                        "paramfirstValue", str(s.get("v1")), "paramsecKey", str(s.get("k2")),
                        "paramsecValue", str(s.get("v2"))));
            }
        }
        return fail(FAILED, "没有这个规格");
    }

    private Reply sendCode(Call c) {
        String phone = c.r.get("mobilenum");
        if (!phone.matches("1\\d{10}")) {
            return Reply.ok(map("code", OK, "msg", "成功", "errorCode", 10004, "message", "手机号码格式错误", "result", false));
        }
        Object[] last = store.smsCodes.get(phone);
        if (last != null && Store.now() - (Long) last[1] < 30000L) {
            return Reply.ok(map("code", OK, "msg", "成功", "errorCode", FAILED, "message", "发送太频繁，请稍后再试", "result", false));
        }
        store.newSmsCode(phone);
        return Reply.ok(map("code", OK, "msg", "成功", "errorCode", 0, "message", "", "result", true));
    }

    private Reply userInfo(Call c) {
        String uid = c.r.get("uid");
        Map<String, Object> u = store.user(uid);
        if (u != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> shop = (Map<String, Object>) u.get("shop");
            return ok(map("username", shop != null ? shop.get("name") : u.get("nick"),
                    "shoplogo", shop != null ? shop.get("icon") : ""));
        }
        for (Map<String, Object> m : store.merchants) {
            if (str(m.get("seller_uid")).equals(uid) || str(m.get("mid")).equals(uid)) {
                return ok(map("username", m.get("shop_name"), "shoplogo", m.get("shop_logo")));
            }
        }
        return fail(10001, "用户不存在");
    }

    // ---- favourites (type 1 product, 2 shop; my_type 1 = 进货: products for resale and the shops that have some,
    // my_type 2 = 购买: the others, as FavProductView offers "免费进货" / "立即购买") ----

    private Reply favourites(Call c, String path) {
        Request r = c.r;
        int type = r.getInt("type", 1);
        if (path.endsWith("/create") || path.endsWith("/delete")) {
            String dataId = r.get("data_id");
            boolean exists = type == 1 ? store.product(dataId) != null : store.merchant(dataId) != null;
            if (!exists) {
                return fail(FAILED, "收藏的对象不存在");
            }
            Map<String, Object> f = store.favourite(c.uid(), type, dataId);
            if (path.endsWith("/create")) {
                if (f == null) {
                    store.favourites.add(map("id", store.newId(), "uid", c.uid(), "type", type, "dataId", dataId,
                            "createTime", Store.date(Store.now())));
                }
            } else if (f != null) {
                store.favourites.remove(f);
            }
            return ok(null);
        }
        String keyword = r.get("keyword");
        int myType = r.getInt("my_type", 0);
        List<Map<String, Object>> resale = filter(0, null, true);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = store.favourites.size() - 1; i >= 0; i--) {
            Map<String, Object> f = store.favourites.get(i);
            if (!str(f.get("uid")).equals(c.uid()) || (int) num(f.get("type")) != type) {
                continue;
            }
            Map<String, Object> item = map("id", f.get("id"), "uid", c.uid(), "type", type, "myType", r.getInt("my_type", 0),
                    "data_id", str(f.get("dataId")), "create_time", f.get("createTime"));
            if (type == 1) {
                Map<String, Object> p = store.product(f.get("dataId"));
                if (!keyword.isEmpty() && !str(p.get("title")).contains(keyword) || !ofMyType(myType, resale.contains(p))) {
                    continue;
                }
                item.put("product_infos", feed(p, c.uid()));
                item.put("item_url", itemUrl(p.get("id")));
            } else {
                Map<String, Object> m = store.merchant(f.get("dataId"));
                boolean resells = false;
                for (Map<String, Object> p : resale) {
                    resells = resells || str(p.get("mid")).equals(str(m.get("mid")));
                }
                if (!keyword.isEmpty() && !str(m.get("shop_name")).contains(keyword) || !ofMyType(myType, resells)) {
                    continue;
                }
                item.put("merchants", shopFeed(m, c.uid()));
                item.put("item_url", shopUrl(m.get("mid")));
            }
            out.add(item);
        }
        return ok(map("list", Store.page(out, r.getInt("page", 1), 20)));
    }

    /** Whether a favourite (for resale or not) belongs to this my_type; without one (0) all do. */
    private static boolean ofMyType(int myType, boolean resale) {
        return myType == 0 || resale == (myType == 1);
    }

    // ---- addresses ----

    List<Map<String, Object>> addressesOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.addresses) {
            if (str(a.get("uid")).equals(uid)) {
                out.add(a);
            }
        }
        return out;
    }

    /** dto.v4.Address */
    static Map<String, Object> address(Map<String, Object> a) {
        return map("id", str(a.get("id")), "name", a.get("name"), "mobile", a.get("mobile"), "province", a.get("province"),
                "city", a.get("city"), "area", a.get("area"), "detail", a.get("detail"), "isDefault", a.get("isDefault"));
    }

    private Reply addresses(Call c, String path) {
        Request r = c.r;
        List<Map<String, Object>> mine = addressesOf(c.uid());
        if (path.endsWith("/list")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : mine) {
                out.add(address(a));
            }
            return ok(map("addresses", out));
        } else if (path.endsWith("/create")) {
            if (r.get("name").isEmpty() || r.get("mobile").isEmpty() || r.get("detail").isEmpty()) {
                return fail(MISS_PARAMS, "请填写收货人、手机号和详细地址");
            }
            if (!r.get("mobile").matches("1\\d{10}")) {
                return fail(10004, "手机号码格式错误");
            }
            boolean isDefault = r.getInt("is_default", 0) == 1 || mine.isEmpty();
            if (isDefault) {
                for (Map<String, Object> a : mine) {
                    a.put("isDefault", 0);
                }
            }
            Map<String, Object> a = map("id", store.newId(), "uid", c.uid(), "name", r.get("name"), "mobile", r.get("mobile"),
                    "province", r.get("province"), "city", r.get("city"), "area", r.get("area"), "detail", r.get("detail"),
                    "isDefault", isDefault ? 1 : 0);
            store.addresses.add(a);
            return ok(address(a));
        } else if (path.endsWith("/delete")) {
            String id = r.get("addr_id").isEmpty() ? r.get("address_id") : r.get("addr_id");
            for (Map<String, Object> a : mine) {
                if (str(a.get("id")).equals(id)) {
                    store.addresses.remove(a);
                    if ((int) num(a.get("isDefault")) == 1 && mine.size() > 1) {
                        Map<String, Object> next = mine.get(mine.get(0) == a ? 1 : 0);
                        next.put("isDefault", 1);
                    }
                    return ok(null);
                }
            }
            return fail(FAILED, "地址不存在");
        }
        // default
        for (Map<String, Object> a : mine) {
            if ((int) num(a.get("isDefault")) == 1) {
                return ok(address(a));
            }
        }
        return r.getInt("force", 0) == 1 && !mine.isEmpty() ? ok(address(mine.get(0))) : ok(null);
    }

    // ---- messages and push settings ----

    private Reply push(Call c, String path) {
        Request r = c.r;
        if (path.equals("/client/push/updateclient")) {
            Map<String, Object> u = store.user(r.get("uid").isEmpty() ? r.get("id") : r.get("uid"));
            if (u != null) {
                u.put("client_id", r.get("client_id"));
            }
            return ok(null);
        } else if (path.equals("/client/push/getconfig")) {
            return ok(pushConfig(c.user));
        } else if (path.equals("/client/push/config")) {
            Map<String, Object> cfg = pushConfig(c.user);
            for (String k : new String[] {"is_receiveable", "sound", "shake"}) {
                if (r.params.containsKey(k)) {
                    cfg.put(k, r.getInt(k, 1));
                }
            }
            return ok(null);
        } else if (path.equals("/client/push/msglist")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (int i = store.systemMessages.size() - 1; i >= 0; i--) {
                out.add(store.systemMessages.get(i));
            }
            return ok(map("result", Store.page(out, r.getInt("page", 1), 20)));
        }
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (int i = store.orderMessages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = store.orderMessages.get(i);
            if (str(m.get("uid")).equals(c.uid())) {
                mine.add(m);
            }
        }
        if (path.equals("/client/push/ordermsg/first")) {
            return ok(map("list", mine.isEmpty() ? map() : mine.get(0))); // ListForResult: one message, not a list; none: {} (no oid)
        }
        return ok(map("list", Store.page(mine, r.getInt("page", 1), 20)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> pushConfig(Map<String, Object> user) {
        Map<String, Object> cfg = (Map<String, Object>) user.get("push");
        if (cfg == null) {
            cfg = map("is_receiveable", 1, "sound", 1, "shake", 1);
            user.put("push", cfg);
        }
        return cfg;
    }

    private Reply upload(Call c) {
        byte[] img = c.r.files.get("img");
        if (img == null || img.length == 0) {
            return fail(MISS_PARAMS, "没有图片");
        }
        String name = store.newId() + ".jpg";
        store.uploads.put(name, img);
        return ok("http://api.shop.example/uploads/" + name);
    }

    private Reply products1688(Call c) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : filter(0, c.r.get("itemname"), true)) {
            Map<String, Object> stocked = store.shopItem(c.uid(), p.get("id"));
            out.add(map("id", (int) num(p.get("id")), "mid", (int) num(p.get("mid")), "title", p.get("title"),
                    "firstImage", p.get("img"), "url", itemUrl(p.get("id")), "fsprice", num(p.get("price")),
                    "profit_price", num(p.get("profit_price")), "postage", num(p.get("postage")),
                    "order_num", store.soldOf(p), "is_groupon", (int) num(p.get("is_groupon")),
                    "groupon_start_amount", (int) num(p.get("groupon_need")),
                    "c_product_id", stocked == null ? 0 : (int) num(p.get("id")), "c_product_status", stocked == null ? 0 : 1));
        }
        return okList(Store.page(out, c.r.getInt("page", 1), c.r.getInt("num", 20)));
    }
}
