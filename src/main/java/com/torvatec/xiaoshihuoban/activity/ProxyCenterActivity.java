/*
 * Displays agent figures handed over by the user center as intent extras and loads nothing itself;
 * a missing area shows as empty text and a missing count as 0.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;

import java.util.Locale;

/**
 * 代理中心：显示用户中心传来的代理区域、用户数与收益
 */
public class ProxyCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_center);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        Intent intent = getIntent();
        // Both money amounts below are floats printed with two decimals in the Chinese locale, so
        // a missing extra shows 0.00 and 8.5 shows 8.50.
        String area = intent.getStringExtra("proxy_area");
        ((TextView) findViewById(R.id.tv_area)).setText(area == null ? "" : area);
        ((TextView) findViewById(R.id.tv_num)).setText(String.valueOf(intent.getIntExtra("proxy_num", 0)));
        ((TextView) findViewById(R.id.tv_total)).setText(
                String.format(Locale.CHINA, "%.2f", intent.getFloatExtra("total_salery", 0f)));
        ((TextView) findViewById(R.id.tv_useable)).setText(
                String.format(Locale.CHINA, "%.2f", intent.getFloatExtra("useable_salery", 0f)));
    }
}
