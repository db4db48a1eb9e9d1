/*
 * Shows and edits push-notification settings: whether the system lets the app post notifications,
 * and on/off switches for sound and vibration. The switches start from values in UserPrefs, then
 * loadPushConfig fetches the server's config and shows it if none has been set locally yet. Each
 * switch change updates the shared pushConfig, writes it to UserPrefs and sends the whole config
 * back through savePushConfig. refreshStatusViews is the single place that turns this state into
 * views; it runs on each resume and after the fetch.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.PushConfig;
import com.torvilor.weimai.net.acc.PushGetConifgAcc;
import com.torvilor.weimai.net.acc.PushSetConfigAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.requestparams.PushSetConfigParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.NetworkUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.SwitchButton;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 消息推送设置
 */
public class MessageSettingActivity extends SwipeBackActivity implements SwitchButton.OnCheckedListener {

    private TextView statusText;
    private SwitchButton ringSwitch, vibratorSwitch;
    /**
     * Server-side config that stays null until the fetch succeeds or the user flips a switch, so
     * every method checks it first. Sound and shake use 1 for on and 2 for off.
     */
    private PushConfig pushConfig;

    private void refreshStatusViews() {
        if (NetworkUtil.canPostNotifications(getApplication())) {
            statusText.setText("已启用");
        } else {
            statusText.setText("已停用");
        }
        // Until a config exists, the switches keep the values that init gave them in onCreate.
        if (pushConfig != null) {
            ringSwitch.setChecked(pushConfig.getSound() == 1 ? true : false);
            vibratorSwitch.setChecked(pushConfig.getShake() == 1 ? true : false);
        }
    }

    private void loadPushConfig() {
        FairyParams params = new FairyParams();
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void onFailureResult(int i, CommonApiResult<PushConfig> pushConfigCommonApiResult) {
                handleCommonFailure(getApplication(), i, pushConfigCommonApiResult);
            }

            public void onSuccessResult(CommonApiResult<PushConfig> pushConfigCommonApiResult) {
                // The server's config is adopted only while pushConfig is still null, so a switch
                // flipped before the response arrives is not overwritten by the older server
                // values.
                if (pushConfigCommonApiResult != null && pushConfigCommonApiResult.getData() != null && pushConfig == null) {
                    pushConfig = pushConfigCommonApiResult.getData();
                    refreshStatusViews();
                }
            }

            // The base handler delivers a BaseApiResult; these overrides cast it to the typed
            // result and forward it to the typed callbacks above.
            @Override
            public void onFailure(int i, BaseApiResult result) {
                onFailureResult(i, (CommonApiResult<PushConfig>) result);
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                onSuccessResult((CommonApiResult<PushConfig>) result);
            }
        };
        new PushGetConifgAcc(params, handler).access();
    }

    private void savePushConfig() {
        if (pushConfig != null) {
            PushSetConfigParams params = new PushSetConfigParams();
            // isReceiveable mirrors the system notification state at send time: 1 when
            // notifications can be posted, otherwise 2.
            params.setIsReceiveable(NetworkUtil.canPostNotifications(getApplication()) ? 1 : 2);
            params.setSound(pushConfig.getSound());
            params.setShake(pushConfig.getShake());

            WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
                public void onFailureResult(int i, FairyApiResult pushConfigCommonApiResult) {
                    handleCommonFailure(getApplication(), i, pushConfigCommonApiResult);
                }

                // Success needs no action, because the local state already holds what was sent.
                public void onSuccessResult(FairyApiResult pushConfigCommonApiResult) {

                }

                @Override
                public void onFailure(int i, BaseApiResult result) {
                    onFailureResult(i, (FairyApiResult) result);
                }

                @Override
                public void onSuccess(BaseApiResult result) {
                    onSuccessResult((FairyApiResult) result);
                }
            };
            new PushSetConfigAcc(params, handler).access();
        }
    }

    @Override
    public void onCheckedChanged(boolean isChecked, View v) {
        // With no config yet, a fresh one is seeded from UserPrefs so the switch that did not
        // change keeps its stored value when the config is sent. For example, with vibration
        // stored as 2, turning sound on sends sound 1 and shake 2.
        if (pushConfig == null) {
            pushConfig = new PushConfig();
            pushConfig.setSound(UserPrefs.getRingSetting());
            pushConfig.setShake(UserPrefs.getVibratorSetting());
        }
        if (v == ringSwitch) {
            pushConfig.setSound(isChecked ? 1 : 2);
            UserPrefs.setRingSetting(pushConfig.getSound());
        } else if (v == vibratorSwitch) {
            pushConfig.setShake(isChecked ? 1 : 2);
            UserPrefs.setVibratorSetting(pushConfig.getShake());
        }
        // Every toggle sends the full config, not only the field that changed.
        savePushConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_setting);

        View leftButton = findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleText("新消息通知");
        statusText = (TextView) findViewById(R.id.tv_notify_status);
        ringSwitch = (SwitchButton) findViewById(R.id.sb_ring);
        vibratorSwitch = (SwitchButton) findViewById(R.id.sb_vibrator);
        // The switches show the stored settings, with this activity as listener, before the
        // network answers.
        ringSwitch.init(UserPrefs.getRingSetting() == 1, this);
        vibratorSwitch.init(UserPrefs.getVibratorSetting() == 1, this);
        loadPushConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the status text follows any
        // change to notification permission made while away.
        refreshStatusViews();
    }
}
