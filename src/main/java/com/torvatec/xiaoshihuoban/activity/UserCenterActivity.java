/*
 * Shows the signed-in user's profile screen (name, ID, avatar, VIP expiry, referrer and cache
 * size), with rows that open other screens or dialogs. onCreate binds the views, starts two
 * balance requests whose results are kept in distributeBean and proxyBean, and starts a
 * worker-thread download of a share image that is written as a JPEG under the public Pictures
 * folder. It also builds a MyHandler that calls refreshView on any message it receives. User
 * fields come from UserInfoUtil.getUser() and are redrawn by initView on each resume and by
 * refreshView after a handler message. The agent and distribution rows read the stored balance
 * beans, so they show a toast until their request has succeeded.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.ConfigUtil;
import com.torvatec.xiaoshihuoban.Utils.DateUtil;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.FileUtil;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.Utils.StringUtil;
import com.torvatec.xiaoshihuoban.Utils.ThreadUtil;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.torvatec.xiaoshihuoban.bean.MessageEvent;
import com.torvatec.xiaoshihuoban.bean.ProxyCenterBean;
import com.torvatec.xiaoshihuoban.bean.ProxyCenterResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class UserCenterActivity extends BaseActivity {

    private static final String TAG = UserCenterActivity.class.getCanonicalName();

    @BindView(R.id.img_bg)
    ImageView imgBg;
    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.tv_open_vip)
    TextView tvOpenVip;
    @BindView(R.id.rl_open_vip)
    RelativeLayout rlOpenVip;
    @BindView(R.id.tv_refer)
    TextView tvRefer;
    @BindView(R.id.ll_referrer)
    RelativeLayout llReferrer;
    @BindView(R.id.ll_proxy)
    RelativeLayout llProxy;
    @BindView(R.id.ll_distribution)
    RelativeLayout llDistribution;
    @BindView(R.id.ll_service)
    RelativeLayout llService;
    @BindView(R.id.ll_recommand_to_friend)
    RelativeLayout llRecommandToFriend;
    @BindView(R.id.ll_protocol)
    RelativeLayout llProtocol;
    @BindView(R.id.ll_clear)
    RelativeLayout llClear;
    @BindView(R.id.tv_cache_size)
    TextView tvCacheSize;
    @BindView(R.id.ll_feedback)
    RelativeLayout llFeedback;
    @BindView(R.id.ll_protocol_platform)
    RelativeLayout llProtocolPlatform;
    @BindView(R.id.tv_logout)
    TextView tvLogout;

    /**
     * Byte size of the Constants.DIR_TEMP tree, measured once in initData; clearing the cache
     * hides its label but leaves this value as it was.
     */
    private long fileSize = 0;
    private MyHandler handler;
    public static File bitmapFile;
    public static Bitmap bitmapShare;
    /**
     * Set only by saveImageToGallery, so it is null on every new instance and getSharePic always
     * downloads once per creation.
     */
    private File currentFile;
    /**
     * Filled from the type-1 getDistribution reply when its code is 1. It stays null until then or
     * if the request fails.
     */
    private ProxyCenterBean distributeBean;
    /**
     * Filled from the type-2 getDistribution reply only when the code is 1 and data is non-null.
     */
    private ProxyCenterBean proxyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //状态栏颜色
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // Must run before initData, which writes to tvCacheSize, and before any listener is wired.
        ButterKnife.bind(this);
        initData();

        // Created after initData, so nothing in initData may use the handler. The same handler is
        // also given to the add-referrer dialog, and any message to it leads to refreshView.
        handler = new MyHandler(this);
        UserInfoUtil.getUserInfo4UserCenter(this,handler);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新数据
        initView();
    }


    /**
     * Called only from MyHandler. It first redraws the common fields, then always sets both the
     * VIP and referrer labels, including their empty or "open VIP" states that initView leaves
     * alone.
     */
    private void refreshView() {
        initView();
        // Current time in seconds, cut down to a multiple of 100. For example, 123,456,789 ms /
        // 100000 = 1234, and 1234 * 100 = 123,400 s, where the exact value is 123,456 s. This
        // matches over_time, which is multiplied by 1000 below to turn seconds into milliseconds.
        long now = System.currentTimeMillis() / 100000 * 100;
        // VIP state here comes from comparing the expiry time with the clock, not from is_vip. A
        // user whose expiry is still at or after now shows the date even if is_vip is not 1.
        if (UserInfoUtil.getUser().getOver_time() >= now) {
            tvOpenVip.setText(DateUtil.getTime(UserInfoUtil.getUser().getOver_time() * 1000L, "yyyy-MM-dd") + "到期 >");
        } else {
            tvOpenVip.setText(getResources().getString(R.string.vip_goto_open));
        }
        // A null or empty fid, or the placeholder text for no referrer, both count as having no
        // referrer and clear the label.
        if (StringUtil.isStrNull(UserInfoUtil.getUser().getFid()) || UserInfoUtil.getUser().getFid().equals("无推荐人")) {
            tvRefer.setText("");
        } else {
            tvRefer.setText(UserInfoUtil.getUser().getFid());
        }
    }

    @Override
    protected void onDestroy() {
        // The shared bitmap belongs to Glide's cache, which may hand it out again, so this screen
        // only drops it and does not recycle it. bitmapShare is static, so it outlives any single
        // instance until then.
        bitmapShare = null;
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * 获取分销账户余额 和 代理账户余额
     */
    private void initData() {
        // Type 1 is the distribution account. Both requests run on the io scheduler and deliver on
        // the main thread, so the bean fields are written only on the UI thread. Neither
        // Disposable is kept, so the calls are not cancelled when the screen closes.
        RetrofitManager.getRemoteService().getDistribution(1, SPUtil.getOpenid(this), SPUtil.getToken(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<ProxyCenterResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ProxyCenterResult baseBean) {
                        // A code other than 1 is ignored, and the bean keeps its previous value,
                        // null on a new screen.
                        if (baseBean.getCode() == 1) {
                            distributeBean = baseBean.getData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        //下载分享图片，保存到SD卡
        getSharePic();

        UserInfoUtil.initUserInfo(this);
        // Measured on the main thread at creation and shown once. It is not refreshed on resume.
        fileSize = FileUtil.getFileSize(new File(Constants.DIR_TEMP));
        tvCacheSize.setText(FileUtil.formetFileSize(fileSize));

        // Type 2 is the agent (proxy) account, read by the ll_proxy click branch.
        RetrofitManager.getRemoteService().getDistribution(2, SPUtil.getOpenid(this), SPUtil.getToken(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<ProxyCenterResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ProxyCenterResult baseBean) {
                        if (baseBean.getCode() == 1 && baseBean.getData() != null) {
                            proxyBean = baseBean.getData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error:" + e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getSharePic() {
        // The download is skipped only when a previously saved file still exists on disk.
        if (currentFile != null && currentFile.exists()) {

        } else {
            // Glide's submit().get() blocks until the bitmap is loaded, so the load runs on the
            // shared pool from ThreadUtil rather than the main thread. Any failure, including a
            // missing share_pic config, is caught and only printed.
            ThreadUtil.getService().execute(() -> {
                try {
                    bitmapShare = Glide.with(UserCenterActivity.this)
                            .asBitmap()
                            .load(ConfigUtil.getConfigInfo().getShare_pic())
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    if (bitmapShare != null) {
                        saveImageToGallery(bitmapShare);
                    }
                    Log.i("toast", "bitmapShare:" + bitmapShare.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a fixed subfolder of the public Pictures
     * directory. Each call creates a new file, because the name is the current time in
     * milliseconds plus ".jpg".
     */
    public void saveImageToGallery(Bitmap bmp){
        // 首先保存图片
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        File file = new File(appDir,"新建文件夹");
        // mkdirs also creates any missing parent folders. Its result is not checked, so a failure
        // shows up later as the FileNotFoundException below.
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        // currentFile is assigned before the stream opens, so it names the target even when the
        // write fails.
        currentFile = new File(file, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                // Closed in finally so the descriptor is released whether compress and flush
                // succeed or throw.
                if (fos!=null){fos.close();}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

        /**
         * Runs on every onResume, so user data changed in other screens shows on return, and from
         * refreshView once the server's user info has arrived. The VIP and referrer labels are set
         * only when there is something to show. Otherwise they keep what refreshView or the layout
         * set.
         */
        private void initView() {
        tvName.setText(UserInfoUtil.getUser().getNickname());
        tvId.setText("ID:" + UserInfoUtil.getUser().getCode());
        Glide.with(this)
                .load(UserInfoUtil.getUser().getAvatar())
                .apply(new RequestOptions().circleCrop())
                .into(imgHead);

        // Only sets the label when is_vip is 1. over_time is in seconds, so 86,400 becomes
        // 86,400,000 ms before formatting.
        if (UserInfoUtil.getUser().getIs_vip() == 1) {
            tvOpenVip.setText(DateUtil.getTime(UserInfoUtil.getUser().getOver_time() * 1000L, "yyyy-MM-dd") + "到期 >");
        }
        if (!StringUtil.isStrNull(UserInfoUtil.getUser().getFid()) && !UserInfoUtil.getUser().getFid().equals("无推荐人")) {
            tvRefer.setText(UserInfoUtil.getUser().getFid());
        }
    }

    /**
     * One ButterKnife listener for all of these ids. rl_course has no field of its own and is
     * bound here by id only.
     */
    @OnClick({R.id.img_arrow, R.id.rl_course, R.id.rl_open_vip, R.id.ll_referrer, R.id.ll_proxy, R.id.ll_distribution,
            R.id.ll_service, R.id.ll_recommand_to_friend, R.id.ll_protocol, R.id.ll_feedback,R.id.ll_protocol_platform, R.id.tv_logout,
            R.id.ll_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_arrow:
                finish();
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_course:
                Intent course = new Intent(this, WebviewActivity.class);
                course.putExtra("webview_url", "https://m.vendor.example/video/index.html");
                course.putExtra("webview_title", "视频教学");
                startActivity(course);
                break;
            case R.id.ll_clear:
                //清除缓存
                FileUtil.delete(new File(Constants.DIR_TEMP).getAbsolutePath());
                tvCacheSize.setVisibility(View.GONE);
                DialogUtil.showClearFinish(this);
                break;
            case R.id.rl_open_vip:
                startActivity(new Intent(this, OpenVipActivity.class));
                break;
            case R.id.ll_referrer:
                //推荐人id为空时  才点击弹出dialog
                if (StringUtil.isStrNull(UserInfoUtil.getUser().getFid()) || UserInfoUtil.getUser().getFid().equals("无推荐人")) {
                    DialogUtil.showAddRecommend(this, handler);
                }
                break;
            case R.id.ll_proxy:
                // Both the server reply and the user's is_agent flag of 1 are required. Until the
                // type-2 request succeeds, even an agent gets the toast.
                if (proxyBean != null && UserInfoUtil.getUser().getIs_agent() == 1) {
                    Intent proxy = new Intent(UserCenterActivity.this, ProxyCenterActivity.class);
                    // The area extra is the province and city strings joined with no separator.
                    proxy.putExtra("proxy_area", proxyBean.getAgent_province() + proxyBean.getAgent_city());
                    proxy.putExtra("proxy_num", proxyBean.getAgent_user());
                    proxy.putExtra("total_salery", proxyBean.getTotal());
                    proxy.putExtra("useable_salery", proxyBean.getBalance());
                    startActivity(proxy);
                } else {
                    Toast.makeText(this, "请联系平台开通该权限", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_distribution:
                // The same rule as the agent row: distributeBean must have loaded and
                // is_distribution must be 1.
                if (distributeBean != null && UserInfoUtil.getUser().getIs_distribution() == 1) {
                    Intent distribution = new Intent(UserCenterActivity.this, DistributionCenterActivity.class);
                    distribution.putExtra("total_salery", distributeBean.getTotal());
                    distribution.putExtra("useable_salery", distributeBean.getBalance());
                    startActivity(distribution);
                } else {
                    Toast.makeText(this, "请联系平台开通该权限", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_service:
                //弹出联系客服dialog
                DialogUtil.showContactService(this);
                break;
            case R.id.ll_recommand_to_friend:
                Intent share = new Intent(UserCenterActivity.this, ShareActivity.class);
                share.putExtra("webview_url", "http://m.vendor.example/video/share_qrcode.html?code=" + UserInfoUtil.getUser().getCode());
                share.putExtra("webview_title", "推荐好友");
                startActivity(share);
                break;
            case R.id.ll_protocol_platform:
                Intent platform = new Intent(UserCenterActivity.this, WebviewActivity.class);
                platform.putExtra("webview_url", "https://m.vendor.example/video/help.html ");
                platform.putExtra("webview_title", "平台协议");
                startActivity(platform);
                break;
            case R.id.ll_protocol:
                Intent agreement = new Intent(UserCenterActivity.this, WebviewActivity.class);
                agreement.putExtra("webview_url", "https://m.vendor.example/video/userAgreement.html");
                agreement.putExtra("webview_title", "用户协议");
                startActivity(agreement);
                break;
            case R.id.tv_logout:
                // On confirm, a MessageEvent(false, "") is posted on the default EventBus for
                // subscribers elsewhere, and this screen then closes. Cancel does nothing.
                DialogUtil.showLogOut(this, new DialogUtil.DialogListener() {
                    @Override
                    public void confirm() {
                        EventBus.getDefault().post(new MessageEvent(false, ""));
                        finish();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed activity
     * in memory. Any message, whatever its what value, triggers refreshView.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<UserCenterActivity> mAct;

        MyHandler(UserCenterActivity act) {
            mAct = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            UserCenterActivity act = mAct.get();
            super.handleMessage(msg);
            // Null once the activity has been garbage-collected, and then the message is dropped.
            if (act != null) {
                act.refreshView();
            }
        }
    }
}
