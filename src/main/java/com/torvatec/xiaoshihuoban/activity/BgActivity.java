/*
 * Lists background pictures from the server, page by page, in a three-column grid. Tapping one
 * downloads it and stores its local path as the joint video's background, then closes the screen.
 * A page loads on start and again whenever a scroll stops with the last item in view. page and
 * noMoreLoad carry the paging state from one request to the next, and list is the adapter's only
 * data. Requests run on the io scheduler and their replies come back on the main thread, where
 * list, the flags and the views are changed.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DisplayUtil;
import com.torvatec.xiaoshihuoban.Utils.FileUtil;
import com.torvatec.xiaoshihuoban.Utils.JointVideoUtil;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.bean.EditInfoBean;
import com.torvatec.xiaoshihuoban.bean.EditInfoResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 背景商店：列出服务器提供的背景图片，选中的图片下载到临时目录并设为拼接视频的背景
 */
public class BgActivity extends BaseActivity {

    /**
     * getEditInfo type of background pictures.
     */
    private static final int TYPE_BG = 3;

    private RecyclerView rv;
    private TextView tvNoresult;
    private ProgressBar pb;
    private GridLayoutManager layoutManager;
    private final List<EditInfoBean> list = new ArrayList<>();
    private BgAdapter adapter;
    /**
     * Next page to request. It starts at 1 and becomes the server's current page plus one after
     * each accepted reply.
     */
    private int page = 1;
    /**
     * Set while a page is loading and once the last page has arrived.
     */
    private boolean noMoreLoad;
    /**
     * Set from the tap until the download ends either way, so other taps are ignored in the
     * meantime.
     */
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg);
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        rv = findViewById(R.id.rv);
        tvNoresult = findViewById(R.id.tv_noresult);
        pb = findViewById(R.id.pb);
        layoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(layoutManager);
        adapter = new BgAdapter();
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An empty grid reports no last visible position (-1), so -1 + 1 == 0 items also
                // starts a load. With 12 items, the load starts once item 11 is in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        if (noMoreLoad) {
            return;
        }
        // Raised before the request so that scrolls during it cannot start a second request for
        // the same page.
        noMoreLoad = true;
        RetrofitManager.getRemoteService()
                .getEditInfo(SPUtil.getOpenid(this), SPUtil.getToken(this), TYPE_BG, "0", page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<EditInfoResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EditInfoResult result) {
                        // Anything but code 1 with a page leaves page unchanged, so the same page
                        // is requested again.
                        if (result.getCode() == 1 && result.getDatalist() != null) {
                            EditInfoResult.Page data = result.getDatalist();
                            if (data.getData() != null) {
                                // Items are appended, so the grid keeps the earlier pages.
                                list.addAll(data.getData());
                                adapter.notifyDataSetChanged();
                            }
                            // With current page 2 and last page 3, loading stays open and page
                            // becomes 3. At page 3 of 3, loading closes for good.
                            noMoreLoad = data.getCurrentPage() >= data.getLast_page();
                            page = data.getCurrentPage() + 1;
                        } else {
                            // Allows another try on the next scroll to the end.
                            noMoreLoad = false;
                        }
                        // The no-result text shows only while nothing at all has arrived, so a
                        // failed later page keeps the grid visible.
                        tvNoresult.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure reopens loading with the same page number, so the next scroll
                        // to the end retries it.
                        noMoreLoad = false;
                        tvNoresult.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Downloads the picture into Constants.DIR_TEMP in the background, sets it as the joint
     * video's background and closes the screen.
     */
    private void choose(EditInfoBean bean) {
        // A tap during a download, or on an item without a path, does nothing.
        if (downloading || bean.getPath() == null) {
            return;
        }
        downloading = true;
        pb.setVisibility(View.VISIBLE);
        String url = bean.getPath();
        // For a url ending in ".../img/pic.jpg?v=2", the name becomes "pic.jpg" and the file
        // "bg_pic.jpg".
        String name = url.substring(url.lastIndexOf("/") + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        File file = new File(Constants.DIR_TEMP, "bg_" + name);
        // fromCallable runs the download on the io thread. The returned file arrives in onNext; a
        // thrown exception, or a null result (which RxJava 2 rejects), arrives in onError.
        Observable.fromCallable(() -> FileUtil.download(url, file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File result) {
                        downloading = false;
                        pb.setVisibility(View.GONE);
                        // This is the shared joint state, so the screen that opened this one sees
                        // the new background once it is back.
                        JointVideoUtil.getInfo().setBgPath(result.getAbsolutePath());
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen stays open and both flags are cleared, so the same
                        // picture can be tapped again.
                        downloading = false;
                        pb.setVisibility(View.GONE);
                        Toast.makeText(BgActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private class BgAdapter extends RecyclerView.Adapter<BgAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is an ImageView built in code, 180dp tall with a 4dp margin on every side,
            // cropped to fill.
            ImageView img = new ImageView(parent.getContext());
            int margin = DisplayUtil.dip2px(parent.getContext(), 4);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(parent.getContext(), 180));
            params.setMargins(margin, margin, margin, margin);
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new Holder(img);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            EditInfoBean bean = list.get(position);
            Glide.with(BgActivity.this).load(bean.getPath()).into(holder.img);
            // The click listener is set on every bind, so a recycled holder always picks the bean
            // now at its position.
            holder.img.setOnClickListener(v -> choose(bean));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView img;

            Holder(ImageView img) {
                super(img);
                this.img = img;
            }
        }
    }
}
