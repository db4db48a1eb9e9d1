package com.torvilor.weimai.backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The backend stand-in's memory: the seed catalogue (seed.json beside this class) and everything the app sends
 * (users and their tokens, SMS codes, addresses, orders, favourites, comments, refunds, shop groups, ...).
 * Records are plain maps; callers lock the store for the length of one request.
 */
final class Store {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The keys the app signs unauthenticated calls with (BaseHttpAccessor.genSign callers). */
    static final String[] SIGN_KEYS = {"SIGN_SECRET_PLACEHOLDER", "SIGN_KEY_PLACEHOLDER", "APP_KEY_PLACEHOLDER",
            "APP_SECRET_PLACEHOLDER"};

    final SecureRandom random = new SecureRandom();
    private long nextId = 9000;

    final Map<String, Object> version;
    final List<Map<String, Object>> users;
    final List<Map<String, Object>> merchants;
    final List<Map<String, Object>> categories;
    final List<Map<String, Object>> products;
    final List<Map<String, Object>> choices;
    final List<Map<String, Object>> areas;
    final List<Map<String, Object>> banners;
    final List<Map<String, Object>> shopNews;
    final List<Map<String, Object>> notices;
    final List<Map<String, Object>> systemMessages;
    final List<Object> expresses;
    final Map<String, Object> cancelReasons;
    final Map<String, Object> terms;

    /** phone -> {code, millis} */
    final Map<String, Object[]> smsCodes = new HashMap<String, Object[]>();
    /** phones whose SMS code has been checked */
    final Set<String> verifiedPhones = new HashSet<String>();
    final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> refunds = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
    /** group buys: {id, pid, need (members still missing), members:[order id]} */
    final List<Map<String, Object>> groupons = new ArrayList<Map<String, Object>>();
    /** a shop's own and stocked products: {uid, pid, is_top, is_recommend, is_shelf, groups:[gid], time} */
    final List<Map<String, Object>> shopItems = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> orderMessages = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> withdrawals = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> stories = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
    /** confirmed but not yet created orders, by temp_orderid */
    final Map<String, Map<String, Object>> tempOrders = new HashMap<String, Map<String, Object>>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    @SuppressWarnings("unchecked")
    Store() {
        Map<String, Object> seed;
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                throw new IllegalStateException("seed.json not on the class path");
            }
            try {
                seed = MAPPER.readValue(in, new TypeReference<LinkedHashMap<String, Object>>() {});
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot read seed.json", e);
        }
        version = (Map<String, Object>) seed.get("version");
        users = (List<Map<String, Object>>) seed.get("users");
        merchants = (List<Map<String, Object>>) seed.get("merchants");
        categories = (List<Map<String, Object>>) seed.get("categories");
        products = (List<Map<String, Object>>) seed.get("products");
        choices = (List<Map<String, Object>>) seed.get("choices");
        areas = (List<Map<String, Object>>) seed.get("areas");
        banners = (List<Map<String, Object>>) seed.get("banners");
        shopNews = (List<Map<String, Object>>) seed.get("shopNews");
        notices = (List<Map<String, Object>>) seed.get("notices");
        systemMessages = (List<Map<String, Object>>) seed.get("systemMessages");
        expresses = (List<Object>) seed.get("expresses");
        cancelReasons = (Map<String, Object>) seed.get("cancelReasons");
        terms = (Map<String, Object>) seed.get("terms");
        for (Map<String, Object> u : users) {
            if (u.get("shop") != null) {
                // a seeded shop stocks the first two wholesale products
                for (int i = 0; i < 2; i++) {
                    shopItems.add(map("uid", u.get("id"), "pid", products.get(i).get("id"), "is_top", 0,
                            "is_recommend", 0, "is_shelf", 1, "groups", new ArrayList<Object>(), "time", now()));
                }
            }
        }
    }

    // ---- ids, time, json ----

    synchronized long newId() {
        return ++nextId;
    }

    /** Days the stand-in's clock runs ahead of the machine's (BackendServer.setDaysAheadForTests). */
    static volatile int daysAhead;

    static long now() {
        return System.currentTimeMillis() + daysAhead * 86400000L;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Object> parseList(String json) {
        try {
            return MAPPER.readValue(json, new TypeReference<ArrayList<Object>>() {});
        } catch (Exception e) {
            return null;
        }
    }

    static Map<String, Object> parseMap(String json) {
        try {
            return MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {});
        } catch (Exception e) {
            return null;
        }
    }

    /** map("k1", v1, "k2", v2, ...) in that order. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static double num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(str(o).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static long lng(Object o) {
        return (long) num(o);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            String hex = new BigInteger(1, d).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** BaseHttpAccessor.genSign on the server side: sorted k=v joined by '&' (no sign, no sign_type) + key. */
    static boolean signOk(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("sign_type")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        for (String key : SIGN_KEYS) {
            if (md5(sb + key).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- lookups ----

    Map<String, Object> user(String id) {
        for (Map<String, Object> u : users) {
            if (str(u.get("id")).equals(id)) {
                return u;
            }
        }
        return null;
    }

    Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : users) {
            if (str(u.get("mobilenum")).equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose id and current token these are, else null. */
    Map<String, Object> userByToken(String id, String token) {
        Map<String, Object> u = user(id);
        if (u == null || token == null || token.isEmpty() || !token.equals(u.get("token"))) {
            return null;
        }
        return u;
    }

    /** A fresh token for a successful login; earlier tokens of that user stop working. */
    Map<String, Object> login(Map<String, Object> u) {
        u.put("token", new BigInteger(80, random).toString(32));
        u.put("login_time", now());
        return u;
    }

    Map<String, Object> newUser(String phone, String password) {
        Map<String, Object> u = map("id", String.valueOf(newId()), "mobilenum", phone, "password", password,
                "nick", "用户" + phone.substring(Math.max(0, phone.length() - 4)), "mobile_verify", 1, "sex", 0);
        users.add(u);
        return u;
    }

    /** Makes, keeps and prints a 6-digit code for this phone. */
    String newSmsCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, new Object[] {code, now()});
        System.out.println("[backend] sms code for " + phone + ": " + code);
        return code;
    }

    /** True when this is the code last sent to the phone (valid 10 minutes); the phone then counts as verified. */
    boolean checkSmsCode(String phone, String code) {
        Object[] sent = smsCodes.get(phone);
        if (sent == null || code == null || !sent[0].equals(code.trim()) || now() - (Long) sent[1] > 600000L) {
            return false;
        }
        verifiedPhones.add(phone);
        return true;
    }

    Map<String, Object> product(Object id) {
        for (Map<String, Object> p : products) {
            if (str(p.get("id")).equals(str(id))) {
                return p;
            }
        }
        return null;
    }

    Map<String, Object> merchant(Object mid) {
        for (Map<String, Object> m : merchants) {
            if (str(m.get("mid")).equals(str(mid))) {
                return m;
            }
        }
        return null;
    }

    Map<String, Object> order(Object id) {
        for (Map<String, Object> o : orders) {
            if (str(o.get("id")).equals(str(id)) || str(o.get("orderId")).equals(str(id))) {
                return o;
            }
        }
        return null;
    }

    Map<String, Object> refundOf(Object oid) {
        for (Map<String, Object> r : refunds) {
            if (str(r.get("oid")).equals(str(oid))) {
                return r;
            }
        }
        return null;
    }

    Map<String, Object> shopItem(String uid, Object pid) {
        for (Map<String, Object> s : shopItems) {
            if (str(s.get("uid")).equals(uid) && str(s.get("pid")).equals(str(pid))) {
                return s;
            }
        }
        return null;
    }

    List<Map<String, Object>> shopItemsOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : shopItems) {
            if (str(s.get("uid")).equals(uid)) {
                out.add(s);
            }
        }
        return out;
    }

    List<Map<String, Object>> groupsOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : groups) {
            if (str(g.get("uid")).equals(uid)) {
                out.add(g);
            }
        }
        return out;
    }

    boolean isFavourite(String uid, int type, Object dataId) {
        return favourite(uid, type, dataId) != null;
    }

    Map<String, Object> favourite(String uid, int type, Object dataId) {
        if (uid == null) {
            return null;
        }
        for (Map<String, Object> f : favourites) {
            if (str(f.get("uid")).equals(uid) && (int) num(f.get("type")) == type && str(f.get("dataId")).equals(str(dataId))) {
                return f;
            }
        }
        return null;
    }

    /** All category ids at or under this one (any level). */
    Set<Integer> categoryAndBelow(int id) {
        Set<Integer> out = new HashSet<Integer>();
        collect(categories, id, false, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void collect(List<Map<String, Object>> level, int id, boolean inside, Set<Integer> out) {
        if (level == null) {
            return;
        }
        for (Map<String, Object> c : level) {
            boolean here = inside || (int) num(c.get("id")) == id;
            if (here) {
                out.add((int) num(c.get("id")));
            }
            collect((List<Map<String, Object>>) c.get("children"), id, here, out);
        }
    }

    /** Products that sold in paid orders (not closed, not to pay). */
    int soldOf(Map<String, Object> p) {
        int n = (int) num(p.get("sold"));
        for (Map<String, Object> o : orders) {
            int st = (int) num(o.get("status"));
            if (str(o.get("productId")).equals(str(p.get("id"))) && st >= 2 && st <= 4) {
                n += (int) num(o.get("buyNum"));
            }
        }
        return n;
    }

    int favsOf(Map<String, Object> p) {
        int n = (int) num(p.get("favs"));
        for (Map<String, Object> f : favourites) {
            if ((int) num(f.get("type")) == 1 && str(f.get("dataId")).equals(str(p.get("id")))) {
                n++;
            }
        }
        return n;
    }
}
