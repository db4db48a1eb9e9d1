/*
 * Socket callbacks run on the client's own thread and only post their work to mainHandler, so
 * connection bookkeeping, pings and reconnects happen on the main thread. Each callback keeps a
 * reference to its own socket and compares it with client, so events from a replaced or closed
 * socket are ignored and cannot restart pings or reconnects. Bound components talk through the
 * ImRemote binder. insertTodb and insertToImJustReciept write through ContentProviders and
 * announce the changes on HermesEventBus.
 */
package com.torvilor.weimai.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.torvilor.weimai.activity.ChatRoomAcitivty;
import com.torvilor.weimai.dto.v4.ContactMsg;
import com.torvilor.weimai.dto.v4.ImClose;
import com.torvilor.weimai.dto.v4.ImData;
import com.torvilor.weimai.dto.v4.ListContactData;
import com.torvilor.weimai.provider.ContactProvider;
import com.torvilor.weimai.provider.ImProvider;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.ContactDbHelper;
import com.torvilor.weimai.util.ImDbHelper;
import com.torvilor.weimai.util.MessageJson;
import com.torvilor.weimai.util.MessageParser;
import com.torvilor.weimai.util.NetworkUtil;
import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Collections;
import java.util.Random;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 聊天消息服务：登录期间与聊天服务器（Constants.imUrl，WebSocket 上的 JSON 文本帧）保持一个连接。
 * 连上后发登录帧，按 MessageParser.pingInterval 发心跳；收到的帧交给 MessageParser.parse，
 * 有回执就发回去。登录、退出（会话变化）时重新连接。
 */
public class ImService extends Service {
    private static final String TAG = ImService.class.getName();
    /** 连接断开后重连的间隔 */
    private static final long RECONNECT_DELAY = 5000;

    private Handler mainHandler;
    private WebSocketClient client;
    /** 当前打开的聊天对象（聊天界面打开时 sendNotice(id)，关闭时 sendNotice(null)） */
    private String currentChatId;

    /**
     * sendMessage, sendCommand and sendStatus all pass the raw string unchanged to send, which
     * drops it while no socket is open; sendNotice only records which chat is open.
     */
    private final ImRemote.Stub binder = new ImRemote.Stub() {

        @Override
        public void sendMessage(String msgStr) {
            send(msgStr);
        }

        @Override
        public void sendCommand(String data) {
            send(data);
        }

        @Override
        public void sendStatus(String data) {
            send(data);
        }

        @Override
        public void sendNotice(String data) {
            currentChatId = data;
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener sessionListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the token and login keys trigger a reconnect; connect() closes the old socket
            // first and stays disconnected when the user is logged out.
            if ("user_token".equals(key) || "is_login".equals(key)) {
                connect();
            }
        }
    };

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            send(MessageJson.buildPing());
            // Re-posting itself keeps a ping going every pingInterval until close() or the current
            // socket's onClose removes the task. pingInterval is read on each run, so a changed
            // interval applies from the next ping.
            mainHandler.postDelayed(this, MessageParser.pingInterval);
        }
    };

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is tied to the main looper, so posted socket events, pings and reconnects
        // all run on the main thread, whichever thread the socket uses.
        mainHandler = new Handler(Looper.getMainLooper());
        UserPrefs.registerListener(sessionListener);
        connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed; the
        // intent is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        UserPrefs.unregisterListener(sessionListener);
        close();
        super.onDestroy();
    }

    /**
     * 保存收到的消息（按聊天对象分表）和对方在会话列表里的一行；没有打开的聊天界面时发通知
     */
    public void insertTodb(ImData data) {
        // The partner is the other side of the conversation. It is the sender, unless the sender
        // is empty or is the current user under either user id, in which case it is the receiver.
        // Example: a message we sent to 42 is stored under 42.
        String partner = data.getSendid();
        if (StringUtils.isEmpty(partner) || partner.equals(UserPrefs.getUserId())
                || partner.equals(UserPrefs.getPlatSinaUserId())) {
            partner = data.getRecvid();
        }
        save(partner, ImDbHelper.toContentValues(data));
        saveContact(partner, data);
        // A notification is raised only when no chat screen is open; while any chat is open, even
        // one with someone else, nothing is shown.
        if (currentChatId == null) {
            notifyNewMessage(data);
        }
    }

    /**
     * 会话列表（ContactProvider）里对方的一行：最后一条消息、时间，未读数加一（正在和对方聊天时为 0）；
     * 存好后告诉首页（MainActivityV3）刷新消息页
     */
    private void saveContact(String partner, ImData data) {
        Uri uri = Uri.parse(ContactProvider.contentUri.toString() + "/" + UserPrefs.getUserId());
        ContactMsg contact = new ContactMsg();
        contact.setId(partner);
        contact.setLastMsg(word(data));
        contact.setTime(data.getSendtime());
        getContentResolver().insert(uri, ContactDbHelper.toContentValues(contact)); // 第一条消息时建表、建行
        // The first insert makes sure the row exists. The unread count is then read back from
        // state and written again incremented, e.g. 2 becomes 3, or set to 0 while that chat is
        // open; when no row is found the count starts at 0.
        Cursor cursor = getContentResolver().query(uri, new String[] {"state"}, "id=?", new String[] {partner}, null);
        int unread = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        contact.setUnreadNum(partner.equals(currentChatId) ? 0 : unread + 1);
        getContentResolver().insert(uri, ContactDbHelper.toContentValues(contact));
        ListContactData saved = new ListContactData();
        saved.setList(Collections.singletonList(contact));
        HermesEventBus.getDefault().post(saved);
    }

    /**
     * 保存发出消息的回执（只更新状态和消息id，按 localid 对应），让打开的聊天界面重新读取消息状态
     */
    public void insertToImJustReciept(ImData data) {
        // Receipts are filed under getRecvid, unlike insertTodb, which chooses the partner from
        // both ids.
        save(data.getRecvid(), ImDbHelper.toContentValues(data));
        HermesEventBus.getDefault().post(new ImClose());
    }

    private void save(String partner, ContentValues values) {
        // Without a partner or a logged-in user id there is no table to write to, so the values
        // are dropped.
        if (StringUtils.isEmpty(partner) || StringUtils.isEmpty(UserPrefs.getUserId())) {
            return;
        }
        // The path selects the table by user id and then partner id, e.g. contentUri/10/42.
        Uri uri = Uri.parse(ImProvider.contentUri.toString() + "/" + UserPrefs.getUserId() + "/" + partner);
        getContentResolver().insert(uri, values);
    }

    private void notifyNewMessage(ImData data) {
        Intent intent = new Intent(this, ChatRoomAcitivty.class);
        intent.putExtra(ChatRoomAcitivty.EXTRA_CHAT_ID, data.getSendid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A random request code keeps each PendingIntent distinct, so a new notification does not
        // reuse an older one's extras.
        PendingIntent pintent = PendingIntent.getActivity(this, new Random().nextInt(), intent, 0);
        NetworkUtil.showNotification(this, word(data), pintent);
    }

    /** 消息在通知和会话列表里的样子：文字本身，或 [图片]、[商品] */
    private static String word(ImData data) {
        String word = "";
        if ("text".equals(data.getType())) {
            word = data.getMsg();
        } else if ("image".equals(data.getType())) {
            word = "[图片]";
        } else if ("product".equals(data.getType())) {
            word = "[商品]";
        }
        return word;
    }

    /** 关掉当前连接；已登录时连上聊天服务器 */
    private void connect() {
        // Closing first keeps at most one client alive and cancels a pending reconnect, so that
        // reconnect cannot open a second socket.
        close();
        if (!UserPrefs.isLoggedIn()) {
            return;
        }
        client = new WebSocketClient(URI.create(Constants.imUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Capturing this lets the posted runnable check that the socket is still the
                // current client; an open event from a replaced socket is ignored.
                final WebSocketClient socket = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (socket == client) {
                            // Login is sent first, and the first ping is scheduled one full
                            // interval later.
                            ImService.this.send(MessageJson.buildLoginFromSession());
                            mainHandler.postDelayed(pingTask, MessageParser.pingInterval);
                        }
                    }
                });
            }

            @Override
            public void onMessage(final String frame) {
                final WebSocketClient socket = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receive(socket, frame);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                final WebSocketClient socket = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the current socket's close schedules a reconnect after
                        // RECONNECT_DELAY. Sockets closed by connect() or close() are no longer
                        // client, so their close events stop here.
                        if (socket == client) {
                            mainHandler.removeCallbacks(pingTask);
                            mainHandler.postDelayed(reconnectTask, RECONNECT_DELAY);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                Log.w(TAG, "im connection: " + ex);
            }
        };
        client.connect();
    }

    private void close() {
        // Both tasks are removed and client is set to null, so the closed socket's later onClose
        // is ignored.
        mainHandler.removeCallbacks(pingTask);
        mainHandler.removeCallbacks(reconnectTask);
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /** 在主线程处理一帧（只处理当前连接的），回执发回服务器 */
    private void receive(WebSocketClient socket, String frame) {
        // Frames still queued from a replaced socket are discarded.
        if (socket != client) {
            return;
        }
        String reply = MessageParser.parse(this, frame);
        if (reply != null) {
            send(reply);
        }
    }

    private void send(String data) {
        // Sending while disconnected only logs; nothing is queued for later.
        if (client == null || !client.isOpen()) {
            Log.w(TAG, "not connected, dropped: " + data);
            return;
        }
        client.send(data);
    }
}
