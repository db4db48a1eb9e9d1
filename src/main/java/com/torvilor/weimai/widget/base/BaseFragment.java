/*
 * Fragment that returns an empty FrameLayout from onCreateView and waits to build its content
 * until the page is visible. onCreateLazy runs once per created view: at view creation if the
 * fragment is already visible, or otherwise on the first setUserVisibleHint(true) after that.
 * onResumeLazy runs on each resume once the content exists. Subclasses call setContentView from
 * onCreateLazy to fill the root, and findView to look up children. onDestroyView resets this
 * state, so a recreated view goes through lazy creation again.
 */
package com.torvilor.weimai.widget.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 懒加载的 Fragment：页面第一次对用户可见时才调用 onCreateLazy 创建内容。
 */
public class BaseFragment extends Fragment {

    private LayoutInflater inflater;
    private FrameLayout rootLayout;
    private View contentView;
    private Bundle savedState;
    private boolean lazyCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The saved state is kept so that a deferred onCreateLazy still receives it.
        this.savedState = savedInstanceState;
        rootLayout = new FrameLayout(inflater.getContext());
        lazyCreated = false;
        if (getUserVisibleHint()) {
            lazyCreated = true;
            onCreateLazy(savedInstanceState);
        }
        return rootLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null root means the view has not been created yet or was destroyed; onCreateView then
        // handles creation when the view appears.
        if (isVisibleToUser && !lazyCreated && rootLayout != null) {
            lazyCreated = true;
            onCreateLazy(savedState);
            // If the fragment is already resumed, onResume ran before any content existed, so the
            // resume hook runs here instead.
            if (isResumed()) {
                onResumeLazy();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lazyCreated) {
            onResumeLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootLayout = null;
        contentView = null;
        // Resetting the flag makes a recreated view repeat lazy creation instead of skipping it.
        lazyCreated = false;
    }

    /** 第一次可见时创建内容 */
    protected void onCreateLazy(Bundle savedInstanceState) {
    }

    /** 内容已创建且页面恢复时调用 */
    protected void onResumeLazy() {
    }

    protected void setContentView(int layoutResId) {
        // Needs onCreateView to have run; the root supplies layout params, but the view is
        // attached only after any earlier content is removed.
        contentView = inflater.inflate(layoutResId, rootLayout, false);
        rootLayout.removeAllViews();
        rootLayout.addView(contentView);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Returns null until setContentView has run; the unchecked cast means a wrong T fails with
        // ClassCastException at the caller.
        if (contentView == null) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    protected Activity getHostActivity() {
        return getActivity();
    }
}
