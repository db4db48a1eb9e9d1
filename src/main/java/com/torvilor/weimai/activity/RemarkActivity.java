/*
 * Edits a free-text remark of up to 100 characters for an order or a customer, chosen by the
 * "source" extra. That extra sets the title and the service call save() makes: "order" sends the
 * remark for orderId, and anything else sends it for phoneNumber. Both the title-bar button and
 * the save button call save(). SaveRemarkHandler closes the screen with RESULT_OK on success or
 * shows a network-error toast.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.service.CustomerService;
import com.torvilor.weimai.service.OrderService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;

public class RemarkActivity extends BaseActivity {
    private LoadingDialog progressDialog;
    private EditText remarkText;
    private TextView inputRemain;
    /**
     * One handler instance serves both save paths and any repeated saves.
     */
    private SaveRemarkHandler saveHandler = new SaveRemarkHandler();
    private String phoneNumber;
    /**
     * Defaults to 0 when the intent has no "orderId"; used only in order mode.
     */
    private long orderId;
    private String source;

    /**
     * Any source other than exactly "order", including null, is treated as a customer remark.
     */
    private void save() {
        if ("order".equals(source)) {
            saveOrder();
        } else {
            saveCustomer();
        }
    }

    private void saveOrder() {
        progressDialog.show();
        // Sends the current user id and token with the remark; the dialog stays up until
        // SaveRemarkHandler dismisses it.
        OrderService.remarkOrder(saveHandler, UserPrefs.getUserId(), UserPrefs.getUserToken(), orderId, remarkText.getText().toString());
    }

    private void saveCustomer() {
        progressDialog.show();
        CustomerService.remarkCustomer(saveHandler, UserPrefs.getUserId(), UserPrefs.getUserToken(), phoneNumber, remarkText.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_remark);

        source = getIntent().getStringExtra("source");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        orderId = getIntent().getLongExtra("orderId", 0);

        if ("order".equals(source)) {
            setTitleText("订单备注");
        } else {
            setTitleText("客户备注");
        }

        findViewById(R.id.title_left_button).setVisibility(View.VISIBLE);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title_right_button)).setText("保存");
        findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
        findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        inputRemain = (TextView) findViewById(R.id.input_remain);
        remarkText = (EditText) findViewById(R.id.remark_text);
        remarkText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncates anything past 100 characters, so pasting 105 deletes the last 5 and
                // leaves 0 remaining. The delete edits the same Editable, so this callback runs
                // again with the shortened text and updates the counter. At exactly 100 characters
                // the delete does nothing.
                int limit = 100;
                if (s.length() >= limit) {
                    s.delete(limit, s.length());
                }
                inputRemain.setText(String.format(getResources().getString(R.string.input_remain), limit - s.length()));
            }
        });
        // Sets the counter for the empty field before any typing.
        inputRemain.setText(String.format(getResources().getString(R.string.input_remain), 100));

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
        progressDialog = new LoadingDialog(this, 1, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    class SaveRemarkHandler extends MessageHandler {
        @Override
        public void onMessageReceived(Message msg) {
            progressDialog.dismiss();
            // Hands the launching intent back as the result data along with RESULT_OK.
            setResult(RESULT_OK, getIntent());
            finish();
        }

        @Override
        public void onMessageError(Message msg) {
            progressDialog.dismiss();
            // Any reported error shows the same network-error toast and leaves the screen open for
            // another try.
            ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, getResources().getString(R.string.network_error));
        }
    }
}
