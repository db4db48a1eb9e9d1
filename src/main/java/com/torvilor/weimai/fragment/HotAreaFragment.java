/*
 * Shows two promotional images from the home service's hot-area data. onViewCreated finds both
 * image views and then sends the request with a callback built at field initialisation. When the
 * reply arrives, the callback pairs the areas in order with the image views, loading each picture
 * and binding its click; errors go to interceptLogout with the host activity.
 */
package com.torvilor.weimai.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.MainAreaDTO;
import com.torvilor.weimai.service.HomeService;
import com.torvilor.weimai.util.AreaClickUtil;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

import java.util.List;

public class HotAreaFragment extends BaseFragment {

	ImageView adImage1;
	ImageView adImage2;

	private HotAreaCallback adCallback = new HotAreaCallback(this);
	protected ImageDisplayer imageLoader = ImageDisplayer.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_hot_area, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		adImage1 = (ImageView) view.findViewById(R.id.hot_ad1);
		adImage2 = (ImageView) view.findViewById(R.id.hot_ad2);
		
		HomeService.getHotArea(adCallback);
	}

	@Override
	public void reload(String dataName) {
	}

	static class HotAreaCallback extends MessageHandler {
		private final HotAreaFragment fragment;

		HotAreaCallback(HotAreaFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onMessageReceived(Message msg) {
			List<MainAreaDTO> areas = (List<MainAreaDTO>) msg.obj;
			// A reply that arrives after the fragment has lost its activity is dropped, since
			// click binding needs it; a null list is dropped too.
			if (fragment.getActivity() == null || areas == null) {
				return;
			}
			ImageView[] images = { fragment.adImage1, fragment.adImage2 };
			// The bound is the smaller of two and the list size: three areas fill both images and
			// ignore the third, while one area fills only adImage1 and leaves adImage2 unbound.
			for (int i = 0; i < images.length && i < areas.size(); i++) {
				fragment.imageLoader.display(areas.get(i).getImgUrl(), images[i]);
				AreaClickUtil.bindClick(fragment.getActivity(), images[i], areas.get(i));
			}
		}

		@Override
		public void onMessageError(Message msg) {
			interceptLogout(fragment.getActivity(), msg);
		}
	}
}
