/*
 * Binds paged withdrawal and income records to list rows, choosing the icon, title, sign and
 * status colour by record type. Type 1 shows a minus sign, plus a withdraw icon when it has no
 * image URL. Type 2 shows a plus sign and loads its remote image when one is given. Type 3 is a
 * commission row with a fixed icon and a title built from the weibo name or a masked mobile
 * number. loadPage asks IncomeService for one page of the current user's records, and the
 * RecordCallback listener receives them.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.WithdrawRecordDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.ui.WithdrawalRecordFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DateUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PagedAdapter;

public class WithdrawRecordAdapter extends PagedAdapter<WithdrawRecordDTO> {
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView money;
		TextView time;
		TextView status;
	}

	private Context context;
	private WithdrawalRecordFragment.RecordCallback listener;
	private DisplayImageOptions options;

	public WithdrawRecordAdapter(Context context, WithdrawalRecordFragment.RecordCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
		// These thumbnails are cached neither in memory nor on disk, and the same default image
		// stands in for loading, empty URI and failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img)
				.showImageOnFail(R.drawable.ic_default_img)
				.cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true).build();
	}

	@Override
	public View createItemView(int position, View view, ViewGroup parent) {
		Object obj = getItem(position);
		if (obj instanceof WithdrawRecordDTO) {
			WithdrawRecordDTO record = (WithdrawRecordDTO) obj;
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				// Inflated with the parent but not attached to it, so the row takes the parent's
				// layout params.
				view = LayoutInflater.from(context).inflate(
						R.layout.view_withdraw_record, parent, false);
				holder.image = (ImageView) view
						.findViewById(R.id.income_withdraw_img);
				holder.title = (TextView) view
						.findViewById(R.id.income_withdraw_title);
				holder.money = (TextView) view
						.findViewById(R.id.income_withdraw_money);
				holder.time = (TextView) view
						.findViewById(R.id.income_withdraw_ctime);
				holder.status = (TextView) view
						.findViewById(R.id.income_withdraw_status);
				// The scale type is set once when the row is created, and recycled rows keep
				// center-crop scaling.
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			String imgUrl = record.getImg();
			// An empty URL shows the withdraw icon only for type 1. A non-empty URL is loaded for
			// every type except 3, which gets its fixed icon further down.
			if (TextUtils.isEmpty(imgUrl)) {
				if (record.getType() == 1) { // 提现，特殊处理
					holder.image.setImageResource(R.drawable.ic_withdraw);
					holder.image.setTag(null);
				}
			} else if (record.getType() != 3) {
				ImageLoader.getInstance().displayImage(imgUrl, holder.image,
						options);
			}

			// 佣金图标和title特殊处理
			if (record.getType() == 3) {
				// For example, an empty weibo name falls back to maskPhone applied to the mobile
				// number, followed by the fixed suffix.
				String weiboName = record.getWeiboname();
				String title = TextUtils.isEmpty(weiboName) ? AppUtils
						.maskPhone(record.getMobilenum()) : weiboName;
				holder.title.setText(title + "售卖奖金");
				holder.image.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_commission));
				holder.image.setTag(null);
			} else {
				holder.title.setText(record.getTitle());
			}

			// Types 2 and 3 both get a plus sign. Any type other than 1, 2 or 3 leaves prefix
			// null, and string concatenation then renders it as the text null before the amount.
			String prefix = null;
			if (record.getType() == 1) {
				prefix = " -";
			} else if (record.getType() == 2) {
				prefix = " +";
			} else if (record.getType() == 3) {
				prefix = " +";
			}
			holder.money.setText(prefix + record.getMoney());
			holder.time.setText(DateUtil.formatWithPattern("yyyy-MM-dd",
					record.getCtime()));
			holder.status.setText(record.getStatus());
			// Only a status equal to this fixed label sets the text colour, to RGB 255, 43, 43; no
			// other branch here sets any colour.
			if ("拒绝申请".equals(record.getStatus())) {
				holder.status.setTextColor(Color.rgb(255, 43, 43));
			}
		} else {
			view = null;
		}
		return view;
	}

	@Override
	public void loadPage(int page) {
		// The page number is passed through unchanged, and the results go to the listener rather
		// than straight to this adapter.
		IncomeService.getRecord(listener, UserPrefs.getUserId(),
				UserPrefs.getUserToken(), page);
	}

}
