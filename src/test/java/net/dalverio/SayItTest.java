package net.dalverio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SayItTest
{
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp()
    {
        // The task runs where it is started, so that a test sees each step in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void launchReadsTheFirstAnimalLetterByLetterThenTheWord() throws Exception
    {
        SayIt activity = Robolectric.buildActivity(SayIt.class).setup().get();
        SwipeGallery gallery = activity.findViewById(R.id.gallery);
        assertEquals(26, ((ImageAdapter) gallery.getAdapter()).getImages().size());
        String name = ((Item) gallery.getSelectedItem()).getName();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(clipsOf(name), clipsPlayed());
        assertEquals(name.substring(0, name.length() - 1), text(activity, R.id.label1));
        assertEquals(name.substring(name.length() - 1), text(activity, R.id.label2));
    }

    private List<Integer> clipsOf(String name) throws Exception
    {
        List<Integer> clips = new ArrayList<Integer>();
        for (int i = 0; i < name.length(); i++)
        {
            String letter = name.substring(i, i + 1) + (i == name.length() - 1 ? "_" : "");
            clips.add(R.raw.class.getField(letter).getInt(null));
        }
        clips.add(R.raw.class.getField(name).getInt(null));
        return clips;
    }

    private List<Integer> clipsPlayed()
    {
        List<Integer> clips = new ArrayList<Integer>();
        for (MediaPlayer player : players)
        {
            ShadowMediaPlayer shadow = shadowOf(player);
            clips.add(shadow.getSourceResId());
        }
        return clips;
    }

    private static String text(SayIt activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
