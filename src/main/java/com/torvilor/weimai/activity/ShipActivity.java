/*
 * Lets a seller ship one order. The screen looks up the order's visible number by paging through
 * the shop's order list, then posts the courier name and waybill number to the mall server.
 * onCreate reads the internal order id, wires the confirm button and starts the lookup at page 1.
 * loadOrderNumber then calls itself page by page until it finds a match or reaches the last page.
 * ship validates the input and blocks a second submission with the submitting flag, which only
 * onShipFailed clears; on success it returns RESULT_OK and closes.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.OrderDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.service.OrderService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 订单发货：填写快递公司和运单号（Intent "orderId"）
 */
public class ShipActivity extends SwipeBackActivity {

    /**
     * Internal order id from the Intent; it is 0 when the extra is absent.
     */
    private long orderId;
    private TextView numberView;
    private EditText expressInput;
    private EditText numberInput;
    /**
     * Set when a ship request is sent. It stays true on success because the activity finishes, and
     * onShipFailed clears it so the user can retry.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getLongExtra("orderId", 0);
        setContentView(R.layout.act_ship);
        numberView = (TextView) findViewById(R.id.order_number);
        expressInput = (EditText) findViewById(R.id.ship_express);
        numberInput = (EditText) findViewById(R.id.ship_number);
        findViewById(R.id.ship_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ship();
            }
        });
        setTitleText("发货");
        showBackButton();
        loadOrderNumber(1);
    }

    /**
     * 订单号：从店铺已付款（待发货）订单列表里找到这个订单（Intent 只带内部 id）
     */
    private void loadOrderNumber(final int pageNo) {
        // Requests one page of the user's orders with list type 2. Orders are matched by getId
        // against orderId, while the label shows getOrderId.
        OrderService.getOrders(new MessageHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMessageReceived(Message msg) {
                PageDTO<OrderDTO> page = (PageDTO<OrderDTO>) msg.obj;
                for (OrderDTO order : page.getResult()) {
                    if (order.getId() == orderId) {
                        numberView.setText("订单号：" + order.getOrderId());
                        return;
                    }
                }
                // The next page is fetched only when this page had no match and more pages remain.
                // For example, page 1 of 3 fetches page 2, and page 3 of 3 stops. A finishing
                // activity also stops the chain.
                if (pageNo < page.getTotalPages() && !isFinishing()) {
                    loadOrderNumber(pageNo + 1);
                }
            }

            // Lookup errors are ignored, so the order number label keeps its layout text.
            @Override
            public void onMessageError(Message msg) {
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken(), 2, pageNo);
    }

    private void ship() {
        String express = expressInput.getText().toString().trim();
        String number = numberInput.getText().toString().trim();
        // Checked before the submitting flag, so an empty form only shows a toast and never blocks
        // a later submit.
        if (TextUtils.isEmpty(express) || TextUtils.isEmpty(number)) {
            ToastUtils.showToast(this, "请填写快递公司和运单号");
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;
        RequestParams2 params = new RequestParams2();
        params.put("id", UserPrefs.getUserId());
        params.put("token", UserPrefs.getUserToken());
        params.put("orderid", String.valueOf(orderId));
        params.put("express", express);
        params.put("number", number);
        HttpUtil.postMall("/client/order/ship", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing errorCode reads as -1 and takes the failure path; both 0 and 100000
                // count as success.
                int code = response.optInt("errorCode", -1);
                if (code == 0 || code == 100000) {
                    // Uses the application context because the activity finishes right after.
                    ToastUtils.showToast(AppUtils.getContext(), "发货成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onShipFailed(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse may be null; onShipFailed then shows the generic message.
                onShipFailed(errorResponse);
            }
        });
    }

    private void onShipFailed(JSONObject response) {
        // Cleared before the isFinishing check, so the flag is reset even when no toast is shown.
        submitting = false;
        if (isFinishing()) {
            return;
        }
        // The server's message is preferred; a null response or an empty message gives the
        // fallback text.
        String message = response != null ? response.optString("message") : null;
        ToastUtils.showToast(this, TextUtils.isEmpty(message) ? "发货失败，请稍后重试" : message);
    }
}
