/*
 * Starts the app from a fresh process and waits until the featured pager has pages and its first
 * image has a drawable. It then collects the window's texts and draws the decor view into a PNG.
 * The order matters: texts are read only once the featured request has filled the pager, and
 * drawing waits for the image and one more idle second.
 */
package com.taltevex.megatoon;

import static com.taltevex.megatoon.AppDriver.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taltevex.megatoon.ui.activities.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as the README runs it: the splash screen, then the home page with the stand-in's
 * featured videos; prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomePageWithFeaturedVideos() throws Exception {
        AppDriver.freshProcess();
        MainActivity main = AppDriver.startApp();
        final ViewPager featured = AppDriver.view(main, R.id.featured_videos_pager);
        // Pages appear only after the featured videos arrive, so the text check waits for at least
        // one child.
        await(() -> featured.getChildCount() > 0);

        View screen = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppDriver.texts(screen, texts);
        System.out.println("On screen: " + texts);
        assertTrue(texts.toString(), texts.contains("Dino Bones"));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Most recent", "Top viewed", "Adventure", "Comedy", "Science")));

        final android.widget.ImageView image = featured.getChildAt(0).findViewById(R.id.video_image);
        // Idling the main looper for an extra second lets queued UI work run, so the screenshot
        // shows the loaded image.
        await(() -> image.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bitmap uses the decor view's laid-out size; drawing into it relies on the native
        // graphics mode set for this package.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screenshot.path system property overrides the default path, whose directory must
        // already exist for FileOutputStream to open it.
        String path = System.getProperty("screenshot.path", "target/start.png");
        try (OutputStream out = new FileOutputStream(path)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + path);
    }
}
