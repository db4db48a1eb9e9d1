/*
 * Shows one shipping address as a white list row: the constructor inflates the row layout and
 * caches its three text views, and bindAddress copies an Address's name, mobile number and
 * formatted address into them.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.Address;

import org.apache.commons.lang3.StringUtils;

public class AddressItemView extends FrameLayout {

	private TextView nameView;
	private TextView telView;
	private TextView addressView;
	private Address address;
	
	public AddressItemView(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews(){
		inflate(getContext(), R.layout.view_address_list_item, this);
		setBackgroundColor(getResources().getColor(R.color.white));
		
		nameView = (TextView) findViewById(R.id.tv_name);
		telView = (TextView)findViewById(R.id.tv_tel);
		addressView = (TextView) findViewById(R.id.tv_address);
	}
	
	/**
	 * A null address is ignored. An empty name or mobile leaves whatever text that view already
	 * shows, while the address line is always rewritten from Address.toStr.
	 */
	public void bindAddress(Address address){
		if(address != null){
			this.address = address;
			if(StringUtils.isNotEmpty(this.address.getName())){
				nameView.setText(this.address.getName());
			}
			if(StringUtils.isNotEmpty(this.address.getMobile())){
				telView.setText(this.address.getMobile());
			}
			addressView.setText(Address.toStr(this.address));
		}
	}
	
}
