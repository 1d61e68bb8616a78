package com.zalmeno.pause;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here, with the results stand-in running, and saves
 * the screen to target/start.png. Only the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final Screens.RunningResultsService resultsService = new Screens.RunningResultsService();

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ImageView header = activity.findViewById(R.id.digital_test_header_image);
        // The header drawable arrives asynchronously, so waitUntil steps the looper until it is
        // set.
        Screens.waitUntil(() -> header.getDrawable() != null);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // Picasso's fade-in
        View decor = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view. createBitmap throws if either side is zero.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // A relative path, resolved against the working directory. The target directory must
        // already exist, or FileOutputStream throws.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false on failure. PNG is lossless, so the quality argument of 100
            // has no effect.
            assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
