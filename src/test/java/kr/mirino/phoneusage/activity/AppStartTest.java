/*
 * Launches FragmentSupportActivity on a 360dp × 640dp xhdpi screen with native graphics, after
 * marking setup as done with an end time in AppLog's preferences. It checks the main layout's
 * title and that its second child is actually laid out. It then draws the whole decor view into a
 * bitmap and writes it as a PNG under target.
 */
package kr.mirino.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.io.File;
import java.io.FileOutputStream;

import kr.mirino.phoneusage.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The start: the launcher shows the main screen; its picture goes to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	@Test
	public void launcherShowsMainScreen() throws Exception {
		StandInServer.start();
		// Storing an end time marks setup as done, so the launch shows the main screen instead of
		// the carrier dialog.
		AppLog.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("end", System.currentTimeMillis()).commit();
		FragmentSupportActivity activity = Robolectric.buildActivity(FragmentSupportActivity.class).setup().get();

		LinearLayout main = activity.findViewById(R.id.main_fragment_layout);
		assertEquals(activity.getString(R.string.phoneusage), ((TextView) main.getChildAt(0)).getText().toString());
		// Being shown with a height above zero proves layout ran at the configured screen size,
		// not merely that the view was inflated.
		assertTrue(main.getChildAt(1).isShown() && main.getChildAt(1).getHeight() > 0);

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size, and native graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// Creates target if needed; the path is relative to the test run's working directory.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
