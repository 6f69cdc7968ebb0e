/*
 * Plays the video named by the "videoUrl" intent extra in a VideoView with a MediaController for
 * playback controls. showProgress is called before the path is set; when the player reports it is
 * prepared, resetForm is called and playback starts by itself. Back and the Up button both just
 * finish the activity.
 */
package com.solrezo.lgapp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrezo.lgapp.common.base.BaseActivity;

/**
 * Activity that shows a video.
 *
 */
public class VideoViewActivity extends BaseActivity {

    VideoView videoView;
    String videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = (VideoView) findViewById(R.id.videoView);

        videoUrl = getIntent().getStringExtra("videoUrl");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        // An empty title leaves only the Up arrow in the action bar.
        getSupportActionBar().setTitle("");

        showProgress();
        // A failure while setting up the controller or the path is only logged, and the screen
        // stays open.
        try {
            // Create MediaController.
            MediaController mediaController = new MediaController(this);
            // Set anchor view for the controller.
            mediaController.setAnchorView(videoView);
            // Set this MediaController to VideoView.
            videoView.setMediaController(mediaController);
            // Set video link.
            videoView.setVideoPath(videoUrl);
        } catch (Exception error) {
            error.printStackTrace();
        }
        videoView.requestFocus();
        videoView
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Playback starts here, once the player is prepared, rather than right
                        // after setVideoPath.
                        resetForm();
                        videoView.start();
                    }
                });
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
