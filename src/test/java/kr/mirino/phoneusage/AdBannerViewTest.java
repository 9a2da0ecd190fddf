/*
 * Drives AdBannerView under Robolectric. In ending mode it first downloads the image named by the
 * saved exit-ad preference, replacing the progress view with the picture. A second banner, built
 * after a picture is written into the cache directory, shows at once with no waiting. In popup
 * mode the close button finishes the activity. Taps reach the listener passed to the constructor,
 * which receives the saved landing URL, or null when none is saved.
 */
package kr.mirino.phoneusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import demo.galmoori.datausage.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdBannerViewTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadsBannerElseShowsCachedOneAndReportsTaps() throws Exception {
        // Started before anything fetches the ads.example URLs that the banner and the cache step
        // below read.
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> taps = new ArrayList<>();
        PrefUtil.save(activity, "pref_str_exit_ad_image", "http://ads.example:202/img/exit.png");
        AdBannerView banner = new AdBannerView(activity, AdBannerView.MODE_ENDING, taps::add);
        ImageView image = banner.findViewById(R.id.image);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.prog).getVisibility());
        // Polls at most 500 times, 20 ms apart (about 10 s), idling the main looper each round so
        // the download's posted result can reach the view. It stops as soon as the image is
        // visible.
        for (int i = 0; i < 500 && image.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, banner.findViewById(R.id.prog).getVisibility());
        assertNotNull(((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap());
        // Pressing must give the current drawable a color filter, as the next assertion requires.
        image.setPressed(true);
        assertNotNull(image.getDrawable().getCurrent().getColorFilter());
        image.performClick();

        // Writes another picture as exit.jpeg in the cache directory. The next banner's image is
        // then visible straight after construction, with no looper idling in between.
        try (InputStream in = new URL("http://ads.example:202/img/cached.png").openStream()) {
            Files.write(new File(activity.getCacheDir(), "exit.jpeg").toPath(), in.readAllBytes());
        }
        PrefUtil.save(activity, "pref_str_exit_ad_url", "http://ads.example:202/landing/exit");
        image = new AdBannerView(activity, AdBannerView.MODE_ENDING, taps::add).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // The first tap came before any landing URL was saved, hence null; the second carries the
        // saved one.
        assertEquals(Arrays.asList(null, "http://ads.example:202/landing/exit"), taps);
    }

    @Test
    public void popupCloseFinishesActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdBannerView(activity, AdBannerView.MODE_POPUP, null).findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
