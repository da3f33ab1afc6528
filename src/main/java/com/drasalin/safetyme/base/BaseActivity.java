package com.drasalin.safetyme.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drasalin.safetyme.MyApplication;

/**
 * Tracks itself in MyApplication while it lives, so logout and the agreement's refusal can finish it.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }
}
