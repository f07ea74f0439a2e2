/*
 * Lets the user pick background music from server-provided categories, preview it, optionally
 * choose a start point, and hand a cut audio file to the shared StyleEditManager. initData fetches
 * the categories and builds one MusicFragment per category into the ViewPager. A fragment calls
 * showMusic with the chosen track, which plays the local copy under Constants.DIR_MUSIC while a
 * background loop drives the SeekBar. The cut panel opened by initMusic sizes MusicCutView from
 * the track length and musicTime, and each scroll end replays the track from the new start through
 * startMusic. Confirming, or using the track as is, runs getCutMusic with musicTime as the length,
 * stores the result in StyleEditManager and finishes. The single MediaPlayer field is shared by
 * all of these and by onStop, which releases it.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.torvatec.xiaoshihuoban.adapter.MyMusicAdapter;
import com.torvatec.xiaoshihuoban.bean.EditInfoBean;
import com.torvatec.xiaoshihuoban.bean.MusicCategory;
import com.torvatec.xiaoshihuoban.bean.MusicResult;
import com.torvatec.xiaoshihuoban.fragment.MusicFragment;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;
import com.torvatec.xiaoshihuoban.scheduler.AndroidScheduler;
import com.torvatec.xiaoshihuoban.views.MusicCutView;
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
 * 音乐界面（分类选择音乐，截取音乐）
 */
public class MusicActivity extends BaseActivity implements MusicFragment.EditMusicListener<EditInfoBean> {

    private static final String TAG = MusicActivity.class.getName();
    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.search)
    ImageView search;
    @BindView(R.id.tabl)
    TabLayout tabl;
    @BindView(R.id.vp)
    ViewPager vp;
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
    /**
     * Categories from the server; index i matches tab i and listFragment entry i.
     */
    private List<MusicCategory> listCategory;
    private MyMusicAdapter adapter;
    private List<Fragment> listFragment = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private Handler mHandler;
    /**
     * Wall-clock milliseconds when playback last started; the progress loop and the stop timer
     * measure elapsed time against this, not against the player position.
     */
    private long startPlayMusicTime;
    /**
     * Chosen start within the track in ms, set by startMusic and used as the seek position and as
     * the cut start on confirm; showMusic also seeks to it, so a later pick begins its preview at
     * the start chosen last.
     */
    private long musicCutStartTime;
    /**
     * Track last passed to showMusic; the tv_cut branch and getCutMusic read it, so showMusic must
     * have run before those clicks.
     */
    private EditInfoBean editInfoBean;
    /**
     * Length in ms the music must cover: used as the cut length, the MusicCutView window and the
     * stop delay in startMusic.
     */
    private long musicTime;
    /**
     * Absolute path of the local copy under Constants.DIR_MUSIC, set only in showMusic; startMusic
     * loads nothing while it is null.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        ButterKnife.bind(this);
        // Bound to the main looper so the stop Runnable posted in startMusic runs on the UI
        // thread; onDestroy clears it.
        mHandler = new Handler(Looper.getMainLooper());
        initData();
        // initData only starts the request; its results arrive later on the main thread, and
        // musicTime is read only by later clicks and playback.
        musicTime = StyleEditManager.getManager().getPlayTime();
        LogUtil.e(TAG, "music play time: " + musicTime);
        // Created up front so initMusic finds a player. onStop releases it and sets it to null,
        // and showMusic, startMusic and initMusic create a new one when it is null.
        mediaPlayer = new MediaPlayer();
        // Progress is a percentage; the loop in showMusic sets elapsed * 100 / duration.
        sb.setMax(100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After release the old instance cannot be reused, so the field is set to null to force a
        // fresh player next time. Only a playing player is stopped: stop throws on one that never
        // loaded a track.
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
        // Drops any stop Runnable still pending from startMusic so it does not run after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Requests the categories with the openid and token from SPUtil on an io thread and handles
     * the reply on the main thread. Only a reply with code 1 builds tabs; errors and other codes
     * leave the pager empty.
     */
    private void initData() {
        RetrofitManager.getRemoteService()
                .getMusicCategory(SPUtil.getOpenid(this), SPUtil.getToken(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Observer<MusicResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MusicResult musicResult) {
                        if (musicResult.getCode() == 1) {
                            listCategory = musicResult.getDatalist();
                            // Six or more categories switch the tabs to scrollable; five or fewer
                            // keep the default mode.
                            if (listCategory.size() > 5) {
                                tabl.setTabMode(TabLayout.MODE_SCROLLABLE);
                            }
                            for (int i = 0; i < listCategory.size(); i++) {
                                tabl.addTab(tabl.newTab());
                            }
                            for (int i = 0; i < listCategory.size(); i++) {
                                tabl.getTabAt(i).setText(listCategory.get(i).getName());
                                MusicFragment fragment = new MusicFragment();
                                fragment.setListener(MusicActivity.this);
                                Bundle bundle = new Bundle();
                                // The category id goes to the fragment as a string under
                                // "tab_name", e.g. id 3 becomes "3".
                                bundle.putString("tab_name", String.valueOf(listCategory.get(i).getId()));
                                fragment.setArguments(bundle);
                                listFragment.add(fragment);
                            }
                            adapter = new MyMusicAdapter(getSupportFragmentManager(), MusicActivity.this, listFragment, listCategory);
                            vp.setAdapter(adapter);
                            // Keeping count - 1 pages off screen keeps every fragment alive, e.g.
                            // 6 categories give a limit of 5; with a single category the value 0
                            // is below 1, which ViewPager raises to 1.
                            vp.setOffscreenPageLimit(tabl.getTabCount() - 1);
                            tabl.setupWithViewPager(vp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 选择音乐
     *
     * @param info
     */
    @Override
    public void showMusic(EditInfoBean info) {
        // Ignores a pick when the views are unbound (imgArrow null) or the arrow is not on screen.
        if (imgArrow == null || !imgArrow.isShown()) {
            return;
        }
        tvName.setText(info.getTitle());
        tvDesc.setText(info.getSinger());//歌手
        clMusic.setVisibility(View.VISIBLE);
        editInfoBean = info;
        // The file name is the text after the last '/', e.g. "a/b/song.mp3" gives "song.mp3"; a
        // path without '/' gives lastIndexOf -1 + 1 = 0, the whole string.
        String name = editInfoBean.getPath().substring(editInfoBean.getPath().lastIndexOf("/") + 1);

        File file = new File(Constants.DIR_MUSIC, name);
        filePath = file.getAbsolutePath();
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // reset returns a reused player to the idle state so setDataSource is allowed
                // again.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // prepare blocks the main thread until the file is loaded; a missing or unreadable
            // file throws here and the catch only prints it, leaving the info card shown without
            // playback.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Full track length in ms; the progress loop treats it as 100 percent.
                    int duration = mediaPlayer.getDuration();
                    mediaPlayer.seekTo((int) musicCutStartTime);
                    mediaPlayer.start();
                    startPlayMusicTime = System.currentTimeMillis();
                    sb.setProgress(0);
                    // Polls every 100 ms on an io thread while the player is playing, e.g. 30,000
                    // ms elapsed on a 120,000 ms track gives 25. It stops when playback stops,
                    // onStop nulls the player, or elapsed time reaches the duration, then sets
                    // 100.
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                            while (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                if (System.currentTimeMillis() - startPlayMusicTime >= duration) {
                                    break;
                                }
                                try {
                                    sb.setProgress((int) ((System.currentTimeMillis() - startPlayMusicTime) * 100d / duration));
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            sb.setProgress(100);
                            // The single value only hands control back to the main thread; the
                            // observer ignores it and no completion is sent.
                            emitter.onNext(1);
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

    @OnClick({R.id.img_arrow, R.id.search, R.id.tv_cut, R.id.tv_user, R.id.img_close, R.id.img_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_arrow:
                finish();
                break;
            case R.id.search:
                // The search screen opens and this one closes, so a pick made there does not
                // return here.
                startActivity(new Intent(MusicActivity.this, MusicSearchActivity.class));
                finish();
                break;
            case R.id.tv_cut:
                // Hides the info card and opens the cut panel only when the local copy exists;
                // nothing else happens otherwise.
                clMusic.setVisibility(View.GONE);
                String name = editInfoBean.getPath().substring(editInfoBean.getPath().lastIndexOf("/") + 1);
                File file = new File(Constants.DIR_MUSIC, name);
                if (file.exists()) {
                    initMusic(file.getAbsolutePath());
                }
                break;
            case R.id.tv_user:// 音乐不用剪切，直接使用截取前的音乐
                // Uses the track from 0 for musicTime ms without opening the cut panel.
                getCutMusic(0, musicTime);
                finish();
                break;
            case R.id.img_close:
                // Only hides the cut panel; any playback continues until its stop timer or onStop.
                clMusicCut.setVisibility(View.GONE);
                break;
            case R.id.img_confirm:
                getCutMusic(musicCutStartTime, musicTime);
                finish();
                break;
        }
    }

    /**
     * Converts ms to seconds for AudioEditor, e.g. start 15,000 and time 30,000 become 15.0 and
     * 30.0, and cuts filePath before returning, on the calling thread. The result path, the track
     * info and the play flag go to StyleEditManager for the screen that opened this one.
     */
    private void getCutMusic(long startTime, long time) {
        AudioEditor editor = new AudioEditor();
        String cutPath = editor.executeCutAudio(filePath, startTime / 1000f, time / 1000f);
        LogUtil.e(TAG, "get music time: startTime: " + startTime / 1000f + "--duration:" + time / 1000f);
        StyleEditManager.getManager().setBgMusicPath(cutPath);
        StyleEditManager.getManager().setBgMusicInfo(editInfoBean);
        StyleEditManager.getManager().setNeedPlay(true);
    }

    /**
     * Reloads filePath, plays it from startTime_ms and posts a stop after musicTime ms. The stop
     * runs only if more than musicTime has passed since the latest start, so a restart cancels
     * older timers: with musicTime 30,000 and a restart at 10,000 ms, the first timer fires at
     * 30,000, sees 20,000 elapsed and leaves playback alone.
     */
    public void startMusic(long startTime_ms) {
        try {
            this.musicCutStartTime = startTime_ms;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            if (filePath != null) {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.seekTo((int) musicCutStartTime);
                        mediaPlayer.start();
                        startPlayMusicTime = System.currentTimeMillis();

                        musicCutView.playMusic();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaPlayer != null && (System.currentTimeMillis() - startPlayMusicTime > musicTime)) {
                                    mediaPlayer.stop();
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

    /**
     * The parameter shadows the field of the same name. A player still loaded by showMusic is
     * reused only to read the duration; the panel then shows the length, sizes the cut view by
     * duration and musicTime, and replays from each scroll end.
     */
    public void initMusic(String filePath) {
        try {
            // After onStop released the player, the track is loaded again for its length.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
            }
            int duration = mediaPlayer.getDuration();// 总时长ms
            clMusicCut.setVisibility(View.VISIBLE);
            tvMusicTotaltime.setText("左右滑动剪辑音乐(" + DateUtil.getTime(duration, "mm:ss") + ")");
            musicCutView.setTime(duration, musicTime);
            musicCutView.setListener(new MusicCutView.ScrollListener() {
                @Override
                public void scrollUpdate(long startTime) {
                    // Updates only the label while scrolling; playback restarts at scrollEnd, so a
                    // drag does not reload the player on every step.
                    tvMusicStart.setText("从" + DateUtil.getTime(startTime, "mm:ss") + "开始");
                }

                @Override
                public void scrollEnd(long startTime) {
                    startMusic(startTime);
                }
            });
            // Starts the preview at 0 and resets musicCutStartTime, so confirming without
            // scrolling cuts from the beginning.
            startMusic(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
