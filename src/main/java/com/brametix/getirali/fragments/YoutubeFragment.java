/*
 * Despite its name this is an activity. It plays one video from a fixed address in a VideoView and
 * shows a progress bar until playback is prepared. When the video ends, the screen closes itself.
 */
package com.brametix.getirali.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brametix.getirali.R;

public class YoutubeFragment extends AppCompatActivity{

    /**
     * Fixed remote address of the single video this screen plays.
     */
    private static String VIDEO_LINK = "http://sherly.mobile9.com/qh8-dHjmJXuRVGRvyKGuDA/1513691936/vsdl/585/funnyandcu_uqoSMwUq.mp4";
    private ProgressBar progressBar;

    public YoutubeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_youtube);

        progressBar = findViewById(R.id.progress);

        VideoView videoView = findViewById(R.id.video);
        // Playback is asked for right after the URI is set, and it begins once the player is
        // prepared.
        videoView.setVideoURI(Uri.parse(VIDEO_LINK));
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Closing on completion returns the user to the previous screen as soon as the
                // video ends.
                finish();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The progress bar stays visible from launch until the player is prepared, and is
                // then removed from the layout.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
