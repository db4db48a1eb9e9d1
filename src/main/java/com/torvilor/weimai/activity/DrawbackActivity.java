/*
 * Refund application screen for one order, with pickers for refund type and reason, an amount
 * field, a remark box and a grid of proof images. It submits either a new application or an edit
 * of an existing one. The order comes from the ORDER_INFO extra, and an existing refund, when one
 * is passed, comes from DRAWBACK_INFO; that refund changes the title, pre-fills the form and sends
 * the submit to the edit endpoint. On commit, any selected images are uploaded one by one through
 * a chain of callbacks, their returned URLs are joined with "|", and submitApply checks the
 * choices and the amount before calling the server.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.ArrayWheelAdapter;
import com.torvilor.weimai.dialog.LoadingDialog;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.dto.v4.DrawbackDetail;
import com.torvilor.weimai.dto.v4.DrawbackSinfo;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.net.acc.DrawbackApplyAcc;
import com.torvilor.weimai.net.acc.DrawbackEditAcc;
import com.torvilor.weimai.net.acc.UploadImageAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.DrawbackApplyParams;
import com.torvilor.weimai.net.requestparams.UploadImageParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.widget.FixedGridView;
import com.torvilor.weimai.widget.imageselect.CertImageAdapter;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.torvilor.weimai.widget.wheel.OnWheelScrollListener;
import com.torvilor.weimai.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DrawbackActivity extends SwipeBackActivity {
    protected LoadingDialog progress;
    private RelativeLayout typeRow;
    private ImageView typeArrow;
    private TextView typeContent;

    private RelativeLayout reasonRow;
    private ImageView reasonArrow;
    private TextView reasonContent;

    private RelativeLayout moneyRow;
    private ImageView moneyArrow;
    private TextView moneyContent;
    private TextView mostPrice;

    private EditText moneyAccount;
    private TextView moneyRule;

    private EditText announceContent;
    private FixedGridView commentPicGrid;

    private TextView commitButton;

    /**
     * Order being refunded; it must be non-null, because initViews and the click handler read it
     * with no null check.
     */
    private Order order;

    /**
     * Picker labels, where a label's index plus one is the type code sent in submitApply and
     * decoded in fillDetail, so reordering entries changes the codes on the wire.
     */
    public static final String[] typeTexts = {"仅退款", "退货退款",};
    private Dialog typeDialog;
    /**
     * Same index-plus-one encoding as typeTexts; reason codes therefore run from 1 to 5.
     */
    public static final String[] reasonTexts = {"协商一致退款", "未按约定时间发货", "拍错/多拍/不想要", "缺货", "其他"};
    private Dialog reasonDialog;

    /**
     * Built after initViews because it needs commentPicGrid; it also receives onActivityResult so
     * images picked in another screen land in the grid.
     */
    private CertImageAdapter picPicker;
    /**
     * Snapshot of the picker's images taken at commit; each upload callback writes its returned
     * URL back into the entry at the same index.
     */
    private List<ItemImgDTO> selectedPics = new ArrayList<ItemImgDTO>();
    /**
     * -1 means no choice has been confirmed yet; submitApply refuses to send while either index is
     * -1.
     */
    private int reasonIndex = -1;
    private int typeIndex = -1;

    /**
     * Non-null means edit mode: title, pre-filled fields and the edit endpoint all depend on it.
     */
    private DrawbackDetail detail = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        picPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initViews, which dereferences order at once.
        order = (Order) getIntent().getSerializableExtra("ORDER_INFO");
        detail = (DrawbackDetail) getIntent().getSerializableExtra("DRAWBACK_INFO");
        setContentView(R.layout.act_drawback);
        if (detail != null) {
            setTitleText("修改申请");
        } else {
            setTitleText("申请退款");
        }

        findViewById(R.id.title_right_button).setVisibility(View.GONE);

        initTitleBar();

        // Order matters: the views must exist before the picker adapter is built on the grid, and
        // fillDetail runs last so its values override the defaults set in initViews.
        initViews();
        initTypeDialog();
        initReasonDialog();
        picPicker = new CertImageAdapter(DrawbackActivity.this, commentPicGrid);
        fillDetail();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.type_rv://退款类型选择
                    // Orders with status 2 have their type fixed to the first entry by initViews,
                    // so the picker stays closed.
                    if (order.getStatus() != 2) {
                        typeDialog.show();
                    }

                    break;
                case R.id.reason_rv://退款原因选择
                    reasonDialog.show();
                    break;
                case R.id.money_rv://展开或收起退款金额规则
                    toggleMoneyRule();
                    break;
                case R.id.drawback_commit:
                    // Refilled from the picker on every commit, so images added or removed since
                    // the last attempt are reflected.
                    selectedPics.clear();
                    selectedPics.addAll(picPicker.getImages());

                    // With images, the loading dialog shows and the upload chain starts at index
                    // 0; submitApply is then called from the last upload's callback instead of
                    // here. With none, an empty string is passed, which leaves apply_pics unset.
                    if (selectedPics != null && selectedPics.size() > 0) {
                        progress.show();
                        uploadImage(0);
                    } else {
                        submitApply("");
                    }
                    break;
            }
        }
    };

    /**
     * Uploads selectedPics at index and, on success, calls itself with index + 1, so uploads run
     * strictly one after another. A failure toasts, closes the loading dialog and ends the chain
     * without submitting. The index must be inside the list.
     */
    private void uploadImage(final int index) {
        final ItemImgDTO imgDto = selectedPics.get(index);

        UploadImageParams params = new UploadImageParams();
        params.setImgPath(imgDto.getImg());

        WeimaiHttpResponseHandler<CommonApiResult<String>> callback = new WeimaiHttpResponseHandler<CommonApiResult<String>>() {
            @Override
            public void onFailure(int failType, CommonApiResult<String> data) {
                ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, "上传图片失败");
                progress.dismiss();
                DebugLog.log("777777     image failed");
            }

            @Override
            public void onSuccess(final CommonApiResult<String> data) {
                if (data.getData() != null) {
                    String url = data.getData();

                    selectedPics.get(index).setUrl(url);

                    int imgCount = selectedPics.size();

                    // Only the last upload's callback builds the joined string; for three images
                    // the result is "u0|u1|u2", in list order.
                    if (imgCount - 1 == index) {
                        StringBuilder apply_pics = new StringBuilder();
                        for (int i = 0; i < imgCount; i++) {
                            apply_pics.append(selectedPics.get(i).getUrl());
                            // The separator goes only between entries, so a single image yields
                            // just its URL.
                            if (i != imgCount - 1)
                                apply_pics.append("|");
                        }
                        progress.dismiss();
                        submitApply(apply_pics.toString());
                    } else {
                        uploadImage(index + 1);
                    }
                }
            }
        };
        new UploadImageAcc(params, callback).access();
    }

    /**
     * Checks run in a fixed order: reason first, then type, then amount. The first one that fails
     * shows a toast and returns, and nothing is sent.
     */
    private void submitApply(String apply_pics) {
        // True only for the -1 "nothing chosen" state.
        if ((reasonIndex + 1) == 0) {
            ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, "请选择退款原因");
        } else if ((typeIndex + 1) == 0) {
            ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, "请选择退款类型");
        } else {
            String total_fee = moneyAccount.getText().toString();

            try {

                // The amount must parse and must not exceed the order total; for example, with a
                // total of "50.00", an input of "60" is refused. Empty or non-numeric input throws
                // NumberFormatException and falls into the catch below.
                if (Float.parseFloat(total_fee) > Float.parseFloat(order.getTotalPrice())) {
                    ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, "退款价格超过了最高可退款金额");
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, "输入的退款金额可能不合规");
                return;
            }

            DrawbackApplyParams drawbackApplyParams = new DrawbackApplyParams();
            String remark = announceContent.getText().toString();
            if (StringUtils.isNotEmpty(remark)) {
                drawbackApplyParams.setRemark(remark);
            }
            drawbackApplyParams.setTotal_fee(total_fee);//退款申请价
            drawbackApplyParams.setOid(String.valueOf(order.getId()));
            // Both codes are sent 1-based, so index 0 becomes 1.
            drawbackApplyParams.setType(typeIndex + 1);//退款方式
            drawbackApplyParams.setReason(reasonIndex + 1);//退款原因
            if (StringUtils.isNotEmpty(apply_pics)) {
                drawbackApplyParams.setApply_pics(apply_pics);//退款图片
            }
            // Edit and new application send the same parameters, order id included; they differ
            // only in the endpoint and in what happens on success.
            if (detail != null) {
                WeimaiHttpResponseHandler<FairyApiResult> editCallback = new WeimaiHttpResponseHandler<FairyApiResult>() {

                    @Override
                    public void onFailure(int failType, FairyApiResult data) {
                        ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, AppUtils.pickMessage("修改退款失败", data));
                    }

                    @Override
                    public void onSuccess(FairyApiResult data) {
                        finish();

                    }

                };

                DrawbackEditAcc editAcc = new DrawbackEditAcc(drawbackApplyParams, editCallback);
                editAcc.access();
            } else {
                WeimaiHttpResponseHandler<CommonApiResult<DrawbackSinfo>> applyCallback = new WeimaiHttpResponseHandler<CommonApiResult<DrawbackSinfo>>() {

                    @Override
                    public void onFailure(int failType, CommonApiResult<DrawbackSinfo> data) {
                        String message = "退款失败";
                        // The server's message is preferred; the generic text is used only when
                        // there is no result or no message.
                        if(data != null && data.getMsg() != null){
                            message = data.getMsg();
                        }
                        ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, message);
                    }

                    @Override
                    public void onSuccess(CommonApiResult<DrawbackSinfo> data) {
                        // The returned refund id is stored on the order before it is passed as
                        // "feed_extra", so the detail screen can find the new refund.
                        if (data.getData() == null) {
                            ToastUtils.showToast(DrawbackActivity.this, Toast.LENGTH_SHORT, "退款id为空");
                        } else {
                            Intent intent = new Intent(DrawbackActivity.this, OrderDrawbackDetailActivity.class);
                            order.setRefund_id(data.getData().getRefund_id());
                            intent.putExtra("feed_extra", order);
                            startActivity(intent);
                            finish();//关闭退款页面，进入退款详情页面
                        }
                    }

                };
                DrawbackApplyAcc applyAcc = new DrawbackApplyAcc(drawbackApplyParams, applyCallback);
                applyAcc.access();

            }

        }

    }

    /**
     * Pre-fills the form from an existing refund. A type or reason code outside 1..length shows
     * the placeholder and resets the index to -1, which forces a fresh choice before submit.
     * Because this runs after initViews, it replaces the locked status-2 type and the order-total
     * amount.
     */
    private void fillDetail() {
        if (detail != null) {
            int type = detail.getRefund_info().getType();
            if (type >= 1 && type <= typeTexts.length) {
                typeContent.setText(typeTexts[type - 1]);
                typeIndex = type - 1;
            } else {
                typeContent.setText("请选择");
                typeIndex = -1;
            }
            int reason = detail.getRefund_info().getReason();
            if (reason >= 1 && reason <= reasonTexts.length) {
                reasonContent.setText(reasonTexts[reason - 1]);
                reasonIndex = reason - 1;
            } else {
                reasonContent.setText("请选择");
                reasonIndex = -1;
            }

            moneyAccount.setText(detail.getRefund_info().getTotal_fee());//退款金额

            announceContent.setText(detail.getRefund_info().getRemark());

            // Replaces the "(最多 …)" label set in initViews with the refund's bare amount.
            mostPrice.setText(detail.getRefund_info().getTotal_fee());

            // Images are restored only when the refund carries them; otherwise the grid stays as
            // the adapter built it.
            if (detail.getRefund_info() != null && detail.getRefund_info().getApply_pics() != null) {
                picPicker.setImages(detail.getRefund_info().getApply_pics());
            }
        }

    }

    private void initViews() {
        progress = new LoadingDialog(this);

        typeRow = (RelativeLayout) findViewById(R.id.type_rv);
        typeArrow = (ImageView) findViewById(R.id.type_arrow);
        typeContent = (TextView) findViewById(R.id.type_content);//退款类型显示

        reasonRow = (RelativeLayout) findViewById(R.id.reason_rv);
        reasonArrow = (ImageView) findViewById(R.id.reason_arrow);
        reasonContent = (TextView) findViewById(R.id.reason_content);//退款原因显示

        moneyRow = (RelativeLayout) findViewById(R.id.money_rv);
        moneyArrow = (ImageView) findViewById(R.id.money_arrow);
        moneyContent = (TextView) findViewById(R.id.money_content);
        moneyAccount = (EditText) findViewById(R.id.money_account);
        moneyRule = (TextView) findViewById(R.id.money_rule);//退款金额规则说明

        announceContent = (EditText) findViewById(R.id.annouce_content);
        mostPrice = (TextView) findViewById(R.id.most_price);
        commentPicGrid = (FixedGridView) findViewById(R.id.grid_comment_pic);

        commitButton = (TextView) findViewById(R.id.drawback_commit);

        typeRow.setOnClickListener(clickListener);
        reasonRow.setOnClickListener(clickListener);
        moneyRow.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);

        // Status 2 locks the type to index 0 and hides the arrow; the click handler checks the
        // same status to keep the type dialog closed.
        if (order.getStatus() == 2) {
            typeContent.setClickable(false);//再也不能选择，默认选择为仅退款
            typeContent.setText(typeTexts[0]);
            typeContent.setCompoundDrawables(null, null, null, null);
            typeIndex = 0;
            typeArrow.setVisibility(View.INVISIBLE);
        }

        // The amount defaults to the full order total, which is also the upper bound enforced in
        // submitApply.
        mostPrice.setText("(最多" + order.getTotalPrice() + ")");

        moneyAccount.setText(order.getTotalPrice());
    }

    /**
     * Bottom-anchored, full-width wheel picker for the refund reason; confirming writes the wheel
     * position into reasonIndex and the row label.
     */
    private void initReasonDialog() {
        reasonDialog = new Dialog(this, R.style.DefaultDialogTheme);
        reasonDialog.setContentView(R.layout.dialog_wheel_picker);

        reasonDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        reasonDialog.getWindow().setGravity(Gravity.BOTTOM);
        reasonDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final WheelView wheel = (WheelView) reasonDialog.findViewById(R.id.wheel_name);

        wheel.setColors(Color.WHITE, 0x00FFFFFF, 0x00FFFFFF);
        wheel.setWheelBackground(R.color.white);
        wheel.setWheelForeground(R.drawable.wheel_fg);
        wheel.setVisibleItems(5);

        // The second adapter argument follows the current item: it starts at 2 to match
        // setCurrentItem(2) below and is replaced with the wheel's position whenever scrolling
        // ends.
        wheel.setViewAdapter(new ArrayWheelAdapter(DrawbackActivity.this, 2, reasonTexts));

        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView view) {

            }

            @Override
            public void onScrollingFinished(WheelView view) {
                wheel.setViewAdapter(new ArrayWheelAdapter(DrawbackActivity.this, view.getCurrentItem(),
                        reasonTexts));
            }
        });

        reasonDialog.findViewById(R.id.dialog_wheel_picker_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user confirms without scrolling, this picks item 2, the initial position.
                reasonIndex = wheel.getCurrentItem();

                reasonContent.setText(reasonTexts[reasonIndex]);
                reasonDialog.dismiss();
            }
        });
        // Only presets the wheel; reasonIndex stays -1 until the confirm button is pressed.
        wheel.setCurrentItem(2);
    }

    /**
     * Same wheel-picker setup as the reason dialog, but over typeTexts and starting at item 0.
     */
    private void initTypeDialog() {

        typeDialog = new Dialog(this, R.style.DefaultDialogTheme);
        typeDialog.setContentView(R.layout.dialog_wheel_picker);

        typeDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        typeDialog.getWindow().setGravity(Gravity.BOTTOM);
        typeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final WheelView wheel = (WheelView) typeDialog.findViewById(R.id.wheel_name);

        wheel.setColors(Color.WHITE, 0x00FFFFFF, 0x00FFFFFF);
        wheel.setWheelBackground(R.color.white);
        wheel.setWheelForeground(R.drawable.wheel_fg);
        wheel.setVisibleItems(5);

        wheel.setViewAdapter(new ArrayWheelAdapter(DrawbackActivity.this, 0, typeTexts));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView view) {

            }

            @Override
            public void onScrollingFinished(WheelView view) {
                wheel.setViewAdapter(new ArrayWheelAdapter(DrawbackActivity.this, view.getCurrentItem(), typeTexts));

            }
        });
        typeDialog.findViewById(R.id.dialog_wheel_picker_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without scrolling selects the first type.
                typeIndex = wheel.getCurrentItem();

                typeContent.setText(typeTexts[typeIndex]);

                typeDialog.dismiss();
            }
        });
        wheel.setCurrentItem(0);

    }

    /**
     * moneyArrow must carry a non-null tag before the first call, since getTag().toString() is
     * called on it. The tag holds "up" while the rule text is shown and "down" while it is hidden,
     * and each call flips the icon, the visibility and the tag together.
     */
    public void toggleMoneyRule() {
        if (moneyArrow.getTag().toString().equals("up")) {
            moneyArrow.setImageResource(R.drawable.ic_expend_all);
            moneyRule.setVisibility(View.GONE);
            moneyArrow.setTag("down");
        } else {
            moneyRule.setVisibility(View.VISIBLE);
            moneyArrow.setImageResource(R.drawable.ic_markect_expended);
            moneyArrow.setTag("up");
        }
    }

}
