/*
 * Shows the notice layout when there is an available active network; otherwise it shows a "network
 * error" toast and swaps in an error layout. loadContent runs on create and again from MyClick,
 * which shows a "refresh" toast and rechecks the connection.
 */
package com.torvilor.weimai.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class NoticeActivity extends SwipeBackActivity  {

    private ConnectivityManager connectivityManager;
    
    public void MyClick(View v){
    	Toast.makeText(NoticeActivity.this, "刷新", Toast.LENGTH_SHORT).show();
    	loadContent();
    }
    
    public void loadContent(){
        connectivityManager=(ConnectivityManager)getSystemService(NoticeActivity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which is treated the same as an
        // unavailable one.
        if(networkInfo!=null&&networkInfo.isAvailable()){
        	setContentView(R.layout.act_notice);
        }else{
        	Toast.makeText(NoticeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            setContentView(R.layout.view_net_notification_error);
        }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadContent();
	}
}
