/*
 * Shows one tab's music entries as a list paged from the remote service, adding a page each time
 * the user stops scrolling at the last row. onCreateView resets the paging state and asks for page
 * 1. The answer to page 1 builds the adapter, layout manager and scroll listener, and later pages
 * are appended to the same list. Requests run on the io scheduler and answer on the main thread,
 * gated by noMoreLoad and numbered by musicPage. Tapped entries go to the listener set through
 * setListener.
 */
package com.torvatec.xiaoshihuoban.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.adapter.MusicItemAdapter;
import com.torvatec.xiaoshihuoban.bean.EditInfoBean;
import com.torvatec.xiaoshihuoban.bean.EditInfoResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment {

    private static final String TAG = "com.torvatec.xiaoshihuoban.fragment.MusicFragment";
    public static final String TABNAME = "tab_name";
    private String tabName;

    @BindView(R.id.rv)
    RecyclerView rv;
    Unbinder unbinder;

    private MusicItemAdapter musicAdapter;

    /**
     * Next page to request; it advances by one on every response with code 1, whatever page that
     * response carried.
     */
    private int musicPage = 1;

    private List<EditInfoBean> list = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    /**
     * Adapter position of the last visible row, refreshed on each scroll event and read when
     * scrolling stops.
     */
    private int lastVisibleItem;

    /**
     * Also acts as an in-flight guard. It is set true before each request and reset to false by a
     * successful response that is not the last page, and by an error or a non-1 code, so the next
     * scroll to the end asks again.
     */
    private boolean noMoreLoad;

    /**
     * The request in flight, disposed when the view goes so its answer never reaches a cleared rv.
     */
    private Disposable disposable;

    public interface EditMusicListener<T> {
        void showMusic(T data);
    }

    /**
     * Receives a tapped entry; it may stay null, in which case taps do nothing.
     */
    private EditMusicListener<EditInfoBean> listener;

    public void setListener(EditMusicListener<EditInfoBean> listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);

        unbinder = ButterKnife.bind(this, view);

        Bundle arguments = getArguments();
        // Without a TABNAME argument no request is made and the list stays empty.
        if (arguments.containsKey(TABNAME)) {
            tabName = arguments.getString(TABNAME);
            // A kept fragment gets a new view (and a new rv): its list starts again from page 1.
            musicPage = 1;
            list.clear();
            noMoreLoad = false;
            initData(1);
        }

        return view;
    }

    /**
     * Returns at once while noMoreLoad is true, so scroll events cannot stack requests while one
     * is pending, and none follow the last page.
     */
    private void initData(int page) {
        if (noMoreLoad) {
            return;
        }
        noMoreLoad = true;

        // 4: music tab type
        Observable<EditInfoResult> musicObservable = RetrofitManager.getRemoteService().getEditInfo(
                SPUtil.getOpenid(getContext()),
                SPUtil.getToken(getContext()),
                4, tabName, page);

        musicObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<EditInfoResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull EditInfoResult result) {
                        if (result.getCode() == 1) {
                            int currentPage = result.getDatalist().getCurrentPage();
                            int lastPage = result.getDatalist().getLast_page();
                            // Compares before incrementing. With lastPage 3, the page-1 answer
                            // finds 1 != 3, moves musicPage to 2 and allows loading; the page-3
                            // answer finds 3 == 3, moves musicPage to 4 and stops further loads.
                            if (musicPage++ == lastPage) {
                                noMoreLoad = true;
                            } else {
                                noMoreLoad = false;
                            }
                            // The page-1 answer builds the adapter around the field list itself,
                            // so later addAll calls on that list followed by notifyDataSetChanged
                            // show the new rows.
                            if (currentPage == 1) {
                                list.addAll(result.getDatalist().getData());
                                musicAdapter = new MusicItemAdapter(getContext(), list, new MusicItemAdapter.ItemClickListener<EditInfoBean>() {
                                    @Override
                                    public void click(EditInfoBean data) {
                                        // Taps are passed on only while rv is bound and on screen.
                                        if (listener != null && rv != null && rv.isShown()) {
                                            listener.showMusic(data);
                                        }
                                    }
                                });
                                layoutManager = new LinearLayoutManager(getContext());
                                rv.setLayoutManager(layoutManager);
                                rv.setAdapter(musicAdapter);
                                // A scroll listener is added each time a page-1 answer arrives, on
                                // the rv of the current view.
                                initRv();
                            } else if (currentPage > 1) {
                                // This local shadows the field, hence the qualified
                                // MusicFragment.this.list.
                                List<EditInfoBean> list = result.getDatalist().getData();
                                MusicFragment.this.list.addAll(list);
                                musicAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-1 code adds nothing and leaves musicPage unchanged, so the
                            // same page is asked for again.
                            noMoreLoad = false;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Logged; the next scroll to the end asks again.
                        Log.e(TAG, "error: " + e.getMessage());
                        noMoreLoad = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initRv() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops on the last row: with 20 items, lastVisibleItem 19
                // gives 19 + 1 == 20, so page musicPage is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == musicAdapter.getItemCount()) {
                    initData(musicPage);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views. rv is null afterwards, which the click check guards against; the
        // request in flight is dropped, and onCreateView loads again for the next view.
        if (disposable != null) {
            disposable.dispose();
        }
        unbinder.unbind();
    }
}
