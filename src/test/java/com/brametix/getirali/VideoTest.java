/*
 * Builds YoutubeFragment as an activity and checks its VideoView through ShadowVideoView. The view
 * is given an mp4 URI and started, and the progress view shows until the prepared callback runs.
 * The completion callback finishes the screen.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.brametix.getirali.fragments.YoutubeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** J27: the video screen plays its video, drops the progress once prepared and closes when done. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoPlaysHidesTheProgressWhenPreparedAndClosesWhenDone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeFragment.class);
        YoutubeFragment screen = Robolectric.buildActivity(YoutubeFragment.class, intent).setup().get();
        ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.video));
        View progress = screen.findViewById(R.id.progress);
        assertTrue(player.getVideoURIString().endsWith(".mp4"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // the phone's media player reports the video ready, then played to its end
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, progress.getVisibility());
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());
    }
}
