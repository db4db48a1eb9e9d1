/*
 * Shows an item's web page, or the page of one of its stories, in edit mode, with a toolbar for
 * deleting, pinning, recommending, editing, sharing and recruiting. Intent extras in onCreate
 * supply the item, an optional story id and a list of story ids, and the page is built from them.
 * The story id decides which toolbar buttons appear and which URL, title and banner get loaded or
 * shared. Server calls go through StoryService, ItemService and HttpUtil. Their callbacks dismiss
 * the shared loading dialog, then update the local topped and recommendState flags or broadcast a
 * deletion and close the screen. The page's JavaScript reaches back through the "item" bridge to
 * open links or start a call dialog.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.handler.StringResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.dto.StorySummaryDTO;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.service.StoryService;
import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;

import java.util.ArrayList;

import org.apache.http.Header;

@SuppressLint({ "InflateParams", "SetJavaScriptEnabled", "JavascriptInterface" })
public class ItemOpWebActivity extends BaseWebActivity implements
		OnClickListener {

	// Read from the "item" extra in onCreate; every handler below assumes it is non-null.
	private Item item;
	// Empty or null means the screen shows the item itself; otherwise it names one entry of
	// item.getStories().
	private String storyId;
	// Shared by deleteStory and deleteStories, so each successful story deletion broadcasts and
	// finishes the screen.
	private DeleteCallback deleteCallback = new DeleteCallback();
	private RecommendCallback recommendCallback = new RecommendCallback();
	private TextView editView, deleteView, shareView, recommendView,
			recruitView, setTopView;
	// Stays false until StoryService.checkResaleFinished replies with a Boolean; onRecruitClick
	// reads it to choose between sharing and a toast.
	private boolean recruitEnabled;
	// Seeded in loadUrl from the item's sort weight and flipped only after ItemService confirms a
	// toggle.
	private boolean topped;
	private RecruitCallback recruitCallback = new RecruitCallback();
	private Dialog contactDialog;
	private Dialog commissionDialog;
	// Set by showCallDialog before contactDialog is shown, so the call, SMS and copy buttons act
	// on the number the page last passed in.
	private String phone;
	private LoadingDialog loadingDialog;
	private TextView profitView;
	// 1 means the story is currently recommended and any other value means it is not; seeded in
	// loadUrl from the story's isTop.
	private int recommendState;
	// Story ids deleted together with the item in the item-deletion path; replaced by the
	// "stories" extra in onCreate.
	private ArrayList<String> stories=new ArrayList<String>();
	private View toolbar;
	class RecruitCallback extends MessageHandler {

		@Override
		public void onMessageError(Message msg) {

		}

		@Override
		public void onMessageReceived(Message msg) {
			// A null payload leaves the previous value, so recruiting stays disabled if the reply
			// carries nothing.
			if (msg.obj != null)
				recruitEnabled = (Boolean) msg.obj;
		}
	}

	class RecommendCallback extends MessageHandler {

		@Override
		public void onMessageError(Message msg) {
			loadingDialog.dismiss();
		}

		@Override
		public void onMessageReceived(Message msg) {
			loadingDialog.dismiss();
			// Flips the local state without reading the reply: 0 becomes 1, and 1 (or any other
			// value) becomes 0, then the button label follows.
			if (recommendState == 0) {
				recommendState = 1;
				Toast.makeText(ItemOpWebActivity.this, "已将该商品故事推荐到店铺首页！",
						Toast.LENGTH_SHORT).show();
			} else {
				recommendState = 0;
				Toast.makeText(ItemOpWebActivity.this, "已将该商品故事取消推荐！",
						Toast.LENGTH_SHORT).show();
			}
			updateRecommendButton();
		}

	}

	class DeleteCallback extends MessageHandler {
		@Override
		public void onMessageError(Message msg) {
			loadingDialog.dismiss();
		}

		@Override
		public void onMessageReceived(Message msg) {
			loadingDialog.dismiss();
			// Tells other screens that this item's story was removed, tagged with marker value 11,
			// before closing.
			Intent intent = new Intent();
			intent.setAction("com.torvilor.weimai.action.appevent");
			intent.putExtra("itemId", String.valueOf(item.getItemId()));
			intent.putExtra(Constants.Marker.class.getName(), 11);
			sendBroadcast(intent);
			finish();
		}
	}

	private void showCommissionDialog() {
		commissionDialog = new Dialog(this, R.style.DefaultDialogTheme);
		commissionDialog.setContentView(R.layout.view_dialog_commission);
		commissionDialog.getWindow().setGravity(Gravity.CENTER);
		commissionDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		profitView = (TextView) commissionDialog.findViewById(R.id.item_profit);
		commissionDialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						commissionDialog.dismiss();
					}
				});
		// The layout text is a format template; the formatted commission replaces its placeholder.
		String part0 = profitView.getText().toString();
		String commission = "￥" + AppUtils.formatPrice(item.getProfit());
		String shareText = String.format(part0, commission);
		SpannableString styledText = new SpannableString(shareText);
		// The size and colour spans run from character 3 to the end, so they enlarge and colour
		// whatever the template places from there on, including the commission.
		styledText.setSpan(
				new AbsoluteSizeSpan(
						DensityUtil.dpToPx(this, 30.0F)),
				3, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		styledText.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FA2903")),
				3, styledText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		profitView.setText(styledText);
		TextView tvTextView1 = (TextView) commissionDialog
				.findViewById(R.id.textView1);
		TextView tvTextView2 = (TextView) commissionDialog
				.findViewById(R.id.textView2);
		TextView tvTextView3 = (TextView) commissionDialog
				.findViewById(R.id.textView3);
		String textView1 = String.format(tvTextView1.getText().toString(),
				AppUtils.formatPrice(item.getProfit()));
		SpannableString textView1Str = new SpannableString(textView1);
		// Colours four characters: the two before "1件" and "1件" itself; e.g. with "1件" at index 10
		// the span is 8 to 12.
		textView1Str
				.setSpan(
						new ForegroundColorSpan(Color.parseColor("#E84200")),
						textView1.indexOf("1件") - 2, textView1.indexOf("1件") + 2,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// Colours the formatted profit plus three characters on each side; e.g. a price text of
		// length 4 at index 20 gives the span 17 to 27.
		textView1Str.setSpan(
				new ForegroundColorSpan(Color.parseColor("#E84200")),
				textView1.indexOf(AppUtils.formatPrice(item.getProfit())) - 3,
				textView1.indexOf(AppUtils.formatPrice(item.getProfit()))
						+ AppUtils.formatPrice(item.getProfit()).length() + 3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTextView1.setText(textView1Str);
		
		String textView2 = String.format(tvTextView2.getText().toString(),
				AppUtils.formatPrice(item.getZprice()));
		SpannableString textView2Str= new SpannableString(textView2);
		// Here the span ends at "1件", so only the two characters before it are coloured.
		textView2Str.setSpan(
				new ForegroundColorSpan(Color.parseColor("#E84200")),
				textView2.indexOf("1件") - 2, textView2.indexOf("1件") ,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// Three characters before the formatted price and one after it are coloured, unlike the
		// symmetric padding used for the first line.
		textView2Str.setSpan(
				new ForegroundColorSpan(Color.parseColor("#E84200")),
				textView2.indexOf(AppUtils.formatPrice(item.getZprice())) - 3,
				textView2.indexOf(AppUtils.formatPrice(item.getZprice()))
						+ AppUtils.formatPrice(item.getZprice()).length() + 1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTextView2.setText(textView2Str);
		String textView3 = String.format(tvTextView3.getText().toString(),
				item.getHotline());
		SpannableString textView3Str= new SpannableString(textView3);
		// The hotline is coloured and underlined so it reads as a link; onCreate turns a null
		// hotline into "", so indexOf and length() here always get a string.
		textView3Str.setSpan(
				new ForegroundColorSpan(Color.parseColor("#0077DB")),
				textView3.indexOf(item.getHotline()) ,
				textView3.indexOf(item.getHotline()) + item.getHotline().length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textView3Str.setSpan(
				new UnderlineSpan(),
				textView3.indexOf(item.getHotline()), 
				textView3.indexOf(item.getHotline())+ item.getHotline().length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTextView3.setText(textView3Str);
		tvTextView3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty hotline makes the tap do nothing instead of opening the dialer with a
				// bare "tel:".
				if (!TextUtils.isEmpty(item.getHotline())) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + item.getHotline()));
					startActivity(intent);
				}
			}
		});
	}

	// Type 1 deletes the current story; any other type deletes the item and then each id in
	// stories.
	private void showDeleteConfirm(final int type) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
				"删除").setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type == 1) {
					deleteStory();
				} else {
					deleteItem();
					// Story deletions are started right after the item deletion is sent, without
					// waiting for it, and any exception from them is dropped.
					try {
						deleteStories(stories);
					} catch (Exception e) {
					}
				}
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (type == 1)
			dialog.setMessage("您确定要删除这个故事吗？");
		else
			dialog.setMessage("您确定要删除这个商品吗？");
		dialog.show();
	}
	private void deleteStories(ArrayList<String> storyIds){
		// One request per id, each with deleteCallback, so every success broadcasts and calls
		// finish.
		if(storyIds.size()>=1){
			for(int i=0;i<storyIds.size();i++)
			StoryService.deleteStory(deleteCallback,
					Long.parseLong(storyIds.get(i)));
		}
	}
	// pages opened here are shown in edit mode
	private String appendEditParam(String url) {
		// Adds the flag as the first query parameter or appends it: "a/b" becomes "a/b?edit=1",
		// and "a/b?x=2" becomes "a/b?x=2&edit=1".
		url += url.indexOf("?") == -1 ? "?edit=1" : "&edit=1";
		return url;
	}

	private void initOpViews() {
		// toolbar must already be found in onCreate before this runs.
		toolbar.setVisibility(View.VISIBLE);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		setTopView = (TextView) findViewById(R.id.tv_setTop);
		editView = (TextView) findViewById(R.id.tv_edit);
		shareView = (TextView) findViewById(R.id.tv_share);
		recruitView = (TextView) findViewById(R.id.tv_recruit);
		recommendView = (TextView) findViewById(R.id.tv_recommend);
		deleteView.setOnClickListener(this);
		setTopView.setOnClickListener(this);
		editView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		recruitView.setOnClickListener(this);
		recommendView.setOnClickListener(this);
		// recommendState and topped are both set by loadUrl, which runs in the base onCreate
		// before this, so the labels reflect the loaded item or story.
		updateRecommendButton();
		updateTopButton();
		
		// Type 1 with no story shows delete, top, edit and share; type 1 with a story shows
		// delete, share and recommend. Type 2 with no story shows delete, top, share and recruit;
		// type 2 with a story shows delete, share, recruit and recommend. Other types keep every
		// button.
		switch (item.getType()) {
		case 1:
			recruitView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(storyId)) 
				recommendView.setVisibility(View.GONE);
			else{
				editView.setVisibility(View.GONE);
				setTopView.setVisibility(View.GONE);}
			break;
		case 2:
			editView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(storyId)) 
				recommendView.setVisibility(View.GONE);
			else
				setTopView.setVisibility(View.GONE);
			break;
		}
	}

	private void updateRecommendButton() {
		if (recommendState == 1) {
			recommendView.setText("取消推荐");
			recommendView.setSelected(true);
		} else {
			recommendView.setText("店长推荐");
			recommendView.setSelected(false);
		}
	}

	private void updateTopButton() {
		if (topped) {
			setTopView.setText("取消置顶");
			setTopView.setSelected(true);
		} else {
			setTopView.setText("置顶");
			setTopView.setSelected(false);
		}
	}

	private void onDeleteClick() {
		if (UserPrefs.isUserForbidden())
			AppUtils.showDisabledToast(ItemOpWebActivity.this);
		else {
			// A story id selects story deletion (1); without one the item itself is deleted (2).
			if (!TextUtils.isEmpty(storyId))
				showDeleteConfirm(1);
			else
				showDeleteConfirm(2);
		}
	}

	private void onRecommendClick() {
		if (UserPrefs.isUserForbidden())
			AppUtils.showDisabledToast(ItemOpWebActivity.this);
		else {
			// Recommending works only on stories, so an item-only screen gets an explanatory
			// dialog and no request.
			if (TextUtils.isEmpty(storyId)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this).setMessage("只有商品故事才能被置顶推荐哟！您可先从首页或者“+”号中，代理有故事的商品，之后推荐！");
				builder.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
				return;
			}
			loadingDialog.show();
			// Both calls send the item id, story id, target flag (1 to recommend, 0 to undo) and
			// item type; RecommendCallback applies the state change.
			if (recommendState == 0) {
				StoryService.setStoryTop(recommendCallback, item.getItemId(),
						Long.parseLong(storyId), 1,item.getType());
			} else {
				StoryService.setStoryNoTop(recommendCallback,
						item.getItemId(), Long.parseLong(storyId),
						0,item.getType());
			}

		}
	}

	private void onShareClick() {
		if (UserPrefs.isUserForbidden())
			AppUtils.showDisabledToast(ItemOpWebActivity.this);
		else {
			// Item shares use the item's own name, image and URL. Type 1 items send a commission
			// of "0", while other types send their profit.
			if (TextUtils.isEmpty(storyId)) {
				if(item.getType()==1)
					
					share(item.getType(), 3,
							String.valueOf(item.getItemId()),
							item.getItemName(),
							item.getImg(), String.valueOf(item.getPrice()),
							"0", item.getItemUrl(),
							false);
				else
					share(item.getType(), 3,
							String.valueOf(item.getItemId()),
							item.getItemName(),
							item.getImg(), String.valueOf(item.getPrice()),
							String.valueOf(item.getProfit()), item.getItemUrl(),
							false);
				}
			else {
				String shareItemUrl = null;
				String title = null;
				String banner = null;
				// Takes the fields of the last story whose id matches; with no match, the title,
				// banner and URL stay null and are shared as such.
				for (StorySummaryDTO sameStory : item.getStories()) {
					if (storyId.equals(sameStory.getStoryId())) {
						shareItemUrl = sameStory.getItemUrl();
						title = sameStory.getTitle();
						banner = sameStory.getBanner();
					}
				}
				if(item.getType()==1)
					share(item.getType(), 3,
							String.valueOf(item.getItemId()), title, banner,
							String.valueOf(item.getPrice()), "0", shareItemUrl,
							true);
				else
					share(item.getType(), 3,
						String.valueOf(item.getItemId()), title, banner,
						String.valueOf(item.getPrice()),
						String.valueOf(item.getProfit()), shareItemUrl, true);
			}
		}
	}

	private void onRecruitClick() {
		// Recruit shares always use type 2 and source 2 and pass the item's zprice as commission,
		// preferring the matching story's href when a story is shown.
		if (recruitEnabled) {
			if(!TextUtils.isEmpty(storyId)){
				for(StorySummaryDTO story:item.getStories()){
					if(storyId.equals(story.getStoryId())){
						share(2, 2,
								String.valueOf(item.getItemId()), story.getTitle(),
								story.getBanner(), String.valueOf(item.getPrice()),
								String.valueOf(item.getZprice()), story.getHref(),
								true);
						break;
					}
				}
			}else{
			share(2, 2,
					String.valueOf(item.getItemId()), item.getItemName(),
					item.getImg(), String.valueOf(item.getPrice()),
					String.valueOf(item.getZprice()), item.getHref(),
					false);
			}
		} else {
			Toast.makeText(this, "您只需要售出任意品牌的1件代理销售商品就可以开启招募小伙伴功能啦",
					Toast.LENGTH_LONG).show();
		}
	}

	private void onEditClick() {
		Intent intent = new Intent(this, ItemActivityV2.class);
		intent.putExtra("id", item.getItemId());
		// Request code 1 is matched in onActivityResult to reload the page after a successful
		// edit.
		startActivityForResult(intent, 1);
	}

	private void deleteStory() {
		StoryService.deleteStory(deleteCallback,
				Long.parseLong(storyId));
	}

	private void deleteItem() {
		// Type 1 items are deleted by item id on the mall endpoint; others by cpid on an absolute
		// endpoint.
		if (item.getType() == 1)
			deleteProduct();
		else
			deleteCpProduct();
	}

	private void deleteProduct() {
		RequestParams2 params = new RequestParams2();
		params.put("id", UserPrefs.getUserId());
		params.put("token", UserPrefs.getUserToken());
		params.put("itemid", String.valueOf(item.getItemId()));
		HttpUtil.postMall("/client/product/delete", params,
				new StringResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						// Both delete endpoints broadcast marker value 4 with the item id (not the
						// cpid) and then close the screen.
						loadingDialog.dismiss();
						Intent intent = new Intent();
						intent.setAction("com.torvilor.weimai.action.appevent");
						intent.putExtra("itemId", String.valueOf(item.getItemId()));
						intent.putExtra(Constants.Marker.class.getName(), 4);
						sendBroadcast(intent);
						finish();
					}
				});
	}

	private void deleteCpProduct() {
		RequestParams2 params = new RequestParams2();
		params.put("id", UserPrefs.getUserId());
		params.put("itemid", String.valueOf(item.getCpid()));
		params.put("token", UserPrefs.getUserToken());
		HttpUtil.postAbsolute("https://core.shop.example/client/product/cdelete",
				params, new StringResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						loadingDialog.dismiss();
						Intent intent = new Intent();
						intent.setAction("com.torvilor.weimai.action.appevent");
						intent.putExtra("itemId", String.valueOf(item.getItemId()));
						intent.putExtra(Constants.Marker.class.getName(), 4);
						sendBroadcast(intent);
						finish();
					}
				});
	}

	private void toggleTop() {
		if (UserPrefs.isUserForbidden())
			AppUtils.showDisabledToast(ItemOpWebActivity.this);
		else {
			loadingDialog.show();
			// Type 1 items are pinned by their numeric item id; other types by their cpid.
			String itemId=item.getType()==1?String.valueOf(item.getItemId()):item.getCpid();
			ItemService.setItemTop(new MessageHandler() {

				@Override
				public void onMessageError(Message message) {
					loadingDialog.dismiss();
				}

				@Override
				public void onMessageReceived(Message message) {
					// Requests the opposite of the current state (!topped) and flips the flag only
					// on success, so a failed call leaves the label unchanged.
					topped = !topped;
					updateTopButton();
					loadingDialog.dismiss();
				}
			}, itemId,item.getType(), !topped);
		}
	}

	@Override
	protected void loadUrl(WebView webView) {
		// Any non-zero sort weight counts as pinned, e.g. 5 means topped, 0 means not.
		topped = item.getSortWeight() != 0;
		// With a story id, the matching story's page and recommend state are loaded; if no story
		// matches, nothing loads and no bridge is added.
		if (!TextUtils.isEmpty(storyId)) {
			for (StorySummaryDTO sameStory : item.getStories()) {
				if (storyId.equals(sameStory.getStoryId())) {
					String url = appendEditParam(sameStory.getItemUrl());
					setCurrentUrl(url);
					webView.loadUrl(url);
					recommendState = sameStory.getIsTop();
					// Exposes this activity to the page's JavaScript as "item", so the page can
					// call open and showCallDialog.
					webView.addJavascriptInterface(this, "item");
					break;
				}
			}
		} else {
			String url = appendEditParam(item.getItemUrl());
			setCurrentUrl(url);
			webView.loadUrl(url);
			webView.addJavascriptInterface(this, "item");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A successful edit reloads the page, which also resets topped and recommendState from
			// the item in memory.
			if (resultCode == RESULT_OK) {
				if (webView != null) {
					loadUrl(webView);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			onShareClick();
			break;
		case R.id.tv_delete:
			onDeleteClick();
			break;
		case R.id.tv_setTop:
			toggleTop();
			break;
		case R.id.tv_edit:
			onEditClick();
			break;
		case R.id.tv_recommend:
			onRecommendClick();
			break;
		case R.id.tv_recruit:
			onRecruitClick();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate because the base class's setup calls loadUrl,
		// which reads item and storyId.
		item = (Item) getIntent().getSerializableExtra("item");
		storyId = getIntent().getStringExtra("storyId");
		if (item != null) {
			try {
				stories = getIntent().getStringArrayListExtra("stories");
			} catch (Exception e) {}
		} else
			return;
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog(this, 1, true);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

		// Turns a null hotline into an empty string so that showCommissionDialog can call indexOf
		// and length on it.
		item.setHotline(TextUtils.isEmpty(item.getHotline()) ? "" : item
				.getHotline());

		// Builds the commission dialog and fills its text from the item; it is not shown here.
		showCommissionDialog();
		toolbar = findViewById(R.id.web_toolbar);
		initOpViews();
		// Asks the server whether recruiting is unlocked; RecruitCallback stores the answer
		// asynchronously.
		StoryService.checkResaleFinished(recruitCallback);
		contactDialog = new Dialog(this, R.style.DefaultDialogTheme);
		contactDialog.setContentView(R.layout.view_dialog_contact);
		contactDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		contactDialog.getWindow().setGravity(Gravity.BOTTOM);
		contactDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contactDialog.findViewById(R.id.call).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + phone));
						startActivity(intent);
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
		contactDialog.findViewById(R.id.sms).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.sendSms(ItemOpWebActivity.this,phone,"");
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.copy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Below Honeycomb only the older text ClipboardManager exists; newer
						// versions store the number as a plain-text ClipData.
						if (AppUtils.getSdkVersion() < android.os.Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText(phone);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(
									"phoneNomber", phone);
							clipboard.setPrimaryClip(clip);
						}
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						contactDialog.dismiss();
					}
				});
	}

	@JavascriptInterface
	public void open(String url) {
		Intent intent = new Intent(this, ItemWebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void share(int type, int source, String itemId, String itemName,
			String itemImg, String itemPrice, String commission,
			String shareUrl, boolean isStory) {
		Intent intent = new Intent(this, SuccessActivityV2.class);
		intent.putExtra("itemId", itemId);
		intent.putExtra("itemImg", itemImg);
		intent.putExtra("itemName", itemName);
		intent.putExtra("itemPrice", itemPrice);
		intent.putExtra("commission", commission);
		intent.putExtra("shareUrl", shareUrl);
		intent.putExtra("type", type);
		intent.putExtra("isStory", isStory);
		// Only sources 1, 2 and 3 are passed on; any other value leaves the "source" extra out.
		switch (source) {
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
	public void showCallDialog(final String phoneNumber) {
		// JavaScript bridge calls arrive off the main thread, so the number is stored first and
		// the dialog is shown through runOnUiThread.
		this.phone = phoneNumber;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				contactDialog.show();
			}
		});
	}
}
