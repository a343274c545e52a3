package co.jp.drarodor.widget.coolbattery;

public class MathUtil {

	/**
	 * Keeps the colour and sets its alpha to half, so the widget background shows translucent.
	 */
	public static int ColorToAlpha(int color) {
		return (color & 0x00FFFFFF) | 0x80000000;
	}
}
