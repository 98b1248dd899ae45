package com.galdetro.naturalbirdvoices;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows one bird per page. currentBird is 1-based: bird N uses birdNames[N-1], raw sound "sound_N"
 * and drawable bird_N, which is page N-1 of the pager.
 */
public class AndroidImageSlider extends AppCompatActivity {

    private String soundResName;
    private Integer currentBird;
    /**
     * Order must match the pager's image order and the raw sounds sound_1..sound_40. The 40
     * entries must stay in step with the adapter's count, or updateCounter throws for the last
     * pages.
     */
    private String[] birdNames;
    private MediaPlayer mediaPlayer;
    private InterstitialAd interstitialAd;

    /**
     * Set on the first onAdLoaded callback, so any later one does not call showAd again.
     */
    Boolean adShown = false;

    public AndroidImageSlider() {
        this.soundResName = "sound_1";
        this.currentBird = 1;
        this.birdNames = new String[] { "Common Koel", "Channel-billed Cuckoo", "Southern Boobook",
                "Tawny Frogmouth", "Grey Butcherbird", "Willie Wagtail", "Masked Lapwing",
                "Little Wattlebird", "Australian Raven", "Yellow-tailed Black-Cockatoo", "Australian Magpie",
                "Pied Currawong", "Laughing Kookaburra", "Red Wattlebird", "Spotted Turtle-Dove",
                "Sulphur-crested Cockatoo", "Magpie-lark", "Galah", "Noisy Miner", "Red-whiskered Bulbul",
                "Black-faced Cuckoo-shrike", "Barn Owl", "Australian Owlet-nightjar", "Powerful Owl",
                "Fan-tailed Cuckoo", "Pallid Cuckoo", "Brush Cuckoo", "Common Blackbird", "Common Myna", "Common Starling",
                "Olive-backed Oriole", "Australian King-Parrot", "Rainbow Lorikeet", "Crimson Rosella", "Spotted Pardalote",
                "Superb Fairy-wren", "Silvereye", "Long-billed Corella", "New Holland Honeyeater", "Figbird"
        };
    }

    private  void loadAd()
    {

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    public void showToast(CharSequence message) {
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showAd()
    {
        if(interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    public void pauseSound()
    {
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Does nothing once stop_sound has released the player and set it to null.
     */
    public void resumeSound()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.start();
        }
    }

    /**
     * The view argument is never read, so this can be called with null. The preference is written
     * even when no sound plays, so the next play_sound picks it up.
     */
    public void loop_sound_start(View view)
    {
        // store the user preference
        SharedPreferences settings = getSharedPreferences("loop", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("loop", true);
        editor.commit();

        // set looping if sound is playing
        if (mediaPlayer != null)
        {
            // Looping is only applied to a player that is playing. A player created later gets the
            // preference through play_sound calling syncLoopState.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setLooping(true);
            }
        }

        findViewById(R.id.loop).setVisibility(View.GONE);
        findViewById(R.id.loop_pressed).setVisibility(View.VISIBLE);
    }

    public void loop_sound_stop(View view)
    {
        // store the user preference
        SharedPreferences settings = getSharedPreferences("loop", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("loop", false);
        editor.commit();

        // set looping if sound is playing
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setLooping(false);
            }
        }

        findViewById(R.id.loop).setVisibility(View.VISIBLE);
        findViewById(R.id.loop_pressed).setVisibility(View.GONE);
    }

    public void syncLoopState()
    {
        // Retrieve looping state stored in the preferences and apply it accordingly.
        SharedPreferences sharedPreferences = getSharedPreferences("loop", MODE_PRIVATE);
        // Defaults to true when nothing is stored, so a first run starts with looping on.
        Boolean isLooping = sharedPreferences.getBoolean("loop", true);

        if (isLooping)
        {
            // Rewrites the same stored value and sets the loop button visibility to match it.
            loop_sound_start(null);
        }
        else
        {
            loop_sound_stop(null);
        }

        // update the bird counter UI
        updateCounter();
    }

    public void updateCounter()
    {
        // update the bird count
        ((TextView) findViewById(R.id.count)).setText(currentBird + " - " + birdNames[currentBird-1]);
    }

    /**
     * Returns false when there is no player, and also if isPlaying throws, instead of letting the
     * exception reach the caller.
     */
    public boolean isSoundPlaying()
    {
        boolean result = false;

        try
        {
            if (mediaPlayer != null)
            {
                result = mediaPlayer.isPlaying();
            }
        }
        catch (Exception ex)
        {

        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hide the title bar.
        getSupportActionBar().hide();

        // prepare for a full screen advertisement
        interstitialAd = new InterstitialAd(this);

        // Defined in strings.xml
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_ad_unit_id));

        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {

                if (!adShown)
                {
                    showAd();
                }

                adShown = true;
            }

            @Override
            public void onAdOpened() {
                // The sound paused here is started again in onAdClosed().
                pauseSound();
            }

            @Override
            public void onAdClosed() {
                // Asks for the next ad before resuming playback.
                loadAd();
                // resume sound
                resumeSound();
            }
        });

        // load the ad
        loadAd();

        ViewPager viewPager = findViewById(R.id.viewPageAndroid);
        BirdPagerAdapter adapter = new BirdPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // Read before stop_sound, which releases the player and nulls it. Then page
                // position becomes bird position+1; for example page 0 is bird 1, "sound_1",
                // "Common Koel".
                // Playback restarts on the new bird only if the old one was playing.
                boolean isSoundPlaying = isSoundPlaying();

                // stop the sound
                stop_sound(null);

                // update the position; bird numbers start from 1, not from 0
                currentBird = position+1;

                // update the sound
                soundResName = "sound_" + currentBird;

                updateCounter();

                if (isSoundPlaying)
                {
                    play_sound(null);
                }
            }
        });

        // Sets the loop buttons and the counter text for bird 1 before any sound plays.
        syncLoopState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is still held after the sound ends, until stop_sound releases it.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Writes the current bird's sound to BirdSounds/Audio/<bird name>.mp3 and overwrites any
     * earlier copy. It returns that file's media row, reused if it exists, otherwise newly
     * inserted. Returns null if the copy fails or the query or insert throws.
     */
    public Uri exportSoundToMediaStore() {

        // check if there is a folder in external storage to store the sounds
        File saveFolder = new File(Environment.getExternalStorageDirectory(), "/BirdSounds/Audio/");

        // if not create the folder
        if (!saveFolder.exists())
        {
            saveFolder.mkdirs();
        }

        // resource and file name for the current bird
        String sound = "sound_" + currentBird;
        String name = birdNames[currentBird - 1];

        // prepare a file path to store the bird sound
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BirdSounds/Audio/";
        File newSoundFile = new File(path + "/", name + ".mp3");

        // copy audio sound to SD card storage
        String audioFileResource = "android.resource://" + getPackageName() + "/raw/" + sound;
        // Addresses the raw resource by name through the android.resource scheme, so bird N maps
        // to "sound_N".
        Uri audioFileUri = Uri.parse(audioFileResource);
        ContentResolver contentResolver = getContentResolver();
        AssetFileDescriptor assetFileDescriptor = null;
        try
        {
            assetFileDescriptor = contentResolver.openAssetFileDescriptor(audioFileUri, "r");
        }
        catch (FileNotFoundException e) {}

        try (AssetFileDescriptor descriptor = assetFileDescriptor;
             FileInputStream fileInputStream = descriptor.createInputStream();
             FileOutputStream fileOutputStream = new FileOutputStream(newSoundFile))
        {
            // Copies in 1024-byte chunks until read returns -1. Only the first bytesRead bytes of
            // each read are written.
            byte[] readData = new byte[1024];

            int bytesRead = fileInputStream.read(readData);

            while (bytesRead != -1) {
                fileOutputStream.write(readData, 0, bytesRead);
                bytesRead = fileInputStream.read(readData);
            }
        }
        catch (IOException io)
        {
            // No media row for a file that is missing or cut short.
            showToast("You need to give permission to read/write external storage.");
            return null;
        }

        // set media information
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // Read after the copy so the size is the length of the written file.
        values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());

        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri;

        // insert a new record into the media db
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

        String[] projection = new String[1];
        projection[0] = "_id";
        String[] selectionArgs = new String[1];
        // LIKE with % on both sides matches any row whose path contains this path.
        selectionArgs[0] = "%" + newSoundFile.getAbsolutePath() + "%";
        uri = null;

        try
        {
            // do a db query and make sure the record doesn't already exist
            Cursor cursor = contentResolver.query(contentUri, projection, "_data LIKE ?", selectionArgs, null);

            if (cursor != null) {
                // If several rows match, the last one read is used.
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(contentUri, _id);
                }

                cursor.close();
            }

            if (uri == null) {
                uri = contentResolver.insert(contentUri, values);
            }
        }
        catch (Exception ex)
        {
            // This message is shown for any exception thrown by the query or insert, and uri stays
            // null.
            showToast("You need to give permission to read/write external storage.");
        }

        return uri;
    }

    /**
     * Makes a new player for soundResName, shows the stop button, then applies the stored loop
     * state. That step runs after start because looping is only set on a playing player.
     */
    public void play_sound(View view)
    {
        // create the media player for the current position
        mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(soundResName, "raw", getPackageName()));

        // start playing the mp3
        mediaPlayer.start();

        // hide the play container
        findViewById(R.id.play).setVisibility(View.GONE);

        // show the stop container
        findViewById(R.id.stop).setVisibility(View.VISIBLE);

        // update loop status when starting the sound
        syncLoopState();
    }


    public void set_ringtone(View view)
    {
        String name = birdNames[currentBird - 1];

        Uri uri = exportSoundToMediaStore();
        // The export has already said why it failed; a null uri would clear the ringtone.
        if (uri == null) return;

        try {

            // The success toast only appears when both calls succeed.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            Settings.System.putString(getContentResolver(), Settings.System.RINGTONE, uri.toString());

            showToast(name + " has been set as your Ringtone.");
        }
        catch (Throwable t) {
            showToast("You need to give permission to modify system settings.");
        }
    }

    public void share(View view)
    {

        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        // Each share writes the file again and looks up or inserts its media row.
        Uri uri = exportSoundToMediaStore();
        // The export has already said why it failed.
        if (uri == null) return;
        String name = birdNames[currentBird - 1];

        share.setType("audio/mp3");
        share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share " + name + " Sound using: "));

    }

    public void stop_sound(View view)
    {
        // stop the media player
        if (mediaPlayer != null)
        {
            // A player that has ended or is paused is released and cleared too. The play and stop
            // buttons are switched back either way.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // show the play container
        findViewById(R.id.play).setVisibility(View.VISIBLE);

        // hide the stop container
        findViewById(R.id.stop).setVisibility(View.GONE);
    }
}
