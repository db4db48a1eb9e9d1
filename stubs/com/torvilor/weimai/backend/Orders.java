package com.torvilor.weimai.backend;

import com.torvilor.weimai.backend.BackendServer.Reply;
import com.torvilor.weimai.backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.torvilor.weimai.backend.AccApi.FAILED;
import static com.torvilor.weimai.backend.AccApi.MISS_PARAMS;
import static com.torvilor.weimai.backend.AccApi.fail;
import static com.torvilor.weimai.backend.AccApi.ok;
import static com.torvilor.weimai.backend.Store.map;
import static com.torvilor.weimai.backend.Store.money;
import static com.torvilor.weimai.backend.Store.num;
import static com.torvilor.weimai.backend.Store.str;

/**
 * Buyer orders, reviews and refunds of the backend stand-in. Order status as dto.v4.Order.OrderStatus
 * (0 closed, 1 to pay, 2 paid, 3 delivered, 4 done, 5 drawback: a refund open or done), refund_status as
 * Order.OrderRefuseStatus (0 none, 1 applied, 2 agreed money, 3 agreed goods, 4 goods sent back, 5 done, 6 closed).
 */
final class Orders {

    private Orders() {
    }

    static Reply handle(AccApi api, Store store, Request r, Map<String, Object> user, String path) {
        String uid = str(user.get("id"));
        if (path.equals("/client/buyer/order/confirmorder")) {
            return confirm(store, r, uid);
        } else if (path.equals("/client/buyer/order/create")) {
            return create(store, r, uid, api);
        } else if (path.equals("/client/buyer/order/list")) {
            return list(store, r, uid);
        } else if (path.equals("/client/buyer/order/summary")) {
            int[] n = new int[4];
            for (Map<String, Object> o : mine(store, uid)) {
                int st = (int) num(o.get("status"));
                if (st >= 1 && st <= 3) {
                    n[st - 1]++;
                } else if (st == 4 && (int) num(o.get("comment_status")) == 0) {
                    n[3]++;
                }
            }
            return ok(map("unpaied", n[0], "unsend", n[1], "unreceived", n[2], "uncomment", n[3]));
        } else if (path.equals("/client/buyer/comment/listmore")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : mine(store, uid)) {
                if ((int) num(o.get("comment_status")) == 1) {
                    out.add(map("id", (int) num(o.get("id")), "oid", str(o.get("id")), "orderid", o.get("orderId"),
                            "pid", str(o.get("productId")), "product_id", str(o.get("productId")), "price", o.get("price"),
                            "title", o.get("title"), "thumb_img", o.get("img"), "comment_status", 1,
                            "order_type", o.get("orderType")));
                }
            }
            return ok(Store.page(out, r.getInt("page", 1), 10));
        }
        String oid = r.get("oid");
        Map<String, Object> o = store.order(oid.isEmpty() ? r.get("orderid") : oid);
        if (o == null && path.equals("/client/buyer/order/refund/info")) {
            Map<String, Object> rf = refundById(store, r.get("refund_id"));
            o = rf == null ? null : store.order(rf.get("oid"));
        }
        if (o == null || !str(o.get("buyer")).equals(uid)) {
            return fail(FAILED, "订单不存在");
        }
        int status = (int) num(o.get("status"));
        if (path.equals("/client/buyer/order/info")) {
            Map<String, Object> info = dto(o);
            info.put("cancel_reason", store.cancelReasons);
            return ok(info);
        } else if (path.equals("/client/buyer/order/detail")) {
            List<Map<String, Object>> cms = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> cm : store.comments) {
                if (str(cm.get("oid")).equals(str(o.get("id")))) {
                    cms.add(AccApi.commentDetail(cm));
                }
            }
            return ok(map("oid", (int) num(o.get("id")), "pid", (int) num(o.get("productId")), "price", o.get("price"),
                    "sku", o.get("sku"), "thumb_img", o.get("img"), "title", o.get("title"), "order_time", o.get("createTime"),
                    "comment_status", o.get("comment_status"), "comment", cms));
        } else if (path.equals("/client/buyer/order/change")) {
            if (r.params.containsKey("cancel_reason") || r.getInt("type", 0) == 1) {
                if (status != 1) {
                    return fail(FAILED, "只有待付款的订单可以取消");
                }
                Object reason = store.cancelReasons.get(r.get("cancel_reason"));
                o.put("status", 0);
                o.put("cancel_reason_text", reason == null ? r.get("cancel_reason") : reason);
                restock(store, o);
                message(store, o, "订单已取消");
                return ok(null);
            }
            if (status != 3) {
                return fail(FAILED, "卖家还没有发货");
            }
            o.put("status", 4);
            o.put("suretime", Store.date(Store.now()));
            message(store, o, "交易成功", 2);
            return ok(null);
        } else if (path.equals("/client/buyer/order/delete")) {
            if (status != 0 && status != 4 && status != 5) {
                return fail(FAILED, "进行中的订单不能删除");
            }
            store.orders.remove(o);
            return ok(null);
        } else if (path.equals("/client/buyer/order/delay")) {
            if (status != 3 || (int) num(o.get("delay_delivery")) == 1) {
                return fail(FAILED, "该订单不能延长收货");
            }
            o.put("delay_delivery", 1);
            o.put("auto_confirm_time", Store.date(Store.lng(o.get("_auto_confirm")) + 3 * 86400000L));
            o.put("_auto_confirm", Store.lng(o.get("_auto_confirm")) + 3 * 86400000L);
            return ok(null);
        } else if (path.equals("/client/buyer/comment/add")) {
            return comment(store, r, o, user);
        } else if (path.startsWith("/client/buyer/order/refund/")) {
            return refund(store, r, o, path);
        }
        // express list
        return ok(store.expresses);
    }

    static List<Map<String, Object>> mine(Store store, String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = store.orders.get(i);
            if (str(o.get("buyer")).equals(uid)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The order as dto.v4.Order (without the server's own "_" keys). */
    /** Kept order record key -> dto.v4.Order JSON name, where they differ. */
    private static final Map<String, Object> JSON_NAMES = map("orderId", "oid", "buyNum", "buy_num",
            "createTime", "create_time", "deliverTime", "deliver_time", "expressNum", "express_num",
            "isGroupon", "is_groupon", "merchantShopName", "merchant_shop_name", "merchantShopTel", "merchant_shop_tel",
            "orderType", "order_type", "payUrl", "pay_url", "productId", "product_id", "shopName", "shop_name",
            "shopTel", "shop_tel", "totalPrice", "total_price");

    /** dto.v4.Order */
    static Map<String, Object> dto(Map<String, Object> o) {
        Map<String, Object> out = map();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (!e.getKey().startsWith("_") && !e.getKey().equals("buyer")) {
                Object name = JSON_NAMES.get(e.getKey());
                out.put(name == null ? e.getKey() : (String) name, e.getValue());
            }
        }
        return out;
    }

    private static Reply confirm(Store store, Request r, String uid) {
        Map<String, Object> p = store.product(r.get("product_id"));
        Map<String, Object> m = p == null ? null : merchant(store, p, r.get("wm_uid"));
        if (m == null) {
            return fail(FAILED, p == null ? "商品不存在" : "请在店铺页面购买");
        }
        int count = Math.max(1, r.getInt("buy_count", 1));
        Map<String, Object> sku = sku(p, r.get("skuid"));
        if (sku == null) {
            return fail(FAILED, "请选择规格");
        }
        if (num(sku.get("stock")) < count) {
            return fail(FAILED, "库存不足");
        }
        boolean groupon = r.getInt("is_single_buy", 1) == 0 && (int) num(p.get("is_groupon")) == 1;
        double price = groupon ? num(p.get("groupon_price")) : num(sku.get("price"));
        double total = price * count + num(p.get("postage"));
        String tempId = "T" + store.newId();
        store.tempOrders.put(tempId, map("uid", uid, "pid", p.get("id"), "skuid", sku.get("id"), "count", count,
                "price", price, "total", total, "groupon", groupon ? 1 : 0, "wm_uid", r.get("wm_uid"),
                "groupon_id", groupon ? r.getInt("groupon_id", 0) : 0));
        return ok(map("temp_orderid", tempId, "total_fee", money(total), "buy_count", count,
                "product", map("id", str(p.get("id")), "title", p.get("title"), "thumb_img", p.get("img"),
                        "item_url", AccApi.itemUrl(p.get("id")), "postage", money(num(p.get("postage"))),
                        "is_groupon", groupon ? 1 : 0, "price", money(price), "sku", skuText(sku)),
                "merchant_info", map("shop_name", m.get("shop_name"), "shop_url", shopUrl(m), "tmall_account", "")));
    }

    /**
     * The product's market merchant, or for a product without one (a shop's own product), the shop it is bought in
     * when that shop sells it as its own (type 1), standing as its merchant; null when it may not be bought there.
     */
    static Map<String, Object> merchant(Store store, Map<String, Object> p, String wmUid) {
        Map<String, Object> own = store.shopItem(wmUid, p.get("id"));
        if (store.merchant(p.get("mid")) != null || own == null || ServiceApi.Items.type(own) != 1) {
            return store.merchant(p.get("mid"));
        }
        Map<String, Object> shop = ServiceApi.Seller.shop(store.user(wmUid));
        return map("mid", p.get("mid"), "seller_uid", wmUid, "shop_name", shop.get("name"), "tel", shop.get("hotline"),
                "shop_url", "http://mall.shop.example/shop?id=" + wmUid);
    }

    static Object shopUrl(Map<String, Object> m) {
        return m.get("shop_url") != null ? m.get("shop_url") : AccApi.shopUrl(m.get("mid"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sku(Map<String, Object> p, String skuId) {
        List<Map<String, Object>> skus = (List<Map<String, Object>>) p.get("skus");
        for (Map<String, Object> s : skus) {
            if (str(s.get("id")).equals(skuId) || (skuId.isEmpty() || skuId.equals("0")) && skus.size() == 1) {
                return s;
            }
        }
        return null;
    }

    static String skuText(Map<String, Object> s) {
        String t = str(s.get("k1")) + ":" + str(s.get("v1"));
        return s.get("k2") == null ? t : t + " " + s.get("k2") + ":" + s.get("v2");
    }

    private static Reply create(Store store, Request r, String uid, AccApi api) {
        Map<String, Object> temp = store.tempOrders.get(r.get("temporderid"));
        if (temp == null || !str(temp.get("uid")).equals(uid)) {
            return fail(FAILED, "订单已过期，请重新下单");
        }
        Map<String, Object> addr = null;
        for (Map<String, Object> a : api.addressesOf(uid)) {
            if (str(a.get("id")).equals(r.get("addr_id"))) {
                addr = a;
            }
        }
        if (addr == null) {
            return fail(MISS_PARAMS, "请选择收货地址");
        }
        Map<String, Object> p = store.product(temp.get("pid"));
        Map<String, Object> sku = sku(p, str(temp.get("skuid")));
        int count = Math.max(1, r.getInt("buy_count", (int) num(temp.get("count"))));
        if (num(sku.get("stock")) < count) {
            return fail(FAILED, "库存不足");
        }
        sku.put("stock", (int) num(sku.get("stock")) - count);
        store.tempOrders.remove(r.get("temporderid"));
        Map<String, Object> m = merchant(store, p, str(temp.get("wm_uid")));
        // order_type as the seller's list (OrderFragment) reads it: 2 an agent order (a wholesale product stocked in the
        // reseller's shop it was bought in: the merchant ships, the reseller earns its share), 1 any other
        Map<String, Object> stocked = store.shopItem(str(temp.get("wm_uid")), p.get("id"));
        int orderType = stocked != null && ServiceApi.Items.type(stocked) == 2 ? 2 : 1;
        long id = store.newId();
        long now = Store.now();
        String orderNo = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(now)) + id;
        Map<String, Object> o = map("id", id, "orderId", orderNo, "status", 1, "orderType", orderType,
                "title", p.get("title"), "img", p.get("img"), "productId", str(p.get("id")), "sku", skuText(sku),
                "buyNum", String.valueOf(count), "price", money(num(temp.get("price"))),
                "original_price", money(num(p.get("original_price"))), "freight", money(num(p.get("postage"))),
                "totalPrice", money(num(temp.get("price")) * count + num(p.get("postage"))), "isGroupon", temp.get("groupon"),
                "mid", str(p.get("mid")), "seller", m.get("shop_name"), "seller_uid", m.get("seller_uid"),
                "shopName", m.get("shop_name"), "shopTel", m.get("tel"), "merchantShopName", m.get("shop_name"),
                "merchantShopTel", m.get("tel"), "shop_url", shopUrl(m),
                "address", map("name", addr.get("name"), "mobile", addr.get("mobile"), "province", addr.get("province"),
                        "city", addr.get("city"), "area", addr.get("area"), "detail", addr.get("detail")),
                "createTime", Store.date(now), "paytime", "", "deliverTime", "", "suretime", "",
                "auto_close_time", Store.date(now + 86400000L), "express", "", "expressNum", "",
                "refund_status", 0, "refund_id", "", "refund_price", "", "refund_type", 0, "comment_status", 0,
                "delay_delivery", 0, "is_not_deliver", 0, "url", AccApi.itemUrl(p.get("id")),
                "payUrl", payUrl(id), "buyer", uid, "_wm_uid", str(temp.get("wm_uid")), "_remark", r.get("remark"),
                "_anonymous", r.getInt("is_anonymous", 0), "_groupon_id", temp.get("groupon_id"));
        store.orders.add(o);
        message(store, o, "订单已提交，请尽快付款");
        return ok(map("orderid", orderNo, "order_id", String.valueOf(id), "pay_url", payUrl(id)));
    }

    static String payUrl(long id) {
        return "http://core.shop.example/pay/alipay?order_id=" + id;
    }

    /** The payment provider's notice: the order is paid. */
    static boolean pay(Store store, Map<String, Object> o) {
        if ((int) num(o.get("status")) != 1) {
            return false;
        }
        o.put("status", 2);
        o.put("paytime", Store.date(Store.now()));
        o.put("_paid_at", Store.now());
        if ((int) num(o.get("isGroupon")) == 1) {
            joinGroup(store, o);
        } else {
            message(store, o, "付款成功，等待卖家发货");
        }
        return true;
    }

    /** The product's newest group buy that still needs members, or null. */
    static Map<String, Object> openGroup(Store store, Object pid) {
        for (int i = store.groupons.size() - 1; i >= 0; i--) {
            Map<String, Object> g = store.groupons.get(i);
            if (str(g.get("pid")).equals(str(pid)) && (int) num(g.get("need")) > 0) {
                return g;
            }
        }
        return null;
    }

    /**
     * A paid group order joins the group it named while that one still needs members (OrderMessage type 6, 参团成功),
     * else it opens a group (type 5, 开团成功); both lead to the group's page. A full group tells each member (type 7).
     */
    @SuppressWarnings("unchecked")
    private static void joinGroup(Store store, Map<String, Object> o) {
        Map<String, Object> g = null;
        for (Map<String, Object> each : store.groupons) {
            if (str(each.get("id")).equals(str(o.get("_groupon_id"))) && str(each.get("pid")).equals(str(o.get("productId")))
                    && (int) num(each.get("need")) > 0) {
                g = each;
            }
        }
        boolean opened = g == null;
        if (opened) {
            g = map("id", store.newId(), "pid", str(o.get("productId")),
                    "need", (int) num(store.product(o.get("productId")).get("groupon_need")), "members", new ArrayList<Object>());
            store.groupons.add(g);
        }
        List<Object> members = (List<Object>) g.get("members");
        members.add(o.get("id"));
        g.put("need", Math.max(0, (int) num(g.get("need")) - 1));
        o.put("groupon_url", "http://mall.shop.example/wap/groupon/detail?gid=" + g.get("id") + "&user_type=1");
        Map<String, Object> m = message(store, o, opened ? "开团成功" : "参团成功", opened ? 5 : 6);
        m.put("groupon_price", o.get("price"));
        m.put("groupon_need_amount", String.valueOf(g.get("need")));
        if ((int) num(g.get("need")) == 0) {
            for (Object member : members) {
                if (store.order(member) != null) {
                    message(store, store.order(member), "拼团成功", 7);
                }
            }
        }
    }

    /** The merchant's side: goods sent with this express. */
    static boolean deliver(Store store, Map<String, Object> o, String express, String number) {
        if ((int) num(o.get("status")) != 2 || (int) num(o.get("refund_status")) == 1) {
            return false;
        }
        long now = Store.now();
        o.put("status", 3);
        o.put("express", express);
        o.put("expressNum", number);
        o.put("deliverTime", Store.date(now));
        o.put("_auto_confirm", now + 10 * 86400000L);
        o.put("auto_confirm_time", Store.date(now + 10 * 86400000L));
        message(store, o, "卖家已发货", 3);
        return true;
    }

    /** The merchant's side: an applied refund is agreed (a return first has the goods sent back). */
    static boolean agreeRefund(Store store, Map<String, Object> o) {
        Map<String, Object> rf = store.refundOf(o.get("id"));
        if (rf == null || (int) num(rf.get("refund_status")) != 1) {
            return false;
        }
        int st = (int) num(rf.get("type")) == 2 ? 3 : 2;
        rf.put("refund_status", st);
        trace(store, rf, st, st == 3 ? "卖家同意退货" : "卖家同意退款", "");
        o.put("refund_status", st);
        message(store, o, st == 3 ? "卖家同意退货，请寄回商品" : "卖家同意退款", 4);
        return true;
    }

    private static void restock(Store store, Map<String, Object> o) {
        Map<String, Object> p = store.product(o.get("productId"));
        for (Map<String, Object> s : skusOf(p)) {
            if (skuText(s).equals(o.get("sku"))) {
                s.put("stock", (int) num(s.get("stock")) + (int) num(o.get("buyNum")));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> skusOf(Map<String, Object> p) {
        return p == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) p.get("skus");
    }

    /** dto.v4.OrderMessage for the buyer, of type 1 (an order card). */
    static void message(Store store, Map<String, Object> o, String tip) {
        message(store, o, tip, 1);
    }

    /**
     * dto.v4.OrderMessage of this mesage_type as OrderMsgListActivity picks its card: 1 order, 2 received, 3 sent,
     * 4 refund, 5 group opened, 6 group joined, 7 group full. A card leads to the order, a group card to the group.
     */
    static Map<String, Object> message(Store store, Map<String, Object> o, String tip, int type) {
        Map<String, Object> m = map("uid", (int) num(o.get("buyer")), "oid", (int) num(o.get("id")),
                "order_no", o.get("orderId"), "title", tip, "product_title", o.get("title"), "img", o.get("img"),
                "amount", type == 4 ? o.get("refund_price") : o.get("totalPrice"),
                "status", statusText((int) num(o.get("status"))),
                "create_time", Store.date(Store.now()), "order_time", o.get("createTime"), "pay_time", o.get("paytime"),
                "deliver_name", o.get("express"), "deliver_number", o.get("expressNum"), "deliver_time", o.get("deliverTime"),
                "tip", tip, "mesage_type", type, "mid", (int) num(o.get("mid")), "tel", o.get("shopTel"),
                "product_url", o.get("url"), "url", type == 5 || type == 6 ? o.get("groupon_url")
                        : "weimai://openOrder?oid=" + o.get("id") + "&mid=" + o.get("mid"));
        store.orderMessages.add(m);
        return m;
    }

    /** Status words as the order list shows them. */
    static String statusText(int status) {
        String[] words = {"交易关闭", "待付款", "待发货", "已发货", "交易成功", "已退款"};
        return status >= 0 && status < words.length ? words[status] : "";
    }

    private static Reply list(Store store, Request r, String uid) {
        int status = r.getInt("status", -1);
        String keyword = r.get("keyword");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : mine(store, uid)) {
            if (status >= 0 && (int) num(o.get("status")) != status) {
                continue;
            }
            if (!keyword.isEmpty() && !str(o.get("title")).contains(keyword) && !str(o.get("orderId")).contains(keyword)) {
                continue;
            }
            out.add(dto(o));
        }
        return ok(map("list", Store.page(out, r.getInt("page", 1), 10), "cancel_reason", store.cancelReasons,
                "current_time", String.valueOf(Store.now() / 1000)));
    }

    private static Reply comment(Store store, Request r, Map<String, Object> o, Map<String, Object> user) {
        int type = r.getInt("type", 1);
        int cs = (int) num(o.get("comment_status"));
        if ((int) num(o.get("status")) != 4) {
            return fail(FAILED, "确认收货后才能评价");
        }
        if (type == 1 && cs != 0 || type == 2 && cs != 1) {
            return fail(FAILED, type == 1 ? "已经评价过了" : "还不能追加评价");
        }
        if (r.get("comment").trim().isEmpty() && type == 2) {
            return fail(MISS_PARAMS, "请填写评价内容");
        }
        String nick = str(user.get("nick"));
        store.comments.add(map("oid", str(o.get("id")), "pid", str(o.get("productId")), "uid", user.get("id"),
                "username", (int) num(o.get("_anonymous")) == 1 ? "匿名买家" : nick, "avatar", str(user.get("avatar")),
                "comment", r.get("comment").isEmpty() ? "好评" : r.get("comment"), "add_time", Store.date(Store.now()),
                "imgs", pics(r.get("imgs")), "sku", o.get("sku"), "type", type,
                "desc_score", r.getInt("desc_score", 5), "delivery_score", r.getInt("delivery_score", 5),
                "service_score", r.getInt("service_score", 5)));
        o.put("comment_status", type);
        return ok(null);
    }

    static List<String> pics(String joined) {
        List<String> out = new ArrayList<String>();
        for (String s : Arrays.asList(joined.split("[|,]"))) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    static Map<String, Object> refundById(Store store, String refundId) {
        for (Map<String, Object> rf : store.refunds) {
            if (str(rf.get("refund_id")).equals(refundId)) {
                return rf;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void trace(Store store, Map<String, Object> rf, int step, String title, String info) {
        ((List<Object>) rf.get("process")).add(map("id", String.valueOf(store.newId()), "order_id", rf.get("oid"),
                "refund_id", rf.get("refund_id"), "step", step, "title", title, "info", info,
                "add_time", Store.date(Store.now())));
    }

    private static Reply refund(Store store, Request r, Map<String, Object> o, String path) {
        Map<String, Object> rf = store.refundOf(o.get("id"));
        int rs = rf == null ? 0 : (int) num(rf.get("refund_status"));
        if (path.endsWith("/apply") || path.endsWith("/edit")) {
            boolean edit = path.endsWith("/edit");
            int status = (int) num(o.get("status"));
            if (edit ? rs != 1 : (status < 2 || status > 4 || rs != 0 && rs != 6)) {
                return fail(FAILED, edit ? "退款申请不能再修改" : "该订单不能申请退款");
            }
            double fee = num(r.get("total_fee"));
            if (fee <= 0 || fee > num(o.get("totalPrice"))) {
                return fail(100003, "退款金额不能超过订单金额");
            }
            if (rf == null || !edit && rs == 6) {
                rf = map("refund_id", String.valueOf(store.newId()), "oid", str(o.get("id")),
                        "refund_sn", "R" + o.get("orderId"), "request_time", Store.date(Store.now()),
                        "process", new ArrayList<Object>());
                store.refunds.remove(store.refundOf(o.get("id")));
                store.refunds.add(rf);
            }
            rf.put("apply_pics", pics(r.get("apply_pics")));
            rf.put("total_fee", money(fee));
            rf.put("remark", r.get("remark"));
            rf.put("reason", r.getInt("reason", 0));
            rf.put("type", r.getInt("type", 1));
            rf.put("refund_status", 1);
            rf.put("express", "");
            rf.put("express_num", "");
            trace(store, rf, 1, edit ? "买家修改了退款申请" : "买家申请退款", "退款金额 " + money(fee) + " 元");
            o.put("refund_status", 1);
            o.put("refund_id", rf.get("refund_id"));
            o.put("refund_price", money(fee));
            o.put("refund_type", rf.get("type"));
            if (!edit) {
                // while the refund is open the order waits in the drawback state (5); a finished one (4) is after-sale
                o.put("_status_before_refund", status);
                o.put("status", 5);
            }
            message(store, o, edit ? "退款申请已修改" : "退款申请已提交", 4);
            return ok(edit ? null : map("refund_id", rf.get("refund_id")));
        }
        if (rf == null) {
            return fail(FAILED, "没有退款申请");
        }
        if (path.endsWith("/info")) {
            Map<String, Object> info = map();
            for (Map.Entry<String, Object> e : rf.entrySet()) {
                if (!e.getKey().equals("oid") && !e.getKey().equals("refund_id")) {
                    info.put(e.getKey(), e.getValue());
                }
            }
            return ok(map("merchant", map("seller_uid", o.get("seller_uid"), "tel", o.get("shopTel")), "refund_info", info));
        } else if (path.endsWith("/cancel")) {
            if (rs != 1 && rs != 3) {
                return fail(FAILED, "退款已在处理，不能撤销");
            }
            rf.put("refund_status", 6);
            trace(store, rf, 6, "买家撤销了退款申请", "");
            o.put("refund_status", 0);
            o.put("status", o.get("_status_before_refund"));
            return ok(null);
        }
        // addexpress: goods go back to the merchant
        if (rs != 1 && rs != 3) {
            return fail(FAILED, "现在不需要填写退货物流");
        }
        if (r.get("express").isEmpty() || r.get("express_num").isEmpty()) {
            return fail(MISS_PARAMS, "请填写物流公司和单号");
        }
        rf.put("express", r.get("express"));
        rf.put("express_num", r.get("express_num"));
        rf.put("refund_status", 4);
        trace(store, rf, 4, "买家已退货", r.get("express") + " " + r.get("express_num") + " " + r.get("express_remark"));
        o.put("refund_status", 4);
        return ok(null);
    }
}
