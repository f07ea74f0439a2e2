/*
 * Shows the VIP price from the app config and lets the user pay for VIP through a pay-type dialog.
 * The pay reply sets the status text. When the payment is confirmed, the screen also reloads the
 * user through UserInfoUtil. UserInfoUtil answers through handler, which confirms the status once
 * the reloaded user is a VIP. The price is read again on every onResume.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.ConfigUtil;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.torvatec.xiaoshihuoban.bean.PayResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 开通VIP：显示价格，选择支付方式后向服务器支付
 */
public class OpenVipActivity extends BaseActivity {

    private TextView tvPrice;
    private TextView tvState;
    /**
     * Runs on the main looper. It gets either MSG_USER_INFO_OK or MSG_USER_INFO_FAIL and handles
     * both the same way, by checking the current user.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        tvPrice = findViewById(R.id.tv_price);
        tvState = findViewById(R.id.tv_state);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        // The pay type chosen in the dialog goes straight to pay, which sends it to the server.
        findViewById(R.id.tv_open_vip).setOnClickListener(v ->
                DialogUtil.showPay(OpenVipActivity.this, payType -> pay(payType)));
        // Called by UserInfoUtil once the user has been reloaded after a payment.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            // After a failed reload, getUser keeps the earlier user, so the text stays as pay set
            // it.
            if (!isFinishing() && UserInfoUtil.getUser().getIs_vip() == 1) {
                tvState.setText(R.string.pay_finished);
            }
            // Returning true marks the message as handled.
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Off the main thread getConfigInfo waits for the server, so the price shows also when
        // this screen is the first to ask for the config.
        Observable.fromCallable(ConfigUtil::getConfigInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(config -> {
                    String price = config.getAndroid_price();
                    // A price of "30" shows as "30元"; a missing price leaves the text empty.
                    tvPrice.setText(price == null ? "" : price + "元");
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still waiting in the queue. The user request itself is not cancelled, so
        // a later message can still arrive; the isFinishing check in the callback skips it.
        handler.removeCallbacksAndMessages(null);
    }

    private void pay(int payType) {
        RetrofitManager.getRemoteService()
                .pay(SPUtil.getOpenid(this), SPUtil.getToken(this), payType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<PayResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PayResult result) {
                        // Replies that arrive after the screen has started closing are ignored.
                        if (isFinishing()) {
                            return;
                        }
                        // There are three outcomes. A refusal shows the server's message or
                        // "支付失败". Paid == 1 marks the payment finished. Any other value keeps the
                        // payment shown as unfinished.
                        if (result.getCode() != 1) {
                            String msg = result.getMsg();
                            Toast.makeText(OpenVipActivity.this, msg == null || msg.isEmpty() ? "支付失败" : msg,
                                    Toast.LENGTH_SHORT).show();
                        } else if (result.getPaid() == 1) {
                            tvState.setText(R.string.pay_finished);
                            DialogUtil.showPaySuccess(OpenVipActivity.this);
                            // Reloads the user so the VIP state and expiry are current. The answer
                            // comes back through handler.
                            UserInfoUtil.getUserInfo4UserCenter(OpenVipActivity.this, handler);
                        } else {
                            tvState.setText(R.string.pay_unfinished);
                            Toast.makeText(OpenVipActivity.this, R.string.pay_unfinished, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(OpenVipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
