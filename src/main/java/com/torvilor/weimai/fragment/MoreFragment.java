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
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.ui.BaseSimpleFragment;
import com.torvilor.weimai.utils.AppSession;
import com.torvilor.weimai.utils.AppUtils;

public class MoreFragment extends BaseSimpleFragment {

    public void logout() {
    	AppSession.clearUser();
    	AppSession.clearToken();
        PushService.unsubscribe(AppUtils.getContext(), "PUBLIC");
        AVInstallation.getCurrentInstallation().saveInBackground();
        Intent intent = new Intent();
        intent.setAction("com.torvilor.weimai.action.logout");
        d().sendBroadcast(intent);
        intent.setClass(d(), LoginActivityV2.class);
        a(intent);
    }

    @Override
    public View a(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_more, container,false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        ((TextView) view.findViewById(android.R.id.title)).setText("更多");
        view.findViewById(R.id.app_quit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        TextView btnBack=(TextView)view.findViewById(R.id.title_left_button);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText(R.string.app_name);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d().finish();
            }
        });

        view.findViewById(R.id.feedback).setOnClickListener(new FeedbackClickListener(this));
    }

    @Override
    public void onTabSelected(String tag) {

    }
}
