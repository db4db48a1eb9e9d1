/*
 * Base for the home tabs and list pages. onCreateView delegates to createView. Once the activity
 * exists, the fragment registers a receiver for the app-event action and then calls loadData, so
 * loading starts with event delivery already active. The receiver is unregistered in
 * onDestroyView, so events arrive only while the view exists. Each broadcast flows through
 * onReceiveBroadcast to onAppEvent and onNewIntent; most other public methods are empty hooks.
 */
package com.torvilor.weimai.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.app.receiver.UiRefreshReceiver;

/**
 * 首页各标签页及列表页的基类。宿主界面通过 onTabSelected/onNewIntent/onAction 通知页面，
 * 视图创建后自动调用一次 loadData()；视图在时收到的应用事件广播（action.appevent）交给 onNewIntent。
 */
public class BaseFragment extends Fragment {

    /**
     * The same instance must be passed to both registerReceiver and unregisterReceiver.
     */
    private UiRefreshReceiver uiRefreshReceiver = new UiRefreshReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the host activity, so getActivity() must already be attached here.
        getActivity().registerReceiver(uiRefreshReceiver, new IntentFilter("com.torvilor.weimai.action.appevent"));
        loadData();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(uiRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * 创建页面视图（未覆盖 onCreateView 的子类使用）
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the fragment without a view unless a subclass overrides createView
        // or onCreateView.
        return null;
    }

    /**
     * 页面视图创建后加载数据
     */
    protected void loadData() {
    }

    public Context getContext() {
        // Returns the host activity, so it is null before attach and after detach.
        return getActivity();
    }

    /**
     * 设置 view 里标题栏（android.R.id.title）的文字
     */
    public void setTitle(View view, String title) {
        // Guards calls made before a view exists.
        if (view == null) {
            return;
        }
        View titleView = view.findViewById(android.R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void initTitle(View view, String title) {
        setTitle(view, title);
    }

    public void initTitleBar(View view, String title) {
        setTitle(view, title);
    }

    public void setTitleBar(View view, String title) {
        setTitle(view, title);
    }

    /** 宿主设置的标题 */
    public void setTitle(String title) {
    }

    /** 首页切换到标签 tag 时调用 */
    public void onTabSelected(String tag) {
    }

    /** 宿主界面收到新的 Intent / 应用事件广播时调用 */
    public void onNewIntent(Intent intent) {
    }

    /** 应用事件（action.appevent） */
    public void onAppEvent(Intent data) {
    }

    /** UiRefreshReceiver 收到广播 */
    public void onReceiveBroadcast(Intent intent) {
        // onAppEvent runs first, then onNewIntent, so a subclass overriding both receives each
        // broadcast in both methods.
        onAppEvent(intent);
        onNewIntent(intent);
    }

    public void onAction(String action) {
    }

    public void reload(String dataName) {
    }

    public void onSearchTextChanged(String newText) {
    }

    public void onQueryChanged(String keyword) {
    }

    public void onCallbackEmpty(String msg) {
    }

    public void onScroll(int scrollY) {
    }
}
