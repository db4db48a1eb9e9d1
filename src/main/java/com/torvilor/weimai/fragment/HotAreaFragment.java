package com.torvilor.weimai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.api.ApiClient;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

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
		
		ApiClient.loadHotArea(adCallback);
	}

	@Override
	public void reload(String dataName) {
	}
}
