/*
 * Collects feedback text and an optional contact, then posts them through AddFeedback5Acc together
 * with the app version, OS release and device model. submit checks the text and uses the
 * submitting flag to ignore repeated taps. On success it thanks the user and closes the screen; on
 * failure it clears the flag so the user can retry and leaves the error display to the shared
 * handler.
 */
package com.torvilor.weimai.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torvilor.weimai.R;
import com.torvilor.weimai.net.acc.AddFeedback5Acc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddFeedBack5Params;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 意见反馈：填写内容和联系方式，提交到 /client/others/fankui
 */
public class FeedBackV5Activity extends SwipeBackActivity {

    private EditText contentInput;
    private EditText contactInput;
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback_v5);
        contentInput = (EditText) findViewById(R.id.feedback_content);
        contactInput = (EditText) findViewById(R.id.feedback_contact);
        findViewById(R.id.feedback_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setTitleText("意见反馈");
        showBackButton();
    }

    private void submit() {
        String text = contentInput.getText().toString().trim();
        // Only the content is required: whitespace-only input trims to empty and is rejected here,
        // while the contact may be blank.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, "请输入反馈内容");
            return;
        }
        // The flag is never reset after success because the activity finishes, so taps while a
        // request is in flight are ignored.
        if (submitting) {
            return;
        }
        submitting = true;
        AddFeedBack5Params params = new AddFeedBack5Params();
        params.setText(text);
        // The contact field is sent in the weiboid parameter.
        params.setWeiboid(contactInput.getText().toString().trim());
        params.setVersion(AppUtils.getVersionName(this));
        params.setOs_version(Build.VERSION.RELEASE);
        params.setDevice_version(Build.MODEL);
        new AddFeedback5Acc(params, new WeimaiHttpResponseHandler<FairyApiResult>() {
            @Override
            public void onSuccess(FairyApiResult result) {
                // The toast uses the application context, which outlives this activity as it
                // finishes on the next line.
                ToastUtils.showToast(AppUtils.getContext(), "感谢您的反馈！");
                finish();
            }

            @Override
            public void onFailure(int statusCode, FairyApiResult result) {
                submitting = false;
                WeimaiHttpResponseHandler.handleCommonFailure(FeedBackV5Activity.this, statusCode, result);
            }
        }).access();
    }
}
