/*
 * Shows the act_item_apply layout without a title bar and has no behaviour of its own.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.Window;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;

public class ItemApplyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before content is set, so it has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_item_apply);
    }
}
