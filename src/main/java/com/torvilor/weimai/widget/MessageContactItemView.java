/*
 * Renders one conversation row: avatar, name, a preview of the last message, a relative timestamp
 * and an unread badge; a tap opens the chat room for that contact. The static formatTime overloads
 * accept epoch milliseconds, a Date or a "yyyy-MM-dd HH:mm:ss" string. They choose between a time,
 * a yesterday-prefixed time, a weekday with time, or a full date. setContact stores the contact
 * and binds it, while the individual setters change single fields without storing a contact.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ChatRoomAcitivty;
import com.torvilor.weimai.dto.v4.ContactMsg;
import com.torvilor.weimai.util.ImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class MessageContactItemView extends FrameLayout {
	
	private ImageView portrait;
	private TextView  timeView, nickView, msgView, unreadView;
	private ContactMsg contact;
	@SuppressWarnings("unused")
	private int position;
	
	public static String formatTime(Context context, long stamp) {
		return formatTime(context, new Date(stamp));
	}
	
	public static String formatTime(Context context, Date date) {
		Date today = new Date();
		TimeZone zone = TimeZone.getDefault();
		// Adding the default zone's offset before dividing by the milliseconds in a day gives
		// local calendar day numbers. The difference therefore counts midnights crossed, not
		// elapsed 24-hour spans.
		long nowDays = (today.getTime() + zone.getOffset(today.getTime())) / DateUtils.MILLIS_PER_DAY;
		long date2Days = (date.getTime() + zone.getOffset(date.getTime())) / DateUtils.MILLIS_PER_DAY;
		String str;
		Locale locale = Locale.US;
		// A date later than now gives a negative difference and is also shown as a bare time.
		if (nowDays - date2Days < 1) {
			str = new SimpleDateFormat("HH:mm", locale).format(date);
		} else if (nowDays - date2Days < 2) {
			str = "昨天" + new SimpleDateFormat("HH:mm", locale).format(date);
		} else if (nowDays - date2Days < 8) {
			str = getWeekdayName(date)
					+ new SimpleDateFormat("HH:mm", locale).format(date);
		} else {
			str = new SimpleDateFormat("yyyy-MM-dd", locale).format(date);
		}
		return str;
	}
	
	public static String formatTime(Context context, String date) {
		return formatTime(context, parseDate(date));
	}
	
	public static String getWeekdayName(Date date) {
		String weeks[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// starting at Sunday.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (week < 0) {
			week = 0;
		}
		return weeks[week];
	}
	
	public static Date parseDate(String date) {
		Date d;
		try {
			d = DateUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
			d = new Date();
		}
		return d;
	}


	public MessageContactItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MessageContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MessageContactItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.view_contact_item, this);
		portrait = (ImageView) findViewById(R.id.iv_portrait);
		unreadView = (TextView) findViewById(R.id.tv_red);
		timeView = (TextView) findViewById(R.id.tv_time);
		nickView = (TextView) findViewById(R.id.tv_nick);
		msgView = (TextView) findViewById(R.id.tv_msg);
		this.setBackgroundColor(getResources().getColor(R.color.white));
		// clickListener is a field initializer, which runs after super() and before this
		// constructor body, so it is already set here.
		setOnClickListener(clickListener);
	}
	
	private void bindData() {
		if (StringUtils.isNotEmpty(contact.getAvatar())) {
			ImageLoader.getInstance().displayImage(contact.getAvatar(), portrait, ImageOptions.getPlainOptions());
		} else {
			portrait.setImageResource(R.drawable.ic_default_img);
		}
		nickView.setText(contact.getName());
		msgView.setText(ChatRoomAcitivty.getChatShowMsg(getContext(), contact.getLastMsg()));
		// getTime and getUnreadNum are unboxed, so both must be non-null on the bound contact.
		timeView.setText(formatTime(getContext(), contact.getTime().longValue()));
		if (contact.getUnreadNum().intValue() > 0) {
			unreadView.setVisibility(View.VISIBLE);
		} else {
			unreadView.setVisibility(View.GONE);
		}
	}
	
	public void showGapLine() {
		findViewById(R.id.gap).setVisibility(View.VISIBLE);
	}
	
	public void setContact(ContactMsg contactMsg, int position) {
		this.position = position;
		// A null contact leaves the previous contact and its display in place.
		if (contactMsg != null) {
			this.contact = contactMsg;
			bindData();
		}
	}
	
	public void setImg(int resId) {
		portrait.setImageResource(resId);
	}
	
	public void setImg(String url) {
		if (StringUtils.isNotEmpty(url))
			ImageLoader.getInstance().displayImage(url, portrait, ImageOptions.getPlainOptions());
	}
	
	public void setMsg(String msg) {
		msgView.setText(msg);
	}
	
	public void setNick(String nick) {
		nickView.setText(nick);
	}
	
	public void setTime(String time) {
		// Expects whole seconds since the epoch as text and converts them to milliseconds; a
		// non-numeric string throws NumberFormatException.
		if (StringUtils.isNotEmpty(time))
			timeView.setText(formatTime(getContext(), Long.parseLong(time) * 1000));
	}
	
	public void setTime2(String time) {
		if (StringUtils.isNotEmpty(time))
			timeView.setText(formatTime(getContext(), time));
	}
	
	//点击进入聊天页面
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == MessageContactItemView.this) {
				// Rows filled only through the setters have no contact, so tapping them does
				// nothing.
				if (contact == null) {
					return;
				}
				Intent intent = new Intent(getContext(), ChatRoomAcitivty.class);
				intent.putExtra("id", String.valueOf(contact.getId()));
				intent.putExtra("othername", contact.getName());
				intent.putExtra("otherurl", contact.getAvatar());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intent);
			}
		}
	};
}
