/*
 * Lists system notices, opens a tapped notice in the in-app browser and records when the user last
 * viewed the inbox. loadData asks ItemService for notices. NoticeHandler stamps MainActivityV3's
 * shared inbox object with the current time, clears the notice count and passes the page to the
 * adapter. onViewCreated separately queries the UserInbox class by user id and stamps the first
 * match's "last" field. A tap restyles the row and fills the user's id, token and device into the
 * notice URL.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.adapter.NoticeAdapter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.NoticeDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.ui.BaseListFragment;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.UserPrefs;

import java.util.Date;
import java.util.List;

public class NoticeFragment extends BaseListFragment {

	private NoticeHandler handler = new NoticeHandler();
	private NoticeAdapter adapter;
	/**
	 * Set on every tap and read only inside onItemClick.
	 */
	private NoticeDTO selectedNotice;
	private View emptyView;

	@Override
	protected View createFrame(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_notice, container, false);
		return view;
	}

	@Override
	protected void loadData() {
		// Requests with a fixed second argument of 1.
		ItemService.getNotices(handler, 1);
	}

	/**
	 * Left empty, so selecting the tab triggers no reload.
	 */
	@Override
	public void onTabSelected(String text) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TextView content = (TextView) view.findViewById(R.id.notice_content);
		TextView date = (TextView) view.findViewById(R.id.notice_date);
		// Both views come from the tapped row; a row without either one is ignored entirely,
		// including the navigation below.
		if (content == null || date == null) {
			return;
		}

		// 设置未读已读图标
		Drawable drawable = getResources().getDrawable(R.drawable.ic_notice);
		// The drawable is only measured here. Its minimum width plus 5dp becomes the left padding
		// of both text views, so the text keeps the indent the icon would take.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Clears every compound drawable on the content view, so the row's icon disappears.
		content.setCompoundDrawables(null, null, null, null);
		// With an icon 30px wide and 5dp equal to 10px, the left padding is 40px.
		content.setPadding(drawable.getMinimumWidth() + DensityUtil.dip2px(getActivity(), 5.0F), 0, 0, 0);
		content.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 5.0F));
		date.setPadding(drawable.getMinimumWidth() + DensityUtil.dip2px(getActivity(), 5.0F), 0, 0, 0);

		// 跳转到内部浏览器
		selectedNotice = (NoticeDTO) adapter.getItem((int) id);
		// A null item returns nothing; the row is still restyled but no page opens.
		if (selectedNotice != null) {
			Intent i = new Intent(getActivity(), ItemWebActivity.class);
			// Each placeholder is matched as a regex with escaped braces. A URL containing
			// "u={id}&d={device}" for user 42 becomes "u=42&d=android".
			String url = selectedNotice.getUrl().replaceAll("\\{id\\}", UserPrefs.getUserId())
					.replaceAll("\\{token\\}", UserPrefs.getUserToken()).replaceAll("\\{device\\}", "android");
			i.putExtra("url", url);
			startActivity(i);
		}
	}

	class NoticeHandler extends MessageHandler {

		@SuppressWarnings("unchecked")
		@Override
		public void onMessageReceived(Message msg) {
			if (isHidden() || listView == null) {
				return;
			}

			// Assumes MainActivityV3.userInbox is already set, because it is dereferenced here
			// without a check.
			MainActivityV3.userInbox.put("last", new Date());
			MainActivityV3.noticeCounts = 0;
			// Saved before the page is checked, so even a page with a null result marks the inbox
			// as viewed and clears the count.
			MainActivityV3.userInbox.saveInBackground();
			listView.onRefreshComplete();
			PageDTO<NoticeDTO> noticeItems = (PageDTO<NoticeDTO>) msg.obj;
			// A null result returns after the refresh has stopped, leaving the adapter's current
			// rows in place.
			if (noticeItems.getResult() == null) {
				return;
			}
			if (noticeItems.getResult().size() >= 0) {
				adapter.setPage(noticeItems);
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// Unlike the success path, this does not check isHidden. It guards only against a null
			// list or activity and shows a toast rather than an adapter error.
			if (listView != null) {
				listView.onRefreshComplete();
			}
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "通知加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTitle(view, "系统通知");

		// 返回按钮
		TextView backBtn = (TextView) view.findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The fragment's root supplies layout parameters, but the false flag keeps the empty view
		// from being attached to it.
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty, (ViewGroup) view, false);
		setEmptyView(emptyView);
		ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.empty_img);
		emptyImg.setImageResource(R.drawable.ic_web_error);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("暂无通知");

		adapter = new NoticeAdapter(getActivity(), handler);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		AVQuery<AVObject> query = new AVQuery<AVObject>("UserInbox");
		// weimai_id is compared as a number, so the stored user id must parse as a long or this
		// line throws.
		query.whereEqualTo("weimai_id", Long.parseLong(UserPrefs.getUserId()));
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> userInboxs, AVException e) {
				if (e == null) {
					// When no inbox record exists, nothing is created.
					if (userInboxs.isEmpty()) {
						return;
					}

					// Only the first matching record gets its "last" time updated.
					AVObject userInbox = userInboxs.get(0);
					userInbox.put("last", new Date());
					userInbox.saveInBackground();
				}
			}
		});
	}
}
