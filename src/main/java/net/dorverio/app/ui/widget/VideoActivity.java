/*
 * Plays the video from the "url" intent extra in landscape, using a VideoView with the stock
 * MediaController. A loading layout covers the view until the player is prepared, and the screen
 * closes itself when playback ends or fails. The lifecycle methods share savedPosition: onPause
 * stores the current position and stops playback, onStart asks the view to start, and onResume
 * seeks back to the stored position.
 */
package net.dorverio.app.ui.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import net.dorverio.app.R;

/**
 * 视频播放器，用于播放指定的视频
 */
public class VideoActivity extends AppCompatActivity {
    // MediaController是VideoView自带的控制播放组件
    private MediaController mediaController;
    private VideoView videoView;
    // 利用savedPosition来保存videoView播放到的位置，以便onResume()时可以恢复播放位置
    private int savedPosition = -1;
    private View loadingLayout;
    // 定义上下文对象
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题，并根据系统版本判断是否要设置透明状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.widget_videoplayer_activity);
        // 设置屏幕为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        context = this;

        // 获取视频的url
        String url = getIntent().getStringExtra("url");
        // 根据url获取视频的uri
        Uri uri = Uri.parse(url);

        // The loading layout stays visible from here until onPrepared hides it.
        loadingLayout = findViewById(R.id.videoLoadingLayout);

        // 初始化videoView，并实现videoView的几个监听器（监听器的作用见结尾注释（1））
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(this);  // 播放控制栏
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 当视频快要开始播放（还没有播放）的时候
                mediaController.show(3000);
                // Hiding it here means the loading layout disappears only once the player is ready
                // to begin.
                loadingLayout.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 当当前视频结束的时候
                VideoActivity.this.finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 当视频遇到错误的时候
                Toast.makeText(context, R.string.tip_loading_video_error, Toast.LENGTH_LONG).show();
                VideoActivity.this.finish();
                // Returning false reports the error to the player as not handled. The activity has
                // already been asked to finish by then.
                return false;
            }
        });
    }

    /**
     * Reads the position before stopPlayback, because stopping releases the player and the
     * position would no longer be available.
     */
    @Override
    public void onPause() {
        // 在activity暂停时，需要保存videoView播放到的位置
        savedPosition = videoView.getCurrentPosition();
        // 并且要停止播放
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        // 重启activity时，恢复之前保存的videoView播放位置
        if (savedPosition >= 0) {
            // Resetting to -1 after the seek means a saved position is restored only once, on the
            // first resume after a pause. The value -1 marks that nothing is saved.
            videoView.seekTo(savedPosition);
            savedPosition = -1;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // On a fresh launch onStart runs before the video is prepared. VideoView keeps the start
        // request and begins playing once preparation completes.
        videoView.start();
        super.onStart();
    }

    /***
     * 注释（1）：
     * setOnPreparedListener()表示当视频准备好播放的时候，显示播放控制栏并隐藏加载界面
     * mediaController.show(3000)表示此时会显示播放控制栏3000毫秒后隐藏
     * setOnCompletionListener()表示当视频结束时，关闭activity
     * setOnErrorListener()表示当视频播放出现错误时，提示并关闭activity
     */
}
