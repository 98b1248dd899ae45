/*
 * Holds launch(), which the other tests use to create the activity from the manifest's launcher
 * entry. It also has a test that renders the started window into a PNG after letting three seconds
 * of posted work run.
 */
package com.galdetro.naturalbirdvoices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on Robolectric, the Android host here, as a launcher would, and writes what its
 * window shows to target/screen.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Builds the activity that the manifest declares for MAIN/LAUNCHER. */
    static <T extends Activity> T launch() throws ClassNotFoundException {
        // Returns null if the package declares no launcher activity, and then the next line fails
        // with a NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galdetro.naturalbirdvoices");
        @SuppressWarnings("unchecked")
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist and are laid out.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // Lets delayed main-thread work, such as the ad load, run before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View window = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so this depends on the layout pass that setup()
        // performed.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Android ignores the quality value of 100. The relative path is
            // resolved against the working directory.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
