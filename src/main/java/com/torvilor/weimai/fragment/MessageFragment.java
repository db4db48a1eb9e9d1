/*
 * Builds the message screen: a pull-to-refresh list with a header that holds a system-notice row
 * and an order-message row, followed by one row per chat contact. Contacts come from an
 * asynchronous content-provider query for the current user. Its callback merges the pending
 * entries in AppUtils.contactMsgs with the stored rows into the shared contacts list, which the
 * adapter reads directly. Rows with no name start a per-user network lookup, counted by
 * pendingCount so the list is redrawn when the last lookup finishes. Two other requests fill the
 * header rows, and onCreateView must set rootView before onViewCreated calls initListView.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.OrderMsgListActivity;
import com.torvilor.weimai.activity.SystemMsgListActivity;
import com.torvilor.weimai.dto.v4.ContactMsg;
import com.torvilor.weimai.dto.v4.ListForResult;
import com.torvilor.weimai.dto.v4.OrderMessage;
import com.torvilor.weimai.dto.v4.SimpleUserInfo;
import com.torvilor.weimai.dto.v4.SystemMessage;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.StatsUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.OrderMessageAcc;
import com.torvilor.weimai.net.acc.QueryUserAcc;
import com.torvilor.weimai.net.acc.SystemMessageListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.QueryUserParams;
import com.torvilor.weimai.net.requestparams.SystemMessageListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.ResultDataResult;
import com.torvilor.weimai.provider.ContactProvider;
import com.torvilor.weimai.provider.WeakAsyncQueryHandler;
import com.torvilor.weimai.provider.WeakAsyncQueryHandler.AsyncListener;
import com.torvilor.weimai.widget.MessageContactItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.Mode;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class MessageFragment extends BaseFragment {

	protected PullToRefreshListView messageList;
	private MessageAdapter adapter;
	private LinearLayout sysHeaderView;

	/**
	 * Header rows whose view tags hold the id of the latest message shown in them; the click
	 * handlers read that tag back to update the notice flag.
	 */
	private MessageContactItemView sysItem;
	private MessageContactItemView orderItem;
	private View rootView;

	/**
	 * Does nothing, so titles passed in are ignored; the title bar is set once in onViewCreated.
	 */
	@Override
	public void setTitle(String message) {
	}

	/**
	 * Starts both header requests; each finishes asynchronously and fills its row through
	 * showOrderMessage or showSystemMessage.
	 */
	public void loadData() {
		loadOrderMessages();
		loadSystemMessages();
	}

	/**
	 * Built in the instance initializer with queryCallback, so every query started here reports
	 * back to onQueryComplete2.
	 */
	public WeakAsyncQueryHandler contactQuery;

	public void queryContacts() {

		// Appends the user id to the provider URI, for example the content URI plus "/42" for user
		// 42, and sorts newest first by the time column; the token 100 is not checked by the
		// callback.
		contactQuery.startQuery(100, null, Uri.parse(ContactProvider.contentUri.toString() + "/" + UserPrefs.getUserId()), null, null, null,
				"time desc");
	}

	/**
	 * Shared by the query callback, the user-lookup handlers and the adapter; changes show on
	 * screen only after notifyDataSetChanged.
	 */
	private List<ContactMsg> contacts = new ArrayList<ContactMsg>();

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		DebugLog.log("11111111111111111 onHiddenChanged "+hidden);
		// Re-queries when the fragment is shown again after being hidden, a change that does not
		// go through onResume.
		if(!hidden){
			queryContacts();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		queryContacts();
	}

	public void forceRefresh(){
		DebugLog.log("11111111111111111 force felsh");
		queryContacts();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initTitleBar(view, "消息");

		initListView();

		// onResume also queries, so a newly created view is queried twice.
		queryContacts();

	}


	protected void initListView() {
		// Below KitKat the status_pad view is hidden.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			rootView.findViewById(R.id.status_pad).setVisibility(View.GONE);
		}

		messageList = (PullToRefreshListView) rootView.findViewById(R.id.lst_msg);

		// BOTH enables pull-down and pull-up; pull-down reloads the header and the contacts, while
		// pull-up only re-queries contacts and does no paging.
		messageList.setMode(Mode.BOTH);
		messageList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MessageFragment.this.queryContacts();
				loadSystemMessages();
				loadOrderMessages();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MessageFragment.this.queryContacts();
			}
		});

		// The header is built once per fragment instance; because these fields outlive the view, a
		// recreated view reuses the same header and rows.
		if (sysHeaderView == null) {

			sysHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_sys_header, null, false);

			sysItem = (MessageContactItemView) sysHeaderView.findViewById(R.id.msg_header_sys);
			sysItem.setImg(R.drawable.ic_system_notify);
			sysItem.setNick("系统通知");
			// Called only after sysItem is assigned, because the response handler writes into
			// sysItem.
			loadSystemMessages();

			sysItem.showGapLine();
			sysItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is set by showSystemMessage to the message id, so null means no
					// system message has been shown yet; clicking writes flag "1" for that id,
					// where a newly loaded message writes "0".
					if(v.getTag()!=null){
						DebugLog.log("999999999 SYS N"+v.getTag());
						AppUtils.updateSysNoticeFlag(v.getTag().toString(),"1");
					}else{
						DebugLog.log("999999999 SYS NULL");
					}
					Intent intent = new Intent(getActivity(), SystemMsgListActivity.class);
					startActivity(intent);
				}
			});

			orderItem = (MessageContactItemView) sysHeaderView.findViewById(R.id.msg_header_order);
			orderItem.setImg(R.drawable.ic_message_order_default);
			orderItem.setNick("订单消息");
			loadOrderMessages();

			orderItem.showGapLine();

			orderItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same pattern as the system row, using the order id set by showOrderMessage
					// and the alt notice flag.
					if(v.getTag()!=null){
						DebugLog.log("999999999 ORDERL"+v.getTag());
						AppUtils.updateAltNoticeFlag(v.getTag().toString(),"1");
					}else{
						DebugLog.log("999999999 ORDER NULL");
					}
					Intent intent = new Intent(getActivity(), OrderMsgListActivity.class);
					startActivity(intent);
				}
			});
		}

		// Added before setAdapter, which ListView requires for header views on releases before
		// KitKat.
		messageList.getRefreshableView().addHeaderView(sysHeaderView);
		adapter = new MessageAdapter();
		messageList.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_message, container, false);
		return rootView;
	}

	/**
	 * Two view types: type 1 is a single placeholder row while contacts is empty, type 0 is a
	 * contact row. For example, 0 contacts gives count 1 with type 1, and 3 contacts gives count 3
	 * with type 0.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (contacts.isEmpty()) {
				return 1;
			}
			return 0;
		}

		@Override
		public int getCount() {
			return contacts.isEmpty() ? 1 : contacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; getView binds rows straight from contacts by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup group) {

			if (contacts.isEmpty()) {
				if (v == null) {
					v = View.inflate(getActivity(), R.layout.vw_msg_empty, null);
				}
			} else {
				// Recycled views are handed back only for the same view type, so a type-0
				// convertView is a MessageContactItemView.
				MessageContactItemView view = (MessageContactItemView) v;
				if (view == null) {
					view = new MessageContactItemView(getActivity());
				}
				view.setContact(contacts.get(position), position);
				v = view;
			}

			return v;
		}
	}

	/**
	 * Counts user lookups still in flight: incremented before each loadUserInfo call and
	 * decremented in that lookup's onFinish.
	 */
	private AtomicInteger pendingCount = new AtomicInteger(0);

	private AsyncListener queryCallback = new AsyncListener() {

		@Override
		public void onQueryComplete2(int token, Object cookie, Cursor cursor) {
			// A null cursor skips the whole update, leaving contacts as it was.
			if(cursor!=null) {
				contacts.clear();

				// Pending new IM messages come first; stored contacts matching them update those entries in place
				if (AppUtils.contactMsgs != null && AppUtils.contactMsgs.size() > 0) {
					contacts.addAll(AppUtils.contactMsgs);
				}

				while (cursor.moveToNext()) {
					ContactMsg ctt = new ContactMsg();
					String id = cursor.getString(cursor.getColumnIndex("id"));
					// Rows whose id is empty or the literal text "null" are skipped.
					if (!StringUtils.isEmpty(id) && !id.equals("null")) {
						boolean inNew = false;
						// When a pending entry has the same id, the stored fields are written into
						// that object, which is already in contacts, so it is not added twice. For
						// example, pending A and B with stored rows B and C give A, B updated from
						// the store, then C.
						for (int i = 0; i < AppUtils.contactMsgs.size(); i++) {
							if (AppUtils.contactMsgs.get(i).getId().equals(id)) {
								inNew = true;
								ctt = AppUtils.contactMsgs.get(i);
								break;
							}
						}

						String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
						String name = cursor.getString(cursor.getColumnIndex("name"));
						String shop = cursor.getString(cursor.getColumnIndex("shopurl"));
						String msg = cursor.getString(cursor.getColumnIndex("msg"));
						long time = cursor.getLong(cursor.getColumnIndex("time"));
						// The state column is used as the unread count.
						int unreadMagsCount = cursor.getInt(cursor.getColumnIndex("state"));

						ctt.setId(id);
						ctt.setAvatar(avatar);
						ctt.setName(name);
						ctt.setShop(shop);
						ctt.setLastMsg(msg);
						ctt.setTime(time);
						ctt.setUnreadNum(unreadMagsCount);

						if (!inNew) {
							contacts.add(ctt);
						}

						// Checked after the stored name is applied, so only contacts still
						// nameless start a lookup.
						if (StringUtils.isEmpty(ctt.getName())) {
							pendingCount.incrementAndGet();
							loadUserInfo(ctt.getId());
						}
					}
				}

				// Clearing after the merge means the next query gets these entries only through
				// the provider.
				AppUtils.contactMsgs.clear();

				adapter.notifyDataSetChanged();
				messageList.onRefreshComplete();
				DebugLog.log("11111  list count:" + contacts.size());
			}
		}

		@Override
		public void onInsertComplete2(int token, Object cookie, Uri uri) {
			messageList.onRefreshComplete();
		}
	};

	{
		// The instance initializer runs at construction, before any lifecycle callback, so
		// contactQuery exists when queryContacts first runs.
		contactQuery = new WeakAsyncQueryHandler(AppUtils.getContext().getContentResolver(), queryCallback);
	}

	/**
	 * Looks up one user by id and copies the username and shop logo into the matching contact as
	 * its name and avatar. It does not redraw the list itself; onFinish does that when
	 * pendingCount reaches zero.
	 */
	private void loadUserInfo(String uid) {
		QueryUserParams queryUserParams = new QueryUserParams();
		// The id string must parse as an integer.
		queryUserParams.setUid(Integer.valueOf(uid));
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onSuccessResult(CommonApiResult<SimpleUserInfo> result) {
				if (result.getData() != null) {
					SimpleUserInfo userInfo = result.getData();
					int len = contacts.size();
					for (int i = 0; i < len; i++) {
						if (contacts.get(i).getId().equals(uid)) {
							DebugLog.log("111111111111  uid:" + uid + " uname " + userInfo.getUsername());
							contacts.get(i).setName(userInfo.getUsername());
							contacts.get(i).setAvatar(userInfo.getShoplogo());
							break;
						}
					}
				}
			}

			public void onFailureResult(int errorCode, CommonApiResult<SimpleUserInfo> result) {
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				onSuccessResult((CommonApiResult<SimpleUserInfo>) result);
			}

			@Override
			public void onFailure(int errorCode, BaseApiResult result) {
				onFailureResult(errorCode, (CommonApiResult<SimpleUserInfo>) result);
			}

			@Override
			public void onFinish() {
				// Refresh the list once every pending user lookup has finished
				int decrement = pendingCount.decrementAndGet();
				if (decrement == 0) {
					DebugLog.log("11111111111111111 notifyDataSetChanged onFinish");
					adapter.notifyDataSetChanged();
				}
			}
		};

		QueryUserAcc acc = new QueryUserAcc(queryUserParams, handler);
		acc.access();
	}

	/**
	 * Requests the latest order message, sending only the app version, and reads a single
	 * OrderMessage from the result's list field. A null order id leaves the row unchanged. If
	 * updateAltNoticeFlag returns true and the fragment is still attached, the hosting
	 * MainActivityV3 is told there is a new message.
	 */
	private void loadOrderMessages() {
		SystemMessageListParams sysMsgParams = new SystemMessageListParams();
		sysMsgParams.setVersion(StatsUtil.getVersionName(getActivity()));
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onSuccessResult(CommonApiResult<ListForResult<OrderMessage>> result) {
				if (result.getData() != null) {
					OrderMessage orderMsg = result.getData().getList();
					if(orderMsg.getOid() == null){
						DebugLog.log("88888888888888888888 getOid  flag 7777");
					}else{
						showOrderMessage(orderMsg);
						if(AppUtils.updateAltNoticeFlag(String.valueOf(orderMsg.getOid()), "0") && getActivity() != null){
							DebugLog.log("88888888888888888888 OrderMessage  flag tr");
							((MainActivityV3) getActivity()).setNoticeNewMsg();
						}
					}
				}
			}

			public void onFailureResult(int errorCode, CommonApiResult<ListForResult<OrderMessage>> result) {

			}

			@Override
			public void onSuccess(BaseApiResult result) {
				onSuccessResult((CommonApiResult<ListForResult<OrderMessage>>) result);
			}

			@Override
			public void onFailure(int errorCode, BaseApiResult result) {
				onFailureResult(errorCode, (CommonApiResult<ListForResult<OrderMessage>>) result);
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure and ends the pull-to-refresh one second
				// later.
				if (messageList != null) {
					messageList.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageList.onRefreshComplete();
						}
					}, 1000);

				}
			}
		};

		OrderMessageAcc acc = new OrderMessageAcc(sysMsgParams, handler);
		acc.access();
	}

	/**
	 * Requests page 1 of system messages and shows only the first entry. If updateSysNoticeFlag
	 * returns true and the fragment is attached, the activity marks a new message. This handler
	 * has no onFinish, so it never ends the refresh indicator.
	 */
	private void loadSystemMessages() {

		SystemMessageListParams sysMsgParams = new SystemMessageListParams();
		sysMsgParams.setPage(1);
		sysMsgParams.setVersion(StatsUtil.getVersionName(getActivity()));
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onSuccessResult(CommonApiResult<ResultDataResult<SystemMessage>> result) {
				if (result.getData() != null && result.getData().getResult() != null && result.getData().getResult().size() != 0) {
					SystemMessage sm = result.getData().getResult().get(0);
					if(AppUtils.updateSysNoticeFlag(String.valueOf(sm.getId()), "0") && getActivity() != null){
						DebugLog.log("88888888888888888888 setNoticeFlagSys  flag tr");
						((MainActivityV3) getActivity()).setNoticeNewMsg();
					}
					showSystemMessage(sm);
				}
			}

			public void onFailureResult(int errorCode, CommonApiResult<ResultDataResult<SystemMessage>> result) {
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				onSuccessResult((CommonApiResult<ResultDataResult<SystemMessage>>) result);
			}

			@Override
			public void onFailure(int errorCode, BaseApiResult result) {
				onFailureResult(errorCode, (CommonApiResult<ResultDataResult<SystemMessage>>) result);
			}
		};

		SystemMessageListAcc acc = new SystemMessageListAcc(sysMsgParams, handler);
		acc.access();
	}

	private void showSystemMessage(SystemMessage sms) {
		sysItem.setNick("系统通知");
		sysItem.setTime(sms.getPush_time());
		sysItem.setMsg(sms.getPush_text());
		sysItem.setImg(R.drawable.ic_message_system_default);
		// The id stored as the tag is read by the row's click handler to set the notice flag.
		sysItem.setTag(sms.getId());
	}

	private void showOrderMessage(OrderMessage msg) {
		orderItem.setNick("订单消息");
		// The order row uses setTime2 for the creation time, where the system row uses setTime,
		// and its tag holds the order id for the click handler.
		orderItem.setTime2(msg.getCreate_time());
		orderItem.setMsg(msg.getTitle());
		orderItem.setImg(R.drawable.ic_message_order_default);

		orderItem.setTag(msg.getOid());
	}
}
