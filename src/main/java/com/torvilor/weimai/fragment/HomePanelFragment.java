/*
 * Shows the home panel's six shortcut buttons and sends each tap to a screen. Four buttons start
 * activities, one asks the hosting MainActivityV3 to switch to its shop fragment, and the share
 * button passes the cached shop to SuccessActivityV2. The shop is fetched through ShopService on
 * every resume, and ShopHandler stores the reply in the shop field. A share tap before that reply
 * arrives only starts another fetch, so the user has to tap again once shop is set.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.CustomerActivity;
import com.torvilor.weimai.activity.IncomeActivity;
import com.torvilor.weimai.activity.InvateParnersActivity;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.OrderActivity;
import com.torvilor.weimai.activity.SuccessActivityV2;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.UserPrefs;

public class HomePanelFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Last shop delivered by ShopService; null until the first successful reply, and left as it
     * was when a request fails, since the error callback does not touch it.
     */
    private ShopDTO shop;
    /**
     * Receives the ShopService reply and casts msg.obj to ShopDTO, so the service has to deliver
     * that type or the cast throws ClassCastException.
     */
    private class ShopHandler extends MessageHandler{
        @Override
        public void onMessageReceived(Message msg) {
            shop = (ShopDTO) msg.obj;
        }

        @Override
        public void onMessageError(Message msg) {

        }
    }

    @Override
    public void onTabSelected(String tab) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_order:
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case R.id.btn_home_income:
                startActivity(new Intent(getActivity(), IncomeActivity.class));
                break;
            case R.id.btn_home_customer:
                startActivity(new Intent(getActivity(), CustomerActivity.class));
                break;
            // The cast requires the host activity to be MainActivityV3; under any other host this
            // tap throws ClassCastException.
            case R.id.btn_home_shop:
                ((MainActivityV3) getActivity()).goToShopFragment();
                break;
            case R.id.btn_home_shop_invate:
                startActivity(new Intent(getActivity(), InvateParnersActivity.class));
                break;
            // The icon extra falls back to a fixed default image when the shop icon is null or
            // empty, because TextUtils.isEmpty covers both cases.
            case R.id.btn_home_shop_share:
                //分享
                if(shop != null){
                    Intent intent = new Intent(getActivity(), SuccessActivityV2.class);
                    intent.putExtra("shareUrl", shop.getUrl());
                    intent.putExtra("itemName", shop.getName());
                    intent.putExtra("itemImg", TextUtils.isEmpty(shop.getIcon()) ? "http://static.storefront.example/icon/ic_default_person.png" : shop.getIcon());
                    intent.putExtra("source", 5);
                    startActivity(intent);
                }else{
                    // No shop is cached yet, so this tap only requests it again and opens nothing.
                    loadShop();
                }
                break;
        }
    }

    /**
     * Each call creates a new ShopHandler, so overlapping requests each write shop as they
     * complete, and the last reply to arrive wins.
     */
    private void loadShop() {
        ShopService.getShopInfo(new ShopHandler(), UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =  inflater.inflate(R.layout.fragment_home_panel, container, false);

        view.findViewById(R.id.btn_home_order).setOnClickListener(this);
        view.findViewById(R.id.btn_home_income).setOnClickListener(this);
        view.findViewById(R.id.btn_home_customer).setOnClickListener(this);
        view.findViewById(R.id.btn_home_shop).setOnClickListener(this);
        view.findViewById(R.id.btn_home_shop_invate).setOnClickListener(this);
        view.findViewById(R.id.btn_home_shop_share).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the share data each time the panel comes back to
        // the foreground.
        loadShop();
    }
}
