package com.torvilor.weimai.backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's IM (chat) server, ws://im.mall.example:8800 (util/Constants.imUrl), which can't be had.
 * It relays chat messages between the backend's users over WebSocket text frames of JSON, in the frames the app's
 * util/MessageJson builds and util/MessageParser reads: "login" (uid/token checked against the backend's users) ->
 * "loginReceipt" (code 2 logged in, 1 refused; ping_interval, server_time and the unread_list of the messages kept
 * for that user), then those messages in one "messageContent"; "ping" -> "pong"; "message" -> a msg_id, a
 * "messageReceipt" (status 3, sent) to the sender, and a "recMessage" to the receiver at once if connected, else
 * kept for the receiver's next login; "recMessageReceipt"/"recMessageListReceipt" from a receiver are taken.
 * One connection a user: a new login of the same user closes the older one. Port: -Dbackend.imPort (default 8800).
 */
final class ImServer extends WebSocketServer {

    static final int PING_INTERVAL = 20;

    private final Store store;
    /** uid -> its logged-in connection */
    private final Map<String, WebSocket> online = new HashMap<String, WebSocket>();
    /** messages kept for users who were away: {target_id, sender_id, tag, content} */
    private final List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();

    ImServer(InetSocketAddress address, Store store) {
        super(address);
        this.store = store;
        setReuseAddr(true);   // a run right after another: the last one's connections may still hold the port
    }

    @Override
    public void onStart() {
        System.out.println("[backend] im serving ws " + getAddress());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String uid = conn.getAttachment();
        if (uid != null && online.get(uid) == conn) {
            online.remove(uid);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[backend] im: " + ex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void onMessage(WebSocket conn, String frame) {
        Map<String, Object> in = Store.parseMap(frame);
        if (in == null) {
            return;
        }
        String type = Store.str(in.get("type"));
        String uid = conn.getAttachment();
        if (!Boolean.getBoolean("backend.quiet")) {
            System.out.println("[backend] im " + type + " from " + (uid == null ? "?" : uid));
        }
        if (type.equals("login")) {
            login(conn, (Map<String, Object>) in.get("content"));
        } else if (type.equals("ping")) {
            conn.send(Store.toJson(Store.map("type", "pong")));
        } else if (type.equals("message") && uid != null) {
            relay(conn, uid, in);
        }
        // recMessageReceipt / recMessageListReceipt: the receiver has the message; nothing is kept for it
    }

    private void login(WebSocket conn, Map<String, Object> content) {
        String uid = content == null ? "" : Store.str(content.get("uid"));
        boolean ok;
        synchronized (store) {
            ok = store.userByToken(uid, content == null ? null : Store.str(content.get("token"))) != null;
        }
        Map<String, Object> receipt = Store.map("type", "loginReceipt", "code", ok ? 2 : 1,
                "ping_interval", PING_INTERVAL, "server_time", Store.now() / 1000);
        if (!ok) {
            conn.send(Store.toJson(receipt));
            return;
        }
        WebSocket older = online.put(uid, conn);
        conn.setAttachment(uid);
        if (older != null && older != conn) {
            older.setAttachment(null);
            older.close();
        }
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        Map<String, Map<String, Object>> unread = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> m : kept) {
            if (Store.str(m.get("target_id")).equals(uid)) {
                mine.add(m);
                String sender = Store.str(m.get("sender_id"));
                Map<String, Object> content0 = content(m);
                Map<String, Object> u = unread.get(sender);
                if (u == null) {
                    u = Store.map("uid", sender, "num", 0);
                    unread.put(sender, u);
                }
                u.put("num", (Integer) u.get("num") + 1);
                Object type = content0.get("msgtype");
                u.put("latest_msg", "text".equals(type) ? content0.get("message") : "image".equals(type) ? "[图片]" : "[商品]");
                u.put("time", content0.get("time"));
            }
        }
        receipt.put("content", Store.map("unread_list", new ArrayList<Object>(unread.values())));
        conn.send(Store.toJson(receipt));
        if (mine.isEmpty()) {
            return;
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> m : mine) {
            Map<String, Object> c = new LinkedHashMap<String, Object>(content(m));
            c.put("sender_id", Long.parseLong(Store.str(m.get("sender_id"))));
            c.put("tag", m.get("tag"));
            list.add(c);
        }
        conn.send(Store.toJson(Store.map("type", "messageContent", "target_id", uid, "tag", "k" + store.newId(),
                "content", list)));
        kept.removeAll(mine);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(Map<String, Object> message) {
        return (Map<String, Object>) message.get("content");
    }

    private void relay(WebSocket from, String uid, Map<String, Object> in) {
        String target = Store.str(in.get("target_id"));
        Map<String, Object> content = new LinkedHashMap<String, Object>(content(in));
        String msgId = String.valueOf(store.newId());
        content.put("msg_id", msgId);
        from.send(Store.toJson(Store.map("type", "messageReceipt", "tag", in.get("tag"),
                "content", Store.map("msg_id", msgId, "status", 3, "target_id", target))));
        Map<String, Object> message = Store.map("target_id", target, "sender_id", uid, "tag", in.get("tag"),
                "content", content);
        WebSocket to = online.get(target);
        if (to != null && to.isOpen()) {
            message.put("type", "recMessage");
            to.send(Store.toJson(message));
        } else {
            kept.add(message);
        }
    }
}
