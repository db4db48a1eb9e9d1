/*
 * Handles broadcasts from the push SDK, keyed by the integer "action" extra. Action 10001 carries
 * a JSON payload that is parsed into GetuiData and shown as a notification. Action 10002 carries
 * the client ID, which is saved to user preferences; if the state machine is waiting in
 * Initializing, setup then moves on to uploading that ID. Other actions are ignored.
 */
package com.torvilor.weimai.push.getui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvilor.weimai.activity.ChatRoomAcitivty;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.util.NetworkUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.JsonHelper;
import com.torvilor.weimai.model.GetuiData;
import com.torvilor.weimai.push.getui.state.GetuiState;
import com.torvilor.weimai.push.getui.state.GetuiStateMachine;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class GetuiMsgReceiver extends BroadcastReceiver {
    private static final String TAG = GetuiMsgReceiver.class.getSimpleName();


    /**
     * Shows nothing when the data is missing or has no description. Chat messages open the chat
     * room for the sender; every other type opens the main screen and also broadcasts that a new
     * message arrived.
     */
    private void showNotification(Context context, GetuiData data) {
        if (data == null || StringUtils.isEmpty(data.getDesc())) {
            return;
        }
        boolean isSystem = true;
        Intent intent = null;
        switch (GetuiData.GetuiDataType.from(data.getType())) {
            case Chat: {
                intent = new Intent(context, ChatRoomAcitivty.class);
                intent.putExtra("id", data.getFromuid());
                isSystem = false;
                break;
            }
            default: {
                intent = new Intent(context, MainActivityV3.class);
                break;
            }
        }
        // A random request code keeps each notification's PendingIntent distinct, so an earlier
        // one with the same target is not reused with its old "id" extra.
        PendingIntent pi = PendingIntent.getActivity(context, new Random().nextInt(), intent, 0);

        NetworkUtil.showNotification(context, data.getDesc(), pi);

        if (isSystem) {
            MainActivityV3.sendNewMessageBroadCast(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);
                    GetuiData gd = JsonHelper.fromJsonClass(data, GetuiData.class);
                    showNotification(context, gd);
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                UserPrefs.setGetuiClientId(cid);
                Log.i(TAG, cid);
                // Only advance when setup is waiting for the ID; in any other state the new ID is
                // just stored, and the upload task reads it from preferences when it runs.
                if (GetuiStateMachine.getInstance().getState() == GetuiState.Initializing) {
                    GetuiStateMachine.getInstance().advance();
                }
                break;

            default:
                break;
        }
    }
}
