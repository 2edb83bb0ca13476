/*
 * Starts playback of a one-hour track and chooses the first sleep-timer entry, which closes the
 * screen and sets Constants.sleep. When the screen is reopened, that entry's row is marked, other
 * rows are not, a reused marked row is cleared, and the hint is shown. Playback must still run
 * after 9 minutes and be paused after 10. Constants.sleep is static, so it is cleared before and
 * after the test.
 */
package com.calderio.cqts.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.SleepSetActivity;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

public class SleepTest extends Screens {

    /**
     * Returns the timer list once its five rows are laid out, so getChildAt(0) and getChildAt(1)
     * exist.
     */
    private static ListView list(SleepSetActivity a) {
        ListView l = a.findViewById(R.id.sleepListView);
        waitFor(() -> l.getChildCount() == 5);
        return l;
    }

    @Test
    public void theChosenEntryIsMarkedAndPlaybackPausesWhenItsTimeHasPassed() {
        Constants.sleep = null;
        // The media info here means a duration of 3600000 ms (one hour) and no preparation delay,
        // so the track outlasts the 10-minute timer.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        SleepSetActivity a = Robolectric.buildActivity(SleepSetActivity.class).setup().get();
        try {
            // Player is given throwaway views, since only its playing state is checked.
            Player player = Player.getInstance(a, new SeekBar(a), new TextView(a), new TextView(a), new Button(a), () -> {});
            player.playUrl(Constants.DEFAULT_FILEUPLOAD_URL + "upload/audio/1001.wav");
            waitFor(Player::isPlaying);

            ListView l = list(a);
            l.performItemClick(l.getChildAt(0), 0, 0); // 10 minutes
            // Choosing an entry closes the timer screen.
            assertTrue(a.isFinishing());
            assertEquals("10分钟", Constants.sleep.title);

            SleepSetActivity again = Robolectric.buildActivity(SleepSetActivity.class).setup().get();
            l = list(again);
            assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.runBtn).getVisibility());
            assertEquals(View.GONE, l.getChildAt(1).findViewById(R.id.runBtn).getVisibility());
            // the marked row, reused for another entry, is unmarked
            assertEquals(View.GONE, l.getAdapter().getView(1, l.getChildAt(0), l).findViewById(R.id.runBtn).getVisibility());
            assertEquals(View.VISIBLE, again.findViewById(R.id.sleep_play_hint_layout).getVisibility());

            // The looper is advanced 9 minutes, which is still short of the timer; one more minute
            // reaches 10 minutes, and playback must then be paused.
            ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
            assertTrue(Player.isPlaying());
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            assertFalse(Player.isPlaying());
        } finally {
            Constants.sleep = null;
        }
    }
}
