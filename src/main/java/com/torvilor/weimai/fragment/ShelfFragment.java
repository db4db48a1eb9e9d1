/*
 * Hosts a pull-to-refresh scroll view holding an ItemAgentFragment and an ItemListFragmentV2, and
 * drives their loading page by page. onViewCreated finds both child fragments and the loading
 * view, wires the pull gestures and loads page 1. Pulling down reloads from page 1, and pulling up
 * asks the list for the next page. Other code reports back through showLoadState,
 * showAgentContainer and hideLoading.
 */
package com.torvilor.weimai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshScrollView;

public class ShelfFragment extends BaseFragment {

    private PullToRefreshScrollView refreshView;

    private View agentContainer;

    private ItemAgentFragment agentFragment;

    private ItemListFragmentV2 itemListFragment;

    private View loadingView;

    /**
     * Reset to 1 by reload and raised by each pull-up, so two pull-ups after a reload request
     * pages 2 and 3.
     */
    private int page = 1;

    @Override
    public void onTabSelected(String tag) {
        // Before onViewCreated the fields are null, so the call is ignored; only the tag "货架管理"
        // scrolls to the top, shows the loading view and reloads.
        if (refreshView != null) {
            if ("货架管理".equals(tag)) {
                refreshView.getRefreshableView().smoothScrollTo(0, 0);
                loadingView.setVisibility(View.VISIBLE);
                reload();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_items_v2, container ,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);

        agentContainer = view.findViewById(R.id.item_agent);
        agentFragment = (ItemAgentFragment)getFragmentManager().findFragmentById(R.id.item_agent);
        itemListFragment = (ItemListFragmentV2)getFragmentManager().findFragmentById(R.id.list_view);
        loadingView = view.findViewById(R.id.custom_loading);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page++;
                itemListFragment.loadItems(page);
            }
        });
        reload();
    }

    /**
     * Needs both fragments found in onViewCreated; the agent section reloads whole while the list
     * restarts at page 1.
     */
    public void reload() {
        page = 1;
        agentFragment.loadItems();
        itemListFragment.loadItems(page);
    }

    public void showLoadState(int state) {
        // -1 and 0 hide the loading view and end the refresh gesture, 1 does the same through
        // hideLoading, and other values change neither; every value then makes the scroll view and
        // its content visible.
        switch (state) {
            case -1:
            case 0:
                loadingView.setVisibility(View.GONE);
                refreshView.onRefreshComplete();
                break;
            case 1:
                hideLoading();
                break;
            default:
                break;
        }
        refreshView.getRefreshableView().setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
    }

    public void showAgentContainer() {
        agentContainer.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

}
