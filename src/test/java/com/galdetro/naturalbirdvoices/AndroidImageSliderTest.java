/*
 * Robolectric tests that drive the launched activity only through its views: a pager of 40 birds
 * with a counter, play, stop and loop buttons, ringtone and share actions, and an interstitial ad.
 * setUp launches the activity the way a launcher would, registers a two-second clip for every
 * bird's raw sound so the shadow media player will accept it, and records each MediaPlayer the app
 * creates, so player() is always the newest one. Time only moves when a test calls idle, so posted
 * or delayed work such as the ad load runs at that point and not before. Results are read back
 * from shadows: player state, toasts, started intents and content resolver inserts.
 */
package com.galdetro.naturalbirdvoices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidImageSliderTest {

    private AndroidImageSlider activity;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Start.launch();
        // The media decoder is the host's part: it knows each bird's call as a short sound.
        for (int n = 1; n <= 40; n++) {
            // MediaInfo takes a duration of 2000 ms and a preparation delay of 0. The DataSource
            // is the lookup key, so it must match exactly what the app's player is given, or the
            // shadow will not know the source.
            ShadowMediaPlayer.addMediaInfo(soundSource(n), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // JUnit builds a new test instance for each test, so this list starts empty every time and
        // holds players in the order they were created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private int soundId(int bird) {
        // Raw resources are looked up by name, sound_1 to sound_40. getIdentifier returns 0 if no
        // resource has that name.
        return activity.getResources().getIdentifier("sound_" + bird, "raw", activity.getPackageName());
    }

    private DataSource soundSource(int bird) {
        // The same value serves as the addMediaInfo key and as the expected data source in the
        // assertions below.
        return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + soundId(bird));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String counter() {
        return ((TextView) view(R.id.count)).getText().toString();
    }

    private ViewPager pager() {
        return (ViewPager) view(R.id.viewPageAndroid);
    }

    private MediaPlayer player() {
        // Throws IndexOutOfBoundsException if the app has not created a player yet.
        return players.get(players.size() - 1);
    }

    private void idle(int seconds) {
        // Runs only the main-looper tasks that fall due within the given number of seconds of fake
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startsOnBirdOneWithTheActionBarHidden() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(0, pager().getCurrentItem());
        // The counter shows the pager index plus one, then the name, so index 0 gives "1 - ...".
        assertEquals("1 - Common Koel", counter());
    }

    @Test
    public void swipingShowsEachBirdsImageAndName() {
        // Passing false for smooth scroll jumps straight to the last page (index 39, bird 40).
        // idle(1) then lets posted layout work finish.
        pager().setCurrentItem(39, false);
        idle(1);
        assertEquals("40 - Figbird", counter());
        View page = null;
        // ViewPager keeps neighbouring pages as children, so child 0 is not necessarily the page
        // on screen. The visible page is the one whose left edge equals the pager's scrollX.
        for (int i = 0; i < pager().getChildCount(); i++) {
            if (pager().getChildAt(i).getLeft() == pager().getScrollX()) page = pager().getChildAt(i);
        }
        // Each page is an ImageView itself, and the drawable's shadow records the resource id it
        // was loaded from.
        assertEquals(R.drawable.bird_40, shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playAndStopTheCurrentBirdsCall() {
        // Index 2 is the third bird, so the expected source is soundSource(3).
        pager().setCurrentItem(2);
        view(R.id.play).performClick();
        MediaPlayer first = player();
        assertEquals(soundSource(3), shadowOf(first).getDataSource());
        assertTrue(first.isPlaying());
        assertEquals(View.GONE, view(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.stop).getVisibility());

        pager().setCurrentItem(3);
        // END is the state after release(), so a page change while playing frees the old player
        // and starts a new one for bird 4.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(soundSource(4), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());

        view(R.id.stop).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        assertEquals(View.GONE, view(R.id.stop).getVisibility());

        pager().setCurrentItem(4);
        // After stop, a page change creates no player: only the two from before exist.
        assertEquals(2, players.size());
    }

    @Test
    public void loopIsOnByDefaultTurnsOffAndOnAndIsReadBackAtStart() throws Exception {
        view(R.id.play).performClick();
        assertTrue(player().isLooping());
        assertEquals(View.VISIBLE, view(R.id.loop_pressed).getVisibility());

        view(R.id.loop_pressed).performClick();
        assertFalse(player().isLooping());
        // The default here is true, so a false result proves that false was actually written.
        assertFalse(activity.getSharedPreferences("loop", Context.MODE_PRIVATE).getBoolean("loop", true));
        assertEquals(View.VISIBLE, view(R.id.loop).getVisibility());
        assertEquals(View.GONE, view(R.id.loop_pressed).getVisibility());

        // Relaunching in the same test keeps the shared preferences, so the new activity must read
        // "off" back and show the loop button, not loop_pressed.
        activity = Start.launch();
        assertEquals(View.VISIBLE, view(R.id.loop).getVisibility());
        view(R.id.loop).performClick();
        // Here the default is false, so a true result proves the preference was written again.
        assertTrue(activity.getSharedPreferences("loop", Context.MODE_PRIVATE).getBoolean("loop", false));
        assertEquals(View.VISIBLE, view(R.id.loop_pressed).getVisibility());
    }

    @Test
    public void ringtoneWritesTheCallAndSetsItAsTheDefaultRingtone() throws Exception {
        // Index 1 is bird 2, and its name is used in the file name, the toast and the ringtone.
        pager().setCurrentItem(1);
        view(R.id.ringtone).performClick();

        File file = new File(Environment.getExternalStorageDirectory(), "BirdSounds/Audio/Channel-billed Cuckoo.mp3");
        try (InputStream raw = activity.getResources().openRawResource(soundId(2))) {
            // The file on external storage must match the raw resource byte for byte.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(file.getAbsolutePath(), row.getContentValues().getAsString("_data"));
        String ringtone = Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE);
        // The ringtone setting is a child of the inserted MediaStore row's URI, so only its prefix
        // is checked.
        assertTrue(ringtone.startsWith(row.getUri() + "/"));
        assertEquals("Channel-billed Cuckoo has been set as your Ringtone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneAndShareAskForPermissionWhenTheMediaStoreRefuses() {
        // Puts a provider under the "media" authority that throws SecurityException on query and
        // insert. The ringtone is set first so the test can show it stays unchanged.
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, "content://media/1");
        view(R.id.ringtone).performClick();
        // Exactly one toast, the permission message, with no success toast after it.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("You need to give permission to read/write external storage.", ShadowToast.getTextOfLatestToast());
        assertEquals("content://media/1", Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        view(R.id.share).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // Share shows a second toast and starts no activity when the media store refuses.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOffersTheCallInAChooser() {
        view(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The pager is still at index 0, so the title names the first bird.
        assertEquals("Share Common Koel Sound using: ", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        Uri row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri();
        // Share also inserts a MediaStore row, and the stream URI is a child of that row.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(row.toString() + "/"));
    }

    @Test
    public void theFirstLoadedAdIsShownOnceAndPausesTheCall() {
        view(R.id.play).performClick();
        // One second is longer than the ad's load delay, so the ad loads, is shown and pauses
        // playback during this idle.
        idle(1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(player().isPlaying());

        TextView placeholder = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", placeholder.getText().toString());

        placeholder.performClick();
        idle(2);
        assertFalse(ad.isShowing());
        assertTrue(player().isPlaying());
        // Playback resumes after the tap closes the ad. Only one dialog is ever shown, even though
        // more time has passed since the first ad.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** A media store that refuses every call, as one without the storage permission does. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { throw new SecurityException(); }
        @Override public Uri insert(Uri u, ContentValues v) { throw new SecurityException(); }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
