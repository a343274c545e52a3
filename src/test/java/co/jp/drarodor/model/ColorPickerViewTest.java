package co.jp.drarodor.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;

import co.jp.drarodor.widget.coolbattery.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerViewTest {

	static void touch(ColorPickerView view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void touchInsideTheRingPicksItsColourAndOutsideKeepsIt() {
		// at swidth 480 the view is 300 wide with its centre at 150,150 and a ring radius of 140
		Utils.swidth = 480;
		ColorPickerView view = new ColorPickerView(RuntimeEnvironment.getApplication());

		// straight below the centre is a quarter turn: three quarters from orange to yellow
		touch(view, 150, 250);
		assertEquals(Color.argb(255, 255, 223, 0), view.getmInitialColor());
		assertEquals(0f, view.getCircle_x(), 0f);
		assertEquals(100f, view.getCircle_y(), 0f);

		touch(view, 299, 299);
		assertEquals(Color.argb(255, 255, 223, 0), view.getmInitialColor());
		assertEquals(100f, view.getCircle_y(), 0f);

		// right of the centre is the start of the sweep, red
		touch(view, 250, 150);
		assertEquals(Color.RED, view.getmInitialColor());

		// a colour set by the caller stays through a touch outside the ring
		view.format(Color.BLUE, 0, -100);
		touch(view, 299, 299);
		assertEquals(Color.BLUE, view.getmInitialColor());
	}
}
