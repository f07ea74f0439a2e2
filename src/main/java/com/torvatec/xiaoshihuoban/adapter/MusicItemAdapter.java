/*
 * Binds rows of music items and routes each tap through a check for a local copy before the
 * caller's listener sees the item. onBindViewHolder gives every row a click handler for the item
 * bound at that moment. A missing file goes through a confirm dialog and then through download.
 * download runs the network work on an RxJava io thread and switches back to the main thread for
 * the dialog, the toast and the listener call. The listener therefore only ever runs on the main
 * thread.
 */
package com.torvatec.xiaoshihuoban.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.FileUtil;
import com.torvatec.xiaoshihuoban.bean.EditInfoBean;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * Music list rows (title and singer). It shows the caller's list itself, so the caller adds to
 * that list and calls notifyDataSetChanged. A tap on a row hands its item to the listener once its
 * file is in Constants.DIR_MUSIC (named by the last path segment, as the screens read it); a file
 * not there yet is downloaded first, after the user agrees (DialogUtil.showDownload).
 */
public class MusicItemAdapter extends RecyclerView.Adapter<MusicItemAdapter.ViewHolder> {

    private Context context;
    private List<EditInfoBean> list;
    /**
     * May be null; onClick then returns at once, so taps do nothing and no download starts.
     */
    private ItemClickListener<EditInfoBean> listener;

    public MusicItemAdapter(Context context, List<EditInfoBean> list, ItemClickListener<EditInfoBean> listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // bean is final so the click handler and the download callbacks can capture it; each
        // rebind replaces the handler with one for the newly bound item.
        final EditInfoBean bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvSinger.setText(bean.getSinger());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                String path = bean.getPath();
                // The local name is everything after the last slash, e.g. a path ending in
                // /music/abc.mp3 maps to DIR_MUSIC/abc.mp3; with no slash, lastIndexOf gives -1
                // and the whole path becomes the name.
                File file = new File(Constants.DIR_MUSIC, path.substring(path.lastIndexOf("/") + 1));
                // A file already on disk skips both the dialog and the download.
                if (file.exists()) {
                    listener.click(bean);
                    return;
                }
                DialogUtil.showDownload(context, new DialogUtil.DialogListener() {
                    @Override
                    public void confirm() {
                        download(bean, file);
                    }

                    // Declining leaves everything as it was; the listener is not called.
                    @Override
                    public void cancel() {

                    }
                });
            }
        });
    }

    /**
     * fromCallable runs FileUtil.download on an io thread and emits its File once. The callbacks
     * run on the main thread. An exception thrown by the download arrives in onError instead, and
     * so does a null return, because RxJava 2 rejects null items.
     */
    private void download(EditInfoBean bean, File file) {
        Observable.fromCallable(() -> FileUtil.download(bean.getPath(), file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File result) {
                        // The file now exists under the same name, so later taps on this row go
                        // straight to the listener without the dialog.
                        DialogUtil.showDownloadSuccess(context);
                        listener.click(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The listener is not called. A new tap checks the file again and offers
                        // the download once more.
                        Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the two TextViews, looked up once per inflated row, so binding does not search the
     * view tree each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvSinger;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.item_title);
            tvSinger = itemView.findViewById(R.id.item_singer);
        }
    }

    /**
     * Receives a tapped item only once its file is present locally; here T is EditInfoBean.
     */
    public interface ItemClickListener<T> {
        void click(T data);
    }
}
