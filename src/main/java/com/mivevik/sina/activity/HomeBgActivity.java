/*
 * Only shows the activity_home_bg layout on top of BaseActivity's setup; it has no logic of its
 * own.
 */
package com.mivevik.sina.activity;

import android.os.Bundle;

import com.mivevik.sina.R;
import com.mivevik.sina.base.BaseActivity;

public class HomeBgActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bg);
    }
}
