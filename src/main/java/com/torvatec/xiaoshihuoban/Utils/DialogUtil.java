/*
 * Builds, sizes and shows the app's modal dialogs through static methods, each of which inflates a
 * layout into a Dialog or AlertDialog, attaches click, key or progress listeners, then sets the
 * window size and shows it. Sizes come from DisplayUtil.dip2px or, for bottom sheets, from the
 * Display width scaled by a fixed ratio. Results go back through the nested callback interfaces,
 * or through the returned Dialog, which the caller must dismiss itself. Several methods read
 * process-wide state rather than parameters: ConfigUtil's config info, the current user from
 * UserInfoUtil, the openid and token from SPUtil, UserCenterActivity.bitmapShare and the shared
 * MyApplication.mWxApi.
 */
package com.torvatec.xiaoshihuoban.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.xiaoshihuoban.MyApplication;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.activity.OpenVipActivity;
import com.torvatec.xiaoshihuoban.activity.UserCenterActivity;
import com.torvatec.xiaoshihuoban.activity.WebviewActivity;
import com.torvatec.xiaoshihuoban.bean.SetRecommendResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;
import com.torvatec.xiaoshihuoban.views.CircleProgressView;
import com.torvatec.xiaoshihuoban.views.PassWordLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DialogUtil {
    /**
     * Shows a 180dp square busy indicator that plays the raw loading animation through Glide and
     * returns the Dialog, so the caller decides when to dismiss it; outside touches are ignored,
     * but the back key is not intercepted.
     */
    public static Dialog showAsrDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_asr_upload, null, false);
        Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog);
        ImageView img = view.findViewById(R.id.img);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // Both listener callbacks return false, meaning Glide still handles the outcome itself and
        // puts the loaded or error drawable into the target.
        Glide.with(context).load(R.raw.loading_gif).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).apply(options).into(img);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its content is set, and setLayout runs last so the 180dp size
        // applies to the window that is already showing.
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(DisplayUtil.dip2px(context, 180), DisplayUtil.dip2px(context, 180));
        return dialog;
    }

    /**
     * Asks for a picture display time in seconds and hands it to the listener as whole
     * milliseconds; Cancel only dismisses.
     */
    public static void showPicTimeSetting(Context context, PicTimeSetListener<Integer> listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pic_time_setting, null, false);
        Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        EditText editText = view.findViewById(R.id.et);
        InputFilter[] inputFilters = {new DecimalDigitsInputFilter(1)};
        editText.setFilters(inputFilters);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text makes Float.valueOf throw; the catch below only
                    // logs it, so the dialog stays open and the listener is not called.
                    float picStime = Float.valueOf(editText.getEditableText().toString());
                    // Values above 20 and exactly 0 are rejected with a toast reminding that the
                    // unit is seconds, and the dialog stays up for another try.
                    if (picStime > 20 || picStime == 0) {
                        Toast.makeText(context, "请注意时间为秒", Toast.LENGTH_LONG).show();
                    } else {
                        // Written as a negated comparison, so anything not above 0.5, including
                        // negatives and NaN, is raised to the 0.5 second minimum: 0.3 becomes 0.5
                        // and is reported as 500.
                        if (!(picStime > 0.5f)) {
                            picStime = 0.5f;
                        }
                        if (listener != null) {
                            // The int cast truncates rather than rounds: 2.5 gives 2500, and
                            // 1.2345 gives 1234.5, which is passed as 1234.
                            listener.confirm((int) (picStime * 1000));
                        }
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 290);
        wl.height = DisplayUtil.dip2px(context, 180);
        window.setAttributes(wl);
        // The color has alpha 00, so the decor background is fully transparent and only the
        // inflated layout's own background shows.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
    }

    /**
     * Shows a 120dp transparent loading box and returns it for the caller to dismiss; a touch
     * outside cancels it, but the back key does not.
     */
    public static Dialog showLoading(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog's default cancel-on-back
                // never runs; every other key falls through to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 120);
        wl.height = DisplayUtil.dip2px(context, 120);
        window.setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a 150dp loading dialog with text and returns it; unlike showLoading it sets the size
     * after show and leaves back-key and outside-touch handling at the Dialog defaults.
     */
    public static Dialog showLoadingText(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_text, null, false);
        Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog);
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 150);
        wl.height = DisplayUtil.dip2px(context, 150);
        window.setAttributes(wl);
        return dialog;
    }

    /**
     * Generic callback for a value picked in a dialog; showPicTimeSetting passes confirm the
     * chosen time in milliseconds.
     */
    public interface PicTimeSetListener<T> {
        void confirm(T data);

        void cancel(T data);
    }

    /**
     * 分享到微信
     *
     * @param context
     * @param display
     */
    public static void showWxShare(Context context, Display display) {
        // Builds a bottom sheet with two share targets; both send the same web page message
        // carrying the user's code, and they differ only in the scene field, chat session or
        // timeline.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recommend_to_friend, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout llWx = view.findViewById(R.id.ll_wx);
        llWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXWebpageObject webpageObject = new WXWebpageObject();
                // The current user's code is appended as a query parameter, so
                // UserInfoUtil.getUser() must return a user here or the tap fails before anything
                // is sent.
                webpageObject.webpageUrl = "http://app.example/video/share.html?code=" + UserInfoUtil.getUser().getCode();
                WXMediaMessage message = new WXMediaMessage(webpageObject);
                message.title = ConfigUtil.getConfigInfo().getShare_title();
                // The title is always copied from config, but the description is only set when
                // share content exists, so a null leaves the message's own default.
                if (ConfigUtil.getConfigInfo().getShare_content() != null) {
                    message.description = ConfigUtil.getConfigInfo().getShare_content();
                }
                // Uses the bitmap held in UserCenterActivity.bitmapShare when one is set,
                // otherwise decodes the app logo; any exception while converting is swallowed, and
                // the request is still sent without thumbnail data.
                try {
                    Bitmap bitmap = UserCenterActivity.bitmapShare;
                    message.thumbData = BitmapUtil.bitmap2Bytes(bitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo) : bitmap, 32);
                } catch (Exception e) {
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "test";//请求的唯一标识符
                req.message = message;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // The stored openid is attached to the request as userOpenId.
                req.userOpenId = SPUtil.getOpenid(context);
                // Goes out through the application-wide API instance, and the dialog closes right
                // after sending without waiting for any share result.
                MyApplication.mWxApi.sendReq(req);
                dialog.dismiss();
            }
        });
        LinearLayout llFriendCircle = view.findViewById(R.id.ll_friend_circle);
        // Same message construction as the chat row above; only the scene differs, WXSceneTimeline
        // instead of WXSceneSession.
        llFriendCircle.setOnClickListener(v -> {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = "http://app.example/video/share.html?code=" + UserInfoUtil.getUser().getCode();
            WXMediaMessage message = new WXMediaMessage(webpageObject);
            message.title = ConfigUtil.getConfigInfo().getShare_title();
            if (ConfigUtil.getConfigInfo().getShare_content() != null) {
                message.description = ConfigUtil.getConfigInfo().getShare_content();
            }
            try {
                Bitmap bitmap = UserCenterActivity.bitmapShare;
                message.thumbData = BitmapUtil.bitmap2Bytes(bitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo) : bitmap, 32);
            } catch (Exception e) {
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "test";//请求的唯一标识符
            req.message = message;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            req.userOpenId = SPUtil.getOpenid(context);
            MyApplication.mWxApi.sendReq(req);
            dialog.dismiss();
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The sheet spans the full display width, and its height keeps a 375:187 aspect: a 1080px
        // wide screen gives 1080*187/375 = 538px after integer division.
        wl.width = display.getWidth();
        wl.height = wl.width * 187 / 375;
        // Bottom gravity anchors the sheet to the screen's lower edge.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wl);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
    }

    /**
     * Confirmation AlertDialog for logging out; both buttons dismiss it automatically, as
     * AlertDialog buttons do.
     */
    public static void showLogOut(Context context, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout runs before the listener is told, so confirm() already sees the
                // logged-out state.
                UserInfoUtil.logout(context);
                if (listener != null) {
                    listener.confirm();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        builder.setTitle("是否确认退出");
        builder.show();
    }

    /**
     * Login prompt whose confirm button starts WeChat authorization; this method only sends the
     * request and dismisses, and no result comes back through it.
     */
    public static void showWxLogin(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wx_login, null, false);
        Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog);
        dialog.setContentView(view);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        ImageView imgClose = view.findViewById(R.id.img_close);
        TextView tvProtocol = view.findViewById(R.id.tv_protocol);
        // The protocol text opens WebviewActivity, passing the page address and title through the
        // webview_url and webview_title extras.
        tvProtocol.setOnClickListener(v -> {
            Intent intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("webview_url", "https://app.example/video/help.html ");
            intent.putExtra("webview_title", "协议");
            context.startActivity(intent);
        });
        imgClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            final SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope and tags the request with a fixed state string that is
            // returned with the authorization response.
            req.scope = "snsapi_userinfo";
            req.state = "xiaoshihuoban";
            MyApplication.mWxApi.sendReq(req);
            dialog.dismiss();
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = DisplayUtil.dip2px(context, 290);
        // Height is derived from the pixel width in a 290:180 ratio, so it equals 180dp up to
        // rounding: at density 3 the width is 870px and the height 870*180/290 = 540px.
        wl.height = wl.width * 180 / 290;
        window.setAttributes(wl);
        dialog.show();
    }


    /**
     * Brief success badge that closes itself after 1000 ms; a null context returns before anything
     * is inflated.
     */
    public static void showDownloadSuccess(Context context) {
        if (context == null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_success, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        ImageView img = view.findViewById(R.id.img);
        // The dismiss is queued on the image view's message queue before the dialog is shown, and
        // the delay is counted from that point.
        img.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        wl.width = DisplayUtil.dip2px(context, 110);
        wl.height = DisplayUtil.dip2px(context, 110);
        window.setAttributes(wl);
        // Dim amount 0 leaves the screen behind undarkened, so the 110dp badge floats over the
        // page.
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Shows an empty bottom sheet with the music-cut layout and returns it; no listeners are
     * attached here, so any interaction must be wired through the returned Dialog.
     */
    public static Dialog showMusicCut(Context context, Display display) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_music_cut, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = display.getWidth();
        // Same full-width bottom-sheet sizing as the share sheet, with a 375:175 aspect ratio.
        wl.height = wl.width * 175 / 375;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wl);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
        return dialog;
    }

    /**
     * Shows a 120dp progress ring bound to the given VideoEditor's progress callbacks and calls
     * the listener once the editor reports 100 percent.
     */
    public static void showProgressDialog(Context context, VideoEditor editor, FinishListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        TextView tv = view.findViewById(R.id.tv_state);
        CircleProgressView circleP = view.findViewById(R.id.circleP);
        editor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                circleP.setProgress(percent);
                tv.setText("正在裁剪:" + percent + "%");
                // The last percent is kept as the text view's tag, which is how the key listener
                // below tells whether the job has finished.
                tv.setTag(percent);
                // Only an exact 100 closes the dialog; it is dismissed before progressEnd() runs,
                // so the listener works with the dialog already gone.
                if (percent == 100) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.progressEnd();
                    }
                }
            }
        });
        // Back is blocked while work is pending, so the user cannot hide the ring mid-job; once
        // 100 has been recorded, back is no longer consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // no progress reported yet counts as not finished
                    Object tag = tv.getTag();
                    return tag == null || (int) tag != 100;
                }
                return false;
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 120);
        wl.height = DisplayUtil.dip2px(context, 120);
        window.setAttributes(wl);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
    }

    /**
     * Called by showProgressDialog after the editor reports 100 percent and the dialog has been
     * dismissed.
     */
    public interface FinishListener {
        void progressEnd();
    }

    /**
     * 提示vip
     *
     * @param context
     */
    public static void showNeedVip(Context context) {
        // Small 130dp prompt whose single button dismisses it and opens OpenVipActivity; otherwise
        // it closes only through the Dialog defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_need, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        TextView tvOpenVip = view.findViewById(R.id.tv_open_vip);
        tvOpenVip.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, OpenVipActivity.class);
            context.startActivity(intent);
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 130);
        wl.height = DisplayUtil.dip2px(context, 130);
        window.setAttributes(wl);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
    }

    /**
     * 添加推荐人
     *
     * @param context
     * @param handler
     */
    public static void showAddRecommend(Context context, Handler handler) {
        // Binds a referrer code typed into the PassWordLayout by sending it to the server with the
        // stored openid and token.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_recommend, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        PassWordLayout pwd = view.findViewById(R.id.pwd);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(v -> {
            // The request runs on the IO scheduler, and its result is delivered on the main
            // thread, so the callbacks below can touch the dialog and show toasts.
            RetrofitManager.getRemoteService().bindRecommend(pwd.getPassString(), SPUtil.getOpenid(context), SPUtil.getToken(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidScheduler.mainThread())
                    .subscribe(new Observer<SetRecommendResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SetRecommendResult setRecommendResult) {
                            // A result code of 1 means success: the dialog closes, the server
                            // message is toasted, and the user-center data is reloaded through the
                            // caller's handler; any other code shows the server message and keeps
                            // the dialog open for another try.
                            if (setRecommendResult.getCode() == 1) {
                                dialog.dismiss();
                                Toasty.success(context, setRecommendResult.getMsg(), Toast.LENGTH_LONG).show();
                                UserInfoUtil.getUserInfo4UserCenter(context, handler);
                            } else {
                                Toasty.error(context, setRecommendResult.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing failures show a fixed retry message, and the
                            // dialog stays open.
                            Toasty.error(context, "绑定失败，请重试", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 280);
        wl.height = DisplayUtil.dip2px(context, 210);
        window.setAttributes(wl);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
    }

    /**
     * 联系客服
     *
     * @param context
     */
    public static void showContactService(Context context) {
        // Information-only dialog filled from config: the service WeChat id, a QR image loaded by
        // Glide from the config's qrcode value, and a phone number; it has no buttons.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact_service, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        TextView tvWx = view.findViewById(R.id.tv_wx);
        tvWx.setText("客服微信：" + ConfigUtil.getConfigInfo().getWx());
        ImageView imgWx = view.findViewById(R.id.img_wx);
        Glide.with(context).load(ConfigUtil.getConfigInfo().getQrcode()).into(imgWx);
        TextView tvPhone = view.findViewById(R.id.tv_phone);
        tvPhone.setText(ConfigUtil.getConfigInfo().getPhone());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 285);
        wl.height = DisplayUtil.dip2px(context, 270);
        window.setAttributes(wl);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
    }

    /**
     * Payment-method picker that shows the configured price with a yuan suffix and reports the
     * chosen method to the listener.
     */
    public static void showPay(Context context, PayListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        CheckBox cbWeixin = view.findViewById(R.id.cb_weixin);
        CheckBox cbZhifubao = view.findViewById(R.id.cb_zhifubao);
        TextView tvMoney = view.findViewById(R.id.tv_money);
        // The checkboxes are disabled, so they change only through the row clicks below, which
        // check one box and clear the other, making the pair behave like a radio group.
        cbWeixin.setEnabled(false);
        cbZhifubao.setEnabled(false);
        RelativeLayout rlWx = view.findViewById(R.id.rl_wx);
        RelativeLayout rlZfb = view.findViewById(R.id.rl_zfb);
        tvMoney.setText(ConfigUtil.getConfigInfo().getAndroid_price() + "元");
        rlWx.setOnClickListener(v -> {
            cbWeixin.setChecked(true);
            cbZhifubao.setChecked(false);
        });
        rlZfb.setOnClickListener(v -> {
            cbZhifubao.setChecked(true);
            cbWeixin.setChecked(false);
        });
        TextView btnPay = view.findViewById(R.id.tv_pay);
        btnPay.setOnClickListener(v -> {
            // The wx row maps to pay type 1 and the zfb row to 2; with neither checked, a toast
            // asks for a method and the dialog stays open.
            if (cbWeixin.isChecked()) {
                dialog.dismiss();
                if (listener != null) {
                    listener.pay(1);
                }
            } else if (cbZhifubao.isChecked()) {
                dialog.dismiss();
                if (listener != null) {
                    listener.pay(2);
                }
            } else {
                Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 230);
        wl.height = DisplayUtil.dip2px(context, 245);
        window.setAttributes(wl);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00999999"));
        dialog.show();
    }

    /**
     * Payment success badge that dismisses itself 1500 ms after the runnable is posted.
     */
    public static void showPaySuccess(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_success, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        ImageView img = view.findViewById(R.id.img);
        img.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1500);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 130);
        wl.height = DisplayUtil.dip2px(context, 130);
        window.setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Two-button confirm box; cancel notifies the listener before dismissing, while confirm
     * dismisses first and then notifies, so confirm() runs with the dialog already closed.
     */
    public static void showDownload(Context context, DialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 200);
        wl.height = DisplayUtil.dip2px(context, 100);
        window.setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * @param context
     * @param listener
     * @param typeface 使用的字体名称
     */
    public static void showSetTypeface(Context context, DialogListener listener, String typeface) {
        // Asks whether to apply the named typeface, showing the name in the content text; button
        // order and callbacks follow showDownload.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_typeface, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText("是否使用字体：" + typeface);
        tvCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.cancel();
            }
            dialog.dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.confirm();
            }
        });
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 200);
        wl.height = DisplayUtil.dip2px(context, 100);
        window.setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * @param context
     * @param listener 选择语音识别方式dialog
     */
    public static void showAsrMethod(Context context, DialogListener listener) {
        // Asks the user to choose the speech recognition method, with the same cancel and confirm
        // callback order as showDownload.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_asr_method, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.cancel();
            }
            dialog.dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.confirm();
            }
        });
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 200);
        wl.height = DisplayUtil.dip2px(context, 100);
        window.setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 缓存清理完成提示，1.5秒后自动关闭
     *
     * @param context
     */
    public static void showClearFinish(Context context) {
        // Cache-cleared badge that closes itself after 1500 ms with no dim behind it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cache_clear_finish, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing check avoids dismissing again when the user already closed the
                // dialog with back or an outside touch during the delay.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 130);
        wl.height = DisplayUtil.dip2px(context, 130);
        window.setAttributes(wl);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * @param context
     * @param listener 打断语音识别
     */
    public static void showDisruptAsr(Context context, DialogListener listener) {
        // Asks whether to interrupt speech recognition, with the same cancel and confirm callback
        // order as showDownload.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_disrupt_asr, null, false);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.cancel();
            }
            dialog.dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.confirm();
            }
        });
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 200);
        wl.height = DisplayUtil.dip2px(context, 100);
        window.setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Generic AlertDialog confirmation; a null positiveText or negativeText falls back to the
     * default confirm and cancel labels, and title is used as given.
     */
    public static void showComfirm(Context context, String title, @Nullable String positiveText, @Nullable String negativeText, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(positiveText == null ? "确定" : positiveText, (dialog, which) -> {
            if (listener != null) {
                listener.confirm();
            }
        });
        builder.setNegativeButton(negativeText == null ? "取消" : negativeText, (dialog, which) -> {
            if (listener != null) {
                listener.cancel();
            }
        });
        builder.setTitle(title);
        builder.show();
    }

    /**
     * Prompt shown when no uses remain; its button dismisses the dialog and opens OpenVipActivity.
     */
    public static void showNoCount4Common(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_open_vip, null);
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        Button button = view.findViewById(R.id.btn_open);
        button.setOnClickListener((v) -> {
            dialog.dismiss();
            context.startActivity(new Intent(context, OpenVipActivity.class));
        });
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.dip2px(context, 320);
        // Width is fixed at 320dp, but height wraps the content, so the layout alone sets how tall
        // the prompt is.
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Two-way result callback shared by the confirm dialogs; each button calls exactly one of
     * these methods, and only when a listener was given.
     */
    public interface DialogListener {
        void confirm();

        void cancel();
    }

    /**
     * Receives the method chosen in showPay: 1 for the wx row, 2 for the zfb row.
     */
    public interface PayListener {
        void pay(int payType);
    }

}
