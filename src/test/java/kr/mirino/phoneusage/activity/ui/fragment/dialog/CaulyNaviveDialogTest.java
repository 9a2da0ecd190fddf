/*
 * Checks two dialogs that wrap supplied content. CaulyNaviveDialog places the given layout inside
 * its layout_frame and maps the content's cancel and exit buttons to the listener's cancel and
 * okay; the back key dismisses it. CaulyNaviveEndingDialog wraps an ending-mode AdBannerView and
 * calls its runnable for both the banner's close button and back, yet stays open.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import demo.galmoori.datausage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.mirino.phoneusage.AdBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaulyNaviveDialogTest {
    /**
     * Collects listener calls from both dialogs in order; they are checked once at the end.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Sends a full back press, down then up, and idles the main looper so any posted dismissal
     * runs before the caller checks.
     */
    private static void back(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsForwardTheirButtonsAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        // The dialog finds its buttons by these ids, so plain buttons carrying them are enough.
        for (int id : new int[] {R.id.cancel, R.id.exit}) {
            Button b = new Button(activity);
            b.setId(id);
            content.addView(b);
        }
        CaulyNaviveDialog dialog = new CaulyNaviveDialog(activity, 0, content, new CaulyNaviveDialog.onDialogClickListener() {
            public void okay() { calls.add("okay"); }
            public void cancel() { calls.add("cancel"); }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog.findViewById(R.id.layout_frame), content.getParent());
        content.findViewById(R.id.cancel).performClick();
        content.findViewById(R.id.exit).performClick();
        back(dialog);
        assertFalse(dialog.isShowing());

        AdBannerView banner = new AdBannerView(activity, AdBannerView.MODE_ENDING, null);
        CaulyNaviveEndingDialog ending = new CaulyNaviveEndingDialog(activity, 0, banner, () -> calls.add("end"));
        ending.show();
        shadowOf(Looper.getMainLooper()).idle();
        banner.findViewById(R.id.btn_close).performClick();
        back(ending);
        // Back reports end again, but the ending dialog does not dismiss itself.
        assertTrue(ending.isShowing());
        // cancel and okay come from the first dialog's buttons, and its back press adds nothing;
        // end comes twice, from close and from back.
        assertEquals(Arrays.asList("cancel", "okay", "end", "end"), calls);
    }
}
