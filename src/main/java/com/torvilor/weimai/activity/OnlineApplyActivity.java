/*
 * Shows the online-application layout with its title text set to "线上入驻". It also marks the title
 * bar's left button as clickable.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class OnlineApplyActivity extends SwipeBackActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_online_apply);
        final TextView titleTextView = (TextView) findViewById(R.id.webViewTitle);
        titleTextView.setText("线上入驻");
        final View title_back_btn = findViewById(R.id.title_left_button);
        title_back_btn.setClickable(true);
    }
}
