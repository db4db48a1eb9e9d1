package com.torvilor.weimai.backend;

import com.torvilor.weimai.backend.BackendServer.Reply;
import com.torvilor.weimai.backend.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torvilor.weimai.backend.Store.map;
import static com.torvilor.weimai.backend.Store.money;
import static com.torvilor.weimai.backend.Store.num;
import static com.torvilor.weimai.backend.Store.str;

/**
 * The paths the app's static services call through HttpUtil (service/*Service: passport, shop, own items, seller
 * orders, customers, notices, income, home, stories, version, stats) and the two
 * outside parties an order needs (the payment notice and the merchant's delivery). Success: HTTP 200 with
 * {"errorCode":0,"message":"", fields...,"data":{the same fields}} (lists as they are); failure: HTTP 400 with
 * {"errorCode":N,"message":...}, which the services read the same way (10008 = token no longer valid: log out).
 */
final class ServiceApi {

    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1,
            0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
    /** An empty zip archive (an APK is one), the update file's placeholder. */
    private static final byte[] EMPTY_ZIP = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private final Store store;

    ServiceApi(Store store) {
        this.store = store;
    }

    static Reply ok(Map<String, Object> fields) {
        Map<String, Object> out = map("errorCode", 0, "message", "");
        if (fields != null) {
            out.putAll(fields);
            out.put("data", fields);
        }
        return Reply.ok(out);
    }

    static Reply err(int code, String message) {
        return Reply.status(400, map("errorCode", code, "message", message));
    }

    Reply handle(Request r) {
        synchronized (store) {
            return route(r, r.path);
        }
    }

    private Reply route(Request r, String path) {
        if (r.host.equals("static.shop.example")) {
            // the seed catalogue's pictures: one colour each, in static/ beside this class; any other path a blank one
            try (java.io.InputStream in = ServiceApi.class.getResourceAsStream("static" + path)) {
                return in == null ? Reply.bytes("image/gif", GIF)
                        : Reply.bytes(path.endsWith(".png") ? "image/png" : "image/jpeg", in.readAllBytes());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        } else if (path.equals("/client/others/version")) {
            return Reply.ok(store.version);
        } else if (path.equals(java.net.URI.create(str(store.version.get("url"))).getPath())) {
            return Reply.bytes("application/vnd.android.package-archive", EMPTY_ZIP); // the update: a placeholder
        } else if (path.equals("/shop-stats/user_record.json") || path.equals("/tj.gif")) {
            Map<String, Object> rec = map("path", path, "time", Store.now());
            rec.putAll(r.params);
            store.records.add(rec);
            return path.endsWith(".gif") ? Reply.bytes("image/gif", GIF) : ok(null);
        } else if (path.equals("/client/app/topbillboard")) {
            return Reply.ok(store.banners);
        } else if (path.equals("/client/wholesale/banner")) {
            return mainAreas();
        } else if (path.equals("/app/bcisl.json") || path.equals("/app/bcil.json")) {
            return Items.home(store, r, path);
        } else if (path.equals("/pay/alipay")) {
            // the cashier page the order hands the app: it shows the order and changes nothing
            Map<String, Object> o = store.order(r.get("order_id"));
            String text = o == null ? "订单不存在" : (int) num(o.get("status")) == 1
                    ? "订单 " + o.get("orderId") + " 待支付 ￥" + o.get("totalPrice") : "订单无需支付";
            return Reply.bytes("text/html; charset=utf-8", ("<html><body>" + text + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/pay/alipay/notify")) {
            // Alipay's own notice to the backend that an order is paid (only a test sends it)
            Map<String, Object> o = store.order(r.get("order_id"));
            // Unlike Alipay's real payment notice, which carries a signature and a trade status
            // for the receiver to check, this stub reads only order_id and marks paid any order
            // that Orders.pay accepts.
            return o != null && Orders.pay(store, o) ? ok(Orders.dto(o)) : err(220001, "该订单不能付款");
        } else if (path.equals("/merchant/deliver")) {
            Map<String, Object> o = store.order(r.get("order_id"));
            if (o == null || !Orders.deliver(store, o, r.get("express"), r.get("number"))) {
                return err(220001, "该订单不能发货");
            }
            return ok(Orders.dto(o));
        } else if (path.equals("/merchant/refund/agree")) {
            Map<String, Object> o = store.order(r.get("order_id"));
            if (o == null || !Orders.agreeRefund(store, o)) {
                return err(220001, "该退款不能同意");
            }
            return ok(Orders.dto(o));
        } else if (path.startsWith("/uploads/")) {
            byte[] img = store.uploads.get(path.substring("/uploads/".length()));
            return img == null ? null : Reply.bytes("image/jpeg", img);
        } else if (path.startsWith("/story/") || path.equals("/wholesale/ajax/isResaleFinished")) {
            return stories(r, path);
        } else if (path.equals("/client/product/agents") || path.equals("/client/wholesale/items")) {
            Map<String, Object> user = store.user(r.get("id"));
            if (user == null) {
                return err(10001, "用户不存在");
            }
            return Items.market(store, r, user, path);
        }
        Reply open = Passport.handle(store, r, path);
        if (open != null) {
            return open;
        }
        boolean known = path.startsWith("/client/user/") || path.equals("/client/sso/bindweibo")
                || path.startsWith("/client/shop/") || path.startsWith("/client/product/")
                || path.startsWith("/client/order/") || path.startsWith("/client/customer/")
                || path.startsWith("/client/notice/") || path.startsWith("/client/cash/")
                || path.startsWith("/client/account/") || path.startsWith("/s/shop/");
        if (!known) {
            return null;
        }
        Map<String, Object> user = store.userByToken(r.get("id"), r.get("token"));
        if (user == null) {
            return err(10008, "验证信息错误，请重新登录");
        }
        Reply reply;
        if (path.startsWith("/client/user/") || path.startsWith("/client/sso/")) {
            reply = Passport.account(store, r, user, path);
        } else if (path.startsWith("/client/product/")) {
            reply = Items.handle(store, r, user, path);
        } else if (path.startsWith("/client/cash/") || path.startsWith("/client/account/") || path.startsWith("/s/shop/")) {
            reply = Seller.income(store, r, user, path);
        } else {
            reply = Seller.handle(store, r, user, path);
        }
        return reply;
    }

    /** dto.MainAreaDTO: the seed's areas, with the number of products in each. */
    private Reply mainAreas() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        AccApi acc = new AccApi(store);
        for (Map<String, Object> a : store.areas) {
            Map<String, Object> area = map();
            area.putAll(a);
            area.put("count", String.valueOf(acc.filter((int) num(a.get("class_id")), null, false).size()));
            out.add(area);
        }
        return Reply.ok(out);
    }

    /**
     * StoryService (JSON bodies): dto.StoryItemDTO {storyId, title, cover, isTop, items:[{text, image}]} per product;
     * upsert / delete by the story's writer; agency/setTop|setNoTop: a reseller marks another's story for his shop;
     * isResaleFinished: whether the user's shop stocks a wholesale product yet.
     */
    @SuppressWarnings("unchecked")
    private Reply stories(Request r, String path) {
        if (path.equals("/story/product/stories")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> s : store.stories) {
                if (str(s.get("productId")).equals(r.get("productId"))) {
                    out.add(story(s));
                }
            }
            return Reply.ok(out);
        }
        Map<String, Object> user = store.userByToken(r.get("uid"), r.get("token"));
        if (user == null) {
            return err(10008, "验证信息错误，请重新登录");
        }
        if (path.equals("/wholesale/ajax/isResaleFinished")) {
            boolean stocked = false;
            for (Map<String, Object> si : store.shopItemsOf(str(user.get("id")))) {
                stocked |= Items.type(si) == 2 && (int) num(si.get("is_shelf")) == 1;
            }
            return ok(map("result", stocked));
        }
        Map<String, Object> s = null;
        for (Map<String, Object> each : store.stories) {
            if (str(each.get("storyId")).equals(r.get("storyId"))) {
                s = each;
            }
        }
        if (path.startsWith("/story/agency/")) {
            if (s == null) {
                return err(220001, "故事不存在");
            }
            List<Object> tops = (List<Object>) user.get("top_stories");
            if (tops == null) {
                tops = new ArrayList<Object>();
                user.put("top_stories", tops);
            }
            tops.remove(str(s.get("storyId")));
            if (path.equals("/story/agency/setTop")) {
                tops.add(str(s.get("storyId")));
            }
            return ok(map("storyId", s.get("storyId"), "isTop", path.endsWith("/setTop") ? 1 : 0));
        }
        if (s != null && !str(s.get("uid")).equals(str(user.get("id")))) {
            return err(220001, "不能修改别人的故事");
        }
        if (path.equals("/story/delete")) {
            if (s == null) {
                return err(220001, "故事不存在");
            }
            store.stories.remove(s);
            return ok(null);
        } else if (!path.equals("/story/upsert")) {
            return null;
        }
        if (s != null && !r.params.containsKey("title")) {
            // setStoryTop / setStoryNoTop on one's own story: only the flag changes
            s.put("isTop", r.getInt("isTop", 0));
            return ok(story(s));
        }
        if (r.get("title").trim().isEmpty()) {
            return err(100002, "请填写标题");
        }
        if (s == null) {
            s = map("storyId", store.newId(), "uid", str(user.get("id")), "productId", r.get("productId"));
            store.stories.add(s);
        }
        s.put("title", r.get("title"));
        s.put("cover", r.get("banner"));
        s.put("isTop", r.getInt("isTop", 0));
        List<Object> items = Store.parseList(r.get("items").isEmpty() ? "[]" : r.get("items"));
        s.put("items", items == null ? new ArrayList<Object>() : items);
        return ok(story(s));
    }

    private static Map<String, Object> story(Map<String, Object> s) {
        return map("storyId", s.get("storyId"), "title", s.get("title"), "cover", s.get("cover"), "isTop", s.get("isTop"),
                "items", s.get("items"));
    }

    static Map<String, Object> page(List<Map<String, Object>> all, int pageNo, int size) {
        return map("result", Store.page(all, pageNo, size), "pageNo", Math.max(1, pageNo), "pageSize", size,
                "totalCount", all.size(), "totalPages", (all.size() + size - 1) / size);
    }

    /** PassportService: login, register, SMS-checked password reset, third-party login and bindings. */
    static final class Passport {

        private static final String[] THIRD = {"weibo", "weixin", "qq"};

        private Passport() {
        }

        /** The user field a third-party account id is kept in. */
        static String thirdKey(String type) {
            return type.equals("weibo") ? "sina_uid" : type + "_uid";
        }

        /** What a successful login / register / bind hands the app (time in ms, as UserPrefs.setLoginTime keeps it). */
        static Reply loggedIn(Store store, Map<String, Object> u, int type) {
            store.login(u);
            return ok(map("id", str(u.get("id")), "token", u.get("token"), "time", u.get("login_time"),
                    "mobile_verify", 1, "type", type, "mobilenum", u.get("mobilenum")));
        }

        /** The calls made without a session; null for any other path. */
        static Reply handle(Store store, Request r, String path) {
            if (path.equals("/client/sso/weibologin")) {
                if (r.get("third_uid").isEmpty() || r.get("third_token").isEmpty()) {
                    return err(10002, "微博授权失败");
                }
                for (Map<String, Object> u : store.users) {
                    if (r.get("third_uid").equals(u.get("sina_uid"))) {
                        u.put("weibo_token", r.get("third_token"));
                        return loggedIn(store, u, 0);
                    }
                }
                return err(10001, "微博账号还没有绑定手机");
            } else if (path.equals("/client/sso/followweibo")) {
                if (r.get("third_token").isEmpty()) {
                    return err(100002, "缺少third_token");
                }
                store.records.add(map("path", path, "third_token", r.get("third_token"), "time", Store.now()));
                return ok(null);
            }
            boolean open = path.equals("/client/user/login") || path.equals("/client/user/register")
                    || path.equals("/client/user/resetpassword") || path.equals("/client/sso/bindphone");
            if (!open) {
                return null;
            }
            String phone = r.get("mobilenum");
            if (!phone.matches("1\\d{10}")) {
                return err(10004, "手机号码格式错误");
            }
            Map<String, Object> u = store.userByPhone(phone);
            if (path.equals("/client/user/login")) {
                if (u == null) {
                    return err(10001, "用户不存在");
                }
                if (!r.get("password").equals(u.get("password"))) {
                    return err(10002, "密码错误");
                }
                if ((int) num(u.get("mobile_verify")) == 0 && !store.verifiedPhones.contains(phone)) {
                    return ok(map("mobile_verify", 0, "mobilenum", phone));
                }
                u.put("mobile_verify", 1);
                return loggedIn(store, u, 0);
            }
            // register, resetpassword, bindphone: all need the SMS code first
            if (!store.checkSmsCode(phone, r.get("passcode"))) {
                return err(10007, "手机验证码不正确");
            }
            String password = r.get("password");
            if (password.length() < 6) {
                return err(100003, "密码至少6位");
            }
            if (path.equals("/client/user/register")) {
                if (u != null) {
                    return err(10003, "手机号码已被使用");
                }
                Map<String, Object> inviter = null;
                String code = r.get("invite_code").trim();
                if (!code.isEmpty()) {
                    inviter = store.user(code) != null ? store.user(code) : store.userByPhone(code);
                    if (inviter == null) {
                        return err(100003, "邀请码不存在");
                    }
                }
                u = store.newUser(phone, password);
                if (inviter != null) {
                    u.put("inviter", str(inviter.get("id")));
                }
                return loggedIn(store, u, 1);
            } else if (path.equals("/client/user/resetpassword")) {
                if (u == null) {
                    return err(10001, "用户不存在");
                }
                if (r.params.containsKey("old_password") && !r.get("old_password").equals(u.get("password"))) {
                    return err(10002, "原密码错误");
                }
                u.put("password", password);
                u.remove("token");
                return ok(null);
            }
            // /client/sso/bindphone: a third-party account gets a phone (existing account: its password)
            String type = r.get("type");
            if (!java.util.Arrays.asList(THIRD).contains(type) || r.get("third_uid").isEmpty()) {
                return err(100003, "缺少第三方账号");
            }
            String key = thirdKey(type);
            for (Map<String, Object> other : store.users) {
                if (r.get("third_uid").equals(other.get(key)) && other != u) {
                    return err(10035, "该账号已被别人绑定");
                }
            }
            int loginType = 0;
            if (u == null) {
                u = store.newUser(phone, password);
                loginType = 1;
            } else if (!password.equals(u.get("password"))) {
                return err(10002, "密码错误");
            }
            u.put(key, r.get("third_uid"));
            u.put(type + "_token", r.get("third_token"));
            return loggedIn(store, u, loginType);
        }

        /** Logged-in account calls under /client/user/ and /client/sso/bindweibo. */
        static Reply account(Store store, Request r, Map<String, Object> u, String path) {
            if (path.equals("/client/user/verifypassword")) {
                return ok(map("result", r.get("password").equals(u.get("password"))));
            } else if (path.equals("/client/user/bindphone")) {
                String phone = r.get("mobilenum");
                if (!phone.matches("1\\d{10}")) {
                    return err(10004, "手机号码格式错误");
                }
                Map<String, Object> other = store.userByPhone(phone);
                if (other != null && other != u) {
                    return err(10003, "手机号码已被使用");
                }
                if (!store.checkSmsCode(phone, r.get("passcode"))) {
                    return err(10007, "手机验证码不正确");
                }
                u.put("mobilenum", phone);
                u.put("mobile_verify", 1);
                return ok(Seller.userDto(u));
            } else if (path.equals("/client/sso/bindweibo")) {
                if (r.get("third_uid").isEmpty()) {
                    return err(100002, "缺少third_uid");
                }
                for (Map<String, Object> other : store.users) {
                    if (other != u && r.get("third_uid").equals(other.get("sina_uid"))) {
                        return err(10035, "该微博已被别人绑定");
                    }
                }
                u.put("sina_uid", r.get("third_uid"));
                u.put("weibo_token", r.get("third_token"));
                return ok(null);
            } else if (path.equals("/client/user/versionmsg")) {
                return ok(map("title", "V" + store.version.get("version"), "intro", "当前版本",
                        "detail", "已是最新版本 " + store.version.get("version")));
            }
            return Seller.income(store, r, u, path);
        }
    }

    /** ShopService, OrderService, CustomerService, notices, IncomeService. */
    static final class Seller {

        private Seller() {
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> shop(Map<String, Object> u) {
            Map<String, Object> shop = (Map<String, Object>) u.get("shop");
            return shop == null ? map("name", "", "slogan", "", "hotline", "", "icon", "", "background", "") : shop;
        }

        /** dto.ShopDTO (its @JsonProperty names). */
        static Map<String, Object> shopDto(Map<String, Object> u) {
            Map<String, Object> shop = shop(u);
            List<Object> third = new ArrayList<Object>();
            for (String type : Passport.THIRD) {
                String id = str(u.get(Passport.thirdKey(type)));
                if (!id.isEmpty()) {
                    third.add(map("thirdPartyId", id, "thirdPartyName", str(u.get(type + "_name")), "thirdPartyType", type));
                }
            }
            return map("shopname", shop.get("name"), "slogan", shop.get("slogan"), "sphone", shop.get("hotline"),
                    "shopicon", shop.get("icon"), "shopbg", shop.get("background"), "sex", (int) num(u.get("sex")),
                    "shop_url", "http://mall.shop.example/shop?id=" + u.get("id"), "userThirdPartyInfoList", third);
        }

        /** dto.UserDTO */
        static Map<String, Object> userDto(Map<String, Object> u) {
            return map("phoneNumber", str(u.get("mobilenum")), "bindPhone", str(u.get("mobilenum")).isEmpty() ? 0 : 1,
                    "alipay", str(u.get("alipay")), "bank", str(u.get("bank")), "bankCard", str(u.get("bankCard")),
                    "identity", str(u.get("identity")), "username", str(u.get("realname")));
        }

        /** Orders bought through this reseller's shop, newest first. */
        static List<Map<String, Object>> shopOrders(Store store, String uid) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (int i = store.orders.size() - 1; i >= 0; i--) {
                if (str(store.orders.get(i).get("_wm_uid")).equals(uid)) {
                    out.add(store.orders.get(i));
                }
            }
            return out;
        }

        private static String saveImage(Store store, byte[] img) {
            String name = store.newId() + ".jpg";
            store.uploads.put(name, img);
            return "http://api.shop.example/uploads/" + name;
        }

        @SuppressWarnings("unchecked")
        static Reply handle(Store store, Request r, Map<String, Object> u, String path) {
            String uid = str(u.get("id"));
            if (path.equals("/client/shop/info")) {
                return ok(shopDto(u));
            } else if (path.equals("/client/shop/save")) {
                if (r.get("shopname").trim().isEmpty()) {
                    return err(100002, "请填写店铺名称");
                }
                List<Object> thirdParts = null;
                if (r.params.containsKey("third_parts")) {
                    thirdParts = Store.parseList(r.get("third_parts"));
                    if (thirdParts == null) {
                        return err(100003, "第三方账号格式错误");
                    }
                }
                Map<String, Object> shop = shop(u);
                u.put("shop", shop);
                shop.put("name", r.get("shopname").trim());
                shop.put("slogan", r.get("slogan"));
                shop.put("hotline", r.get("sphone"));
                if (r.params.containsKey("sex")) {
                    u.put("sex", r.getInt("sex", 0));
                }
                if (r.files.get("shopicon") != null) {
                    shop.put("icon", saveImage(store, r.files.get("shopicon")));
                }
                if (r.files.get("shopbg") != null) {
                    shop.put("background", saveImage(store, r.files.get("shopbg")));
                }
                if (thirdParts != null) {
                    // the list is the shop's third-party accounts from now on
                    for (String type : Passport.THIRD) {
                        u.remove(Passport.thirdKey(type));
                        u.remove(type + "_name");
                    }
                    for (Object o : thirdParts) {
                        Map<String, Object> t = (Map<String, Object>) o;
                        String type = str(t.get("thirdPartyType"));
                        if (java.util.Arrays.asList(Passport.THIRD).contains(type)) {
                            u.put(Passport.thirdKey(type), str(t.get("thirdPartyId")));
                            u.put(type + "_name", str(t.get("thirdPartyName")));
                        }
                    }
                }
                return ok(shopDto(u));
            } else if (path.equals("/client/shop/getterms") || path.equals("/client/shop/setterms")) {
                Map<String, Object> terms = (Map<String, Object>) u.get("terms");
                if (terms == null) {
                    terms = map();
                    terms.putAll(store.terms);
                    u.put("terms", terms);
                }
                if (path.endsWith("/setterms")) {
                    Map<String, Object> sent = Store.parseMap(r.get("terms"));
                    if (sent == null) {
                        return err(100003, "terms格式错误");
                    }
                    for (String k : store.terms.keySet()) {
                        if (sent.containsKey(k)) {
                            terms.put(k, num(sent.get(k)) != 0 ? 1 : 0);
                        }
                    }
                }
                return ok(terms);
            } else if (path.equals("/client/order/list")) {
                int status = r.getInt("status", 0); // OrderFragment's tabs: 0 closed, 1 to pay, 2 paid (to ship), 3 shipped
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> o : shopOrders(store, uid)) {
                    if ((int) num(o.get("status")) != status) {
                        continue;
                    }
                    Map<String, Object> buyer = store.user(str(o.get("buyer")));
                    Map<String, Object> addr = (Map<String, Object>) o.get("address");
                    out.add(map("id", o.get("id"), "orderId", o.get("orderId"), "orderstatus", o.get("status"),
                            "status", o.get("status"), "type", o.get("orderType"), "img", o.get("img"),
                            "itemName", o.get("title"), "buid", o.get("buyer"), "username",
                            addr == null ? buyer.get("nick") : addr.get("name"), "phoneNumber",
                            addr == null ? "" : addr.get("mobile"), "remark", str(o.get("_seller_remark"))));
                }
                return ok(page(out, r.getInt("pageno", 1), 20));
            } else if (path.equals("/client/order/remark")) {
                Map<String, Object> o = store.order(r.get("orderid"));
                if (o == null || !str(o.get("_wm_uid")).equals(uid)) {
                    return err(220001, "订单不存在");
                }
                o.put("_seller_remark", r.get("remark"));
                return ok(null);
            } else if (path.equals("/client/order/ship")) {
                // ShipActivity: the shop owner ships an order bought through the shop (express company, number)
                Map<String, Object> o = store.order(r.get("orderid"));
                if (o == null || !str(o.get("_wm_uid")).equals(uid)) {
                    return err(220001, "订单不存在");
                }
                if (r.get("express").trim().isEmpty() || r.get("number").trim().isEmpty()) {
                    return err(100002, "请填写快递公司和运单号");
                }
                if (!Orders.deliver(store, o, r.get("express").trim(), r.get("number").trim())) {
                    return err(220001, "该订单不能发货");
                }
                return ok(null);
            } else if (path.equals("/client/customer/list")) {
                Map<String, Map<String, Object>> byPhone = new LinkedHashMap<String, Map<String, Object>>();
                Map<String, Object> remarks = (Map<String, Object>) u.get("customer_remarks");
                for (Map<String, Object> o : shopOrders(store, uid)) {
                    int st = (int) num(o.get("status"));
                    Map<String, Object> addr = (Map<String, Object>) o.get("address");
                    if (st < 2 || st > 4 || addr == null) {
                        continue;
                    }
                    String phone = str(addr.get("mobile"));
                    Map<String, Object> c = byPhone.get(phone);
                    if (c == null) {
                        Object remark = remarks == null ? null : remarks.get(phone);
                        c = map("consignee", remark == null ? addr.get("name") : remark, "mobilenum", Store.lng(phone),
                                "count", 0, "totalprice", 0.0);
                        byPhone.put(phone, c);
                    }
                    c.put("count", (int) num(c.get("count")) + 1);
                    c.put("totalprice", num(c.get("totalprice")) + num(o.get("totalPrice")));
                }
                return ok(page(new ArrayList<Map<String, Object>>(byPhone.values()), r.getInt("pageno", 1), 20));
            } else if (path.equals("/client/customer/remark")) {
                if (!r.get("mobilenum").matches("1\\d{10}")) {
                    return err(10004, "手机号码格式错误");
                }
                Map<String, Object> remarks = (Map<String, Object>) u.get("customer_remarks");
                if (remarks == null) {
                    remarks = map();
                    u.put("customer_remarks", remarks);
                }
                remarks.put(r.get("mobilenum"), r.get("remark"));
                return ok(null);
            } else if (path.equals("/client/notice/list")) {
                // the list is read from now on; unread=1 asks only for the unread ones and leaves them unread
                boolean unread = r.getInt("unread", 0) == 1;
                long read = Store.lng(u.get("notices_read"));
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> n : store.notices) {
                    Map<String, Object> copy = map();
                    copy.putAll(n);
                    copy.put("hasRead", Store.lng(n.get("date")) <= read);
                    if (!unread || Store.lng(n.get("date")) > read) {
                        out.add(copy);
                    }
                }
                if (!unread) {
                    u.put("notices_read", Store.now());
                }
                return ok(page(out, r.getInt("pageno", 1), 20));
            }
            return null;
        }

        /** A received order's share stays frozen for the seven days a buyer may return it, then it is settled. */
        static final long RETURN_PERIOD = 7 * 86400000L;

        /** A partner (the inviter) earns this part of the share of each settled sale through an invitee's shop. */
        static final double PARTNER_PART = 0.1;

        /** What a sale earns the shop: its profit share of a market product; the whole payment for its own product. */
        static double share(Store store, Map<String, Object> o) {
            Map<String, Object> p = store.product(o.get("productId"));
            return store.merchant(p.get("mid")) == null ? num(o.get("totalPrice")) : num(p.get("profit_price")) * num(o.get("buyNum"));
        }

        /** When the buyer confirmed receipt (suretime); 0 before. */
        static long receivedAt(Map<String, Object> o) {
            try {
                return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(o.get("suretime"))).getTime();
            } catch (java.text.ParseException e) {
                return 0;
            }
        }

        /**
         * dto.WithdrawRecordDTO rows of the settled income: each sale through my shop (type 2, its share) and through
         * my invitees' shops (type 3, "售卖奖金", the partner's part), dated when the return period ended.
         */
        static List<Map<String, Object>> settledRows(Store store, String uid) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> u : store.users) {
                boolean mine = str(u.get("id")).equals(uid);
                if (!mine && !str(u.get("inviter")).equals(uid)) {
                    continue;
                }
                for (Map<String, Object> o : shopOrders(store, str(u.get("id")))) {
                    long settledAt = receivedAt(o) + RETURN_PERIOD;
                    if ((int) num(o.get("status")) == 4 && settledAt <= Store.now()) {
                        out.add(map("uid", uid, "ctime", settledAt, "money", money(share(store, o) * (mine ? 1 : PARTNER_PART)),
                                "type", mine ? 2 : 3, "state", "已到账", "itemname", o.get("title"), "img", mine ? o.get("img") : "",
                                "mobilenum", str(u.get("mobilenum")), "weiboname", str(u.get("weibo_name"))));
                    }
                }
            }
            return out;
        }

        /**
         * {time, amount} of each income the income page's total counts: the share of each paid sale through my shop,
         * dated when it was ordered, and my partners' part, dated when it was settled.
         */
        static List<double[]> incomes(Store store, String uid) {
            List<double[]> out = new ArrayList<double[]>();
            for (Map<String, Object> o : shopOrders(store, uid)) {
                int st = (int) num(o.get("status"));
                if (st >= 2 && st <= 4) {
                    out.add(new double[] {ShopApi.createdAt(o), share(store, o)});
                }
            }
            for (Map<String, Object> row : settledRows(store, uid)) {
                if ((int) num(row.get("type")) == 3) {
                    out.add(new double[] {num(row.get("ctime")), num(row.get("money"))});
                }
            }
            return out;
        }

        /**
         * {settled share of my sales, frozen until received, frozen in the return period, balance (withdrawable),
         * partners' part}: a sale through my shop is frozen from payment until seven days after receipt.
         */
        static double[] balances(Store store, String uid) {
            double[] m = new double[5];
            for (Map<String, Object> row : settledRows(store, uid)) {
                m[(int) num(row.get("type")) == 2 ? 0 : 4] += num(row.get("money"));
            }
            for (Map<String, Object> o : shopOrders(store, uid)) {
                int st = (int) num(o.get("status"));
                if (st == 2 || st == 3) {
                    m[1] += share(store, o);
                } else if (st == 4 && receivedAt(o) + RETURN_PERIOD > Store.now()) {
                    m[2] += share(store, o);
                }
            }
            double taken = 0;
            for (Map<String, Object> w : store.withdrawals) {
                if (str(w.get("uid")).equals(uid)) {
                    taken += num(w.get("money"));
                }
            }
            m[3] = m[0] + m[4] - taken;
            return m;
        }

        static Reply income(Store store, Request r, Map<String, Object> u, String path) {
            String uid = str(u.get("id"));
            if (path.equals("/client/user/getbank")) {
                return ok(userDto(u));
            } else if (path.equals("/s/shop/bank.json") || path.equals("/s/shop/fill.json")) {
                if (r.get("bank").isEmpty() || !r.get("cardnum").matches("\\d{12,19}")) {
                    return err(100003, "请填写正确的银行卡号");
                }
                if (path.endsWith("fill.json")) {
                    if (r.get("username").isEmpty() || !r.get("idnumber").matches("\\d{15}|\\d{17}[\\dXx]")) {
                        return err(100003, "请填写正确的姓名和身份证号");
                    }
                    u.put("realname", r.get("username"));
                    u.put("identity", r.get("idnumber"));
                }
                u.put("bank", r.get("bank"));
                u.put("bankCard", r.get("cardnum"));
                return ok(userDto(u));
            } else if (path.equals("/client/cash/updatealipay")) {
                if (r.get("alipayid").trim().isEmpty()) {
                    return err(100002, "请填写支付宝账号");
                }
                u.put("alipay", r.get("alipayid").trim());
                return ok(userDto(u));
            } else if (path.equals("/client/user/updateinfo")) {
                if (!r.get("idnum").matches("\\d{15}|\\d{17}[\\dXx]")) { // first-generation ids have 15 digits
                    return err(100003, "身份证号不正确");
                }
                u.put("realname", r.get("username"));
                u.put("identity", r.get("idnum"));
                return ok(userDto(u));
            }
            double[] m = balances(store, uid);
            if (path.equals("/client/account/income")) {
                Map<String, Double> perDay = new java.util.TreeMap<String, Double>();
                for (double[] in : incomes(store, uid)) {
                    String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date((long) in[0]));
                    perDay.put(day, (perDay.containsKey(day) ? perDay.get(day) : 0) + in[1]);
                }
                List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
                for (Map.Entry<String, Double> d : perDay.entrySet()) {
                    days.add(map("name", d.getKey(), "value", money(d.getValue())));
                }
                // all income (IncomeFragmentV2: withdrawn = allincome - frozen - mymoney) = own sales + partners' part
                double own = m[0] + m[1] + m[2];
                return ok(map("mymoney", m[3], "allfrozen", m[1] + m[2], "allincome", own + m[4], "allweimai", own,
                        "allshangbao", 0, "allshangbao_recommend", m[4], "mingxi", days));
            } else if (path.equals("/client/account/frozen")) {
                // FrozenIncomeActivity: frozen = "待确认收货", sevenfrozen = "七天退换期内"
                return ok(map("allfrozen", m[1] + m[2], "frozen", m[1], "sevenfrozen", m[2]));
            } else if (path.equals("/client/account/detail")) {
                List<Map<String, Object>> out = settledRows(store, uid);
                for (Map<String, Object> w : store.withdrawals) {
                    if (str(w.get("uid")).equals(uid)) {
                        out.add(w);
                    }
                }
                Collections.sort(out, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Long.compare(Store.lng(b.get("ctime")), Store.lng(a.get("ctime")));
                    }
                });
                return ok(page(out, r.getInt("pageno", 1), 20));
            } else if (path.equals("/client/cash/apply")) {
                double amount = num(r.get("money"));
                int type = r.getInt("type", 1);
                String account = type == 1 ? str(u.get("bankCard")) : str(u.get("alipay")); // 1 bank card, 2 Alipay
                boolean today = false; // one withdrawal a day
                for (Map<String, Object> w : store.withdrawals) {
                    today |= str(w.get("uid")).equals(uid)
                            && Store.date(Store.lng(w.get("ctime"))).startsWith(Store.date(Store.now()).substring(0, 10));
                }
                // the codes IdCheckActivity reads: 10021 nothing to take, 9001 over the limit, 9002 no such account, 10024 today
                int code;
                String message;
                if (amount <= 0 || m[3] < 0.01) {
                    code = 10021;
                    message = "暂无可提取金额";
                } else if (amount > m[3] + 1e-6) {
                    code = 9001;
                    message = "超过了提现限额，最多可提取" + money(m[3]) + "元";
                } else if (account.isEmpty()) {
                    code = 9002;
                    message = type == 1 ? "请先绑定银行卡" : "请先绑定支付宝";
                } else if (today) {
                    code = 10024;
                    message = "您今日已提交过提现申请，请明天再来";
                } else {
                    store.withdrawals.add(map("uid", uid, "ctime", Store.now(), "money", money(amount),
                            "type", 1, "state", "处理中", "itemname", type == 1 ? str(u.get("bank")).split(",")[0] : "支付宝",
                            "img", "", "mobilenum", str(u.get("mobilenum")), "weiboname", ""));
                    return Reply.ok(map("errorCode", 100000, "message", "提现申请已提交"));
                }
                return Reply.ok(map("errorCode", code, "message", message));
            }
            return null;
        }
    }

    /**
     * ItemService and HomeService's item lists. Own products are kept in the catalogue with "owner" set (not sold on
     * the market) and sit in the owner's shop as type 1; stocked wholesale products are type 2 (cpid = product id).
     * dto.ItemDTO: {id, itemname, description, price, fixedPrice, freight, stock, categoryId, imgs:[{id, img, url}],
     * details:[{id, type, price, fixedPrice, stock}]}.
     */
    static final class Items {

        private Items() {
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> itemDto(Map<String, Object> p) {
            List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
            int stock = 0;
            for (Map<String, Object> s : (List<Map<String, Object>>) p.get("skus")) {
                stock += (int) num(s.get("stock"));
                if (s.get("plain") == null) { // the one sku of a product saved without styles is no style
                    details.add(map("id", str(s.get("id")), "type", s.get("v1"), "price", num(s.get("price")),
                            "fixedPrice", num(s.get("fixedPrice")), "stock", (int) num(s.get("stock"))));
                }
            }
            return map("id", Store.lng(p.get("id")), "itemname", p.get("title"), "description", p.get("description"),
                    "price", num(p.get("price")), "fixedPrice", num(p.get("original_price")), "freight", num(p.get("postage")),
                    "stock", stock, "categoryId", (int) num(p.get("class_id")), "imgs", p.get("imgs"), "details", details);
        }

        /** model.Item: one product in my shop. */
        @SuppressWarnings("unchecked")
        static Map<String, Object> item(Store store, Map<String, Object> si) {
            Map<String, Object> p = store.product(si.get("pid"));
            Map<String, Object> owner = store.user(str(si.get("uid")));
            int stock = 0;
            for (Map<String, Object> s : (List<Map<String, Object>>) p.get("skus")) {
                stock += (int) num(s.get("stock"));
            }
            List<Map<String, Object>> stories = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> s : store.stories) {
                if (str(s.get("productId")).equals(str(p.get("id")))) {
                    String url = "http://mall.shop.example/story/" + s.get("storyId");
                    stories.add(map("story_id", str(s.get("storyId")), "title", s.get("title"), "banner", s.get("cover"),
                            "is_top", (int) num(s.get("isTop")), "href", url, "item_url", AccApi.itemUrl(p.get("id"))));
                }
            }
            boolean top = (int) num(si.get("is_top")) == 1;
            return map("itemId", Store.lng(p.get("id")), "cpid", str(p.get("id")), "type", type(si),
                    "itemName", p.get("title"), "img", p.get("img"), "description", str(p.get("description")),
                    "price", num(p.get("price")), "rprice", num(p.get("original_price")), "pprice", num(p.get("profit_price")),
                    "zprice", num(p.get("original_price")), "stock", stock, "sales", store.soldOf(p),
                    "state", (int) num(si.get("is_shelf")) == 1 ? 1 : 2, "etime", Store.lng(si.get("time")),
                    "href", AccApi.itemUrl(p.get("id")), "item_url", AccApi.itemUrl(p.get("id")), "is_top", top ? 1 : 0,
                    "sort_weight", top ? Store.lng(si.get("top_time")) : 0, "is_groupon", (int) num(p.get("is_groupon")),
                    "hotline", owner == null ? "" : str(Seller.shop(owner).get("hotline")), "story", stories);
        }

        /** 1 own product, 2 stocked ("代理商品"). */
        static int type(Map<String, Object> shopItem) {
            return shopItem.get("type") == null ? 2 : (int) num(shopItem.get("type"));
        }

        @SuppressWarnings("unchecked")
        static Reply handle(Store store, Request r, Map<String, Object> u, String path) {
            String uid = str(u.get("id"));
            if (path.equals("/client/product/list")) {
                List<Map<String, Object>> mine = store.shopItemsOf(uid);
                Collections.sort(mine, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        int top = (int) num(b.get("is_top")) - (int) num(a.get("is_top"));
                        return top != 0 ? top : Long.compare(Store.lng(b.get("time")), Store.lng(a.get("time")));
                    }
                });
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> si : mine) {
                    out.add(item(store, si));
                }
                return ok(page(out, r.getInt("pageno", 1), 20));
            } else if (path.equals("/client/product/settop")) {
                Map<String, Object> si = store.shopItem(uid, r.get("itemid"));
                if (si == null) {
                    return err(220001, "商品不在你的店里");
                }
                si.put("is_top", r.getInt("top", 0) == 1 ? 1 : 0);
                si.put("top_time", Store.now());
                return ok(null);
            }
            Map<String, Object> p = null;
            if (!path.equals("/client/product/create")) {
                p = store.product(r.get("itemid"));
                if (p == null || !uid.equals(p.get("owner")) || p.get("deleted") != null) {
                    return err(220001, "商品不存在");
                }
            }
            if (path.equals("/client/product/detail")) {
                return ok(itemDto(p));
            } else if (path.equals("/client/product/delete")) {
                // kept for the orders that name it, but gone from the shop
                p.put("deleted", 1);
                store.shopItems.remove(store.shopItem(uid, p.get("id")));
                return ok(null);
            } else if (!path.equals("/client/product/create") && !path.equals("/client/product/update")) {
                return null;
            }
            // create / update: multipart with the fields and the new pictures (img0, img1, ...)
            if (r.get("itemname").trim().isEmpty() || num(r.get("price")) <= 0) {
                return err(100002, "请填写商品名称和价格");
            }
            List<Object> details = Store.parseList(r.get("details").isEmpty() ? "[]" : r.get("details"));
            if (details == null || details.isEmpty() && !r.get("stock").matches("\\d+")) {
                return err(100003, "请填写库存");
            }
            double fixed = num(r.get("rprice")) > 0 ? num(r.get("rprice")) : num(r.get("price"));
            if (p == null) {
                p = map("id", store.newId(), "owner", uid, "mid", 0, "wholesale", 0, "is_groupon", 0, "sold", 0, "favs", 0,
                        "profit_price", 0, "imgs", new ArrayList<Object>(), "images", new ArrayList<Object>());
                store.products.add(p);
                store.shopItems.add(map("uid", uid, "pid", p.get("id"), "type", 1, "is_top", 0, "is_recommend", 0,
                        "is_shelf", 1, "groups", new ArrayList<Object>(), "time", Store.now()));
            }
            p.put("title", r.get("itemname").trim());
            p.put("description", r.get("description"));
            p.put("price", num(r.get("price")));
            p.put("original_price", fixed);
            p.put("postage", num(r.get("freight")));
            p.put("class_id", r.getInt("category", 0));
            p.put("source", r.getInt("source", 0));
            List<Map<String, Object>> skus = new ArrayList<Map<String, Object>>();
            if (details.isEmpty()) {
                skus.add(map("id", store.newId(), "k1", "规格", "v1", "默认", "price", num(r.get("price")),
                        "fixedPrice", fixed, "stock", r.getInt("stock", 0), "plain", 1));
            }
            for (Object d : details) {
                Map<String, Object> dm = (Map<String, Object>) d;
                skus.add(map("id", store.newId(), "k1", "规格", "v1", dm.get("type"), "price", num(dm.get("price")),
                        "fixedPrice", num(dm.get("fixedPrice")), "stock", (int) num(dm.get("stock"))));
            }
            p.put("skus", skus);
            List<Map<String, Object>> imgs = (List<Map<String, Object>>) p.get("imgs");
            List<String> removed = Orders.pics(r.get("delimgs"));
            for (int i = imgs.size() - 1; i >= 0; i--) {
                if (removed.contains(str(imgs.get(i).get("id")))) {
                    imgs.remove(i);
                }
            }
            for (byte[] f : r.files.values()) {
                String url = Seller.saveImage(store, f);
                imgs.add(map("id", store.newId(), "img", url, "url", url));
            }
            List<Object> images = new ArrayList<Object>();
            for (Map<String, Object> img : imgs) {
                images.add(img.get("url"));
            }
            p.put("images", images);
            p.put("img", images.isEmpty() ? "" : images.get(0));
            return ok(itemDto(p));
        }

        /** Shops (own or not) that stock this product. */
        static int shopsWith(Store store, Object pid) {
            int n = 0;
            for (Map<String, Object> s : store.shopItems) {
                n += str(s.get("pid")).equals(str(pid)) ? 1 : 0;
            }
            return n;
        }

        /** product/agents: the wholesale products the user stocks (model.ItemAgent); wholesale/items: the market. */
        static Reply market(Store store, Request r, Map<String, Object> u, String path) {
            String uid = str(u.get("id"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            if (path.equals("/client/product/agents")) {
                for (Map<String, Object> si : store.shopItemsOf(uid)) {
                    Map<String, Object> p = store.product(si.get("pid"));
                    if (type(si) == 2) {
                        out.add(map("product_id", Store.lng(p.get("id")), "imgs", p.get("img"), "title", p.get("title"),
                                "fsprice", num(p.get("price")), "c_product_url", AccApi.itemUrl(p.get("id")) + "?shop=" + uid,
                                "profit_price", num(p.get("profit_price")), "sell_num", store.soldOf(p),
                                "cuser_num", shopsWith(store, p.get("id"))));
                    }
                }
                return ok(page(out, 1, Math.max(out.size(), 20)));
            }
            for (Map<String, Object> p : new AccApi(store).filter(0, null, true)) {
                out.add(map("product_id", Store.lng(p.get("id")), "title", p.get("title"), "imgs", p.get("img"),
                        "fsprice", num(p.get("price")), "hot_text", "赚¥" + money(num(p.get("profit_price"))),
                        "cuser_num", shopsWith(store, p.get("id")),
                        "c_status", store.shopItem(uid, p.get("id")) != null ? 4 : 2,
                        "b_product_url", AccApi.itemUrl(p.get("id"))));
            }
            return ok(page(out, r.getInt("pageno", 1), 20));
        }

        /**
         * HomeService: app/bcisl.json = products of the category still to stock (bare array of dto.ItemApplyDTO),
         * app/bcil.json = the category's best sellers (dto.PageDTO of dto.CategoryItemDTO, read from the top level).
         */
        static Reply home(Store store, Request r, String path) {
            List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>(
                    new AccApi(store).filter(r.getInt("category", 0), null, false));
            final Store s = store;
            Collections.sort(ps, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return s.soldOf(b) - s.soldOf(a);
                }
            });
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            if (path.equals("/app/bcisl.json")) {
                for (Map<String, Object> p : ps) {
                    if (store.shopItem(r.get("id"), p.get("id")) == null) {
                        out.add(map("title", p.get("title"), "content", "批发价¥" + money(num(p.get("price"))) + "，每件赚¥"
                                + money(num(p.get("profit_price"))), "imgUrl", p.get("img"), "href", AccApi.itemUrl(p.get("id"))));
                    }
                }
                return Reply.ok(out);
            }
            for (Map<String, Object> p : ps) {
                out.add(map("title", p.get("title"), "img", p.get("img"), "price", num(p.get("price")),
                        "url", AccApi.itemUrl(p.get("id"))));
            }
            return ok(page(out, r.getInt("pageno", 1), 20));
        }
    }
}
