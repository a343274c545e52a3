/*
 * Holds the widget's digit images and eight colour sets of images in static arrays that initBitmap
 * fills from drawable resources. Every image goes through BitmapManager's byte-array loader with
 * pass 0, so BitmapManager.init must run first or every slot stays null. bitmap_list then gathers
 * the eight sets in order so a set can be picked by index.
 */
package co.jp.drarodor.model;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import co.jp.drarodor.widget.coolbattery.R;

import java.util.ArrayList;
import java.util.List;

public class StaticBitmap {
	/**
	 * Eleven slots, one per drawable counted up from widget_num_00.
	 */
	public static Bitmap widget_num_icon[] = new Bitmap[11];
	/**
	 * Colour set 1; sets 1 to 8 are laid out the same way and each holds 11 images.
	 */
	public static Bitmap widget_show_1[] = new Bitmap[11];
	public static Bitmap widget_show_2[] = new Bitmap[11];
	public static Bitmap widget_show_3[] = new Bitmap[11];
	public static Bitmap widget_show_4[] = new Bitmap[11];
	public static Bitmap widget_show_5[] = new Bitmap[11];
	public static Bitmap widget_show_6[] = new Bitmap[11];
 
	public static Bitmap widget_show_7[] = new Bitmap[11];
	public static Bitmap widget_show_8[] = new Bitmap[11];
	/**
	 * After one initBitmap call, index 0 holds widget_show_1 and index 7 holds widget_show_8; each
	 * further call appends the same eight arrays again.
	 */
	public static List<Bitmap[]> bitmap_list = new ArrayList<Bitmap[]>();

	public static void initBitmap() {
		// Relies on the 11 drawables from widget_num_00 onward having consecutive resource ids. pass 0
		// means a plain decode.
		for (int i = 0; i < widget_num_icon.length; i++) {
			widget_num_icon[i] = BitmapManager.loadBitmapById(R.drawable.widget_num_00 + i, 0,
					Config.ARGB_8888);
		}

		// Same rule: each colour set needs 11 consecutive ids starting at its _00 drawable.
		for (int i = 0; i < widget_show_1.length; i++) {
			widget_show_1[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_01_00 + i, 0,
					Config.ARGB_8888);
		}
		for (int i = 0; i < widget_show_2.length; i++) {
			widget_show_2[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_02_00 + i, 0,
					Config.ARGB_8888);
		}
		for (int i = 0; i < widget_show_3.length; i++) {
			widget_show_3[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_03_00 + i, 0,
					Config.ARGB_8888);
		}
		for (int i = 0; i < widget_show_4.length; i++) {
			widget_show_4[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_04_00 + i, 0,
					Config.ARGB_8888);
		}
		for (int i = 0; i < widget_show_5.length; i++) {
			widget_show_5[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_05_00 + i, 0,
					Config.ARGB_8888);
		}
		for (int i = 0; i < widget_show_6.length; i++) {
			widget_show_6[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_06_00 + i, 0,
					Config.ARGB_8888);
		}
	 
		for (int i = 0; i < widget_show_7.length; i++) {
			widget_show_7[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_07_00 + i, 0,
					Config.ARGB_8888);
		}
		for (int i = 0; i < widget_show_8.length; i++) {
			widget_show_8[i] = BitmapManager.loadBitmapById(R.drawable.widget_icon_08_00 + i, 0,
					Config.ARGB_8888);
		}

		// The arrays themselves are added, so any later change to a set's slots shows through the
		// list as well.
		bitmap_list.add(widget_show_1);
		bitmap_list.add(widget_show_2);
		bitmap_list.add(widget_show_3);
		bitmap_list.add(widget_show_4);
		bitmap_list.add(widget_show_5);
		bitmap_list.add(widget_show_6);
		bitmap_list.add(widget_show_7);
		bitmap_list.add(widget_show_8);
	}

}
