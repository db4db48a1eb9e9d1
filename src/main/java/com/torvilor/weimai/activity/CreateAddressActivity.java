/*
 * Lets the user enter a new receiver address. Name, mobile and detail come from text fields, and
 * province, city and area come from AddressSelectDialog. Saving checks the fields in a fixed order
 * and shows a toast for the first empty one. It then posts the address, with a default flag taken
 * from the selected state of a toggle view. Success closes the screen, and failure shows the
 * server message or a fallback text.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.AddressSelectDialog;
import com.torvilor.weimai.net.acc.AddressCreateAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddressCreateParams;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ToastUtils;

import org.apache.commons.lang3.StringUtils;

public class CreateAddressActivity extends BaseActivity implements View.OnClickListener, AddressSelectDialog.SelectionListener {

	private AddressSelectDialog picker;
	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText detailEdit;
	private TextView provinceText;
	private TextView defaultView;
	
	/**
	 * Sends nothing unless validateInput passes. The region fields are read from the picker at
	 * submit time.
	 */
	private void submitAddress() {
		if (validateInput()) {
			AddressCreateParams params = new AddressCreateParams();
			params.setName(nameEdit.getText().toString());
			params.setMobile(mobileEdit.getText().toString());
			params.setProvince(picker.getProvince());
			params.setCity(picker.getCity());
			params.setArea(picker.getArea());
			params.setDetail(detailEdit.getText().toString());
			// The default flag is 1 when the toggle view is selected and 0 when it is not. onClick
			// flips that state on each tap.
			params.setIsDefault(defaultView.isSelected()?1:0);
			WeimaiHttpResponseHandler<FairyApiResult> handler = new WeimaiHttpResponseHandler<FairyApiResult>(){

				@Override
				public void onSuccess(FairyApiResult result) {
					finish();
				}

				@Override
				public void onFailure(int statusCode, FairyApiResult result) {
					ToastUtils.showToast(getApplication(), R.drawable.ic_toast_failed,
							AppUtils.pickMessage("添加地址失败", result));
				}};
			new AddressCreateAcc(params, handler).access();
		}
	}
	
	/**
	 * Tests the fields in order: name, mobile, province, city, area, detail. Only the first empty
	 * one gets a toast, and the result is true only when all six are filled.
	 */
	private boolean validateInput() {
		boolean valid = false;
		if (StringUtils.isEmpty(nameEdit.getText().toString())) {
			Toast.makeText(getApplication(), "请输入收货人姓名", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(mobileEdit.getText().toString())) {
			Toast.makeText(getApplication(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(picker.getProvince())) {
			Toast.makeText(getApplication(), "请选择省份", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(picker.getCity())) {
			Toast.makeText(getApplication(), "请选择城市", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(picker.getArea())) {
			Toast.makeText(getApplication(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(detailEdit.getText().toString())) {
			Toast.makeText(getApplication(), "请输入详细地址", Toast.LENGTH_SHORT).show();
		}else {
			valid = true;
		}
		return valid;
	}
	
	@Override
	public void onSelectionChanged() {
		StringBuilder builder = new StringBuilder();
		if (!StringUtils.equals(picker.getProvince(), picker.getCity())){
			builder.append(picker.getProvince()+"省");
		}
		builder.append(picker.getCity()+"市");
		builder.append(picker.getArea());
		provinceText.setText(builder.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_province:
			picker.show();
			break;
		case R.id.tv_set_default:
			v.setSelected(!v.isSelected());
			break;
		case R.id.tv_save:
			submitAddress();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_address);
		View leftBtn = findViewById(R.id.title_left_button);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleText("新建收货地址");
		nameEdit = (EditText) findViewById(R.id.et_name);
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		detailEdit = (EditText) findViewById(R.id.et_detail);
		provinceText = (TextView) findViewById(R.id.tv_province);
		defaultView = (TextView) findViewById(R.id.tv_set_default);
		findViewById(R.id.tv_province).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		defaultView.setOnClickListener(this);
		// The picker is created once and reports each change through onSelectionChanged.
		// submitAddress reads its current values.
		picker = new AddressSelectDialog(this);
		picker.setListener(this);
	}
}
