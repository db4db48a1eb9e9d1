/*
 * Shows an item page in the inherited web view and exposes itself to that page's JavaScript under
 * the name item. Through that bridge the page can open further pages, open the sharing screen,
 * reload its start address and pop up a contact sheet. The start url and title arrive as intent
 * extras in onCreate, and loadUrl later uses the stored url. The contact sheet is built once in
 * onCreate; showCallDialog stores the number that the sheet's call, message and copy buttons later
 * read from the shared phoneNumber field.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.util.AppUtils;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface",
	"NewApi" })
public class ItemWebActivity_four extends BaseWebActivity {
	
	// Start address from the url extra; both loadUrl and goBack load this value.
	private String url;
	private String title;
	private Dialog contactDialog;
	private String phoneNumber;
	
	@Override
	protected void loadUrl(WebView webView) {
		addBlacklistPath(url);
		webView.loadUrl(url);
		// Registers this activity as a JavaScript bridge named item; only the methods marked
		// @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(this, "item");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate, so they are already set if the base class
		// loads the page during its own setup; titleView and webView are only touched after
		// super.onCreate returns.
		url = this.getIntent().getStringExtra("url");
		title = this.getIntent().getStringExtra("title");
		
		super.onCreate(savedInstanceState);
		
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}else{
			titleView.setText("正在加载中");
		}
		TextView leftButton=(TextView)this.findViewById(R.id.title_left_button) ;
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Back steps through the web view's history while there is any, and closes the
				// screen only when no earlier page is left.
				if(webView.canGoBack()){
					webView.goBack();
					setPrevWebViewTitile();
				}else{
					finish();
				}
			}
		});
		
		// Built once and reused: a full-width sheet anchored to the bottom of the window, whose
		// buttons all act on whatever number phoneNumber holds when they are tapped.
		contactDialog = new Dialog(this, R.style.DefaultDialogTheme);
		contactDialog.setContentView(R.layout.view_dialog_contact);
		contactDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		contactDialog.getWindow().setGravity(Gravity.BOTTOM);
		contactDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contactDialog.findViewById(R.id.call).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The DIAL action opens the dialer with the number filled in; it does not place
				// the call itself.
				Intent phoneIntent =new Intent("android.intent.action.DIAL",Uri.parse("tel:"+phoneNumber));
				startActivity(phoneIntent);
				contactDialog.dismiss();
			}
		});
		contactDialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
		contactDialog.findViewById(R.id.sms).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AppUtils.sendSms(ItemWebActivity_four.this, phoneNumber, "");
				contactDialog.dismiss();
			}
		});
		contactDialog.findViewById(R.id.copy).setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Below API 11 the older android.text ClipboardManager takes plain text; from 11
				// on the content clipboard takes a ClipData.
				if(AppUtils.getSdkVersion() < 11){
					ClipboardManager manager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					manager.setText(phoneNumber);
				}else{
					android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
					ClipData clipData = ClipData.newPlainText("phoneNomber", phoneNumber);  
					cm.setPrimaryClip(clipData);
				}
				contactDialog.dismiss();
			}
		});
		contactDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				contactDialog.dismiss();
			}
		});
	}
	
	@JavascriptInterface
	public void open(String url) {
		// Opens the given url in a new ItemWebActivity rather than in this web view.
		Intent intent = new Intent(this, ItemWebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void showCallDialog(String phoneNumber){
		// Bridge calls arrive off the UI thread, so the number is stored first and the dialog is
		// shown through runOnUiThread; the buttons read it only after that.
		this.phoneNumber = phoneNumber;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				contactDialog.show();
			}
		});
	}
	
	@Override
	public void setWebViewTitile(String newTitle){
		
	}
	
	@JavascriptInterface 
	public void goBack(String url) {
		// Reloads the start address held in the url field, posted to the UI thread because the web
		// view must be driven from there.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				webView.loadUrl(ItemWebActivity_four.this.url);
			}
		});
	}
	
	@JavascriptInterface
	public void share(final int channel, final String id,final String name,final String picUrl,final String price,final String earn,final String url){
		Intent intent = new Intent(this, SuccessActivityV2.class);
		intent.putExtra("itemId", id);
		intent.putExtra("itemImg", picUrl);
		intent.putExtra("itemName", name);
		intent.putExtra("itemPrice", price);
		intent.putExtra("commission", earn);
		intent.putExtra("shareUrl", url);
		intent.putExtra("type", 2);
		
		switch(channel){
		case 1:
			intent.putExtra("source", 1);
			break;
		case 2:
			intent.putExtra("source", 2);
			break;
		case 3:
			intent.putExtra("source", 3);
			break;
		}
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void broadcast(final int channel, final String id,final String name,final String picUrl,final String price,final String earn,final String url, boolean showIcon){
		Intent intent = new Intent(this, SuccessActivityV2.class);
		intent.putExtra("itemId", id);
		intent.putExtra("itemImg", picUrl);
		intent.putExtra("itemName", name);
		intent.putExtra("itemPrice", price);
		intent.putExtra("commission", earn);
		intent.putExtra("shareUrl", url);
		intent.putExtra("type", 2);
		intent.putExtra("isStory", showIcon);
		
		switch(channel){
		case 1:
			intent.putExtra("source", 1);
			break;
		case 2:
			intent.putExtra("source", 2);
			break;
		case 3:
			intent.putExtra("source", 3);
			break;
		}
		startActivity(intent);
	}
}
