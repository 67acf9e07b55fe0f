/*
 * Plays live camera streams end to end. Before each test a CameraRelay is started on port 9100 to
 * serve video and audio, and a ShadowAudioTrack listener counts the PCM bytes the player writes.
 * The single test goes from the video tab of MainActivity into PlayActivity, then checks picture,
 * sound, watcher lists, full screen, tab switching, a camera the relay refuses and a return from
 * the background. Each frame is judged by drawing the video view into a bitmap and taking its
 * dominant colour channel, which tells the streams apart. Native graphics mode lets the drawing
 * produce real pixels.
 */
package com.nordevan.dean;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

import relay.CameraRelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest extends AppTestBase {
    private CameraRelay relay;
    private ActivityController<PlayActivity> play;
    /**
     * Atomic because the audio listener adds to it while waitFor reads it.
     */
    private final AtomicInteger pcmBytes = new AtomicInteger();
    /**
     * Adds the length of each written buffer, so the total grows only while sound is being played.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (t, d, f) -> pcmBytes.addAndGet(d.length);

    @Before
    public void startRelay() throws Exception {
        relay = new CameraRelay();
        relay.start(9100);
        ShadowAudioTrack.addAudioDataListener(audio);
    }

    @After
    public void stopRelay() {
        // The listener was added through a static method, so it is removed here or it would keep
        // counting in later tests.
        ShadowAudioTrack.removeAudioDataListener(audio);
        if (play != null) {
            // The player is taken through pause, stop and destroy before the relay stops, but only
            // if the test got as far as opening it.
            play.pause().stop().destroy();
        }
        relay.stop();
    }

    @Test
    public void watchesCamerasSwitchesTabsAndGoesFullScreen() throws Exception {
        // the video tab loads the school's cameras; a tap on the first opens the player
        MainActivity main = main();
        click(main, R.id.main_classes_rl);
        ((ViewGroup) main.findViewById(R.id.tab_titles)).getChildAt(1).performClick();
        GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) main.findViewById(R.id.play_list_pgv)).getRefreshableView();
        // The video tab's grid is filled asynchronously, so the test polls until all three cameras
        // are listed.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        play = next(main, PlayActivity.class);
        PlayActivity a = play.get();
        View video = a.findViewById(R.id.play_vl);
        ImageView loading = a.findViewById(R.id.play_load_back);
        ViewGroup tabs = a.findViewById(R.id.linearlayout);
        ListView watchers = a.findViewById(R.id.play_lv);

        assertEquals(3, tabs.getChildCount());
        assertEquals("大厅", text(a, R.id.title_title));
        // cam01's picture is expected mostly blue, channel 2 of colour(), once the loading image
        // is hidden.
        waitFor(() -> !shown(loading) && colour(video) == 2);
        Bitmap first = picture(video);
        // A later frame that differs from the first shows the stream keeps moving rather than
        // showing one still image.
        waitFor(() -> !first.sameAs(picture(video)));
        // More than 4096 bytes written shows that audio is flowing, not just a single buffer.
        waitFor(() -> pcmBytes.get() > 4096);
        assertWatchers(watchers, "cam01");

        // full screen and back
        click(a, R.id.play_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The activity only requests landscape, so the qualifier is switched and a configuration
        // change is delivered by hand for the layout to follow.
        RuntimeEnvironment.setQualifiers("+land");
        play.configurationChange();
        assertTrue(shown(a.findViewById(R.id.suspension_rl)));
        assertFalse(shown(a.findViewById(R.id.play_include)));
        // In full screen, back is consumed: it returns to portrait instead of finishing the
        // activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        play.configurationChange();
        assertTrue(shown(a.findViewById(R.id.play_include)));
        assertFalse(shown(a.findViewById(R.id.suspension_rl)));
        assertTrue(shown(watchers));

        // the second tab plays cam02 (green) with its own watchers
        tabs.getChildAt(1).performClick();
        assertEquals("教室一", text(a, R.id.title_title));
        waitFor(() -> !shown(loading) && colour(video) == 1);
        assertWatchers(watchers, "cam02");

        // the relay refuses cam03: the disconnect image, and nobody watched it
        tabs.getChildAt(2).performClick();
        // The relay refuses cam03, so the loading image shows the disconnect drawable and the
        // empty graph appears where the watcher list was.
        waitFor(() -> shown(a.findViewById(R.id.play_empty_graph)) && shown(loading)
                && shadowOf(loading.getDrawable()).getCreatedFromResId() == R.drawable.img_play_disconnect);
        assertFalse(shown(watchers));

        // back from the background, the tapped camera is the one played again
        back(play);
        // On return the last tapped camera, cam03, is connected again and refused again, and the
        // title keeps its name.
        waitFor(() -> shown(loading) && shadowOf(loading.getDrawable()).getCreatedFromResId() == R.drawable.img_play_disconnect);
        assertEquals("操场", text(a, R.id.title_title));

        // a watchers reply that cannot be read lists nobody
        tabs.getChildAt(1).performClick();
        assertWatchers(watchers, "cam02");
        // From here every server reply is unreadable, so the watchers request for the first tab
        // yields no list.
        replaceServer(path -> "");
        tabs.getChildAt(0).performClick();
        waitFor(() -> !shown(watchers) && shown(a.findViewById(R.id.play_empty_graph)));
    }

    private void assertWatchers(ListView list, String cameraId) {
        // The expected watchers come from the server's watched map under the camera id. The list
        // must match its size and its first parent's name.
        JsonArray watched = data("watched").getAsJsonObject().getAsJsonArray(cameraId);
        waitFor(() -> shown(list) && list.getAdapter().getCount() == watched.size()
                && ((com.nordevan.dean.Bean.Parent) list.getAdapter().getItem(0)).getParentName()
                        .equals(watched.get(0).getAsJsonObject().get("parentName").getAsString()));
    }

    private static Bitmap picture(View video) {
        // The bitmap is sized from the layout params, so the view needs a fixed width and height.
        // A wrap or match value is negative and would make createBitmap fail.
        ViewGroup.LayoutParams lp = video.getLayoutParams();
        Bitmap b = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(b));
        return b;
    }

    /** The dominant channel of the picture: 0 red, 1 green, 2 blue, -1 black. */
    private static int colour(View video) {
        Bitmap b = picture(video);
        long[] sum = new long[3];
        // Only every fourth pixel in each direction is summed, which still covers the whole frame.
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                int p = b.getPixel(x, y);
                sum[0] += (p >> 16) & 0xff;
                sum[1] += (p >> 8) & 0xff;
                sum[2] += p & 0xff;
            }
        }
        // Ties go to the later channel. With sums 10, 10, 10, max first becomes 1; since sum[1] is
        // not greater than sum[2], it ends as 2.
        int max = sum[0] > sum[1] ? 0 : 1;
        max = sum[max] > sum[2] ? max : 2;
        // When every sampled channel sums to zero the frame is black and gives -1, so a blank view
        // is not read as blue.
        return sum[max] == 0 ? -1 : max;
    }
}
