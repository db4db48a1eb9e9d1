/*
 * Runs a one-to-one chat screen: it pages stored messages between the current user and the chat
 * partner out of the IM content provider and shows them, split by time dividers, in a
 * pull-to-refresh list. Sending a text, image or product writes the message and a contact summary
 * through async provider handlers, appends it to the shared in-memory list and hands its JSON to
 * the bound ImService through ImRemote. Incoming messages and connection-close events arrive on
 * HermesEventBus while the activity is registered; the first are merged by send time, the second
 * trigger a re-read of recent rows to refresh delivery status. Images from the gallery or camera
 * pass through one temp file, are uploaded, and the returned URL is sent as an image message.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ContactMsg;
import com.torvilor.weimai.dto.v4.ImClose;
import com.torvilor.weimai.dto.v4.ImData;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.dto.v4.SimpleUserInfo;
import com.torvilor.weimai.net.acc.QueryUserAcc;
import com.torvilor.weimai.net.acc.UploadImageAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.QueryUserParams;
import com.torvilor.weimai.net.requestparams.UploadImageParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.provider.ContactProvider;
import com.torvilor.weimai.provider.ImProvider;
import com.torvilor.weimai.provider.WeakAsyncQueryHandler;
import com.torvilor.weimai.service.ImRemote;
import com.torvilor.weimai.service.ImService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppState;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ContactDbHelper;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ImDbHelper;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.MessageJson;
import com.torvilor.weimai.util.NetworkUtil;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.ImProductItemView;
import com.torvilor.weimai.widget.MessageContactItemView;
import com.torvilor.weimai.widget.emoji.EmojiParser;
import com.torvilor.weimai.widget.emoji.FaceRelativeLayout;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.Mode;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

@SuppressLint("InflateParams")
public class ChatRoomAcitivty extends BaseActivity {

	private TextView titleView;

	private PullToRefreshListView listView;

	private ChatMessageAdapter adapter;

	/**
	 * Partner id taken from EXTRA_CHAT_ID; onCreate finishes when it is empty. It is also the
	 * receiver id of outgoing messages, the last segment of every message URI and the key for
	 * routing incoming events.
	 */
	private String chatId;

	private String otherName;

	private String otherAvatar;

	/**
	 * -1 hides the checkbox on every row; any other value shows all checkboxes and checks the row
	 * at that adapter index.
	 */
	private int selectedPosition = -1;
	
	private LinearLayout emojiPanel;
	
	private LinearLayout funcLayout;
	private LinearLayout localLayout;
	private LinearLayout takeLayout;
	private LinearLayout productLayout;
	
	private FaceRelativeLayout faceLayout;

	/**
	 * Number of pages loaded beyond the first; a pull-down increments it before querying, so the
	 * query offset is pageIndex * pageSize.
	 */
	private int pageIndex=0;
	
	/**
	 * Rows per history page, e.g. pageIndex 2 reads rows 161 to 240 counted from the newest.
	 */
	private int pageSize=80;

	private TextView leftButton;
	
	private TextView rightButton;
	
	private EditText inputEdit;
	
	private ImageView faceButton;
	
	private ImageView moreButton;
	
	private TextView sendButton;
	
	/**
	 * Fixed at creation and used as the upper bound of every history query, so rows inserted later
	 * (local sends, incoming messages) never shift the paging offsets; those rows reach the list
	 * through the send methods and event handlers instead.
	 */
	private long startTime;
	/**
	 * Start of the next status re-read window; queryDisconnectedMessages reads [lastQueryTime,
	 * now) and then moves it to now.
	 */
	private long lastQueryTime;

	public static final String EXTRA_CHAT_ID = "id";
	public static final String EXTRA_CHAT_NAME = "othername";
	public static final String EXTRA_CHAT_PIC = "otherurl";
	public static final String EXTRA_CHAT_TAOBAO_LINK = "taobaolink";
	public static final String EXTRA_CHAT_TAOBAO_PIC = "taobaopic";
	public static final String EXTRA_CHAT_TAOBAO_TITLE = "tabaotitle";
	
	public static final String EXTRA_CHAT_TAOBAO_PRICE = "taobaoprice";
	
	
	public static String RESULT_CHAT_MESAGE = "";

	
	/**
	 * Single file shared by openGallery, openCamera and uploadTempFile; createTempFile replaces it
	 * on each pick, so only the latest image is tracked.
	 */
	private File tempFile;

	
	/**
	 * One listener for every clickable control, dispatched by view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.chatbiaoqing){
				toggleFaceLayout();
			}else if(v.getId() == R.id.title_right_button){
				Intent intent = new Intent(ChatRoomAcitivty.this,ItemWebActivity.class);
				// Opens the partner's shop page in ItemWebActivity, with chatId as the shop id.
				intent.putExtra("url", "http://mall.shopchat.example/shop/index?shopid="+chatId);
				startActivity(intent);
				
			}else if(v.getId()==R.id.chatmore){
				toggleMoreLayout();
			}else if(v.getId() == R.id.chart_local){
				openGallery();
			}else if(v.getId() == R.id.chart_take){
				openCamera();
			}else if(v.getId() == R.id.chart_product){
				Intent intent = new Intent(ChatRoomAcitivty.this,SearchProductImActivity.class);
				// Result code 2100 is matched in onActivityResult, which sends the returned
				// product.
				startActivityForResult(intent, 2100);
				
			}else if(v.getId() == R.id.chat_send){
				sendInputText();
			}else if(v.getId()==R.id.chat_left_button){
				finish();
				
			}
			
			
		}
		
	};

	/**
	 * Receives history pages from queryMessages and prepends them to list.
	 */
	private WeakAsyncQueryHandler.AsyncListener queryListener = new WeakAsyncQueryHandler.AsyncListener() {

		@Override
		public void onInsertComplete2(int token, Object cookie, Uri uri) {

		}

		@Override
		public void onQueryComplete2(int token, Object cookie, Cursor c) {
			if (c == null) {
				DebugLog.log("11111  c nuklk:");
			} else {
				// Rows arrive newest first (time desc) and each is added at index 0, so list stays
				// in ascending time order and an older page lands above what is already shown.
				long lastTime = 0L;
				while (c.moveToNext()) {
					ImData nt = cursorToImData(c);
					if (lastTime == 0L) {
						lastTime = nt.getSendtime();
					}
					
					// insert a time divider when two messages are more than five minutes apart
					if((lastTime != 0L) && ((Math.abs(nt.getSendtime() - lastTime)) > 300000L)){
						// Divider holds the newest time of the run just closed. Example rows at
						// 1,000,000, 990,000 and 500,000 ms: the first sets lastTime; 990,000 is
						// within 300,000 ms; 500,000 is 500,000 ms away, so a divider stamped
						// 1,000,000 goes in front and lastTime becomes 500,000, giving [500000,
						// divider, 990000, 1000000]. Gaps are measured from the run's first row,
						// not from the previous row.
						ImData tnt = new ImData();
						tnt.setShowType(0);
						tnt.setSendtime(lastTime);
						lastTime = nt.getSendtime();
						list.add(0, tnt);
						
					}
					DebugLog.log("444444444444  query:"+nt.getStatus()+"   msg:"+nt.getMsg());

					list.add(0, nt);
				}
				// Both calls run on every non-null result, so the pull-to-refresh spinner stops
				// even when the page is empty.
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				if(pageIndex==0){
					// Only after the first page; the 100 ms delay lets the list lay out the new
					// rows before its last visible position is read.
					listView.postDelayed(new Runnable(){
						
						@Override
						public void run() {
							// When the last visible position equals list.size() + 1, stacking from
							// the bottom is turned off; otherwise it is turned on so the newest
							// rows sit at the bottom of the screen.
							if(listView.getRefreshableView().getLastVisiblePosition()==list.size()+1){
								listView.getRefreshableView().setStackFromBottom(false);
							}else{
								listView.getRefreshableView().setStackFromBottom(true);
							}
								
						}
					}, 100);
						
					
					
				}
				DebugLog.log("11111  list count:" + list.size());
			}
		}

	};

	/**
	 * Receives rows from queryDisconnectedMessages; it only copies each row's status onto the
	 * matching entry in list and never adds rows.
	 */
	private WeakAsyncQueryHandler.AsyncListener disconnQueryListener = new WeakAsyncQueryHandler.AsyncListener() {

		@Override
		public void onInsertComplete2(int token, Object cookie, Uri uri) {

		}

		@Override
		public void onQueryComplete2(int token, Object cookie, Cursor c) {
			if (c == null) {
				DebugLog.log("11111  dis c nuklk:");
			} else {
				// Size is taken once, before the loop, because the loop only updates entries in
				// place.
				int size = list.size();
				long lastTime = 0L;
				while (c.moveToNext()) {
					ImData nt = cursorToImData(c);
					DebugLog.log("11111  disc connect nt:"+nt.getMsg()+"  status:"+nt.getStatus());
					if (lastTime == 0L) {
						lastTime = nt.getSendtime();
					}
					// Searches from the end, where the most recent sends sit, and stops at the
					// first entry with the same localid; rows without a match in list are ignored.
					for (int i = size-1; i >= 0; i--) 
					{
						if(StringUtils.equals(list.get(i).getLocalid(), nt.getLocalid()))
						{
							list.get(i).setStatus(nt.getStatus());
							break;
						}
					}


				}
				adapter.notifyDataSetChanged();
				DebugLog.log("11111  dis list count:" + list.size());
			}
		}

	};

	
	/**
	 * Used both for history queries and for message inserts (saveImMessage); inserts reach the
	 * empty onInsertComplete2 of queryListener.
	 */
	public WeakAsyncQueryHandler dbAsyncHandler = new WeakAsyncQueryHandler(
			AppUtils.getContext()
					.getContentResolver(), queryListener);
	
	/**
	 * Separate handler so status re-reads go to disconnQueryListener instead of being prepended as
	 * history.
	 */
	public WeakAsyncQueryHandler dbDisconnAsyncHandler = new WeakAsyncQueryHandler(
			AppUtils.getContext()
					.getContentResolver(), disconnQueryListener);

	/**
	 * Reads one provider row into an ImData; the cursor must already be positioned on a row, and
	 * every named column must exist or getColumnIndex returns -1 and the read fails.
	 */
	private ImData cursorToImData(Cursor c) {
		ImData nt = new ImData();
		String type = c.getString(c.getColumnIndex("type"));
		int ptype = c.getInt(c.getColumnIndex("ptype"));
		int pid = c.getInt(c.getColumnIndex("pid"));
		int status = c.getInt(c.getColumnIndex("status"));
		int width = c.getInt(c.getColumnIndex("width"));
		int height = c.getInt(c.getColumnIndex("height"));
		String msgid = c.getString(c.getColumnIndex("msgid"));
		String localid = c.getString(c.getColumnIndex("localid"));
		String title = c.getString(c.getColumnIndex("title"));
		String desciption = c.getString(c
				.getColumnIndex("desc"));
		String sendid = c.getString(c.getColumnIndex("sender"));
		String recvid = c.getString(c.getColumnIndex("reciever"));
		long sendtime = c.getLong(c.getColumnIndex("time"));
		long readtime = c.getLong(c.getColumnIndex("readtime"));
		String msg = c.getString(c.getColumnIndex("msg"));
		String url = c.getString(c.getColumnIndex("linkurl"));
		String purl = c.getString(c.getColumnIndex("imgurl"));
		float price = c.getFloat(c.getColumnIndex("price"));
		nt.setPrice(price);
		nt.setDesc(desciption);
		nt.setPic(purl);
		nt.setLinkUrl(url);
		nt.setHeight(height);
		nt.setTitle(title);
		nt.setType(type);
		nt.setLocalid(localid);
		
		nt.setMsg(msg);
		nt.setMsgid(msgid);
		// pid and ptype are stored as integers but ImData takes them as strings, so a missing
		// value becomes "0".
		nt.setPid(String.valueOf(pid));
		nt.setPtype(String.valueOf(ptype));
		nt.setReadtime(readtime);
		nt.setSendtime(sendtime);
		nt.setRecvid(recvid);
		nt.setSendid(sendid);
		nt.setStatus(status);
		nt.setHeight(height);
		nt.setWidth(width);
		// A row whose receiver is someone other than the current user was sent by this user and is
		// drawn on the self side (2); a row received by this user, or with no receiver, is drawn
		// on the partner side (1).
		if (!StringUtils.isEmpty(nt.getRecvid()) && !nt.getRecvid().equals(UserPrefs.getUserId())) {
			nt.setShowType(2);
		} else {
			nt.setShowType(1);
		}
		return nt;
	}
	
	
	/**
	 * Stores the remote interface once bound and tells the service which chat is open; onDestroy
	 * sends null to clear it.
	 */
	private ServiceConnection imConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			imRemote = ImRemote.Stub.asInterface(service);
			  sendNotice(chatId);

		};
	};

	/**
	 * Null until onServiceConnected runs; the send methods call it inside try blocks.
	 */
	private ImRemote imRemote;

	
	/**
	 * Adapter model in ascending send-time order, mixing messages (showType 1 and 2), time
	 * dividers (0) and the product link card (3).
	 */
	public List<ImData> list = new ArrayList<ImData>();

	/**
	 * Shows a product link card built from the intent extras, only when the link extra is
	 * non-empty. The card is kept in memory only, never written to the provider.
	 */
	private void addTaobaoLinkMessage(){
		String taobaoLink = getIntent().getStringExtra(EXTRA_CHAT_TAOBAO_LINK);
		if(StringUtils.isEmpty(taobaoLink))
		{
			return;
		}
		String taobaoTitle = getIntent().getStringExtra(EXTRA_CHAT_TAOBAO_TITLE);
		String taobaoPic = getIntent().getStringExtra(EXTRA_CHAT_TAOBAO_PIC);
		float price = getIntent().getFloatExtra(EXTRA_CHAT_TAOBAO_PRICE,0);
		ImData nt = new ImData();
		nt.setPic(taobaoPic);
		nt.setLinkUrl(taobaoLink);
		nt.setTitle(taobaoTitle);
		nt.setPrice(price);
		nt.setShowType(3);
		nt.setSendtime(System.currentTimeMillis());
		// Added before the first history query runs, and history rows are inserted at index 0, so
		// the card ends up below the loaded messages.
		list.add(nt);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		lastQueryTime = startTime;
		setContentView(R.layout.act_chat_room);
		chatId = getIntent().getStringExtra(EXTRA_CHAT_ID);
		if (StringUtils.isEmpty(chatId)){
			finish();
			return;
		}
		// Shared marker of the open chat; cleared again in onDestroy.
		AppState.userName = chatId;
		otherAvatar = getIntent().getStringExtra(EXTRA_CHAT_PIC);
		otherName = getIntent().getStringExtra(EXTRA_CHAT_NAME);
		// With either display field missing the partner is looked up on the server, and the
		// contact row is saved after the reply with the current time; otherwise the contact is
		// saved at once without a time.
		if(StringUtils.isEmpty(otherName)||StringUtils.isEmpty(otherAvatar))
		{
			queryOtherUser(chatId);
		}else
		{
			saveContact(false);
		}
		// Binding also registers this activity on the event bus, so the showText handlers start
		// receiving events here.
		bindImService();
		leftButton = (TextView) findViewById(R.id.chat_left_button);
		leftButton.setOnClickListener(clickListener);
		rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setOnClickListener(clickListener);
		
		titleView = (TextView) findViewById(R.id.chat_title);
		titleView.setText(otherName);
		listView = (PullToRefreshListView) findViewById(R.id.chatroomlistview);
		// Only pull-from-start is enabled; a pull down loads the next older page.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				getChatList();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.onRefreshComplete();
				
			}
			
			
		});
		listView.setVerticalFadingEdgeEnabled(false);
		
		adapter = new ChatMessageAdapter(this);
		listView.setAdapter(adapter);
		inputEdit=(EditText)findViewById(R.id.chatmsgcontent);
		faceButton=(ImageView)findViewById(R.id.chatbiaoqing);
		moreButton=(ImageView)findViewById(R.id.chatmore);
		sendButton=(TextView)findViewById(R.id.chat_send);
		emojiPanel=(LinearLayout)findViewById(R.id.lyextendbiaoqing);
		emojiPanel.setVisibility(View.GONE);
		faceLayout=(FaceRelativeLayout)findViewById(R.id.FaceRelativeLayout);
		faceLayout.setEditText(inputEdit);
		funcLayout=(LinearLayout)findViewById(R.id.lyextendfunc);
		funcLayout.setVisibility(View.GONE);
		localLayout=(LinearLayout)findViewById(R.id.chart_local);
		takeLayout=(LinearLayout)findViewById(R.id.chart_take);
		productLayout = (LinearLayout)findViewById(R.id.chart_product);
		
		moreButton.setOnClickListener(clickListener);
		faceButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		emojiPanel.setOnClickListener(clickListener);
		funcLayout.setOnClickListener(clickListener);
		localLayout.setOnClickListener(clickListener);
		takeLayout.setOnClickListener(clickListener);
		productLayout.setOnClickListener(clickListener);
		
		addTaobaoLinkMessage();
		// Loads page 0; its result is handled in queryListener.
		getChatList();
		
		
		
		
	}


	private void queryMessages(){
		// Reads this user's conversation with chatId older than startTime; LIMIT and OFFSET are
		// appended to the sort-order string, e.g. pageIndex 1 gives "time desc limit 80 offset
		// 80".
		dbAsyncHandler.startQuery(100, null, Uri.parse( ImProvider.contentUri.toString() + "/" + UserPrefs.getUserId()
				+ "/" + chatId ), null, "time < "+startTime, null, "time desc "+"limit "+pageSize+" offset "+pageIndex*pageSize);
	}
	public  void getChatList(){
		queryMessages();
	}
	
	private void queryDisconnectedMessages(){
		long now = System.currentTimeMillis();
		// Re-reads every row written since the previous re-read (or since creation) so delivery
		// statuses changed while the connection was down reach the list.
		dbDisconnAsyncHandler.startQuery(100, null, Uri.parse( ImProvider.contentUri.toString() + "/" + UserPrefs.getUserId()
						+ "/" + chatId ), null, "time >= "+lastQueryTime+" and time < "+now, null, "time desc ");
			lastQueryTime = now;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppState.userName=null;
		 sendNotice(null);
		// Mirrors onCreate, which returns before binding when chatId is empty, so unbinding only
		// happens when a bind took place.
		if (!StringUtils.isEmpty(chatId)) {
			unbindImService();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	/**
	 * Caches the views of one list row; one layout holds the partner, self, divider and
	 * product-card variants, and getView shows the one that matches the showType.
	 */
	public final class MessageViewHolder {
		public LinearLayout messageLayout,timeLayout;
		public RelativeLayout otherLayout;
		public RelativeLayout selfLayout;
		public ImageView otherAvatarView;
		public ImageView selfAvatarView;
		public TextView otherTextView;
		public TextView selfTextView;
		public ImageView otherImageView;
		public ImageView selfImageView;
		public TextView timeText,timeInfoText;
		public CheckBox selectCheck;
		public ImProductItemView selfProductView;
		public ImProductItemView otherProductView;
		public ImageView sentMark;
		
		public RelativeLayout productLinkLayout;
		public ImageView productLinkImage;
		public TextView productLinkTitle,productLinkPrice,productLinkSendButton;
		
		

	}
	
	
	
	/**
	 * Renders list directly; rows are recycled through MessageViewHolder, so every branch must set
	 * the visibility of each view it uses.
	 */
	class ChatMessageAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;

		public ChatMessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only time-divider rows (showType 0) count as enabled; message rows do not.
			return list.get(position).getShowType()==0?true:false;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImData nt=list.get(position);
			MessageViewHolder holder;
			// Inflated with a null parent, so layout params from the row's root are not applied.
			if (convertView == null) {
				holder = new MessageViewHolder();
				// 获取listitem布局文件的View
				convertView = inflater.inflate(R.layout.view_chat_content_item, null);
				// 找到组件
				holder.messageLayout=(LinearLayout)convertView.findViewById(R.id.lyfriendwkgroupcommms);
				holder.timeLayout=(LinearLayout)convertView.findViewById(R.id.lyfriendwkgrouptime);
				holder.otherLayout=(RelativeLayout)convertView.findViewById(R.id.lychatroomother);
				holder.selfLayout=(RelativeLayout)convertView.findViewById(R.id.lychatroomself);
				
				holder.productLinkLayout = (RelativeLayout)convertView.findViewById(R.id.rv_tmp_product_link);
				holder.productLinkImage = (ImageView)convertView.findViewById(R.id.mprd_img_c);
				holder.productLinkTitle = (TextView)convertView.findViewById(R.id.mprd_intro_c);
				holder.productLinkPrice = (TextView)convertView.findViewById(R.id.mprd_price_c);
				holder.productLinkSendButton = (TextView)convertView.findViewById(R.id.mprd_send);
				
				holder.otherAvatarView=(ImageView)convertView.findViewById(R.id.chatroomotherimg);
				holder.selfAvatarView=(ImageView)convertView.findViewById(R.id.chatroomselfimg);
				holder.otherTextView=(TextView)convertView.findViewById(R.id.chatroomothermsg);
				holder.selfTextView=(TextView)convertView.findViewById(R.id.chatroomselfmsg);
				holder.otherImageView=(ImageView)convertView.findViewById(R.id.chatroom_other_msg_img);
				holder.selfImageView=(ImageView)convertView.findViewById(R.id.chatroom_self_msg_img);
		
				holder.timeText=(TextView)convertView.findViewById(R.id.chatroomitemtime);
				holder.timeInfoText=(TextView)convertView.findViewById(R.id.chatroomitemtime_info);
				holder.selectCheck=(CheckBox)convertView.findViewById(R.id.chatroomcheck);
				holder.selfProductView=(ImProductItemView)convertView.findViewById(R.id.chatroom_self_testgif);
				holder.otherProductView=(ImProductItemView)convertView.findViewById(R.id.chatroom_other_testgif);
				holder.sentMark=(ImageView)convertView.findViewById(R.id.chatroomselfcontent_suc);
				
				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}
			
			// When selection is on, only the selected row is checked here; other recycled rows
			// keep whatever checked state they had before.
			if (selectedPosition == -1) {
				holder.selectCheck.setVisibility(View.GONE);
			} else {
				holder.selectCheck.setVisibility(View.VISIBLE);
				if (selectedPosition == position) {
					holder.selectCheck.setChecked(true);
				}
			}
			// The card's send button sends the product link as a plain text message through
			// sendText.
			holder.productLinkSendButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					sendText(nt.getLinkUrl());
					
				}});
			
			
			// 1 = partner message, 2 = own message, 0 = time divider, 3 = product link card; any
			// other value leaves the recycled row as it was.
			switch (nt.getShowType()) {
			case 1:
				holder.messageLayout.setVisibility(View.VISIBLE);
				holder.timeLayout.setVisibility(View.GONE);
				holder.otherLayout.setVisibility(View.VISIBLE);
				holder.selfLayout.setVisibility(View.GONE);
				holder.productLinkLayout.setVisibility(View.GONE);
				// Inner views are switched only for the types "image", "text" and "product"; an
				// empty or other type keeps the recycled row's inner views.
				if (StringUtils.isNotEmpty(nt.getType())) {
					System.out.println("5555   nt.getType():" + nt.getType());
					if (nt.getType().equals("image")) {
						holder.otherImageView.setVisibility(View.VISIBLE);
						holder.otherTextView.setVisibility(View.GONE);
						holder.otherProductView.setVisibility(View.GONE);
						// The image is loaded only for URLs starting with "http"; otherwise the
						// recycled ImageView keeps its previous image.
						if (StringUtils.isNotEmpty(nt.getLinkUrl()) && nt.getLinkUrl().startsWith("http")) {
							ImageLoader.getInstance().displayImage(nt.getLinkUrl(), holder.otherImageView,
									ImageOptions.getPlainOptions());
						}

					} else if (nt.getType().equals("text")) {
						holder.otherImageView.setVisibility(View.GONE);
						holder.otherTextView.setVisibility(View.VISIBLE);
						holder.otherProductView.setVisibility(View.GONE);
						setRichText(holder.otherTextView, getChatShowMsg(ChatRoomAcitivty.this, nt.getMsg()));
					} else if (nt.getType().equals("product")) {
						holder.otherImageView.setVisibility(View.GONE);
						holder.otherTextView.setVisibility(View.GONE);
						holder.otherProductView.setVisibility(View.VISIBLE);
						DebugLog.log("5555   nt.getlink():" + nt.getLinkUrl());
						holder.otherProductView.bindData(nt, position);
					}

				}

				if (StringUtils.isNotEmpty(otherAvatar)) {
					ImageLoader.getInstance().displayImage(otherAvatar, holder.otherAvatarView, ImageOptions.getPlainOptions());
				} else {
					holder.otherAvatarView
							.setImageResource(R.drawable.ic_customer_not_found);
				}
				break;
			case 2:
				holder.messageLayout.setVisibility(View.VISIBLE);
				holder.timeLayout.setVisibility(View.GONE);
				holder.otherLayout.setVisibility(View.GONE);
				holder.selfLayout.setVisibility(View.VISIBLE);
				holder.productLinkLayout.setVisibility(View.GONE);
				if (StringUtils.isNotEmpty(nt.getType())) {
					if (nt.getType().equals("image")) {
						holder.selfImageView.setVisibility(View.VISIBLE);
						holder.selfTextView.setVisibility(View.GONE);
						holder.selfProductView.setVisibility(View.GONE);
						if (StringUtils.isNotEmpty(nt.getLinkUrl()) && nt.getLinkUrl().startsWith("http")) {
							ImageLoader.getInstance().displayImage(nt.getLinkUrl(), holder.selfImageView,
									ImageOptions.getPlainOptions());
						}

					} else if (nt.getType().equals("text")) {
						holder.selfImageView.setVisibility(View.GONE);
						holder.selfTextView.setVisibility(View.VISIBLE);
						holder.selfProductView.setVisibility(View.GONE);
						setRichText(holder.selfTextView, getChatShowMsg(ChatRoomAcitivty.this, nt.getMsg()));
					} else if (nt.getType().equals("product")) {
						holder.selfImageView.setVisibility(View.GONE);
						holder.selfTextView.setVisibility(View.GONE);
						holder.selfProductView.setVisibility(View.VISIBLE);
						holder.selfProductView.bindData(nt, position);
					}
				}

				if (StringUtils.isNotEmpty(UserPrefs.getUserAvatar())) {
					ImageLoader.getInstance().displayImage(UserPrefs.getUserAvatar(), holder.selfAvatarView,
							ImageOptions.getPlainOptions());
				} else {
					holder.selfAvatarView
							.setImageResource(R.drawable.ic_customer_not_found);
				}
				// The sent mark shows only for status 2, the value saveImMessage stores for local
				// sends.
				if (nt.getStatus() != null && nt.getStatus() == 2) {
					holder.sentMark.setVisibility(View.VISIBLE);
				} else {
					holder.sentMark.setVisibility(View.GONE);
				}
				break;
			// Divider rows show the formatted send time, plus the message text when the row
			// carries one.
			case 0:
				holder.messageLayout.setVisibility(View.GONE);
				holder.productLinkLayout.setVisibility(View.GONE);
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.timeText
						.setText(MessageContactItemView.formatTime(ChatRoomAcitivty.this, nt.getSendtime()));
				if (StringUtils.isEmpty(nt.getMsg())) {
					holder.timeInfoText.setVisibility(View.GONE);
				} else {
					holder.timeInfoText.setVisibility(View.VISIBLE);
					holder.timeInfoText.setText(nt.getMsg());
				}

				break;
			// Product card from the launch intent; the price goes through
			// PriceFormatter.yuanPrice.
			case 3:
				DebugLog.log("111111 tyessssss"+nt.getTitle()+" price:"+nt.getPrice());
				holder.messageLayout.setVisibility(View.GONE);
				holder.timeLayout.setVisibility(View.GONE);
				holder.otherLayout.setVisibility(View.GONE);
				holder.selfLayout.setVisibility(View.GONE);
				holder.productLinkLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(nt.getPic(), holder.productLinkImage,ImageOptions.getPlainOptions());
				holder.productLinkTitle.setText(nt.getTitle());
				holder.productLinkPrice.setText(PriceFormatter.yuanPrice(nt.getPrice()));
				break;
			}

			// Image clicks open ImageGalleryActivity with a one-item list holding this message's
			// URL; listeners are re-set on every bind so recycled views point at the current
			// message.
			holder.otherImageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatRoomAcitivty.this,ImageGalleryActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(nt.getLinkUrl());
					intent.putStringArrayListExtra("image_list", urls);
					startActivity(intent);
				}
				
			});
			holder.selfImageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatRoomAcitivty.this,ImageGalleryActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(nt.getLinkUrl());
					intent.putStringArrayListExtra("image_list", urls);
					startActivity(intent);
				}
				
			});
			return convertView;
		}

		

		


	}

	private void setRichText(TextView v,SpannableStringBuilder sp){
		if(sp!=null){
			v.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String link = ((TextView)v).getText().toString();
					if(link.toLowerCase().startsWith("http://")){
						Intent intent = new Intent(ChatRoomAcitivty.this, ItemWebActivity.class);
						intent.putExtra("url", link);
						startActivity(intent);
					}
					
				}});
			v.setText(sp);
		if (!sp.toString().toLowerCase().startsWith("http://")) {
			
			v.setAutoLinkMask(Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES);
			v.setMovementMethod(LinkMovementMethod.getInstance());

			
		} else {
			v.setMovementMethod(null);
		}
		}
	}

	/**
	 * Contact writes need no callback, so the static contact handler is given listeners that do
	 * nothing.
	 */
	private static WeakAsyncQueryHandler.AsyncListener emptyListener = new WeakAsyncQueryHandler.AsyncListener() {

		@Override
		public void onInsertComplete2(int token, Object cookie, Uri uri) {

		}

		@Override
		public void onQueryComplete2(int token, Object cookie, Cursor c) {

		}

	};
	public static WeakAsyncQueryHandler dbContactAsyncHandler = new WeakAsyncQueryHandler(AppUtils
																								  .getContext()
																								  .getContentResolver(),
			emptyListener);


	/**
	 * Forwards the open chat id (or null) to the service; does nothing before the service is
	 * connected, and remote exceptions are discarded.
	 */
	private void sendNotice(String title){
		try {
			if(imRemote!=null)
			imRemote.sendNotice(title);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Inserts the outgoing message under this user and its receiver, with status forced to "2",
	 * the status that shows the sent mark.
	 */
	private void saveImMessage(ImData nt){
		ContentValues values = ImDbHelper.toContentValues(nt);
		values.put("status", "2");
		DebugLog.log("11111 test im start"+ImProvider.contentUri.toString() + "/" + UserPrefs.getUserId()
				+ "/" + nt.getRecvid());
		dbAsyncHandler.startInsert(100, null, Uri.parse( ImProvider.contentUri.toString() + "/" + UserPrefs.getUserId()
				+ "/" + nt.getRecvid() ), values);
		DebugLog.log("11111 test im end");
	}
	
	/**
	 * Writes a contact summary for the partner with zero unread and the message time; the
	 * last-message text is the text body, or a fixed label for image and product messages.
	 */
	private void saveContactMessage(ImData nt) {
		ContactMsg contact = new ContactMsg();
		contact.setName(otherName);
		contact.setId(chatId);
		contact.setAvatar(otherAvatar);
		contact.setUnreadNum(0);
		// getType must be non-null here; every send path sets it before calling.
		if (nt.getType().equals("text")) {
			contact.setLastMsg(nt.getMsg());
		} else if (nt.getType().equals("image")) {
			contact.setLastMsg("[图片]");
		}else if (nt.getType().equals("product")) {
			contact.setLastMsg("[商品]");
		}
		contact.setTime(nt.getSendtime());
		ContentValues values = ContactDbHelper.toContentValues(contact);
		DebugLog.log("11111111 test start  contact");
		
		
		dbContactAsyncHandler.startInsert(100, null,
				Uri.parse(ContactProvider.contentUri.toString() + "/"
								  + UserPrefs.getUserId()), values);
		DebugLog.log("11111111 test end  contact ");
	
	}
	
	/**
	 * Writes the partner's name and avatar with zero unread; the time is set only when updateTime
	 * is true, otherwise it is left to ContactDbHelper's handling of an unset time.
	 */
	private void saveContact(boolean updateTime){
		
		ContactMsg contact = new ContactMsg();
		contact.setName(otherName);
		contact.setId(chatId);
		contact.setUnreadNum(0);
		if(updateTime){
			contact.setTime(System.currentTimeMillis());
		}
		contact.setAvatar(otherAvatar);
		ContentValues values = ContactDbHelper.toContentValues(contact);
		
		
		dbContactAsyncHandler.startInsert(100, null,
				Uri.parse(ContactProvider.contentUri.toString() + "/"
								  + UserPrefs.getUserId()), values);
		
		
	}
	
	 /**
	  * Fetches the partner's name and shop logo from the server and then saves the contact.
	  */
	 private void queryOtherUser(String uid)
	    {
		 QueryUserParams p = new QueryUserParams();
		 // chatId must be a decimal integer; Integer.valueOf throws NumberFormatException
		 // otherwise.
		 p.setUid(Integer.valueOf(uid));
		 WeimaiHttpResponseHandler handlerClick = new WeimaiHttpResponseHandler<CommonApiResult<SimpleUserInfo>>() {

				@Override
				public void onSuccess(CommonApiResult<SimpleUserInfo> result) {
					if(result.getData()!=null)
					{
						SimpleUserInfo info = result.getData();
						otherName=info.getUsername();
						otherAvatar=info.getShoplogo();
						titleView.setText(otherName);
						DebugLog.log("77777777777777  otherName:"+otherName+"  "+otherAvatar);
						// Runs only when the reply carries data; a success with null data saves
						// nothing.
						saveContact(true);
					}
					
				}

				@Override
				public void onFailure(int code, CommonApiResult<SimpleUserInfo> result) {
					// On failure the contact is still saved, with whatever name and avatar the
					// intent supplied (possibly empty).
					saveContact(true);
					DebugLog.log("77777777777777  faield:");
				}
		 };
		 QueryUserAcc acc = new QueryUserAcc(p, handlerClick);
		 acc.access();
	    }
	
	/**
	 * Converts emoji codes in the text into a styled SpannableStringBuilder through EmojiParser;
	 * used for both sides of the chat.
	 */
	public static SpannableStringBuilder getChatShowMsg(Context context,
			String text) {

		return EmojiParser.getInstance(context).convertToEmoji(text);
	}

	/**
	 * BIND_AUTO_CREATE starts ImService if it is not running; onServiceConnected completes later
	 * and sets imRemote.
	 */
	private void bindImService() {
		DebugLog.log("11111111 test bind service");
		bindService(new Intent(this, ImService.class), imConnection,
					BIND_AUTO_CREATE);
		// Set while this chat is bound and reset in unbindImService.
		MainActivityV3.sPreventEventByOther = true;
		HermesEventBus.getDefault().register(this);	
	}

	/**
	 * Undoes each step of bindImService; the activity stops receiving bus events after this.
	 */
	private void unbindImService() {
		unbindService(imConnection);
		HermesEventBus.getDefault().unregister(this);
		MainActivityV3.sPreventEventByOther = false;
	}

	/**
	 * Needs a fresh temp file even though the gallery does not write to it; saveImageFromIntent
	 * later copies the picked image into it.
	 */
	private void openGallery() {
		boolean success = prepareTempFile();
		if (!success) {
			Toast.makeText(this, R.string.sdcard_unavailable_error,
						Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			Intent wrapperIntent = Intent.createChooser(intent, "请选择照片");
			// Request code 1001; the picked content Uri arrives in onActivityResult.
			startActivityForResult(wrapperIntent, 1001);
		}
	}

	/**
	 * The camera writes its photo straight into tempFile via EXTRA_OUTPUT; the result arrives with
	 * request code 1000.
	 */
	private void openCamera() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		boolean success = prepareTempFile();
		if (!success) {
			Toast.makeText(this, R.string.sdcard_unavailable_error,
						Toast.LENGTH_LONG).show();
		} else {
			try {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 1000);
			} catch (Exception e) {
				Log.e("", "change shop background error.", e);
				return;
			}
		}
	}
	
	/**
	 * Copies the picked image into tempFile and uploads it; any failure is logged and nothing is
	 * uploaded. Both streams are closed in finally whether or not the copy succeeds.
	 */
	private void saveImageFromIntent(Intent data) {
		InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
        	 inputStream = this.getContentResolver().openInputStream(data.getData());
        	 fos = new FileOutputStream(tempFile);
        	 // The buffer is the stream's available() estimate or 8192 bytes, whichever is larger.
        	 byte[] buf = new byte[Math.max(inputStream.available(), 8192)];
        	 int readed = -1;
        	 while((readed = inputStream.read(buf)) != -1){
        		 fos.write(buf,0,readed);
        	 }
        	 uploadTempFile();

        } catch (Exception ex) {
            Log.e("", "Error while creating temp file", ex);
        } finally {
        	 try {
	             if (fos != null) {
	                 fos.close();
	             }
	             if (inputStream != null) {
	                 inputStream.close();
	             }
              } catch (IOException ex) { }
        }
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise deletes the previous temp file,
	 * makes sure the storage folder exists and names a new file after the current milliseconds;
	 * the file itself is not created here.
	 */
	private File createTempFile() {
		boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment
																	.getExternalStorageState());
		if (!mediaMounted) {
			return null;
		} else {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}

			// 创建用来保存照片的文件
			String storageDirectory = Environment.getExternalStorageDirectory()
					+ File.separator + "shopchat";
			File salesDir = new File(storageDirectory);
			if (!salesDir.exists()) {
				salesDir.mkdir();
			}

			tempFile = new File(salesDir, "tmp_" + System.currentTimeMillis()
					+ ".jpg");
			return tempFile;
		}

	}

	/**
	 * True only when storage is mounted and createNewFile created the file; createNewFile returns
	 * false if a file of that name already exists.
	 */
	private boolean prepareTempFile() {
		boolean success = false;

		if (createTempFile() != null) {
			try {
				success = tempFile.createNewFile();
			} catch (Exception ex) {
				Log.e("", "create output file error", ex);
			}
		}
		return success;
	}
	
	/**
	 * Uploads whatever tempFile currently holds; must be called after a pick or capture has set
	 * it.
	 */
	private void uploadTempFile(){
		uploadImage(tempFile.getAbsolutePath());
		
	}
	
	    /**
	     * Uploads the image at imgPath; on success the returned URL is sent as an image message
	     * and the temp file deleted. A failure only logs, so the temp file stays.
	     */
	    private void uploadImage(String imgPath)
	    {
	    	UploadImageParams p = new UploadImageParams();
	    	p.setImgPath(imgPath);
	    	WeimaiHttpResponseHandler handlerClick = new WeimaiHttpResponseHandler<CommonApiResult<String>>() {

	    		@Override
	    		public void onSuccess(CommonApiResult<String> result) {
	    			if(result.getData()!=null)
	    			{
	    				DebugLog.log("777777     image data"+result.getData());
	    				String url = result.getData();
	    				sendImage(url);
	    				 if (tempFile != null && tempFile.exists()) {
	    				        tempFile.delete();
	    				      }
	    			}
	    			
	    		}

	    		@Override
	    		public void onFailure(int code, CommonApiResult<String> result) {
	    			DebugLog.log("777777     image failed");
	    		}
	    	};
	    	UploadImageAcc acc = new UploadImageAcc(p, handlerClick);
	    	acc.access();
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data){
	      super.onActivityResult(requestCode, resultCode, data);
	      // Cancelled or failed results are ignored, so no upload happens and the temp file stays.
	      if(resultCode==RESULT_OK){
	        switch(requestCode){
	          // 1001 gallery pick, 1000 camera capture, 1007 upload when an "image-path" extra is
	          // present, 2100 product chosen in SearchProductImActivity.
	          case 1001:
	        	saveImageFromIntent(data);
	            break;
	          case 1000:
	        	uploadTempFile();
	            break;
	          case 1007:
	        	  if (data.getStringExtra("image-path") != null) {
	        		  uploadImage(tempFile.getAbsolutePath());
	      				}
	            break;
	          case 2100:
	        	  ProductInfoMiddle product = (ProductInfoMiddle)data.getSerializableExtra("product");
	        	  if(product!=null){
	        		  sendProduct(product);
	        	  }
	        	  break;
	        }
	      }
	    }
	
	@SuppressLint("SimpleDateFormat")
	private void sendImage(String url){
		try {
			hideBottomLayout();
			ImData nt = new ImData();
			nt.setLinkUrl(url);
			nt.setSendid(UserPrefs.getPlatSinaUserId());
			nt.setRecvid(chatId);
			nt.setType("image");
			nt.setShowType(2);
			long nowTime = System.currentTimeMillis();
			nt.setSendtime(nowTime);
			// Fixed width and height are stored with every image message.
			nt.setWidth(186);
			nt.setHeight(172);
			// Local id combines the send second, the sender id and a value from 0 to 999998 drawn
			// from a Random seeded with the send time; disconnQueryListener matches rows by this
			// id.
			nt.setLocalid((nowTime/1000)+UserPrefs.getPlatSinaUserId()+new Random(nowTime).nextInt(999999));
			saveContactMessage(nt);
			saveImMessage(nt);
			afterSend(nt);
			list.add(nt);
			adapter.notifyDataSetChanged();
			inputEdit.setText("");
			
			// The JSON goes out last, after the message is already in the provider with status 2
			// and shown in the list.
			String json  = MessageJson.buildMessageFromData(nt);
			imRemote.sendMessage(json);
		} catch (Exception e) {
		}
	}
	
	

	/**
	 * Sends the input box's text; sendText clears the box after success.
	 */
	private void sendInputText() {
		String text = inputEdit.getText().toString();
		sendText(text);
	}

	/**
	 * Empty text only shows a toast. Otherwise the steps match sendImage (database writes, list
	 * append, clear input, JSON to the service), and exceptions are printed.
	 */
	private void sendText(String text) {
		if (StringUtils.isEmpty(text)) {
			
			ToastUtils.showToast(this, R.drawable.ic_toast_failed, "请输入发送内容");
		} else
			try {
				hideBottomLayout();
				
				ImData nt = new ImData();
				nt.setMsg(text);
				nt.setSendid(UserPrefs.getPlatSinaUserId());
				nt.setRecvid(chatId);
				nt.setType("text");
				nt.setShowType(2);
				long nowtime = System.currentTimeMillis();
				nt.setSendtime(nowtime);
				nt.setLocalid((nowtime/1000)+UserPrefs.getPlatSinaUserId()+new Random(nowtime).nextInt(999999));
				saveContactMessage(nt);
				saveImMessage(nt);
				afterSend(nt);
				list.add(nt);
				adapter.notifyDataSetChanged();
				inputEdit.setText("");
				String json  = MessageJson.buildMessageFromData(nt);
				imRemote.sendMessage(json);
				DebugLog.log("11111111 test333 send "+json);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Sends a product picked in SearchProductImActivity as a "product" message, with the same
	 * steps as sendText; exceptions are discarded.
	 */
	private void sendProduct(ProductInfoMiddle product) {
		try {
			hideBottomLayout();
			long nowtime = System.currentTimeMillis();
			
			ImData nt = new ImData();
			nt.setPrice(product.getPrice());
			nt.setTitle(product.getItemName());
			nt.setLinkUrl(product.getItem_url());
			nt.setPic(product.getImg());
			nt.setSendid(UserPrefs.getPlatSinaUserId());
			nt.setRecvid(chatId);
			nt.setDesc("");
			nt.setType("product");
			nt.setShowType(2);
			nt.setSendtime(nowtime);
			nt.setPrice(product.getPrice());
			nt.setLocalid((nowtime/1000)+UserPrefs.getPlatSinaUserId()+new Random(nowtime).nextInt(999999));
			saveContactMessage(nt);
			saveImMessage(nt);
			afterSend(nt);
			list.add(nt);
			adapter.notifyDataSetChanged();
			inputEdit.setText("");
			String json  = MessageJson.buildMessageFromData(nt);
			imRemote.sendMessage(json);
		} catch (Exception e) {
		}
	}
	
	
	
	private void afterSend(ImData nt) {
	}

	/**
	 * Inserts after the last entry with an earlier send time, scanning from the end. Times [10,
	 * 20, 30] with 25: the scan stops at index 1, so 25 goes to index 2. An equal time goes before
	 * the existing entry; an empty list or an earliest time goes to index 0.
	 */
	private void insertSorted(ImData nt) {
		int size = list.size();
		int i = size - 1;
		for (; i >= 0; i--) {
			if (list.get(i).getSendtime() < nt.getSendtime()) {
				break;
			}
		}
		if (i < 0) {
			list.add(0, nt);
		} else if (i + 1 < size) {
			list.add(i + 1, nt);
		} else if (i + 1 >= size) {
			list.add(nt);
		}
	}

	/**
	 * Posts a system notification for a message from someone other than the open partner; tapping
	 * it opens this activity for the sender.
	 */
	private void notifyNewMessage(ImData nt) {
		Intent intent = new Intent(this, ChatRoomAcitivty.class);
		intent.putExtra(EXTRA_CHAT_ID, nt.getSendid());
		// A random request code keeps each notification's PendingIntent distinct, so one chat's
		// intent does not replace another's extras.
		PendingIntent pintent = PendingIntent.getActivity(this, new Random().nextInt(), intent, 0);
		String word = "";
		if (nt.getType().equals("text")) {
			word = nt.getMsg();
		} else if (nt.getType().equals("image")) {
			word = "[图片]";
		}else if (nt.getType().equals("product")) {
			word = "[商品]";
		}
		NetworkUtil.showNotification(this, word,pintent);

	}

	/**
	 * Hides the soft keyboard attached to the given view's window.
	 */
	public void hiddenInputType(Context context, View editText) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * Closes both bottom panels; every send path calls it first.
	 */
	public void hideBottomLayout(){
		emojiPanel.setVisibility(View.GONE);
		funcLayout.setVisibility(View.GONE);
	}
	

	/**
	 * The emoji and function panels exclude each other: opening one always hides the other.
	 */
	private void toggleFaceLayout(){
		funcLayout.setVisibility(View.GONE);
		if(emojiPanel.getVisibility() == View.GONE){
			emojiPanel.setVisibility(View.VISIBLE);
		}else{
			emojiPanel.setVisibility(View.GONE);
		}
	}
	
	private void toggleMoreLayout(){
		emojiPanel.setVisibility(View.GONE);
		if(funcLayout.getVisibility() == View.GONE){
			funcLayout.setVisibility(View.VISIBLE);
		}else{
			funcLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * A connection-close event from the service triggers a status re-read of rows written since
	 * the previous re-read.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showText(ImClose nt) {
		DebugLog.log("11111  showText ImClose");
		queryDisconnectedMessages();
	}
	
	/**
	 * Handles an incoming message on the main thread; events without a sender are dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showText(ImData nt) {
		if(nt!=null&&nt.getSendid()!=null){
		   DebugLog.log("11111 chat SecondActivity receives an event: " + nt.getSendid()
					+ " chatid:"+chatId + "   type:" +
					nt.getType()+"   type:"+nt.getLinkUrl());
		   // Incoming messages are always drawn on the partner side.
		   nt.setShowType(1);
		   // Only messages from the open partner join the list, placed by send time; messages from
		   // anyone else become a notification.
		   if(nt.getSendid().equals(chatId)){
		     insertSorted(nt);
		   	 adapter.notifyDataSetChanged();
		   }else{
		     notifyNewMessage(nt);
		   }
		} 
		
		}
}
