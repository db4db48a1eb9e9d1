/*
 * Hosts a React Native screen for editing the user's nickname, under a title bar with cancel and
 * save buttons. onCreate hands the nickname from the "ORG_NICK" extra and a result callback to a
 * ModifyNickPackage. It then builds a ReactInstanceManager with that package and starts the
 * "weimaiRN" component in the root view. Save calls the package's saveNick, and when onNickChanged
 * fires the activity returns the trimmed value and closes. The activity lifecycle methods forward
 * resume, pause, destroy, activity results and the menu key to the shared manager field.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.torvilor.weimai.R;
import com.torvilor.weimai.ReactNatives.ModifyNickPackage;
import com.torvilor.weimai.ReactNatives.NickCallback;
import com.torvilor.weimai.reactnativetest.ReactTestPackage;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.widget.LoadingDialog;

public class NickModifyActivity extends BaseActivity implements View.OnClickListener, DefaultHardwareBackBtnHandler {

	private String orgNick;
	private ReactRootView rootView;
	private ModifyNickPackage reactModule;

	private LoadingDialog loadingDialog;

	/**
	 * Returns the new nickname to the caller, trimmed, under the "content" extra with RESULT_OK.
	 * The cancel button finishes without setting a result, so the caller only sees RESULT_OK on
	 * this path.
	 */
	private NickCallback resultListener = new NickCallback() {
		@Override
		public void onNickChanged(String newSlogan) {
			Intent data = new Intent();
			data.putExtra("content", newSlogan.trim());
			setResult(RESULT_OK, data);
			finish();
		}
	};
	 private ReactInstanceManager reactManager;
	
	
	
	/**
	 * Hides the soft keyboard before closing, so it does not stay on screen after cancel or after
	 * a successful save. The decor view's window token is used so it works whichever view holds
	 * focus.
	 */
	@Override
	public void finish() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		super.finish();
	}
	

	/**
	 * React calls this when the JS side does not handle the back press itself, so it falls through
	 * to the normal Activity back behaviour.
	 */
	@Override
	public void invokeDefaultOnBackPressed() {
	  super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  System.out.println("my111 res");
	  // Forwards results to React so native modules waiting on a started activity get them; the
	  // null check covers results that arrive before onCreate has built the manager.
	  if (reactManager != null) {
	    reactManager.onActivityResult(this, requestCode, resultCode, data);
	  }
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.title_right_button:
			// Only asks the React package to save; the outcome comes back asynchronously through
			// resultListener.
			reactModule.saveNick();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modify_nick);

		loadingDialog = new LoadingDialog(this, 1, true, "上传中");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(true);

		orgNick = getIntent().getStringExtra("ORG_NICK");

		rootView = (ReactRootView)findViewById(R.id.root_view);
		// The package gets its nickname and callback before it is added to the builder below, so
		// the React side can use them once the app starts.
		reactModule = new ModifyNickPackage();
		reactModule.setNick(orgNick);
		reactModule.setNickCallback(resultListener);
	     reactManager = ReactInstanceManager.builder()
         .setApplication(getApplication())
         .setBundleAssetName("index.android.bundle")
         .setJSMainModuleName("index.android")
         .addPackage(new MainReactPackage())
         .addPackage(new ReactTestPackage())
         .addPackage(reactModule)
         .setUseDeveloperSupport((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
         .setInitialLifecycleState(LifecycleState.RESUMED)
         .build();
		 rootView.startReactApplication(reactManager, "weimaiRN", null);
		// Registers this activity as the current host and as the back-button handler straight
		// after starting the app, in line with the RESUMED initial state set above.
		reactManager.onHostResume(this, this);

		TextView tv_title = (TextView)findViewById(android.R.id.title);
		tv_title.setText("昵称修改");
		
		TextView tv_cancel_btn = (TextView) findViewById(R.id.title_left_button);
		tv_cancel_btn.setText(R.string.cancel);
		tv_cancel_btn.setVisibility(View.VISIBLE);
		tv_cancel_btn.setOnClickListener(this);
		
		TextView tv_right_btn = (TextView)findViewById(R.id.title_right_button);
		tv_right_btn.setText(R.string.save);
		tv_right_btn.setOnClickListener(this);
	}

	
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // The React view is unmounted first, then the manager is told the host is gone and is
	  // destroyed, releasing the JS instance this screen created.
	  if (rootView != null) {
	    rootView.unmountReactApplication();
	  }
	  if (reactManager != null) {
	    reactManager.onHostDestroy(this);
	    reactManager.destroy();
	  }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	  // In debug use, the hardware menu key opens the React developer menu and consumes the event;
	  // any other key goes to the default handling.
	  if (keyCode == KeyEvent.KEYCODE_MENU && reactManager != null) {
	    reactManager.showDevOptionsDialog();
	    return true;
	  }
	  return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
	  super.onPause();
	  if (reactManager != null) {
	    reactManager.onHostPause(this);
	  }
	}

	@Override
	protected void onResume() {
	  super.onResume();
	  if (reactManager != null) {
	    reactManager.onHostResume(this, this);
	  }
	}
}
