package com.torvatec.xiaoshihuoban.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.bean.EditInfoBean;

import java.util.List;

/**
 * Music list rows (title and singer). It shows the caller's list itself, so the caller adds to
 * that list and calls notifyDataSetChanged. A tap on a row hands its item to the listener.
 */
public class MusicItemAdapter extends RecyclerView.Adapter<MusicItemAdapter.ViewHolder> {

    private Context context;
    private List<EditInfoBean> list;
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
        final EditInfoBean bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvSinger.setText(bean.getSinger());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvSinger;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.item_title);
            tvSinger = itemView.findViewById(R.id.item_singer);
        }
    }

    public interface ItemClickListener<T> {
        void click(T data);
    }
}
