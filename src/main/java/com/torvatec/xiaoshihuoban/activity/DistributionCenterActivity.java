/*
 * Shows two amounts handed over by the opening screen, the total and the usable earnings, each
 * with two decimals.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;

import java.util.Locale;

/**
 * 分销中心：显示用户中心传来的收益
 */
public class DistributionCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_center);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        // A missing extra reads as 0f and shows as 0.00, and 3.5f shows as 3.50. Locale.CHINA
        // keeps a dot as the decimal separator.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_total)).setText(
                String.format(Locale.CHINA, "%.2f", intent.getFloatExtra("total_salery", 0f)));
        ((TextView) findViewById(R.id.tv_useable)).setText(
                String.format(Locale.CHINA, "%.2f", intent.getFloatExtra("useable_salery", 0f)));
    }
}
