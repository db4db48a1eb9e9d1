/*
 * Full-screen dialog that creates a category from a name the user types. Confirm checks that the
 * name has 1 to 16 characters and sends a create request. Only after a successful response does
 * onFinish hand the name to the caller's listener as the confirm button's tag, clear the input and
 * close. Cancel clears the input and closes without any request.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.net.acc.CateCreateAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateCreateParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.ToastUtils;

public class CateCreateDialog extends Dialog {

	private View.OnClickListener confirmListener;
	private Button confirmButton;
	private ImageView cancelButton;
	private EditText nameInput;

	public CateCreateDialog(Context context, View.OnClickListener confirmListener) {
		super(context, R.style.FullScreenDialogTheme);
		this.confirmListener = confirmListener;
	}

	private void submitCate() {
		final String name = nameInput.getText().toString();
		// length() counts UTF-16 units, so sixteen Chinese characters or sixteen Latin letters
		// both pass, and a name made only of spaces also passes.
		if (name.length() == 0) {
			ToastUtils.showToast(getContext(), R.drawable.ic_toast_failed, "内容不能为空");
		} else if (name.length() > 16) {
			ToastUtils.showToast(getContext(), R.drawable.ic_toast_failed, "内容不超过16个字符");
		} else {
			CateCreateParams params = new CateCreateParams();
			params.setName(name);
			WeimaiHttpResponseHandler response = new WeimaiHttpResponseHandler() {

				// Set only by handleSuccess; onFinish checks it so that a failure leaves the
				// dialog open with the typed text kept.
				private boolean created;

				public void handleFailure(int errcode, FairyApiResult result) {
					ToastUtils.showToast(CateCreateDialog.this.getContext(), R.drawable.ic_toast_failed, "添加失败");
				}

				public void handleSuccess(FairyApiResult result) {
					created = true;
					ToastUtils.showToast(CateCreateDialog.this.getContext(), "添加成功!");
				}

				@Override
				public void onFailure(int status, BaseApiResult data) {
					// Both casts assume this request's results are FairyApiResult instances.
					handleFailure(status, (FairyApiResult) data);
				}

				@Override
				public void onFinish() {
					if (!created) {
						return;
					}
					// The caller reads the new category name from the tag of the view passed to
					// its onClick.
					confirmButton.setTag(name);
					confirmListener.onClick(confirmButton);
					nameInput.setText("");
					CateCreateDialog.this.dismiss();
				}

				@Override
				public void onSuccess(BaseApiResult data) {
					handleSuccess((FairyApiResult) data);
				}

			};
			// The outcome is handled only in the handler callbacks above.
			new CateCreateAcc(params, response).access();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pop_cate_add);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		confirmButton = (Button) findViewById(R.id.pop_confirm);
		cancelButton = (ImageView) findViewById(R.id.pop_cancel);
		nameInput = (EditText) findViewById(R.id.content);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameInput.setText("");
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCate();
			}
		});
	}

}
