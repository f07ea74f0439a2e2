package com.torvatec.xiaoshihuoban.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's screens. Subclasses bind their own views (ButterKnife) after setContentView;
 * nothing is bound or registered here.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * White status bar with dark icons.
     */
    public static final int STATE_BAR_LIGHT = 0;
    /**
     * Immersive: transparent status bar with light icons over the screen's own (dark) top.
     */
    public static final int STATE_BAR_DARK = 1;

    /**
     * Sets the look of the status bar. Called before super.onCreate, so it acts on the window
     * directly.
     */
    protected void setStateBarTheme(int theme) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        if (theme == STATE_BAR_DARK) {
            window.setStatusBarColor(Color.TRANSPARENT);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(Color.WHITE);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Before M the icons are always light, so the bar stays dark enough to read them.
            window.setStatusBarColor(Color.BLACK);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Hook for screens that ask for runtime permissions; they override it and call it themselves.
     */
    public void initPermission() {
    }
}
