/*
 * Robolectric tests drive the SayIt activity from launch through reading, flinging, speech
 * answers, the options menu and recreation. setUp makes background tasks run inline, gives every
 * clip a one-second length and records each MediaPlayer as it is created. Each test then advances
 * the main looper's clock and compares the recorded players' clip ids with those that clipsOf
 * derives from the selected item's name. Several tests clear the players list partway through, so
 * that only clips started after that point are compared.
 */
package net.dalverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SayItTest
{
    /**
     * Filled in creation order by the listener installed in setUp, so an index here is the order
     * in which clips were started.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp()
    {
        // The task runs where it is started, so that a test sees each step in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each data source reports a 1000 ms clip with no preparation delay, so a clip completes
        // exactly one second of looper time after it starts; the timings asserted below depend on
        // this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener is registered again before each test, so it appends to this instance's
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void launchReadsTheFirstAnimalLetterByLetterThenTheWord() throws Exception
    {
        SayIt activity = Robolectric.buildActivity(SayIt.class).setup().get();
        // All 26 pictures are loaded, even though the adapter reports a far larger count.
        assertEquals(26, ((ImageAdapter) gallery(activity).getAdapter()).getImages().size());
        String name = currentName(activity);

        // Each clip lasts a second; the pause before the third letter runs on the clock.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The first clip ends at 1000 ms and the second at 2000 ms, so at 2100 ms the third has
        // not yet started; by 2600 ms it has.
        looper.idleFor(Duration.ofMillis(2100));
        assertEquals(2, players.size());
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(3, players.size());
        read();

        assertEquals(clipsOf(name), clipsPlayed());
        // Every player except the last, the word's clip, must already have been released to END.
        for (MediaPlayer player : players.subList(0, players.size() - 1))
        {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        // The first label holds every letter but the last, and the second holds the last letter
        // alone.
        assertEquals(name.substring(0, name.length() - 1), text(activity, R.id.label1));
        assertEquals(name.substring(name.length() - 1), text(activity, R.id.label2));
    }

    @Test
    public void flingToTheLeftStopsTheClipAndReadsTheNextAnimal() throws Exception
    {
        SayIt activity = Robolectric.buildActivity(SayIt.class).setup().get();
        SwipeGallery gallery = gallery(activity);
        int position = gallery.getSelectedItemPosition();
        MediaPlayer firstLetter = players.get(0);
        // The clock has not moved since setup, so the first letter's clip is still playing.
        assertTrue(firstLetter.isPlaying());

        long time = SystemClock.uptimeMillis();
        // A 200 px leftward drag within 20 ms, which the test expects to move the selection on by
        // one item.
        gallery.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 50, 100, 0));
        assertFalse(firstLetter.isPlaying());
        // The fling stops the clip at once and empties both labels before any looper time passes.
        assertEquals("", labels(activity));

        // The fling's animation reposts itself at once, so the clock moves a frame at a time.
        players.clear();
        // The gallery is drawn into an offscreen bitmap on each frame, as a window would draw it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int frame = 0; frame < 100; frame++)
        {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // Capping the tasks run per frame keeps a self-reposting task from stalling this loop;
            // 100 frames of 16 ms each advance the clock by 1600 ms.
            for (int task = 0; task < 10 && !looper.isIdle(); task++)
            {
                looper.runOneTask();
            }
            gallery.draw(canvas);
        }
        read();

        assertEquals(position + 1, gallery.getSelectedItemPosition());
        assertEquals(clipsOf(currentName(activity)), clipsPlayed());
    }

    @Test
    public void saidWordIsJudgedAgainstTheAnimalsName() throws Exception
    {
        // Must run before launch so that the activity finds an activity for the speech intent.
        addRecognizer();
        SayIt activity = Robolectric.buildActivity(SayIt.class).setup().get();
        String name = currentName(activity);
        // The wait before listening runs on the clock: a second for the word's clip, then two
        // letter delays.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs tasks until the player after the last letter, the word's clip, has been created.
        while (players.size() <= name.length())
        {
            looper.runOneTask();
        }
        // 1900 ms is less than the word's second plus both delays, so no request has been started
        // yet.
        looper.idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        read();

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals("Say it!", request.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        assertEquals(50, request.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        // Neither result equals the name, so the answer is judged wrong and the wrong clip is
        // played last.
        answer(activity, request, Activity.RESULT_OK, name + "s", "a " + name);
        assertEquals("Sorry, that's wrong.", labels(activity));
        assertEquals(R.raw.wrong, lastClip());

        // One exact match among the results is enough for the answer to count as right.
        answer(activity, request, Activity.RESULT_OK, name + "s", name);
        assertEquals("Yes, that's right!", labels(activity));
        assertEquals(R.raw.correct, lastClip());
    }

    @Test
    public void noRequestWithoutRecognizerOrNetworkAndACancelledAnswerChangesNothing()
    {
        // The package manager has no recognizer by default, so no speech request is made.
        assertNull(shadowOf(launchAndRead()).getNextStartedActivityForResult());

        addRecognizer();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Even with a recognizer, having no active network stops the request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(shadowOf(launchAndRead()).getNextStartedActivityForResult());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SayIt activity = launchAndRead();
        int clips = players.size();
        // A cancelled answer with no results leaves the whole name in the labels and starts no
        // clip.
        answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED);
        assertEquals(currentName(activity), labels(activity));
        assertEquals(clips, players.size());
    }

    @Test
    public void menuTurnsVoiceRecognitionOffAcrossLaunches()
    {
        addRecognizer();
        SayIt activity = launchAndRead();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Disable voice recognition", menuText(activity));

        // Flags of 0 run the item's action as if it were chosen from the menu.
        optionsMenu(activity).performIdentifierAction(R.id.voice_recog_disable, 0);
        read();
        assertEquals("Enable voice recognition", menuText(activity));

        // A fresh launch still shows the disabled state and makes no request.
        SayIt next = launchAndRead();
        assertEquals("Enable voice recognition", menuText(next));
        assertNull(shadowOf(next).getNextStartedActivityForResult());
    }

    @Test
    public void recreatedActivityShowsAndReadsTheSameAnimal() throws Exception
    {
        ActivityController<SayIt> controller = Robolectric.buildActivity(SayIt.class).setup();
        // Moves one item past the start, so the test can check that the new position is kept.
        int position = gallery(controller.get()).getSelectedItemPosition() + 1;
        gallery(controller.get()).setSelection(position);
        read();
        // Cleared so that only the recreated activity's clips are compared.
        players.clear();

        SayIt recreated = controller.recreate().get();
        read();

        assertEquals(position, gallery(recreated).getSelectedItemPosition());
        assertEquals(clipsOf(currentName(recreated)), clipsPlayed());
    }

    private SayIt launchAndRead()
    {
        SayIt activity = Robolectric.buildActivity(SayIt.class).setup().get();
        read();
        return activity;
    }

    private static void read()
    {
        // Thirty seconds of looper time runs every delayed post due in that span, which the tests
        // rely on to finish reading a name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    private static void addRecognizer()
    {
        // The package and class names are arbitrary; only the intent match matters.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "recognizer";
        recognizer.activityInfo.name = "recognizer.Recognize";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
    }

    private static void answer(SayIt activity, Intent request, int resultCode, String... results)
    {
        // The results are put under EXTRA_RESULTS in the given order, delivered to the activity as
        // its result, and then read lets any clip play.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(results)));
        shadowOf(activity).receiveResult(request, resultCode, data);
        read();
    }

    /** The options menu that the activity's window holds. */
    private static Menu optionsMenu(SayIt activity)
    {
        // Calls the window's getPanelState for the options panel, without creating it, and reads
        // its menu field, both by reflection on internal names.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    private static String menuText(SayIt activity)
    {
        // Only the first item's title is read; it flips between enabling and disabling.
        return optionsMenu(activity).getItem(0).getTitle().toString();
    }

    private static SwipeGallery gallery(SayIt activity)
    {
        return activity.findViewById(R.id.gallery);
    }

    private static String currentName(SayIt activity)
    {
        // The selected item is the picture at the selected position modulo the list size.
        return ((Item) gallery(activity).getSelectedItem()).getName();
    }

    private static List<Integer> clipsOf(String name) throws Exception
    {
        List<Integer> clips = new ArrayList<Integer>();
        for (int i = 0; i < name.length(); i++)
        {
            // Only the last letter takes a trailing underscore; for a name "ab" the fields are a,
            // b_ and then ab for the word.
            String letter = name.substring(i, i + 1) + (i == name.length() - 1 ? "_" : "");
            // A name whose letters have no matching R.raw field makes getField throw, which fails
            // the test.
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
            // Maps each recorded player to the raw resource it was given as its data source.
            clips.add(shadowOf(player).getSourceResId());
        }
        return clips;
    }

    private int lastClip()
    {
        List<Integer> clips = clipsPlayed();
        // Throws if no clip has been played.
        return clips.get(clips.size() - 1);
    }

    private static String text(SayIt activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The letters read so far and the newest one, as one text. */
    private static String labels(SayIt activity)
    {
        // Once reading is complete this equals the whole name, which the cancelled-answer test
        // relies on.
        return text(activity, R.id.label1) + text(activity, R.id.label2);
    }
}
