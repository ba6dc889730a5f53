/*
 * Runs the course video detail screen: a video player on top and a two-page pager below, with the
 * detail page at index 0 and the comment page at index 1. On creation it settles on a video id,
 * requests the video detail and, when the reply arrives, trims the URLs, loads the cover and shows
 * a share hint once, then broadcasts the video over EventBus. Pressing play or buy walks a gate:
 * free videos play at once; otherwise login, the coin balance, a purchase dialog or a mobile-data
 * warning come before playback. Comment-page selection, the comment dialog and EventBus comment
 * events decide whether to prompt for a comment or send the user back to the detail page. The
 * playback position lives in mSeekPosition across pause, completion and instance-state save and
 * restore.
 */
package com.elralio.framework.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareUtil;
import cn.sharesdk.onekeyshare.sharesdk.SharePopupDialog;

import com.elralio.framework.ImageLoaderUtil;
import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.UserInfoResult;
import com.elralio.framework.beans.Video;
import com.elralio.framework.beans.VideoDetailResult;
import com.elralio.framework.common.App;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.api.KsfcBaseResult;
import com.elralio.framework.core.util.TaskManager;
import com.elralio.framework.db.pref.ShareCachePref;
import com.elralio.framework.lib.dialog.IOSDialog;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.ui.mine.MyCurActivity;
import com.elralio.framework.utils.CommentDialog;
import com.elralio.framework.utils.RndLog;
import com.elralio.framework.utils.SPUtil;
import com.elralio.framework.utils.WidgetUtil;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * 视频详情
 */
public class VideoDetailActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {
    /**
     * Bundle key for mSeekPosition, the playback position in milliseconds, kept across activity
     * recreation.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private static final String TMP_VIDEO_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    private static final String TMP_VIDEO_URL2 = "http://203.0.113.10:8050/static/base/2.mp4";
    private static final String TMP_VIDEO_URL3 = "http://192.168.1.67:8080/meizhuang/static/base/bbb.mp4";

    private Button bt_buy;
    private Button bt_comment;
    private TextView tv_detail;
    private TextView tv_comment;
    private View title_detail;
    private View title_comment;
    private ViewPager vp_detail;
    private FrameLayout initView;
    private ImageView iv_video;
    private ImageView iv_play;
    /**
     * Page 1 of the pager; its adapter's data list being null or empty is the "no comments yet"
     * test used in several places below.
     */
    private CommentFragment commentFragment;
    /**
     * Comment input dialog, created in initViews; its dismiss listener is swapped between
     * backToDetail and a reset listener depending on how it was opened.
     */
    private CommentDiaLog commentDiaLog;
    /**
     * Kept in a field so the page listener can reinstall it after the bt_comment path has replaced
     * the dismiss listener with one that only resets the input.
     */
    private DialogInterface.OnDismissListener backToDetail;
    /**
     * Index order matters: setCurrentItem(0) means the detail page and setCurrentItem(1) the
     * comment page everywhere in this class.
     */
    private ArrayList fragmentList;

    //用户是否已提交评论
    private boolean isUserInputComment = false;

    /**
     * Entry point for opening a video; when the caller is not an Activity, such as an application
     * context, Android requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    public static void openDetail(Context context, String vid, int day) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("id", vid);
        intent.putExtra("day", day);
        context.startActivity(intent);
    }


    /**
     * Null until the getVideo reply arrives, which is why nearly every branch below checks it
     * first.
     */
    private Video mVideo;
    private String mID;
    private int mDay;

    //视频播放
    View mBottomLayout;
    View mVideoLayout;
    UniversalVideoView mVideoView;
    UniversalMediaController mMediaController;
    /**
     * Inline player height in pixels for a 720:405 frame; computed when the path is first set, or
     * on leaving fullscreen while it is still 0.
     */
    private int cachedHeight;
    private boolean isFullscreen;
    /**
     * Milliseconds to resume from; 0 means start at the beginning, and completion resets it to 0.
     */
    private int mSeekPosition;

    //分享提示
    PopupWindow window;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // Registers the @Subcriber methods below for tagged events; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_TEXT);
        getTitleBar().setCenterShow("课程详情");
        getTitleBar().setRightShow("分享");

        // A missing "day" extra becomes -1 and is passed to the detail fragment as is.
        mID = getIntent().getStringExtra("id");
        mDay = getIntent().getIntExtra("day", -1);
        // With no id in the intent, the id cached by the last open is used; either way the
        // resolved id is written back, so a later open without an id reuses it.
        if (TextUtils.isEmpty(mID)) {
            //如果id没数据，就直接从缓存里面取
            mID = SPUtil.getString("videoId");
        }
        SPUtil.putData("videoId", mID);
        // Must run before the dismiss listener is set below, because commentDiaLog is created
        // inside initViews, and before any reply, because onLoadData touches the views.
        initViews();
        loadData();
        mVideoView.start();

        //监听dialog是否消失
        commentDiaLog.setOnDismissListener(backToDetail = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                CommentFragment.CommentAdapter commentAdapter = commentFragment.getCommentAdapter();
                if (mVideo != null) {
                    //如果没有评论
                    if ((commentAdapter == null || commentAdapter.getDataList() == null || commentAdapter.getDataList().size() == 0)) {
                        //已登录
                        if (Session.getInstance().getUserInfo() != null) {
                            if (!isUserInputComment) {
                                vp_detail.setCurrentItem(0);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * The token is always sent and userId only when someone is logged in; the progress dialog
     * shown here is closed in onApiCompleted.
     */
    private void loadData() {
        UserInfo userInfo = Session.getInstance().getUserInfo();

        APIParams param = new APIParams();
        param.put("token", getToken());
        if (userInfo != null) {
            param.put("userId", userInfo.getId());
        }
        param.put("videoId", mID);
        APIManager.getInstance().doPost("http://app.video-school.example/open/video/getVideo", param, this);
        showProgressDialog();
    }

    @APICallback(bean = VideoDetailResult.class, url = "http://app.video-school.example/open/video/getVideo")
    public void onLoadData(APIResponse resp) {
        VideoDetailResult res = (VideoDetailResult) resp.getData();
        this.mVideo = res.getDatas();
        // The server may prefix URLs with a single '|'; it is dropped, so "|/img/a.jpg" becomes
        // "/img/a.jpg" before setVideoInit appends it to the server base.
        if (mVideo != null && !TextUtils.isEmpty(mVideo.getVideoUrl()) && mVideo.getVideoUrl().startsWith("|")) {
            mVideo.setVideoUrl(mVideo.getVideoUrl().substring(1));
        }
        //去掉开头的|
        if (mVideo != null && !TextUtils.isEmpty(mVideo.getImgUrl()) && mVideo.getImgUrl().startsWith("|")) {
            mVideo.setImgUrl(mVideo.getImgUrl().substring(1));
        }
        // Has effect only on the first reply because of the inited flag, so reloads after a
        // comment save or delete do not reload the cover or show the share hint again.
        setVideoInit();
        //发送通知
        EventBus.getDefault().post(mVideo, "video_detail_load");
    }

    private void initViews() {
        commentDiaLog = new CommentDiaLog(this);
        vp_detail = (ViewPager) findViewById(R.id.vp_detail);
        // Views from setViewClick are the ones whose ids onClick switches on.
        bt_buy = (Button) setViewClick(R.id.bt_buy);
        bt_comment = (Button) setViewClick(R.id.bt_comment);
        tv_detail = (TextView) setViewClick(R.id.tv_detail);
        tv_comment = (TextView) setViewClick(R.id.tv_comment);
        title_detail = findViewById(R.id.title_detail);
        title_comment = findViewById(R.id.title_comment);


        fragmentList = new ArrayList<>();
        DetailFragment detailFragment = new DetailFragment();
        commentFragment = new CommentFragment();
        // The comment fragment gets the id and the detail fragment the day before they are
        // attached to the pager.
        commentFragment.setID(mID);
        detailFragment.setDay(mDay);
        fragmentList.add(detailFragment);
        fragmentList.add(commentFragment);
        vp_detail.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), vp_detail, fragmentList));
        // Keeps the tab labels, the underline and the bottom button in step with the page, and on
        // the comment page may prompt for a comment straight away.
        vp_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Detail page: highlight its tab, show the buy button, hide the comment button and
                // close any open comment input.
                if (i == 0) {
                    tv_detail.setTextColor(getResources().getColor(R.color.main_style_color));
                    title_detail.setBackgroundResource(R.color.main_style_color);
                    tv_comment.setTextColor(getResources().getColor(R.color.black));
                    title_comment.setBackgroundResource(R.color.transparent);
                    bt_comment.setVisibility(View.GONE);
                    bt_buy.setVisibility(View.VISIBLE);
                    //隐藏评论框
                    dissDialog();

                } else {
                    tv_detail.setTextColor(getResources().getColor(R.color.black));
                    title_detail.setBackgroundResource(R.color.transparent);
                    tv_comment.setTextColor(getResources().getColor(R.color.main_style_color));
                    title_comment.setBackgroundResource(R.color.main_style_color);
                    bt_comment.setVisibility(View.VISIBLE);
                    bt_buy.setVisibility(View.GONE);

                    // Prompts only once the video is loaded and the comment list is absent or
                    // empty.
                    CommentFragment.CommentAdapter commentAdapter = commentFragment.getCommentAdapter();
                    if (mVideo != null && (commentAdapter == null || commentAdapter.getDataList() == null || commentAdapter.getDataList().size() == 0)) {
                        //已登录
                        if (Session.getInstance().getUserInfo() != null) {
                            // "0" means the user has not studied the video; the notice has only an
                            // OK button, which returns to the detail page.
                            if ("0".equals(mVideo.getIsBuyed())) {
                                CommentDialog dialog = new CommentDialog(VideoDetailActivity.this);
                                dialog.setCancleVisible(false);
                                dialog.setLinearLiesVisible(false);
                                dialog.setOkText("确定");
                                dialog.setContent("您尚未学习过此视频，请您学习后评价");
                                dialog.setOkColor("#FF1F1F", 0);
                                dialog.setCancleTextColor("#FF1F1F", 0);
                                dialog.setOnClicks(new CommentDialog.OnClicks() {
                                    @Override
                                    public void onClicks(View okView) {
                                        vp_detail.setCurrentItem(0);
                                    }
                                });
                                dialog.show();
                            } else {
                                // Clears the submitted flag for this round and restores
                                // backToDetail, since the bt_comment path may have left a listener
                                // that only resets the input.
                                isUserInputComment = false;
                                //没评论过
                                commentDiaLog.setOnDismissListener(backToDetail);
                                commentDiaLog.show();
                            }
                        } else {
                            //未登录
                            CommentDialog dialog = new CommentDialog(VideoDetailActivity.this);
                            dialog.setCancle("取消");
                            dialog.setOkText("去登录");
                            dialog.setContent("您尚未登录，请您登录后进行评价");
                            dialog.setOkColor("#FF1F1F", 0);
                            dialog.setCancleTextColor("#FF1F1F", 0);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    vp_detail.setCurrentItem(0);
                                }
                            });
                            dialog.setOnClicks(new CommentDialog.OnClicks() {
                                @Override
                                public void onClicks(View okView) {
                                    App.getApp().setWantToActivity(VideoDetailActivity.class);
                                    LoginActivity.reLogin(VideoDetailActivity.this, getIntent());
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        // A limit of 3 exceeds the two pages, so both fragments stay alive and commentFragment's
        // adapter survives page switches.
        vp_detail.setOffscreenPageLimit(3);

        initView = (FrameLayout) findViewById(R.id.initview);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_play = (ImageView) setViewClick(R.id.iv_play);

        mBottomLayout = findViewById(R.id.bottom_layout);
        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(this);
        // On completion the position goes back to 0, fullscreen ends and the cover overlay
        // returns, so the next press starts from the beginning.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mSeekPosition = 0;
                mVideoView.seekTo(0);
                mVideoView.setFullscreen(false);
                showInitView();
            }
        });
    }

    /**
     * 停留在详情的时候，需要提示分享
     */
    private void showShareHint() {
        // Created once and reused; non-focusable and not touchable outside, with a transparent
        // background drawable, so it floats without taking input from the screen.
        if (window == null) {
            View view = View.inflate(this, R.layout.window_share_hint, null);
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, WidgetUtil.dip2px(45.0F));
            window.setFocusable(false);

            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(dw);
            window.setOutsideTouchable(false);
        }
        // Shown only when ShareCachePref holds no share flag for the current user id;
        // onShareGiving sets that flag.
        if(!new ShareCachePref().isShared(Session.getInstance().getUserId())){
            // Anchored just below the title bar's right-hand "分享" text.
            window.showAsDropDown(getTitleBar().findViewById(R.id.tvRight));
        }
    }

    //开始播放
    private void startPlay() {
        // The stream path is set only on the first play, using the video id and the current token;
        // urlSeted stops later plays from resetting the player.
        if (mVideo != null && !urlSeted) {
            urlSeted = true;
            mMediaController.setTitle(mVideo.getTitle());
            setVideoAreaSize("http://app.video-school.example/open/wf/" + mVideo.getId() + ".mp4?token=" + getToken());

        }
        hideInitView();
        // Resumes from the stored position, for example after onPause saved it or after the
        // instance state was restored.
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
        mVideoView.start();
        // Each call reports a play, so each press that reaches playback counts once.
        updatePlayTimes();
    }

    /*****
     *点击播放的时候，更新播放次数
     */
    private void updatePlayTimes() {
        APIParams param = new APIParams();
        param.put("token", getToken());
        // Reads mVideo.getId(), so mVideo must be loaded before this runs.
        param.put("videoId", mVideo.getId());
        APIManager.getInstance().doPost("http://app.video-school.example/open/video/playTiems", param, this);
    }

    /**
     * The reply is received but nothing is done with it.
     */
    @APICallback(bean = KsfcBaseResult.class, url = "http://app.video-school.example/open/video/playTiems")
    public void onUpdatePlayTimes(APIResponse resp, boolean isSuccess) {
    }

    /**
     * initView is the overlay holding the cover image and play button that sits over the player.
     */
    private void showInitView() {
        initView.setVisibility(View.VISIBLE);
    }

    private void hideInitView() {
        initView.setVisibility(View.GONE);
    }

    /**
     * Set once the stream path has been handed to the player in startPlay.
     */
    private boolean urlSeted = false;

    /**
     * Set by the first setVideoInit so the cover load and share hint run once per activity.
     */
    private boolean inited = false;

    private void setVideoInit() {
        if (!inited) {
            inited = true;
            if (mVideo != null) {
                // The cover URL is the server base plus the trimmed imgUrl; the play icon is shown
                // whether the load succeeds or fails, so the user can always start playback.
                ImageLoaderUtil.getInstance().loadImage("http://app.video-school.example" + mVideo.getImgUrl(), iv_video, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        findViewById(R.id.iv_play).setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

            showShareHint();
            // The hint is closed 2000 ms later through TaskManager.foreDelay; the null check
            // covers a window that was never created.
            TaskManager.foreDelay(new Runnable() {
                @Override
                public void run() {
                    if (window!=null) {
                        window.dismiss();
                    }
                }
            }, 2000);
        }

    }

    private void setVideoAreaSize(String url) {
        // Posted so the layout has been measured; a width of 1080 gives 1080 * 405 / 720 = 607.5,
        // stored as 607, before the path is set and the player takes focus.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.setVideoPath(url);
                mVideoView.requestFocus();
            }
        });
    }


    @Override
    public void onApiCompleted() {
        // Called when an API request completes, and closes the progress dialog opened by loadData
        // or the purchase.
        disMissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
            case R.id.bt_buy:
                //如果视频已经在播放,防止重复播放
                if (mVideo != null && mVideoView.isPlaying()) {
                    return;
                }
                //是否免费的
                if (mVideo != null && mVideo.getUseCurNum() <= 0) {
                    startPlay();
                    return;
                }
                //是否登录
                if (Session.getInstance().getUserInfo() == null) {
                    App.getApp().setWantToActivity(VideoDetailActivity.class);
                    LoginActivity.reLogin(this, getIntent());
                    finish();
                    return;
                }
                //未购买的
                if (mVideo != null && !"1".equals(mVideo.getIsBuy()) && mVideo.getUseCurNum() != 0) {
                    UserInfo userInfo = Session.getInstance().getUserInfo();
                    //学习币不足
                    if (userInfo.getCurNum() < mVideo.getUseCurNum()) {
                        showCurNotEnoughDialog(userInfo.getCurNum());
                    } else {
                        showBuyDialog();
                    }
                    //已购买的
                } else if (mVideo != null) {
                    //非wifi状态
                    if (!TextUtils.isEmpty(netWorkType) && !"2".equals(netWorkType)) {
                        CommentDialog dialog = showNetWorkDialog(1);
                        if (dialog != null) {
                            dialog.show();
                        }
                    } else {
                        startPlay();
                    }
                }
                break;
            case R.id.tv_detail:
                vp_detail.setCurrentItem(0);
                break;
            case R.id.tv_comment:
                vp_detail.setCurrentItem(1);
                break;
            // The comment button is only visible on page 1; it shows a login prompt, a not-studied
            // notice or the input dialog.
            case R.id.bt_comment:
                //不是登录状态
                if (Session.getInstance().getUserInfo() == null) {
                    CommentDialog dialog = new CommentDialog(this);
                    dialog.setCancle("取消");
                    dialog.setOkText("去登录");
                    dialog.setContent("您尚未登录，请您登录后进行评价");
                    dialog.setOkColor("#FF1F1F", 0);
                    dialog.setCancleTextColor("#FF1F1F", 0);
                    // Closing the login prompt returns to the detail page only when there are no
                    // comments to look at.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CommentFragment.CommentAdapter commentAdapter = commentFragment.getCommentAdapter();
                            if (mVideo != null && (commentAdapter == null || commentAdapter.getDataList() == null || commentAdapter.getDataList().size() == 0)) {
                                vp_detail.setCurrentItem(0);
                            }
                        }
                    });
                    dialog.setOnClicks(new CommentDialog.OnClicks() {
                        @Override
                        public void onClicks(View okView) {
                            App.getApp().setWantToActivity(VideoDetailActivity.class);
                            LoginActivity.reLogin(VideoDetailActivity.this, getIntent());
                            finish();
                        }
                    });
                    dialog.show();

                } else if (mVideo != null) {
                    if ("0".equals(mVideo.getIsBuyed())) {
                        //还没学习过
                        CommentDialog dialog = new CommentDialog(this);
                        dialog.setCancleVisible(false);
                        dialog.setLinearLiesVisible(false);
                        dialog.setOkText("确定");
                        dialog.setContent("您尚未学习过此视频，请您学习后评价");
                        dialog.setOkColor("#FF1F1F", 0);
                        dialog.setCancleTextColor("#FF1F1F", 0);
                        dialog.show();
                    } else {
                        // When opened from the button, dismissing only clears the entered text and
                        // stars and does not switch pages; the page listener restores backToDetail
                        // next time.
                        commentDiaLog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                commentDiaLog.restData();
                            }
                        });
                        commentDiaLog.show();
                    }
                }
                break;
        }
    }

    /**
     * Shows the user's current coin count; the positive button opens MyCurActivity to buy more.
     */
    private void showCurNotEnoughDialog(int num) {
        IOSDialog.Builder ib = new IOSDialog.Builder(this);
        ib.setMessage("您目前学习币为" + num + "，请前往购买");
        ib.setNegativeButton("取消", null);
        ib.setPositiveButton("去购买", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(MyCurActivity.class);
            }
        });
        ib.create().show();

    }


    private void showBuyDialog() {
        IOSDialog.Builder ib = new IOSDialog.Builder(this);
        // Stays empty if mVideo is null, which leaves a blank amount in the message.
        String curNum = "";
        if (mVideo != null) {
            curNum = mVideo.getUseCurNum() + "";
        }
        ib.setMessage("学习该视频，需要扣除" + curNum + "个学习币");
        ib.setNegativeButton("不学习", null);
        ib.setPositiveButton("学习", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the purchase request with token, user id and video id; onBuy
                // handles the reply.
                APIParams param = new APIParams();
                param.put("token", getToken());
                param.put("userId", Session.getInstance().getUserId());
                param.put("videoId", mVideo.getId());
                APIManager.getInstance().doPost("http://app.video-school.example/notOpen/userinfo/curBuyVideo", param, VideoDetailActivity.this);
                showProgressDialog("正在购买");
            }
        });
        ib.create().show();
    }

    @APICallback(bean = KsfcBaseResult.class, url = "http://app.video-school.example/notOpen/userinfo/curBuyVideo")
    public void onBuy(APIResponse resp) {
        showToast("购买成功");
        if (mVideo != null) {
            // Marks the local copy as bought and studied so later play and comment checks pass
            // without a reload.
            mVideo.setIsBuy("1");
            mVideo.setIsBuyed("1");
            startPlay();
            //发送购买通知
            EventBus.getDefault().post(mVideo, "video_buy");
        }
        // Refetches the user so the session reflects the balance after the purchase.
        updateUserInfo();
    }

    private void updateUserInfo() {
        //更新用户个人信息
        APIParams param = new APIParams();
        // Sends only the user id, with no token.
        param.put("userId", Session.getInstance().getUserId());
        APIManager.getInstance().doPost("http://app.video-school.example/notOpen/userinfo/getUserInfo", param, this);
    }

    @APICallback(bean = UserInfoResult.class, url = "http://app.video-school.example/notOpen/userinfo/getUserInfo")
    public void onUpdateUserInfo(APIResponse resp) {
        UserInfoResult res = (UserInfoResult) resp.getData();
        // The session user is replaced only when the reply carries user data.
        if (res.getData() != null) {
            Session.getInstance().saveUser(res.getData());
        }

    }

    /**
     * A deleted comment triggers a reload of the video detail; setVideoInit does nothing further
     * on this reload.
     */
    @Subcriber(tag = "video_comment_delete")
    private void onCommentDelete(String e) {
        loadData();
    }

    /**
     * Once comments have loaded, an empty list sends the pager back to the detail page.
     */
    @Subcriber(tag = "video_comment_loaded")
    private void onCommentLoaded(String e) {
        CommentFragment.CommentAdapter commentAdapter = commentFragment.getCommentAdapter();
        if (mVideo != null) {
            //没评论过的
            if ((commentAdapter == null || commentAdapter.getDataList() == null || commentAdapter.getDataList().size() == 0) && mVideo != null) {
                vp_detail.setCurrentItem(0);
            }
        }
    }

    @Subcriber(tag = "video_comment_input")
    private void onCommentInput(CommentDiaLog.CommentEvent e) {
        // Set before the save request, so the dialog's dismiss listener does not switch pages
        // after a submission.
        isUserInputComment = true;
        APIParams params = new APIParams();
        params.put("token", getToken());
        params.put("content", e.content);
        params.put("star", e.star);
        params.put("videoId", mID);
        params.put("userId", Session.getInstance().getUserId());
        APIManager.getInstance().doPost("http://app.video-school.example/notOpen/comment/saveComment", params, this);
    }

    @APICallback(bean = KsfcBaseResult.class, url = "http://app.video-school.example/notOpen/comment/saveComment")
    public void onComment(APIResponse resp) {
        // Tells the comment list to reload under "reload_comment", then refreshes the video detail
        // as well.
        EventBus.getDefault().post("", "reload_comment");
        loadData();
    }

    /**
     * Sharing needs the loaded video and a logged-in user; the link carries mID and the text reads
     * "title(讲师:teacher)".
     */
    @Override
    public void onTitleRightClick() {
        if (mVideo == null) {
            return;
        }
        String videoShare = "http://app.video-school.example/share/detail.html?videoId=" + mID;
        String content = mVideo.getTitle() + "(讲师:" + mVideo.getTeacher() + ")";

        if(isLogin()) {
            ShareUtil.sharesdkCustom(mContext,
                    "美妆进修学院",
                    content,
                    "http://app.video-school.example/static/base/img/logo.png",
                    videoShare, new SharePopupDialog.RespanseActionListener() {
                        @Override
                        public void onComplete() {
                            RndLog.i("share", "分享成功");
                            // Only a completed share is reported to the server; errors and cancels
                            // are just logged.
                            shareGiving();
                        }

                        @Override
                        public void onError() {
                            RndLog.i("share", "分享失败");

                        }

                        @Override
                        public void onCancel() {
                            RndLog.i("share", "分享取消");

                        }
                    });

        }
    }


    /**
     * mSeekPosition was captured in onPause if the video was playing; the current position in the
     * log line is for diagnosis only.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RndLog.d("video", "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // A missing key reads as 0, meaning play from the start.
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        RndLog.d("video", "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("V", "onPause ");
        // Records the position only while playing, so a video already paused keeps the position
        // stored earlier.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d("V", "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }

    }

    /**
     * Fullscreen makes the video fill the screen and hides the bottom area; leaving it restores
     * cachedHeight, deriving it from the bottom layout width if still 0, then the title bar
     * follows.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mVideoLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.GONE);
        } else {

            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mBottomLayout.setVisibility(View.VISIBLE);
            if (cachedHeight == 0) {
                int width = mBottomLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
            }
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mVideoLayout.setVisibility(View.VISIBLE);
        }

        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        if (show) {
            getTitleBar().show();
        } else {
            getTitleBar().hide();
        }
    }


    /**
     * Called by the video view's callback; this one only logs.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        RndLog.d("video", "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        RndLog.d("video", "onStart UniversalVideoView callback");
        // Once playback really starts, the cover overlay is hidden even if the start did not come
        // from startPlay.
        hideInitView();
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        RndLog.d("video", "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        RndLog.d("video", "onBufferingEnd UniversalVideoView callback");
    }

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen first; only a second press, from inline mode, finishes the
        // screen.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            finish();
        }
    }

    private void dissDialog() {
        if (commentDiaLog != null) {
            // Null check covers a call made before initViews has created the dialog.
            commentDiaLog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onActivityCreate so this activity gets no more tagged events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Network type from the "NETWORK_TYPE" event: "0" none, "1" mobile, "2" wifi; null until the
     * first event.
     */
    private String netWorkType;

    @Subcriber(tag = "NETWORK_TYPE")
    private void netWorkType(String type) {
        this.netWorkType = type;
        CommentDialog dialog = showNetWorkDialog(0);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            if (dialog != null) {
                dialog.show();
            }
        }

    }

    /**
     * showType 0 resumes in place, seeking to mSeekPosition when it is positive and reporting a
     * play; showType 1 goes through startPlay, which may also set the path the first time.
     */
    private CommentDialog showNetWorkDialog(int showType) {
        CommentDialog dialog = null;
        switch (netWorkType) {
            // No network: an information dialog with only OK and no click handler of its own.
            case "0":
                //0没网
                dialog = new CommentDialog(mContext);
                dialog.setContent("未连接到网络");
                dialog.setLinearLiesVisible(false);
                dialog.setCancleVisible(false);
                dialog.setOkColor("#FF1F1F", 0);

                break;
            case "1":
                //1移动网络
                dialog = new CommentDialog(mContext);
                dialog.setContent("您当前正在使用流量，继续播放将消耗流量");
                dialog.setCancle("停止播放");
                dialog.setOkText("继续播放");
                dialog.setCancleTextColor("#FF1F1F", 0);
                dialog.setOkColor("#FF1F1F", 0);
                dialog.setOnClicks(new CommentDialog.OnClicks() {
                    @Override
                    public void onClicks(View okView) {
                        switch (showType) {
                            case 0:
                                if (mSeekPosition > 0) {
                                    mVideoView.seekTo(mSeekPosition);
                                }
                                mVideoView.start();
                                //上传播放次数
                                updatePlayTimes();
                                break;
                            case 1:
                                startPlay();
                                break;
                        }
                    }
                });
                break;
        }

        return dialog;
    }


    /*****
     *分享成功后上报
     */
    private void shareGiving() {
        // Reports the share with type "1" for this video id; the reply decides what dialog
        // onShareGiving shows.
        APIParams params = new APIParams();
        params.put("token", getToken());
        params.put("userId", getUserInfo().getUserId());
        params.put("type", "1");
        params.put("videoId", mID);
        APIManager.getInstance().doPost("http://app.video-school.example/notOpen/userinfo/shareGiving", params, this);
    }

    @APICallback(bean = KsfcBaseResult.class, url = "http://app.video-school.example/notOpen/userinfo/shareGiving")
    public void onShareGiving(APIResponse r, boolean isSuccess) {
        CommentDialog dialog = new CommentDialog(mContext);
        // Code 1000 shows the server's message; any other code shows success and stores the share
        // flag, so showShareHint no longer shows the hint for this user.
        switch (r.getCode()) {
            case 1000:
                dialog.setContent(r.getMessage());
                break;
            default:
                dialog.setContent("分享成功");
                new ShareCachePref().putShareFlag(Session.getInstance().getUserId());
                break;
        }
        dialog.setCancleVisible(false);
        dialog.setLinearLiesVisible(false);
        dialog.setOkColor("#FF1F1F", 0);
        dialog.show();
    }

}
