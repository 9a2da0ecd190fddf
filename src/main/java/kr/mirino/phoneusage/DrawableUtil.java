/*
 * Builds a StateListDrawable that draws a half-transparent black overlay on the image while it is
 * pressed.
 */
package kr.mirino.phoneusage;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables with a pressed look.
 */
public class DrawableUtil {

	/** The image as is, dimmed while pressed (an empty BitmapDrawable stays empty). */
	public static Drawable makeClickReactionDrawable(BitmapDrawable normal) {
		StateListDrawable states = new StateListDrawable();
		// Taking a new, mutated drawable from the constant state keeps the color filter off the
		// normal drawable and anything sharing its state.
		Drawable pressed = normal.getConstantState().newDrawable().mutate();
		pressed.setColorFilter(Color.argb(0x80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, so it must be added after the pressed state.
		states.addState(new int[0], normal);
		return states;
	}
}
