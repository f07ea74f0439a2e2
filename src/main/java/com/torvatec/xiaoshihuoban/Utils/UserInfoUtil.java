package com.torvatec.xiaoshihuoban.Utils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.torvatec.xiaoshihuoban.MyApplication;
import com.torvatec.xiaoshihuoban.bean.UserBean;
import com.torvatec.xiaoshihuoban.bean.UserInfoResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The logged-in user. The login (openid, token) is kept by SPUtil; the user info comes from the
 * server and its last copy is kept beside the login.
 */
public class UserInfoUtil {

    private static final String TAG = "UserInfoUtil";

    /**
     * Message sent to the handler of getUserInfo4UserCenter when the user info was read.
     */
    public static final int MSG_USER_INFO_OK = 1;
    /**
     * Message sent when the server refused (not logged in) or could not be reached.
     */
    public static final int MSG_USER_INFO_FAIL = 2;

    private static UserBean user;

    /**
     * Never null: in a new process the user saved by the last read; before any read (or after
     * logout) an empty user, who is no VIP.
     */
    public static synchronized UserBean getUser() {
        if (user == null) {
            UserBean saved = saved(MyApplication.getContext());
            user = saved != null ? saved : new UserBean();
        }
        return user;
    }

    /** The user info saved by the last read, or null. */
    private static UserBean saved(Context context) {
        String json = SPUtil.getUser(context);
        try {
            return json == null ? null : new Gson().fromJson(json, UserBean.class);
        } catch (Exception e) {
            LogUtil.e(TAG, "saved user unreadable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes the user info saved by the last read, then reads it again from the server.
     */
    public static void initUserInfo(Context context) {
        UserBean saved = saved(context);
        if (saved != null) {
            setUser(saved);
        }
        requestUserInfo(context, null);
    }

    /**
     * Reads the user info from the server, then sends a message to the handler, whether the read
     * worked (MSG_USER_INFO_OK) or not (MSG_USER_INFO_FAIL).
     */
    public static void getUserInfo4UserCenter(Context context, Handler handler) {
        requestUserInfo(context, handler);
    }

    private static void requestUserInfo(Context context, Handler handler) {
        Context appContext = context.getApplicationContext();
        RetrofitManager.getRemoteService().getUserInfo(SPUtil.getOpenid(appContext), SPUtil.getToken(appContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<UserInfoResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserInfoResult result) {
                        if (result.getCode() == 1 && result.getData() != null) {
                            setUser(result.getData());
                            SPUtil.saveUser(appContext, new Gson().toJson(result.getData()));
                            send(handler, MSG_USER_INFO_OK);
                        } else {
                            LogUtil.e(TAG, "user info refused: " + result.getMsg());
                            send(handler, MSG_USER_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG, "user info failed: " + e.getMessage());
                        send(handler, MSG_USER_INFO_FAIL);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static void send(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private static synchronized void setUser(UserBean bean) {
        user = bean;
    }

    /**
     * Forgets the login and the user.
     */
    public static void logout(Context context) {
        SPUtil.clear(context);
        setUser(new UserBean());
    }

    /**
     * Whether the user may use a VIP feature (type names the feature; all checked ones need VIP).
     * A user who is no VIP, or whose VIP has run out, is shown the VIP dialog and gets false.
     */
    public static boolean checkState(Context context, int type) {
        UserBean bean = getUser();
        boolean vip = bean.getIs_vip() == 1 && bean.getOver_time() * 1000L > System.currentTimeMillis();
        if (!vip) {
            LogUtil.e(TAG, "feature " + type + " needs VIP");
            DialogUtil.showNeedVip(context);
        }
        return vip;
    }
}
