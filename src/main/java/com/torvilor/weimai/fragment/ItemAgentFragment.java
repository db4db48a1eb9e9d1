/*
 * Builds a ViewPager in code, binds an ItemPagerAdapter to it and, once the host activity exists,
 * asks ItemService for the current user's agent items, handing the returned page to the adapter.
 * Item views reach the shared click listener through getItemClickListener; a click reads the
 * ItemAgent from the view's tag and starts ItemWebActivity with its URL, name and images. A failed
 * load is ignored, so the pager keeps whatever it showed before.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.adapter.ItemPagerAdapter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.ItemAgent;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.UserPrefs;

/**
 * 货架页上"我代理的商品"：每页三个商品的横向翻页（AgentListFragment），点击打开商品页
 */
public class ItemAgentFragment extends Fragment {

    private ItemPagerAdapter pagerAdapter;

    /**
     * Views using this listener must carry their ItemAgent as the tag; a missing agent, an empty
     * product URL or a detached fragment (null activity) makes the click do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemAgent agent = (ItemAgent) v.getTag();
            if (agent == null || TextUtils.isEmpty(agent.getProductUrl()) || getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), ItemWebActivity.class);
            intent.putExtra("url", agent.getProductUrl());
            intent.putExtra("title", agent.getItemname());
            intent.putExtra(ItemWebActivity.EXTRA_KEY_IMG, agent.getImgs());
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(getActivity());
        viewPager.setId(R.id.pager);
        pagerAdapter = new ItemPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        return viewPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadItems();
    }

    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * 加载我代理的商品
     */
    public void loadItems() {
        ItemService.getItemAgents(new MessageHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessageReceived(Message msg) {
                // The null check covers a response that arrives before onCreateView has created
                // the adapter; an obj that is not a PageDTO is ignored.
                if (pagerAdapter != null && msg.obj instanceof PageDTO) {
                    pagerAdapter.setPage((PageDTO<ItemAgent>) msg.obj);
                }
            }

            @Override
            public void onMessageError(Message msg) {
            }
        }, UserPrefs.getUserId());
    }
}
