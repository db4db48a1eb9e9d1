/*
 * Fills a home panel of up to three items from the main-area API and keeps the first item's
 * leading count in step with app events. onViewCreated finds every view, styles the first content
 * text, then requests data with the user's id and token. The callback passes each returned area to
 * bindData, which picks a slot by the area's sort value. Only slot 1 stores its count in
 * contentCount, which onAppEvent later adjusts before rewriting and restyling the digits in the
 * first content text.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.api.ApiClient;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.MainAreaDTO;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.AppEventType;
import com.torvilor.weimai.util.AreaClickUtil;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.image.loader.DisplayConfig;
import com.torvilor.weimai.widget.image.loader.DisplayConfigBuilder;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

import java.util.List;

public class MainAreaFragment extends BaseFragment {

	private TextView categoryTitle;
	private View firstItemLayout;
	private View secondItemLayout;
	private View thirdItemLayout;

	private TextView firstTitle;
	private TextView firstSubtitle;
	private ImageView firstImage;
	private TextView firstContent;

	private TextView secondTitle;
	private TextView secondSubtitle;
	private ImageView secondImage;
	private TextView secondContent;

	private TextView thirdTitle;
	private TextView thirdSubtitle;
	private ImageView thirdImage;
	private TextView thirdContent;

	private MainAreaCallback dataCallback = new MainAreaCallback(this);
	protected ImageDisplayer imageLoader = ImageDisplayer.getInstance();
	protected DisplayConfig displayOptions;
	/**
	 * The count shown at the head of the first item's content, set from the sort-1 area and
	 * changed by onAppEvent.
	 */
	private int contentCount = 0;

	// Enlarges and colours the count at the start of the first item's content.
	private void applyCountStyle(int start, int end) {
		// Spans are rebuilt from the plain text, so earlier spans are dropped, and start and end
		// must lie within the text's length.
		String text = firstContent.getText().toString();
		SpannableString ss = new SpannableString(text);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.dip2px(getActivity(), 28));
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.text_color_main_count));
		ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The colour span's inclusive end would also cover text inserted right after the range,
		// while the size span's exclusive end would not.
		ss.setSpan(colorSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		firstContent.setText(ss);
	}

	private void bindData(MainAreaDTO data) {
		// Sort 1, 2 or 3 fills the matching slot; any other value falls to default, so only the
		// category title is touched.
		int index = data.getSort();
		String categoryName = data.getCategoryname();
		// An empty name hides the title; a later area that has a name sets the text but does not
		// make the title visible again.
		if(TextUtils.isEmpty(categoryName)){
			categoryTitle.setVisibility(View.GONE);
		}else{
			categoryTitle.setText(data.getCategoryname());
		}
		String content = "";
		switch (index) {
		case 1:
			firstTitle.setText(data.getTitle());
			imageLoader.display(data.getImgUrl(), firstImage);
			firstSubtitle.setText(data.getDescription());

			if (!TextUtils.isEmpty(data.getCount())) {
				// The count must be a decimal integer string, because Integer.parseInt throws
				// NumberFormatException otherwise.
				contentCount = Integer.parseInt(data.getCount());
				// The count goes first so the styled range starts at 0: count "12" with content
				// "x" gives "12x", and applyCountStyle(0, 2) styles "12".
				content += data.getCount();
			}
			if (!TextUtils.isEmpty(data.getContent())) {
				content += data.getContent();
			}

			if (!TextUtils.isEmpty(content)) {
				firstContent.setText(content);
			} else {
				firstContent.setText("");
			}
			if (!TextUtils.isEmpty(data.getCount())) {
				applyCountStyle(0, data.getCount().length());
			}
			AreaClickUtil.bindClick(getActivity(), firstItemLayout, data);
			break;
		case 2:
			secondTitle.setText(data.getTitle());
			imageLoader.display(data.getImgUrl(), secondImage);
			secondSubtitle.setText(data.getDescription());

			// Unlike the first, the second and third content views are null-checked; the title,
			// image and click binding happen either way.
			if (secondContent != null) {
				if (!TextUtils.isEmpty(data.getCount())) {
					content += data.getCount();
				}

				if (!TextUtils.isEmpty(data.getContent())) {
					content += data.getContent();
				}

				if (!TextUtils.isEmpty(content)) {
					secondContent.setText(content);
				} else {
					secondContent.setText("");
				}
			}
			AreaClickUtil.bindClick(getActivity(), secondItemLayout, data);
			break;
		case 3:
			thirdTitle.setText(data.getTitle());
			imageLoader.display(data.getImgUrl(), thirdImage);
			thirdSubtitle.setText(data.getDescription());

			if (thirdContent != null) {
				if (!TextUtils.isEmpty(data.getCount())) {
					content += data.getCount();
				}

				if (!TextUtils.isEmpty(data.getContent())) {
					content += data.getContent();
				}

				if (!TextUtils.isEmpty(content)) {
					thirdContent.setText(content);
				} else {
					thirdContent.setText("");
				}
			}
			AreaClickUtil.bindClick(getActivity(), thirdItemLayout, data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAppEvent(Intent data) {
		// The type comes from an extra keyed by AppEventType's class name, or -1 when it is
		// absent. Type 4 lowers the count and 5 raises it, 6 sets it from the "count" extra with a
		// default of 0, and any other type leaves it unchanged but still rewrites the text.
		int type = data.getIntExtra(AppEventType.class.getName(), -1);
		switch (type) {
		case 4:
			contentCount--;
			break;
		case 5:
			contentCount++;
			break;
		case 6:
			contentCount = data.getIntExtra("count", 0);
			break;
		default:
			break;
		}

		String text = firstContent.getText().toString();
		// Every run of digits is replaced, not only the leading one: "3x" with contentCount 4
		// becomes "4x", and digits inside the content text would change too.
		text = text.replaceAll("\\d+", String.valueOf(contentCount));
		firstContent.setText(text);
		// The styled length follows the new number, so going from 9 to 10 widens the span from one
		// character to two.
		applyCountStyle(0, String.valueOf(contentCount).length());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		displayOptions = new DisplayConfigBuilder().cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).build();
		return inflater.inflate(R.layout.fragment_main_area, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		categoryTitle = (TextView) view.findViewById(R.id.container_title);
		
		firstTitle = (TextView) view.findViewById(R.id.main_area_title_1);
		firstSubtitle = (TextView) view
				.findViewById(R.id.main_area_subtitle_1);
		firstImage = (ImageView) view.findViewById(R.id.main_area_image_1);
		firstContent = (TextView) view.findViewById(R.id.main_area_content_1);
		firstItemLayout = view.findViewById(R.id.main_area_layout_1);

		secondTitle = (TextView) view.findViewById(R.id.main_area_title_2);
		secondSubtitle = (TextView) view
				.findViewById(R.id.main_area_subtitle_2);
		secondImage = (ImageView) view.findViewById(R.id.main_area_image_2);
		secondContent = (TextView) view.findViewById(R.id.main_area_content_2);
		secondItemLayout = view.findViewById(R.id.main_area_layout_2);

		thirdTitle = (TextView) view.findViewById(R.id.main_area_title_3);
		thirdSubtitle = (TextView) view.findViewById(R.id.main_area_subtitle_3);
		thirdImage = (ImageView) view.findViewById(R.id.main_area_image_3);
		thirdContent = (TextView) view.findViewById(R.id.main_area_content_3);
		thirdItemLayout = view.findViewById(R.id.main_area_layout_3);

		applyCountStyle(0, 1);
		ApiClient.loadMainArea(UserPrefs.getUserId(), UserPrefs.getUserToken(), dataCallback);
	}

	@Override
	public void reload(String dataName) {
	}

	static class MainAreaCallback extends MessageHandler {
		private final MainAreaFragment fragment;

		MainAreaCallback(MainAreaFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onMessageReceived(Message msg) {
			List<MainAreaDTO> areas = (List<MainAreaDTO>) msg.obj;
			// Areas are bound in list order, so a later area with the same sort value overwrites
			// an earlier one.
			if (fragment.getActivity() == null || areas == null) {
				return;
			}
			for (MainAreaDTO area : areas) {
				fragment.bindData(area);
			}
		}

		@Override
		public void onMessageError(Message msg) {
			interceptLogout(fragment.getActivity(), msg);
		}
	}
}
