/*
 * Shows the More tab, with feedback and quit entries and a back button labelled with the app name.
 * logout clears the stored session, unsubscribes from the PUBLIC push channel and saves the
 * installation in the background. It then broadcasts a logout action and opens the login screen
 * using the same Intent object.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.FeedBackV5Activity;
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.AppUtils;

public class MoreFragment extends BaseFragment {

    public void logout() {
    	UserPrefs.clearUserSession();
    	UserPrefs.clearUserSession();
        // Uses the application context from AppUtils rather than the fragment's activity.
        PushService.unsubscribe(AppUtils.getContext(), "PUBLIC");
        // saveInBackground returns at once, so the steps below run without waiting for the
        // installation to be saved.
        AVInstallation.getCurrentInstallation().saveInBackground();
        Intent intent = new Intent();
        // Broadcast first; the same Intent then gets LoginActivityV2 as its class, so the login
        // screen is started with the logout action still set.
        intent.setAction("com.torvilor.weimai.action.logout");
        getActivity().sendBroadcast(intent);
        intent.setClass(getActivity(), LoginActivityV2.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_more, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(android.R.id.title)).setText("更多");
        view.findViewById(R.id.app_quit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        TextView btnBack=(TextView)view.findViewById(R.id.title_left_button);
        btnBack.setVisibility(View.VISIBLE);
        // The back button shows the app name and finishes the host activity, not just this
        // fragment.
        btnBack.setText(R.string.app_name);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Feedback opens FeedBackV5Activity from this fragment's activity.
        view.findViewById(R.id.feedback).setOnClickListener(new FeedbackClickListener(this));
    }

    @Override
    public void onTabSelected(String tag) {

    }

    static class FeedbackClickListener implements View.OnClickListener {
        private final MoreFragment fragment;

        FeedbackClickListener(MoreFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivity(new Intent(fragment.getActivity(), FeedBackV5Activity.class));
        }
    }
}
