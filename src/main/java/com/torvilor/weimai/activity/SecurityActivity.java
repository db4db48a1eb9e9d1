/*
 * Account and security screen. It shows the user's phone number and opens password change,
 * identity verification and binding info. The UserDTO and ShopDTO it uses arrive as intent extras,
 * which SettingsActivity supplies.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class SecurityActivity extends SwipeBackActivity implements View.OnClickListener {
    private UserDTO user;
    private ShopDTO shop;
    private TextView idInfoText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens RegisterActivity with the phone number and action_mode 1. Nothing happens if
            // no user was passed.
            case R.id.tv_change_pwd: {
                if (user != null) {
                    Intent intent = new Intent(SecurityActivity.this, RegisterActivity.class);
                    intent.putExtra("phone", user.getPhoneNumber());
                    intent.putExtra("action_mode", 1);
                    startActivity(intent);
                }
            }
            break;
            case R.id.tv_id_check: {
                // Identity verification opens only for a known user whose identity is still empty.
                // The result comes back under request code 10020.
                if (user != null && TextUtils.isEmpty(user.getIdentity()) && TextUtils.isEmpty(user.getIdentity())) {
                    Intent intent = new Intent(SecurityActivity.this, IdentityActivity.class);
                    intent.putExtra("source", -1);
                    startActivityForResult(intent, 10020);
                }
            }
            break;
            // Opens BindInfoActivity whether or not a shop was passed, forwarding the possibly
            // null shop extra.
            case R.id.tv_bind: {
                Intent intent = new Intent(SecurityActivity.this, BindInfoActivity.class);
                intent.putExtra("shop_info", shop);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are optional, and each click branch checks the one it needs.
        user = (UserDTO) getIntent().getSerializableExtra("user_info");
        shop = (ShopDTO) getIntent().getSerializableExtra("shop_info");
        setContentView(R.layout.act_security);
        setTitleText("账户与安全");
        this.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        idInfoText = (TextView) findViewById(R.id.tv_id_info);
        // The account text is set only when a user was passed. Otherwise the layout's default text
        // stays.
        if (user != null) {
            idInfoText.setText("您的账号是：" + user.getPhoneNumber());
        }
        findViewById(R.id.tv_change_pwd).setOnClickListener(this);
        findViewById(R.id.tv_id_check).setOnClickListener(this);
        findViewById(R.id.tv_bind).setOnClickListener(this);
    }
}
