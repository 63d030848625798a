package com.belnorex.yyad.nativead;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Opened where the lottery asks the user to verify identity. Shows its title.
 */
public class IdentityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = new Toolbar(this);
        setContentView(toolbar);
        setSupportActionBar(toolbar);
        setTitle("身份认证");
    }
}
