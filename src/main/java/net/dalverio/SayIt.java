/*
 * Shows a swipeable gallery of animal pictures and, each time an image settles, spells its name on
 * screen and with letter clips, then plays the whole word and may open the speech recognizer so
 * the user can say it. Pictures and clips are both found by reflection on R by name, so an animal
 * such as cat needs a drawable and a raw clip named cat, every letter of it needs a clip, and a
 * final letter also needs its underscore variant. Gallery callbacks call clearLabel and showLabel,
 * which start a ReadWordTask; that task's chain of MediaPlayer completion listeners and posts to
 * the shared handler drives the reading. The recognizer's answer comes back through
 * onActivityResult, which shows a short verdict through the same task and plays a clip.
 */
package net.dalverio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SayIt extends Activity
{
    /**
     * Bundle key under which onSaveInstanceState stores the gallery position for onCreate to
     * restore.
     */
    private static final String GALLERY_POSITION = "gallery_position";
    /**
     * The single clip in play; playAudioResource releases and replaces it, while clearLabel and
     * the fling listener stop it. Being static, it is shared by every instance of this activity.
     */
    private static MediaPlayer player;
    // The pauses of a reading chain are posted here, so that clearLabel can remove them.
    private static Handler handler = new Handler(Looper.getMainLooper());

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only one item is added, always with the disable id whatever the state; its text alone
        // follows the flag, and onOptionsItemSelected treats both ids the same.
        menu.add(0, R.id.voice_recog_disable, 0, isVoiceRecogEnabled ? R.string.disable_voice_recog : R.string.enable_voice_recog);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isConsumed = true;

        switch (item.getItemId())
        {
            case R.id.voice_recog_enable:
            case R.id.voice_recog_disable:
                // The toggled flag is persisted so that onCreate reads it back on the next start.
                isVoiceRecogEnabled = !isVoiceRecogEnabled;
                savePref(PREF_VOICE_RECOG_ENABLED, isVoiceRecogEnabled);
                // The menu is built again, so that its text follows the flag.
                invalidateOptionsMenu();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    private void savePref(String key, boolean value)
    {
        // commit writes synchronously, so the flag is stored before the menu is rebuilt.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Seeded with the current time, so the shuffle in the static block gives a different order in
     * each process.
     */
    private static Random random = new Random(new Date().getTime());
    /**
     * Filled once by the static block; the class loads once per process, so the order stays fixed
     * across activity recreation and a saved gallery position still points at the same animal.
     */
    private static ArrayList<Item> images = new ArrayList<Item>();
    private static final String PREF_VOICE_RECOG_ENABLED = "voice_recog_enabled";
    private SharedPreferences settings;

    // Collect every drawable without an underscore in its name, in random order
    static
    {
        // Names with an underscore are skipped, which keeps ic_launcher_say_it out and leaves one
        // Item per animal picture.
        ArrayList<Field> fields = new ArrayList<Field>(Arrays.asList(R.drawable.class.getFields()));
        Collections.shuffle(fields, random);
        for (Field field : fields)
        {
            try
            {
                String name = field.getName();
                if (name.indexOf('_') < 0)
                {
                    // The field is read statically with a null receiver; either reflection failure
                    // only prints a trace and leaves that drawable out.
                    Integer value = (Integer) (R.drawable.class.getField(name).get(null));
                    Item img = new Item(value, name);
                    images.add(img);
                }
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set in onCreate when any activity handles the speech recognition intent; listenForWord does
     * nothing while it is false.
     */
    private boolean isSpeechAvailable = false;
    private boolean isVoiceRecogEnabled = true;
    private TextView caption;
    private TextView captionLetter;
    private SwipeGallery gallery;
    /**
     * At most one task is active: showLabel starts a new one only when this is null, cancelled or
     * finished.
     */
    private AsyncTask<String, Integer, Integer> showLabelTask;
    /**
     * Raised for each recognition request; onActivityResult accepts only the result whose request
     * code equals the latest value.
     */
    private static int voiceRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The hardware volume keys then change the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        settings = getPreferences(MODE_PRIVATE);
        // Defaults to true, so voice recognition stays on until the user turns it off.
        isVoiceRecogEnabled = settings.getBoolean(PREF_VOICE_RECOG_ENABLED, true);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() > 0)
        {
            isSpeechAvailable = true;
        }

        setContentView(R.layout.main);
        gallery = findViewById(R.id.gallery);

        registerForContextMenu(gallery);
        caption = findViewById(R.id.label1);
        captionLetter = findViewById(R.id.label2);
        try
        {
            // The adapter calls here declare these reflection exceptions; if one is thrown, only a
            // trace is printed and the gallery gets no adapter.
            ImageAdapter imageAdapter = new ImageAdapter(this);
            imageAdapter.setImages(images);
            gallery.setAdapter(imageAdapter);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        // A fling stops the current clip and clears the caption at once; the new word is read only
        // when onScrollEnded reports that the gallery has settled.
        gallery.setOnFlingListener(new SwipeGallery.OnFlingListener()
        {
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                if (player != null)
                {
                    player.stop();
                }
                clearLabel();
            }
        });

        gallery.setOnScrollEndedListener(new SwipeGallery.OnScrollEndedListener()
        {
            public void onScrollEnded()
            {
                showLabel(getCurrentImageName(), true);
            }
        });

        // Any drag clears the caption and cancels the reading chain, so a half-spelled word never
        // stays on screen while images move.
        gallery.setOnScrollListener(new SwipeGallery.OnScrollListener()
        {
            public void onScroll()
            {
                clearLabel();
            }
        });

        int initialPosition;
        if (savedInstanceState == null)
        {
            // Starts near the middle of the int range, rounded down to a multiple of the image
            // count so that it maps to index 0. Example: MAX_VALUE / 2 is 1073741823; with 26
            // images the remainder is 11, giving 1073741812, and 1073741812 % 26 is 0. At least
            // one image is needed, since a modulus by zero throws.
            int halfwayToMax = Integer.MAX_VALUE / 2;
            initialPosition = halfwayToMax - (halfwayToMax % images.size());
        }
        else
        {
            initialPosition = savedInstanceState.getInt(GALLERY_POSITION);
        }

        gallery.setSelection(initialPosition);
        // The first word is read right away, with listening allowed.
        showLabel(getCurrentImageName(), true);

    }

    private void listenForWord()
    {
        if (isSpeechAvailable)
        {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            // Specify the calling package to identify your application
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());

            // Display an hint to the user about what he should say.
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say it!");

            // Given an hint to the recognizer about what the user is going to say
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            // Specify how many results you want to receive.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 50);

            // The pre-increment gives every request a fresh code, so a late result from an older
            // request fails the check in onActivityResult.
            startActivityForResult(intent, ++voiceRequestId);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed recognition gives no feedback; the result is passed to super
        // either way.
        if (requestCode == voiceRequestId && resultCode == RESULT_OK)
        {

            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The test is exact and case-sensitive against the image name, so "cat" matches but
            // "Cat" does not; any of up to 50 alternatives counts.
            if (matches.contains(getCurrentImageName()))
            {
                // The verdict is shown at 50 ms per letter, with no letter clips and no further
                // listening, and only if no other ReadWordTask is still running.
                showLabel("Yes, that's right!", 50, false, false);
                playAudioResource(R.raw.correct);

            }
            else
            {
                showLabel("Sorry, that's wrong.", 50, false, false);
                playAudioResource(R.raw.wrong);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showLabel(String label, boolean shouldReadLetters)
    {
        // The default pace of 500 ms also sets the 1000 ms wait before listening.
        showLabel(label, 500, true, shouldReadLetters);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    private void showLabel(String label, int letterDelay, boolean shouldListenForVoice, boolean shouldReadLetters)
    {
        // A call made while a task is running is dropped, not queued; otherwise clearLabel stops
        // the old clip, removes pending pauses and blanks both captions before the new task
        // starts.
        if (showLabelTask == null || showLabelTask.isCancelled() || showLabelTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            clearLabel();
            showLabelTask = new ReadWordTask(letterDelay, shouldListenForVoice, shouldReadLetters);
            // split("") yields one entry per character; both readers skip empty entries, so a
            // leading empty string does no harm.
            showLabelTask.execute(label.split(""));
        }
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts, whether or not it is connected yet.
        return (networkInfo != null);
    }

    private void clearLabel()
    {
        if (player != null)
        {
            // Detaching the completion listener before stopping, and removing a pending pause
            // below, keeps a chain from the previous word from advancing.
            player.setOnCompletionListener(null);
            player.stop();
        }
        handler.removeCallbacksAndMessages(null);
        if (showLabelTask != null)
        {
            // cancel(true) also interrupts a sleep in showWord; the isCancelled checks then stop
            // the loop and any completion listener still attached.
            showLabelTask.cancel(true);
        }
        caption.setText("");
        captionLetter.setText("");
    }

    private String getCurrentImageName()
    {
        // The index is the position modulo images.size() but looked up in the adapter's list, so
        // both lists must have the same size; 1073741812 maps to index 0 with 26 images.
        ImageAdapter adapter = (ImageAdapter) gallery.getAdapter();
        int pos = gallery.getSelectedItemPosition();
        Item item = adapter.getImages().get(pos % images.size());
        return item.getName();
    }

    private MediaPlayer playAudioResource(int resId)
    {
        // The previous player is released, which also stops it.
        if (player != null)
        {
            player.release();
        }
        // MediaPlayer.create returns an already prepared player, so start can follow at once.
        player = MediaPlayer.create(SayIt.this, resId);
        player.start();
        return player;
    }

    private Integer getAudioResource(String name)
    {
        // Stays null when R.raw has no field of that name; playAudioResource takes an int, so
        // every name passed here needs a matching clip.
        Integer toReturn = null;
        try
        {
            toReturn = (Integer) (R.raw.class.getField(name).get(null));
        }
        catch (NoSuchFieldException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalAccessException e1)
        {
            e1.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Reads one label. With shouldReadLetters, doInBackground only starts a chain of completion
     * listeners that then advances clip by clip; otherwise showWord paces the letters itself on
     * the background thread. In both modes the two string fields collect the text that
     * onProgressUpdate copies into the TextViews.
     */
    private class ReadWordTask extends AsyncTask<String, Integer, Integer>
    {
        private boolean shouldReadLetters;
        private boolean shouldListenForVoice;
        private int letterDelay;
        /**
         * caption holds the letters already passed and captionLetter the newest, which is animated
         * separately; after c and a of cat they are "c" and "a".
         */
        String caption = "";
        String captionLetter = "";

        private ReadWordTask(int letterDelay, boolean shouldListenForVoice, boolean shouldReadLetters)
        {
            this.shouldReadLetters = shouldReadLetters;
            this.shouldListenForVoice = shouldListenForVoice;
            this.letterDelay = letterDelay;
        }

        @Override
        protected Integer doInBackground(String... letters)
        {

            if (shouldReadLetters)
            {
                // Calling onCompletion directly starts the chain: the first letter plays from this
                // background thread, and later letters follow from clip completions and handler
                // posts, so the task finishes long before the reading does.
                MediaPlayer.OnCompletionListener onCompletionListener = readWord(letters);
                onCompletionListener.onCompletion(player);
            }
            else
            {
                try
                {
                    showWord(letters);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            return letters.length;

        }

        private MediaPlayer.OnCompletionListener readWord(final String[] letters)
        {
            return new MediaPlayer.OnCompletionListener()
                {

                    // Index of the next entry, kept between calls so that each completion resumes
                    // where the last one stopped.
                    int i = 0;

                    String oneLetter = "";

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        if (!isCancelled())
                        {
                            // Empty entries are skipped until a letter is found; each letter plays
                            // one clip and returns, so one call handles exactly one letter.
                            while (i < letters.length)
                            {
                                oneLetter = letters[i++];
                                if (oneLetter.length() == 0 && i < letters.length)
                                {
                                    continue;
                                }
                                if (oneLetter.length() != 0)
                                {
                                    // The previous newest letter joins the settled caption before
                                    // the new one takes its place.
                                    caption += captionLetter;
                                    captionLetter = oneLetter;
                                    if (player != null && player.isPlaying())
                                    {
                                        player.stop();
                                    }

                                    final MediaPlayer.OnCompletionListener nextLetter = this;
                                    Runnable playLetter = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The caption, with the letter chosen above, shows as its
                                            // clip starts.
                                            publishProgress(i);
                                            // Only the last letter uses its underscore clip: for
                                            // entries {"c","a","t"}, c at i 1 and a at i 2 play
                                            // clips c and a at once, and t, with i at 3, plays t_
                                            // after a 500 ms pause.
                                            String resource = i < letters.length ? oneLetter : oneLetter + "_";
                                            MediaPlayer player = playAudioResource(getAudioResource(resource));
                                            if (i < letters.length)
                                            {
                                                // Not the last letter, so this same listener runs
                                                // again when the clip ends and reads the next one.
                                                player.setOnCompletionListener(nextLetter);
                                            }
                                            else
                                            {
                                                // After the last letter the whole word plays, looked
                                                // up by the current image name rather than by the
                                                // label, and listening may follow.
                                                player
                                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                                            {
                                                                @Override
                                                                public void onCompletion(MediaPlayer mediaPlayer)
                                                                {
                                                                    if (!isCancelled())
                                                                    {
                                                                        playAudioResource(getAudioResource(getCurrentImageName()))
                                                                                .setOnCompletionListener(
                                                                                        new MediaPlayer.OnCompletionListener()
                                                                                        {

                                                                                            @Override
                                                                                            public void onCompletion(
                                                                                                    MediaPlayer mediaPlayer)
                                                                                            {
                                                                                                // Listening needs a live task, a showLabel call that
                                                                                                // allowed it and the menu flag on; without a network
                                                                                                // nothing is posted.
                                                                                                if (!isCancelled()
                                                                                                        && shouldListenForVoice
                                                                                                        && isVoiceRecogEnabled)
                                                                                                {
                                                                                                    if (isNetworkAvailable())
                                                                                                    {
                                                                                                        // This waits twice the letter delay before
                                                                                                        // listening, e.g. 1000 ms with the default 500,
                                                                                                        // posted so that the main thread goes on.
                                                                                                        handler.postDelayed(new Runnable()
                                                                                                        {
                                                                                                            @Override
                                                                                                            public void run()
                                                                                                            {
                                                                                                                listenForWord();
                                                                                                            }
                                                                                                        }, letterDelay * 2);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        });
                                                                    }
                                                                }
                                                            });
                                            }
                                        }
                                    };
                                    // The pause applies only once i exceeds 2, so the opening
                                    // entries play without waiting. It is posted, not slept, so
                                    // that the main thread goes on meanwhile.
                                    if (i > 2)
                                    {
                                        handler.postDelayed(playLetter, letterDelay);
                                    }
                                    else
                                    {
                                        playLetter.run();
                                    }
                                    // One letter per call; the loop resumes on the next
                                    // completion.
                                    return;
                                }
                            }
                        }
                    }
                };
        }

        /**
         * Shows each non-empty entry and sleeps letterDelay after it, then once more at the end,
         * so the task stays running one extra delay and showLabel calls made then are dropped.
         * Example: "Sorry, that's wrong." has 20 characters, so at 50 ms it runs about 1050 ms.
         */
        private void showWord(String[] letters) throws InterruptedException
        {
            for (int i = 0; i < letters.length; i++)
            {
                if (isCancelled())
                {
                    break;
                }

                String letter = letters[i];
                if (!"".equals(letter))
                {
                    caption += captionLetter;
                    captionLetter = letter;
                    publishProgress(i);
                    Thread.sleep(letterDelay);
                }
            }
            Thread.sleep(letterDelay);
        }


        @Override
        protected void onProgressUpdate(Integer... values)
        {
            SayIt.this.caption.setText(this.caption);
            SayIt.this.captionLetter.setText(this.captionLetter);
            // The newest letter shrinks from three times its size to normal around its centre over
            // 250 ms, and fillAfter keeps the final scale.
            ScaleAnimation scale = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            scale.setDuration(250);
            scale.setFillAfter(true);
            SayIt.this.captionLetter.startAnimation(scale);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate's else branch, so the same image stays selected after recreation.
        savedInstanceState.putInt(GALLERY_POSITION, gallery.getSelectedItemPosition());
    }

}
