/*
 * Plays the video file whose path arrives in the "path" extra, full screen without a title bar,
 * with the standard play, pause and seek controls, and starts playing at once.
 */
package com.ty.kobelco2.newAssessment.imageVideo.acitivty;

import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.BaseActivity;

/**
 * 播放录好的视频，路径由 extra "path" 传入
 */
public class MyVideoPlayerActivity extends BaseActivity {
    private VideoView vvPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_player);
        vvPlayer = (VideoView) findViewById(R.id.vv_player);
        vvPlayer.setMediaController(new MediaController(this));
        vvPlayer.setVideoPath(getIntent().getStringExtra("path"));
        vvPlayer.start();
    }
}
