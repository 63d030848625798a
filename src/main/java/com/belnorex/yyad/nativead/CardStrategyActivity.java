package com.belnorex.yyad.nativead;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Opened by the ad link jz://cardStrategy. Shows its title.
 */
public class CardStrategyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = new Toolbar(this);
        setContentView(toolbar);
        setSupportActionBar(toolbar);
        setTitle("办卡攻略");
    }
}
