/*
 * Serves the reseller's shop requests for the logged-in user's id against the in-memory lists held
 * by Store: shop items, groups, orders, views and users. handle matches the request path and
 * passes it to a helper, and any path it does not match goes to invitations, which treats every
 * path other than inviter and invitee as the one-click agent action that copies the inviter's
 * wholesale products into the user's shop. Group sorting renumbers sortSeq across the user's whole
 * group list, and deleting a group also removes its id from each of that user's items. Product
 * lists are filtered, then sorted with pinned items first and newest first, then re-sorted by
 * sales when asked; that second sort is stable, so ties keep the first order. Paging comes last.
 * The overview and stats figures come from day-long windows counted back from midnight of
 * Store.now().
 */
package com.torvilor.weimai.backend;

import com.torvilor.weimai.backend.BackendServer.Reply;
import com.torvilor.weimai.backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torvilor.weimai.backend.AccApi.FAILED;
import static com.torvilor.weimai.backend.AccApi.MISS_PARAMS;
import static com.torvilor.weimai.backend.AccApi.fail;
import static com.torvilor.weimai.backend.AccApi.ok;
import static com.torvilor.weimai.backend.Store.map;
import static com.torvilor.weimai.backend.Store.num;
import static com.torvilor.weimai.backend.Store.str;

/**
 * The reseller's side of the backend stand-in: the products in my shop (stocked wholesale products), shop groups,
 * dashboard numbers, shop news and statistics, invitations. A shop product is type 2 ("代理商品", stocked) or 1 (own,
 * see ServiceApi.Items).
 */
final class ShopApi {

    private ShopApi() {
    }

    static Reply handle(AccApi api, Store store, Request r, Map<String, Object> user, String path) {
        String uid = str(user.get("id"));
        if (path.equals("/client/shop/overview")) {
            return overview(store, uid);
        } else if (path.equals("/client/shop/news")) {
            return ok(map("list", store.shopNews));
        } else if (path.equals("/client/shop/stats")) {
            return stats(store, uid, r.getInt("time", 7));
        } else if (path.equals("/client/product/listnew") || path.equals("/client/product/search")) {
            return productList(store, r, uid, path.endsWith("/search"));
        } else if (path.equals("/client/product/group/list")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : sortedGroups(store, uid)) {
                out.add(groupInfo(store, g));
            }
            return ok(map("list", out, "count", out.size(), "total", out.size(), "ungroup_num", ungrouped(store, uid)));
        } else if (path.equals("/client/product/group/create")) {
            String name = r.get("name").trim();
            if (name.isEmpty()) {
                return fail(MISS_PARAMS, "请填写分组名称");
            }
            for (Map<String, Object> g : store.groupsOf(uid)) {
                if (name.equals(g.get("name"))) {
                    return fail(FAILED, "分组已存在");
                }
            }
            int seq = store.groupsOf(uid).size() + 1;
            Map<String, Object> g = map("id", (int) store.newId(), "uid", uid, "name", name, "orgSeq", seq, "sortSeq", seq);
            store.groups.add(g);
            return ok(groupInfo(store, g));
        } else if (path.equals("/client/product/group/sort")) {
            // sorts: [{"group_id": id, "seq": n}, ...]: each group moves n places up its list (n < 0: down)
            List<Object> sorts = Store.parseList(r.get("sorts"));
            if (sorts == null) {
                return fail(MISS_PARAMS, "排序格式错误");
            }
            for (Object o : sorts) {
                Map<?, ?> sort = (Map<?, ?>) o;
                Map<String, Object> g = group(store, uid, str(sort.get("group_id")));
                if (g == null) {
                    return fail(FAILED, "分组不存在");
                }
                List<Map<String, Object>> gs = sortedGroups(store, uid);
                int to = Math.max(0, Math.min(gs.size() - 1, gs.indexOf(g) - (int) num(sort.get("seq"))));
                gs.remove(g);
                gs.add(to, g);
                for (int i = 0; i < gs.size(); i++) {
                    gs.get(i).put("sortSeq", i + 1);
                }
            }
            return ok(null);
        } else if (path.equals("/client/product/group/delete")) {
            Map<String, Object> g = group(store, uid, r.get("groupid"));
            if (g == null) {
                return fail(FAILED, "分组不存在");
            }
            store.groups.remove(g);
            for (Map<String, Object> si : store.shopItemsOf(uid)) {
                groupsOf(si).remove(g.get("id"));
            }
            return ok(null);
        } else if (path.equals("/client/product/addgroup") || path.equals("/client/product/delgroup")
                || path.equals("/client/product/setgroup")) {
            return setGroups(store, r, uid, path);
        } else if (path.equals("/client/product/groupitems")) {
            return groupItems(store, r, uid);
        } else if (path.startsWith("/client/product/batch/")) {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (String pid : r.get("itemids").split("[,|-]")) {
                Map<String, Object> si = store.shopItem(uid, pid.trim());
                if (si != null) {
                    items.add(si);
                }
            }
            if (items.isEmpty()) {
                return fail(FAILED, "请选择商品");
            }
            for (Map<String, Object> si : items) {
                if (path.endsWith("/delete")) {
                    store.shopItems.remove(si);
                } else {
                    si.put("is_shelf", path.endsWith("/shelf") ? 1 : 2); // 2: off sale (the list's is_shelf=2)
                }
            }
            return ok(null);
        }
        return invitations(api, store, r, user, path);
    }

    @SuppressWarnings("unchecked")
    static List<Object> groupsOf(Map<String, Object> shopItem) {
        return (List<Object>) shopItem.get("groups");
    }

    static Map<String, Object> group(Store store, String uid, String id) {
        for (Map<String, Object> g : store.groupsOf(uid)) {
            if (str(g.get("id")).equals(id)) {
                return g;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> sortedGroups(Store store, String uid) {
        List<Map<String, Object>> gs = store.groupsOf(uid);
        Collections.sort(gs, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return (int) num(a.get("sortSeq")) - (int) num(b.get("sortSeq"));
            }
        });
        return gs;
    }

    /** dto.v4.ProductCateInfo */
    private static Map<String, Object> groupInfo(Store store, Map<String, Object> g) {
        int total = 0;
        for (Map<String, Object> si : store.shopItemsOf(str(g.get("uid")))) {
            if (groupsOf(si).contains(g.get("id"))) {
                total++;
            }
        }
        return map("id", g.get("id"), "name", g.get("name"), "orgSeq", g.get("orgSeq"), "sortSeq", g.get("sortSeq"),
                "isSel", 0, "total", total);
    }

    private static int ungrouped(Store store, String uid) {
        int n = 0;
        for (Map<String, Object> si : store.shopItemsOf(uid)) {
            if (groupsOf(si).isEmpty()) {
                n++;
            }
        }
        return n;
    }

    /** dto.v4.ProductInfoMiddle */
    static Map<String, Object> middle(Store store, Map<String, Object> si) {
        Map<String, Object> p = store.product(si.get("pid"));
        Map<String, Object> owner = store.user(str(si.get("uid")));
        List<Map<String, Object>> gs = new ArrayList<Map<String, Object>>();
        for (Object gid : groupsOf(si)) {
            Map<String, Object> g = group(store, str(si.get("uid")), str(gid));
            if (g != null) {
                gs.add(groupInfo(store, g));
            }
        }
        int stock = 0;
        for (Object s : (List<?>) p.get("skus")) {
            stock += (int) num(((Map<?, ?>) s).get("stock"));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> shop = owner == null ? null : (Map<String, Object>) owner.get("shop");
        return map("pid", (int) num(p.get("id")), "itemId", (int) num(p.get("id")), "cpid", (int) num(p.get("id")),
                "itemName", p.get("title"), "img", p.get("img"), "price", num(p.get("price")),
                "zprice", num(p.get("original_price")), "rprice", num(p.get("profit_price")), "pprice", num(p.get("postage")),
                "mid", (int) num(p.get("mid")), "uid", (int) num(si.get("uid")), "etime", Store.lng(si.get("time")),
                "type", si.get("type") == null ? 2 : si.get("type"), "is_groupon", (int) num(p.get("is_groupon")), "href", AccApi.itemUrl(p.get("id")),
                "item_url", AccApi.itemUrl(p.get("id")), "stock", stock, "is_recommend", si.get("is_recommend"),
                "is_top", si.get("is_top"), "is_shelf", si.get("is_shelf"), "is_recurit", 0, "sold", store.soldOf(p),
                "sales", store.soldOf(p), "favorite", store.favsOf(p), "sort_weight", 0, "groups", gs, "isDel", 0, "isSel", 0,
                "hot_line", shop == null ? "" : shop.get("hotline"));
    }

    private static Reply productList(Store store, Request r, String uid, boolean search) {
        String keyword = search ? r.get("itemname") : r.get("keyword");
        String groupId = r.get("groupid");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        int other = 0;
        for (Map<String, Object> si : store.shopItemsOf(uid)) {
            Map<String, Object> p = store.product(si.get("pid"));
            if (!keyword.isEmpty() && !str(p.get("title")).contains(keyword)) {
                continue;
            }
            if (!groupId.isEmpty() && !groupId.equals("0") && !groupsOf(si).contains((int) num(groupId))) {
                continue;
            }
            int type = si.get("type") == null ? 2 : (int) num(si.get("type"));
            if (r.params.containsKey("is_top") && r.getInt("is_top", 0) == 1 && (int) num(si.get("is_top")) != 1
                    || r.params.containsKey("is_recommend") && r.getInt("is_recommend", 0) == 1
                    && (int) num(si.get("is_recommend")) != 1
                    || r.params.containsKey("param") && r.getInt("param", 0) != 0 && r.getInt("param", 0) != type) {
                continue; // param 1: own products, 2: stocked ("代理商品")
            }
            if (r.params.containsKey("is_shelf") && r.getInt("is_shelf", 1) != (int) num(si.get("is_shelf"))) {
                other++;
                continue;
            }
            items.add(si);
        }
        final String order = r.get("order");
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int top = (int) num(b.get("is_top")) - (int) num(a.get("is_top"));
                if (top != 0) {
                    return top;
                }
                return Long.compare(Store.lng(b.get("time")), Store.lng(a.get("time")));
            }
        });
        if (order.equals("sold") || order.equals("sales")) {
            Collections.sort(items, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return store.soldOf(store.product(b.get("pid"))) - store.soldOf(store.product(a.get("pid")));
                }
            });
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        int page = search ? r.getInt("page", 1) : r.getInt("pageno", 1);
        for (Map<String, Object> si : Store.page(items, page, r.getInt("num", 20))) {
            out.add(middle(store, si));
        }
        return ok(map("list", out, "count", out.size(), "total", items.size(), "other_count", other,
                "ungroup_num", ungrouped(store, uid)));
    }

    /** addgroup: put item(s) into group(s); delgroup: take them out; setgroup: the item's groups are exactly these. */
    private static Reply setGroups(Store store, Request r, String uid, String path) {
        Set<Integer> gids = new HashSet<Integer>();
        for (String id : r.get("groupid").split("[,|]")) {
            if (!id.trim().isEmpty()) {
                if (group(store, uid, id.trim()) == null) {
                    return fail(FAILED, "分组不存在");
                }
                gids.add(Integer.valueOf(id.trim()));
            }
        }
        Map<String, Object> si = store.shopItem(uid, r.get("itemid"));
        if (si == null) {
            return fail(FAILED, "店里没有这个商品");
        }
        List<Object> mine = groupsOf(si);
        if (path.endsWith("/setgroup")) {
            mine.clear();
        }
        for (Integer gid : gids) {
            if (path.endsWith("/delgroup")) {
                mine.remove(gid);
            } else if (!mine.contains(gid)) {
                mine.add(gid);
            }
        }
        return ok(null);
    }

    /** dto.v4.ProductInfoLittle of a group (EditCategoryActivity: is_out=1 the group's products, 2 the others, to add). */
    private static Reply groupItems(Store store, Request r, String uid) {
        int gid = r.getInt("groupid", 0);
        boolean out = r.getInt("is_out", 1) == 2;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int other = 0;
        for (Map<String, Object> si : store.shopItemsOf(uid)) {
            boolean in = gid == 0 ? groupsOf(si).isEmpty() : groupsOf(si).contains(gid);
            if (in == out) {
                other++;
            } else {
                Map<String, Object> p = store.product(si.get("pid"));
                list.add(map("itemId", (int) num(p.get("id")), "itemName", p.get("title"), "img", p.get("img"),
                        "type", si.get("type") == null ? 2 : si.get("type")));
            }
        }
        List<Map<String, Object>> page = Store.page(list, r.getInt("page", 1), r.getInt("num", 20));
        return ok(map("list", page, "count", list.size(), "total", list.size(), "other_count", other,
                "ungroup_num", ungrouped(store, uid)));
    }

    private static long startOfDay(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Store.now()); // the stand-in's clock (BackendServer.setDaysAheadForTests)
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis();
    }

    /**
     * Orders bought through my shop (wm_uid = me) and paid, my income as the income page counts it, and others' visits
     * through my shop, per day.
     */
    private static double[] day(Store store, String uid, long from, long to) {
        double income = 0;
        int orders = 0;
        for (Map<String, Object> o : store.orders) {
            if (str(o.get("_wm_uid")).equals(uid) && (int) num(o.get("status")) >= 2 && (int) num(o.get("status")) <= 4) {
                long t = createdAt(o);
                if (t >= from && t < to) {
                    orders++;
                }
            }
        }
        for (double[] in : ServiceApi.Seller.incomes(store, uid)) {
            if (in[0] >= from && in[0] < to) {
                income += in[1];
            }
        }
        Set<String> visitors = new HashSet<String>();
        int pv = 0;
        for (Map<String, Object> v : store.views) {
            long t = Store.lng(v.get("time"));
            if (t >= from && t < to && uid.equals(v.get("shop")) && !uid.equals(v.get("uid"))) {
                visitors.add(str(v.get("uid")));
                pv++;
            }
        }
        return new double[] {visitors.size(), income, orders, pv};
    }

    static long createdAt(Map<String, Object> o) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(o.get("createTime"))).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static Reply overview(Store store, String uid) {
        double[] today = day(store, uid, startOfDay(0), startOfDay(-1));
        return ok(map("uv", (int) today[0], "income", (float) today[1], "orderCount", (int) today[2]));
    }

    private static Reply stats(Store store, String uid, int days) {
        List<Map<String, Object>> money = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> order = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> pv = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> uv = new ArrayList<Map<String, Object>>();
        for (int i = Math.max(1, days) - 1; i >= 0; i--) {
            double[] d = day(store, uid, startOfDay(i), startOfDay(i - 1));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startOfDay(i));
            String date = new java.text.SimpleDateFormat("MM-dd").format(c.getTime());
            int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 0 Monday ... 6 Sunday (ShopStatisticView)
            uv.add(map("date", date, "week", week, "num", (int) d[0]));
            money.add(map("date", date, "week", week, "num", Store.money(d[1])));
            order.add(map("date", date, "week", week, "num", (int) d[2]));
            pv.add(map("date", date, "week", week, "num", (int) d[3]));
        }
        return ok(map("money", money, "order", order, "pv", pv, "uv", uv));
    }

    /** dto.v4.Invitors of a user with a shop. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> invitor(Store store, Map<String, Object> u) {
        Map<String, Object> shop = (Map<String, Object>) u.get("shop");
        List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> si : Store.page(store.shopItemsOf(str(u.get("id"))), 1, 3)) {
            products.add(middle(store, si));
        }
        return map("id", (int) num(u.get("id")), "shop_name", shop == null ? u.get("nick") : shop.get("name"),
                "shop_url", "http://mall.shop.example/shop?id=" + u.get("id"), "shoplogo", shop == null ? "" : shop.get("icon"),
                "qq", str(u.get("qq")), "weixin", str(u.get("weixin")), "sina_uid", str(u.get("sina_uid")), "products", products);
    }

    private static Reply invitations(AccApi api, Store store, Request r, Map<String, Object> user, String path) {
        if (path.equals("/client/invitation/inviter")) {
            Map<String, Object> inviter = store.user(str(user.get("inviter")));
            return inviter == null ? fail(FAILED, "还没有邀请人") : ok(invitor(store, inviter));
        } else if (path.equals("/client/invitation/invitee")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> u : store.users) {
                if (str(u.get("inviter")).equals(str(user.get("id")))) {
                    out.add(invitor(store, u));
                }
            }
            return ok(out);
        }
        // agent ("一键代理"): my inviter's products that are for resale go into my shop
        if (user.get("shop") == null) {
            return fail(FAILED, "请先开店");
        }
        Map<String, Object> inviter = store.user(str(user.get("inviter")));
        if (inviter == null) {
            return fail(FAILED, "还没有邀请人");
        }
        for (Map<String, Object> si : store.shopItemsOf(str(inviter.get("id")))) {
            Object pid = si.get("pid");
            if ((int) num(store.product(pid).get("wholesale")) == 1 && store.shopItem(str(user.get("id")), pid) == null) {
                store.shopItems.add(map("uid", str(user.get("id")), "pid", pid, "is_top", 0, "is_recommend", 0, "is_shelf", 1,
                        "groups", new ArrayList<Object>(), "time", Store.now()));
            }
        }
        return ok(null);
    }
}
