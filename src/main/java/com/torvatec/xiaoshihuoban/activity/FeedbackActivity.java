/*
 * Sends the user's feedback text to the server with the stored openid and token, and closes the
 * screen once the server accepts it. Empty input is stopped before any request is made. A refusal
 * shows the server's message, or a default text when there is none. A network failure shows the
 * default text. In both failure cases the screen stays open with the text in place, so it can be
 * sent again.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.bean.BaseResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        et = findViewById(R.id.et);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        findViewById(R.id.tv_send).setOnClickListener(v -> send());
    }

    private void send() {
        // The trim makes input of only spaces or line breaks count as empty.
        String content = et.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        RetrofitManager.getRemoteService()
                .feedback(SPUtil.getOpenid(this), SPUtil.getToken(this), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResult result) {
                        // Only code 1 counts as accepted; every other code is shown as a failure.
                        if (result.getCode() == 1) {
                            Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String msg = result.getMsg();
                            // A null or empty server message falls back to the fixed failure text.
                            Toast.makeText(FeedbackActivity.this, msg == null || msg.isEmpty() ? "提交失败，请重试" : msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(FeedbackActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
