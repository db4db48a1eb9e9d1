/*
 * Lists notices in a paged list with their content, a yyyy-MM-dd date and a nickname, and loads
 * pages through the item service. Unread notices get a dot icon to the left of their content. Read
 * notices get left padding of the same width instead, so the text of both kinds lines up.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.NoticeDTO;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.DateUtil;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.widget.PagedAdapter;

public class NoticeAdapter extends PagedAdapter<NoticeDTO> {
	private Context context;
	private MessageHandler loadCallback;

	public NoticeAdapter(Context context, MessageHandler loadCallback) {
		this.context = context;
		this.loadCallback = loadCallback;
	}

	@Override
	public View createItemView(int position, View view, ViewGroup parent) {
		Object item = this.getItem(position);
		View v = null;
		if (item instanceof NoticeDTO) {
			NoticeDTO dto = (NoticeDTO) item;
			NoticeViewHolder holder;
			if (view == null) {
				holder = new NoticeViewHolder();
				// Inflating with the parent but without attaching lets the row keep the layout
				// parameters from its layout file.
				v = LayoutInflater.from(context).inflate(R.layout.view_notice, parent, false);
				holder.content = (TextView) v.findViewById(R.id.notice_content);
				holder.date = (TextView) v.findViewById(R.id.notice_date);
				holder.nickname = (TextView) v.findViewById(R.id.notice_name);
				v.setTag(holder);
			} else {
				v = view;
				holder = (NoticeViewHolder) v.getTag();
			}

			// Padding and compound drawables are reset first because a recycled row may still
			// carry the dot or padding of a previous notice.
			holder.content.setPadding(0, 0, 0, 0);
			holder.content.setText(dto.getContent());
			holder.date.setText(DateUtil.formatWithPattern("yyyy-MM-dd", dto.getDate()));
			holder.nickname.setText(dto.getNickname());

			Drawable dot = this.context.getResources().getDrawable(R.drawable.ic_notice);
			dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());

			holder.content.setCompoundDrawables(null, null, null, null);

			if (!dto.isHasRead()) {
				dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
				holder.content.setCompoundDrawables(dot, null, null, null);
			} else {
				// The padding is the icon's minimum width plus 5dp, which matches the icon plus
				// the compound drawable padding set below; for example, a 20px icon where 5dp is
				// 10px gives 30px.
				holder.content.setPadding(dot.getMinimumWidth() + DensityUtil.dip2px(context, 5), 0, 0, 0);
			}
			holder.content.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
			holder.date.setPadding(dot.getMinimumWidth() + DensityUtil.dip2px(context, 5), 0, 0, 0);
		}
		return v;
	}

	static class NoticeViewHolder {
		TextView content;
		TextView date;
		TextView nickname;
	}

	@Override
	public void loadPage(int page) {
		ItemService.getNotices(loadCallback, page);
	}
}
