/*
 * Draws digit and '%' strings from glyph bitmaps and fills the rounded widget background. A static
 * map turns '0'–'9' into indexes 0–9 and '%' into 10, which select from the Bitmap array the
 * caller passes. The constructor refills this shared map. paintVertical lays the glyphs out left
 * to right, and getStartX and getNumIconWidth add up glyph widths to measure a string.
 */
package co.jp.drarodor.widget.coolbattery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;

public class PaintText {

	private static HashMap<Character, Integer> map = new HashMap<Character, Integer>();

	public PaintText() {
		map.put('0', 0);
		map.put('1', 1);
		map.put('2', 2);
		map.put('3', 3);
		map.put('4', 4);
		map.put('5', 5);
		map.put('6', 6);
		map.put('7', 7);
		map.put('8', 8);
		map.put('9', 9);
		map.put('%', 10);

	}

	private static Bitmap getSurplus(char c, Bitmap[] bit_battery_surplus) {
		// A character outside the map gives null, which throws when unboxed.
		return bit_battery_surplus[map.get(c)];
	}

	public void paintVertical(Canvas can, String text, float x, float y,
			Bitmap[] bitmaps) {
		// 文字列の長さを取得する
		int Len = text.length();

		float startx = x;
		for (int i = 0; i < Len; i++) {
			char letter = text.charAt(i);
			Bitmap bit = getSurplus(letter, bitmaps);
			// The position advances before drawing, so the first glyph lands at x plus its own
			// width; x 69 with 16-pixel glyphs draws at 85.
			startx = startx + bit.getWidth();
			can.drawBitmap(bit, startx, y, null);
		}

	}

	// 開始地点を取得
	public float getStartX(Canvas can, String text, Bitmap[] bitmaps) {

		int Len = text.length();

		float startx = 0;
		for (int i = 0; i < Len; i++) {
			char letter = text.charAt(i);
			Bitmap bit = getSurplus(letter, bitmaps);
			startx = startx + bit.getWidth();
		}
		// Centres the text, e.g. a 144-wide canvas and 40-wide text start at 52.
		return (can.getWidth() - startx) / 2;

	}

	public float getNumIconWidth(String text, Bitmap[] bitmaps) {

		int Len = text.length();

		float startx = 0;
		for (int i = 0; i < Len; i++) {
			char letter = text.charAt(i);
			Bitmap bit = getSurplus(letter, bitmaps);
			startx = startx + bit.getWidth();
		}

		return startx;
	}

	public void paintRectR(Canvas can,Paint paint) {

		// A tenth of the height, truncated: 144 gives 14.
		int radius = (int) (can.getHeight() / 10.0f);

		RectF rect = new RectF(0, 0, can.getWidth(), can.getHeight());
		can.drawRoundRect(rect, radius, radius, paint);
	}

}
