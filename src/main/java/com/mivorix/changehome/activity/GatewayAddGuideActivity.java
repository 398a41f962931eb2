/*
 * Shows the gateway pairing guide on a titled page with no action button. Its one button opens the
 * connect screen, which performs the pairing.
 */
package com.mivorix.changehome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;

public class GatewayAddGuideActivity extends BaseActivity {
    private Button mBtn;

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.add_gateway);
        findView(R.id.page_action).setVisibility(View.GONE);
        mBtn = findView(R.id.btn_gateway_add_guide);
    }

    @Override
    protected void initListener() {
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connect screen is opened without extras because it fetches its own home and
                // pairing token.
                goToNewActivity(GatewayAddConnectActivity.class);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_add_guide;
    }
}
