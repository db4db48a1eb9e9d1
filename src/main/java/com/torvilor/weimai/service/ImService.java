package com.torvilor.weimai.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvilor.weimai.dto.v4.ImClose;
import com.torvilor.weimai.dto.v4.ImData;
import com.torvilor.weimai.provider.ImProvider;
import com.torvilor.weimai.util.ImDbHelper;
import com.torvilor.weimai.util.MessageParser;
import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 聊天消息服务。没有聊天服务器：发出的消息在本地数据库里标记为已发送，
 * 并通过 HermesEventBus 通知打开的聊天界面。
 */
public class ImService extends Service {
    private static final String TAG = ImService.class.getName();
    /** 消息状态：2 发送中，3 已发送 */
    private static final int STATUS_SENT = 3;

    private Handler mainHandler;
    private long receiptCount = 0;
    /** 当前打开的聊天对象（聊天界面打开时 sendNotice(id)，关闭时 sendNotice(null)） */
    private String currentChatId;

    private final ImRemote.Stub binder = new ImRemote.Stub() {

        @Override
        public void sendMessage(String msgStr) {
            handleSend(msgStr);
        }

        @Override
        public void sendCommand(String data) {
            Log.d(TAG, "no im server, command ignored: " + data);
        }

        @Override
        public void sendStatus(String data) {
            Log.d(TAG, "no im server, status ignored: " + data);
        }

        @Override
        public void sendNotice(String data) {
            currentChatId = data;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 保存收到的消息（按聊天对象分表）
     */
    public void insertTodb(ImData data) {
        String partner = data.getSendid();
        if (StringUtils.isEmpty(partner) || partner.equals(UserPrefs.getUserId())
                || partner.equals(UserPrefs.getPlatSinaUserId())) {
            partner = data.getRecvid();
        }
        save(partner, ImDbHelper.toContentValues(data));
    }

    /**
     * 保存发出消息的回执（只更新状态和消息id，按 localid 对应）
     */
    public void insertToImJustReciept(ImData data) {
        save(data.getRecvid(), ImDbHelper.toContentValues(data));
    }

    private void save(String partner, ContentValues values) {
        if (StringUtils.isEmpty(partner) || StringUtils.isEmpty(UserPrefs.getUserId())) {
            return;
        }
        Uri uri = Uri.parse(ImProvider.contentUri.toString() + "/" + UserPrefs.getUserId() + "/" + partner);
        getContentResolver().insert(uri, values);
    }

    /**
     * 发送消息：没有服务器，直接生成“已发送”回执，按服务器回执的同一路径处理
     */
    private void handleSend(String msgStr) {
        final JSONObject message;
        try {
            message = JSON.parseObject(msgStr);
        } catch (Exception e) {
            Log.e(TAG, "bad message: " + msgStr, e);
            return;
        }
        if (message == null || !"message".equals(message.getString("type"))) {
            return;
        }
        final String localId = message.getString("tag");
        final String targetId = message.getString("target_id");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                receiptCount++;
                JSONObject content = new JSONObject();
                content.put("msg_id", System.currentTimeMillis() + "-" + receiptCount);
                content.put("status", STATUS_SENT);
                content.put("target_id", targetId);
                JSONObject receipt = new JSONObject();
                receipt.put("type", "messageReceipt");
                receipt.put("tag", localId);
                receipt.put("content", content);
                MessageParser.parse(ImService.this, receipt.toJSONString());
                // 让打开的聊天界面重新读取消息状态
                HermesEventBus.getDefault().post(new ImClose());
            }
        });
    }
}
