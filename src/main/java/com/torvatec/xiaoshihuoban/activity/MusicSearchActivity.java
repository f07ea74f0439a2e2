/*
 * Lets the user search for background music by keyword, pick a result, preview it and cut a slice
 * that becomes the background track of the edit. Pressing Enter calls getData, which builds the
 * list and its MusicItemAdapter for page 1 and appends later pages, while the scroll listener from
 * initRv asks for the next page once the last row is visible. Tapping a row runs showMusic, which
 * points filePath at the track's local copy under Constants.DIR_MUSIC and loads it into the shared
 * mediaPlayer. tv_cut opens the cut panel through initMusic and startMusic, and confirm or use
 * passes filePath, the chosen start and musicTime to getCutMusic before finishing.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DateUtil;
import com.torvatec.xiaoshihuoban.Utils.LogUtil;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;
import com.torvatec.xiaoshihuoban.adapter.MusicItemAdapter;
import com.torvatec.xiaoshihuoban.bean.EditInfoBean;
import com.torvatec.xiaoshihuoban.bean.EditInfoResult;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;
import com.torvatec.xiaoshihuoban.views.MusicCutView;
import com.torvatec.xiaoshihuoban.views.SearchView;
import com.lansosdk.videoeditor.AudioEditor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索音乐
 */
public class MusicSearchActivity extends BaseActivity {
  private static final String TAG = MusicSearchActivity.class.getName();
  @BindView(R.id.img_arrow)
  ImageView imgArrow;
  @BindView(R.id.rv)
  RecyclerView rv;
  @BindView(R.id.tv_noresult)
  TextView tvNoresult;
  @BindView(R.id.pb)
  ProgressBar pb;
  @BindView(R.id.sb)
  SeekBar sb;
  @BindView(R.id.img_icon)
  ImageView imgIcon;
  @BindView(R.id.tv_name)
  TextView tvName;
  @BindView(R.id.tv_desc)
  TextView tvDesc;
  @BindView(R.id.tv_cut)
  TextView tvCut;
  @BindView(R.id.tv_user)
  TextView tvUser;
  @BindView(R.id.cl_music)
  ConstraintLayout clMusic;
  @BindView(R.id.img_close)
  ImageView imgClose;
  @BindView(R.id.img_confirm)
  ImageView imgConfirm;
  @BindView(R.id.tv_music_totaltime)
  TextView tvMusicTotaltime;
  @BindView(R.id.music_cut_view)
  MusicCutView musicCutView;
  @BindView(R.id.tv_music_start)
  TextView tvMusicStart;
  @BindView(R.id.cl_music_cut)
  ConstraintLayout clMusicCut;
  @BindView(R.id.search)
  SearchView search;

  /**
   * Rows of the current search. The adapter built for page 1 holds this same list, so getData
   * clears it and appends to it in place, then notifies the adapter.
   */
  private List<EditInfoBean> list = new ArrayList<>();

  /**
   * After each answer this is set to currentPage + 1, so it holds the page the next load-more
   * requests.
   */
  private int musicPage; //音乐当前页
  private MusicItemAdapter musicAdapter; //音乐适配器
  private LinearLayoutManager layoutManager; //RecyclerView布局管理器
  /**
   * Updated by onScrolled. A load-more starts only when this equals the last adapter position,
   * e.g. 19 with 20 rows.
   */
  private int lastVisibleItem; //RecyclerView 显示的最后一个条目
  /**
   * Also true while a page request is running, so repeated idle events send no duplicate request.
   * The callbacks in getData set it again.
   */
  private boolean noMoreLoad; //不需要加载更多

  /**
   * 音乐播放器
   */
  private MediaPlayer mediaPlayer;
  /**
   * Absolute path of the picked track's local file, set in showMusic and read by startMusic and
   * getCutMusic.
   */
  private String filePath;
  /**
   * Row picked last in showMusic. tv_cut takes its file name from this row's path.
   */
  private EditInfoBean editInfoBean;
  /**
   * 音乐剪辑开始的时间
   */
  private long musicCutStartTime;
  /**
   * Wall-clock ms when playback began. The progress loop and the delayed stop measure from it
   * rather than from the player position.
   */
  private long startPlayMusicTime; //开始播放音乐页剪切某一段的时间
  /**
   * Bound to the main looper, so the delayed stop from startMusic runs on the UI thread. onDestroy
   * removes its callbacks.
   */
  private Handler mHandler;
  /**
   * 音乐时长（毫秒）
   */
  private long musicTime;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_search);
    // Binding looks the views up in the layout, so it must come after setContentView.
    ButterKnife.bind(this);
    mHandler = new Handler(Looper.getMainLooper());
    // Length in ms that the cut must fill, taken from the edit being built. It is used as the
    // slice length and as the auto-stop delay.
    musicTime = (StyleEditManager.getManager().getPlayTime());
    // Progress is a percentage from 0 to 100, matching the computation in showMusic.
    sb.setMax(100);
    initViews();
  }

  private void initViews() {
    search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the key-down of Enter starts a search, so the key-up sends no second request.
        // Returning false leaves the key unconsumed.
        if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
          // true clears the old rows and shows the spinner, and page 1 makes the answer rebuild
          // the adapter.
          getData(true, 1);
        }
        return false;
      }
    });
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The player is released here; showMusic, startMusic and initMusic create a new one whenever the
    // field is null. Only a playing player is stopped: stop throws on one that never loaded a track.
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops a pending stop posted by startMusic so it does not touch the player after the activity
    // is gone.
    mHandler.removeCallbacksAndMessages(null);
  }

  public void showMusic(EditInfoBean bean) {
    tvName.setText(bean.getTitle());
    tvDesc.setText(bean.getSinger());
    clMusic.setVisibility(View.VISIBLE);
    editInfoBean = bean;
    // Keeps only the text after the last '/', e.g. a path ending in /a/b/song.mp3 gives song.mp3,
    // which is looked up in the local music folder. A path without '/' is used whole because
    // lastIndexOf gives -1.
    String fileName = editInfoBean.getPath().substring(editInfoBean.getPath().lastIndexOf("/") + 1);
    File file = new File(Constants.DIR_MUSIC, fileName);
    filePath = file.getAbsolutePath();
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
    } else {
      // reset puts a reused player back in the idle state, which setDataSource requires.
      mediaPlayer.reset();
    }
    try {
      mediaPlayer.setDataSource(file.getAbsolutePath());
      // prepare is synchronous, so the track is loaded when it returns. Any exception, such as one
      // for a missing file, is caught below and only printed.
      mediaPlayer.prepare();
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          mediaPlayer.seekTo((int) musicCutStartTime);

          mediaPlayer.start();
          startPlayMusicTime = System.currentTimeMillis();
          final int duration = mediaPlayer.getDuration();
          sb.setProgress(0);

          Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> s) throws Exception {
              // Polls every 100 ms on an io thread until playback stops, the player is released or
              // duration ms have passed. For example, 3000 ms into a 60000 ms track gives 5
              // percent.
              while (mediaPlayer != null && mediaPlayer.isPlaying() && System.currentTimeMillis() - startPlayMusicTime < duration) {
                try {
                  sb.setProgress((int) ((System.currentTimeMillis() - startPlayMusicTime) * 100D / duration));
                  Thread.sleep(100);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              // Fills the bar whether the loop ended by time or by a stop.
              sb.setProgress(100);
              s.onNext(1);
            }
          }).subscribeOn(Schedulers.io())
              .observeOn(AndroidScheduler.mainThread())
              .subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Integer integer) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                }
              });
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @OnClick({R.id.img_arrow, R.id.tv_cut, R.id.img_close, R.id.img_confirm, R.id.tv_user})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.img_arrow:
        finish();
        break;
      case R.id.tv_cut:
        // Hides the track card. The cut panel opens only if the local file exists, using the same
        // file-name rule as showMusic.
        clMusic.setVisibility(View.GONE);
        String fileName = editInfoBean.getPath().substring(editInfoBean.getPath().lastIndexOf("/") + 1);
        File file = new File(Constants.DIR_MUSIC, fileName);
        if (file.exists()) {
          initMusic(file.getAbsolutePath());
        }
        break;
      case R.id.img_close:
        clMusicCut.setVisibility(View.GONE);
        break;
      case R.id.img_confirm:
        // Cuts musicTime ms from the start last chosen in the cut view. tv_user below cuts from 0
        // instead.
        getCutMusic(musicCutStartTime, musicTime);
        finish();
        break;
      case R.id.tv_user:
        getCutMusic(0, musicTime);
        finish();
        break;
    }
  }

  /**
   * @param first true 搜索页面
   */
  private void getData(boolean first, int page) {
    // A new search hides and clears the old rows before the request, so its answer starts from an
    // empty list.
    if (first) {
      rv.setVisibility(View.GONE);
      list.clear();
      if (musicAdapter != null) {
        musicAdapter.notifyDataSetChanged();
      }
      pb.setVisibility(View.VISIBLE);
      tvNoresult.setVisibility(View.GONE);
    }
    // Runs the network call on io and the callbacks on the main thread, so the callbacks can
    // update the views. The keyword is read from the search box when the request is made.
    RetrofitManager.getRemoteService()
        .getSearchMusic(SPUtil.getOpenid(this), SPUtil.getToken(this), 4,
            search.getEditableText().toString(), page)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidScheduler.mainThread())
        .subscribe(new Observer<EditInfoResult>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(EditInfoResult result) {
            LogUtil.e(TAG, "result msg:" + result.getMsg());
            if (result.getCode() == 1 && result.getDatalist() != null) {
              int currentPage = result.getDatalist().getCurrentPage();
              int last_page = result.getDatalist().getLast_page();
              // Example: current page 2 with last page 2 sets musicPage to 3, which is past the
              // last page, so noMoreLoad blocks further loads.
              musicPage = currentPage + 1;
              if (musicPage > last_page) {
                noMoreLoad = true;
              } else {
                noMoreLoad = false;
              }
              // Page 1 builds a new adapter and layout manager over the same list and attaches the
              // scroll listener again. Later pages only append and notify.
              if (currentPage == 1) { //主页面
                list.addAll(result.getDatalist().getData());
                musicAdapter = new MusicItemAdapter(MusicSearchActivity.this, list,
                    new MusicItemAdapter.ItemClickListener<EditInfoBean>() {
                      @Override
                      public void click(EditInfoBean result) {
                        // Rows react only while the list is on screen.
                        if (rv != null && rv.isShown()) {
                          showMusic(result);
                        }
                      }
                    });
                layoutManager = new LinearLayoutManager(MusicSearchActivity.this);
                rv.setLayoutManager(layoutManager);
                rv.setAdapter(musicAdapter);
                initRv();
              } else if (currentPage > 1) {//加载更多
                list.addAll(result.getDatalist().getData());
                musicAdapter.notifyDataSetChanged();
              }
            } else {
              // Allows another try on the next scroll to the end.
              noMoreLoad = false;
            }
            // Any answer ends the wait; without rows the no-result view shows.
            pb.setVisibility(View.GONE);
            if (list.size() > 0) {
              rv.setVisibility(View.VISIBLE);
              tvNoresult.setVisibility(View.GONE);
            } else {
              rv.setVisibility(View.GONE);
              tvNoresult.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onError(Throwable e) {
            // A failed load-more keeps the rows shown and is tried again on the next scroll to the
            // end.
            noMoreLoad = false;
            pb.setVisibility(View.GONE);
            rv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            tvNoresult.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
          }

          @Override
          public void onComplete() {

          }
        });
  }

  /**
   * 给RecyclerView添加滚动监听，加载更多
   */
  private void initRv() {
    // Each new search builds its list again; the listener of the one before is dropped.
    rv.clearOnScrollListeners();
    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Loads more when scrolling stops with the last row visible, e.g. lastVisibleItem 19 with
        // 20 items.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == musicAdapter.getItemCount()) {
          if (!noMoreLoad) {
            // Set before the request so that further idle events wait for its answer.
            noMoreLoad = true;
            //获取更多数据
            getData(false, musicPage);
          }
        }
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Stored because onScrollStateChanged gets no position of its own.
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
      }
    });
  }

  /**
   * Times are in ms and AudioEditor takes seconds, e.g. 15000 ms becomes 15.0. Cuts filePath, set
   * by showMusic, and stores the result path, the track info and the play flag as background music.
   */
  private void getCutMusic(long startTime, long duration) {
    AudioEditor audioEditor = new AudioEditor();
    // The returned path becomes the background music path. The division is in float, so 1500 ms
    // gives 1.5.
    String result = audioEditor.executeCutAudio(filePath, startTime / 1000F, duration / 1000F);
    LogUtil.e(TAG, "get music time: startTime: " + startTime / 1000F + "--duration:" + duration / 1000F);
    StyleEditManager.getManager().setBgMusicPath(result);
    StyleEditManager.getManager().setBgMusicInfo(editInfoBean);
    StyleEditManager.getManager().setNeedPlay(true);
  }

  /**
   * 设置音乐时长-间隔时间
   */
  public void initMusic(String path) {
    try {
      // After onStop released the player, the track is loaded again for its length.
      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
      }
      // Length of the loaded track in ms, used for the label and for the range of the cut view.
      int duration = mediaPlayer.getDuration();
      clMusicCut.setVisibility(View.VISIBLE);
      tvMusicTotaltime.setText("左右滑动剪辑音乐(" + DateUtil.getTime(duration, "mm:ss") + ")");
      // Gives the cut view the full length and the slice length, e.g. a 180000 ms track with
      // musicTime 15000.
      musicCutView.setTime(duration, musicTime);
      // Dragging updates the start label. Releasing restarts playback from the new start through
      // startMusic, which also records it for img_confirm.
      musicCutView.setListener(new MusicCutView.ScrollListener() {
        @Override
        public void scrollUpdate(long startTime) {
          tvMusicStart.setText("从" + DateUtil.getTime(startTime, "mm:ss") + "开始");
        }

        @Override
        public void scrollEnd(long startTime) {
          startMusic(startTime);
        }
      });

      // Previews from the beginning as soon as the panel opens.
      startMusic(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void startMusic(long musicCutStartTime) {
    try {
      // Recorded first, so img_confirm cuts from this point even if loading below fails.
      this.musicCutStartTime = musicCutStartTime;
      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
      } else {
        mediaPlayer.reset();
      }
      // Without a picked track filePath is null and nothing is played.
      if (filePath != null) {
        mediaPlayer.setDataSource(filePath);
        mediaPlayer.prepare();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            // The parameter shadows the field, so the field is named explicitly here.
            mediaPlayer.seekTo((int) MusicSearchActivity.this.musicCutStartTime);
            mediaPlayer.start();
            startPlayMusicTime = System.currentTimeMillis();
            musicCutView.playMusic();

            // After musicTime ms, stops the player only if that much time has passed since
            // playback began, so one slice is heard, e.g. 15000 ms. A stop posted before a restart
            // sees less elapsed time and leaves the new playback running.
            mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (mediaPlayer != null) {
                  if (System.currentTimeMillis() - startPlayMusicTime > musicTime) {
                    mediaPlayer.stop();
                  }
                }
              }
            }, musicTime);
          }
        });
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
