/*
 * Turns raw drawable resources into Bitmaps, all read through the Resources that init stores, so
 * init must run before any loader. loadBitmapByIS streams a resource straight into BitmapFactory,
 * while the pass and code loaders first read it whole, flip all bits of its first pass or code
 * bytes, then decode the array. The scaling overloads choose between these two paths by pass, 0
 * meaning the streamed one, and getScaleBitmap stretches a result to Utils.swidth wide.
 */
package co.jp.drarodor.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import co.jp.drarodor.widget.coolbattery.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class BitmapManager {
	/**
	 * Read by every loader; while it is still null no resource can be opened.
	 */
	static Resources staticResources;

	/**
	 * Keeps only the first non-null Resources; any later call changes nothing.
	 */
	public static void init(Resources res) {
		if (staticResources == null) {
			staticResources = res;
		}
	}

	/**
	 * Each side is scaled and truncated: 200x100 at 0.5 gives 100x50, but at 0.004 both sides
	 * reach 0 and the unscaled image is returned; a null decode result throws here because nothing
	 * catches it.
	 */
	public static Bitmap loadBitmapById(int id, float scale, int pass, Config config) {
		Bitmap old_bitmap;
		if (pass == 0) {
			old_bitmap = loadBitmapByIS(id, config);
		} else {
			old_bitmap = loadBitmapById(id, pass, config);
		}
		int dstWidth = (int) (old_bitmap.getWidth() * scale);
		int dstHeight = (int) (old_bitmap.getHeight() * scale);
		if (dstWidth > 0 && dstHeight > 0) {
			old_bitmap = Bitmap.createScaledBitmap(old_bitmap, dstWidth, dstHeight, true);
		}
		return old_bitmap;

	}

	/**
	 * Any exception yields null, and a non-positive width or height skips resizing.
	 */
	public static Bitmap loadBitmapById(int id, int width, int height, int pass, Config config) {
		Bitmap bm = null;
		try {
			if (pass == 0) {
				bm = loadBitmapByIS(id, config);
			} else {
				bm = loadBitmapById(id, pass, config);
			}
			if (width > 0 && height > 0) {
				bm = Bitmap.createScaledBitmap(bm, width, height, true);
			}
		} catch (Exception e) {

		}
		return bm;

	}

	/**
	 * A null config keeps the decoder's default; any failure returns null and the stream is still
	 * closed.
	 */
	public static Bitmap loadBitmapByIS(int id, Config config) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = staticResources.openRawResource(id);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (config != null) {
				opts.inPreferredConfig = config;
			}
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is, null, opts);

		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * XOR with 255 flips every bit, so 0x0F becomes 0xF0; the count is capped at the data length,
	 * and pass 0 flips nothing, giving a plain decode of the whole resource.
	 */
	public static Bitmap loadBitmapById(int id, int pass, Config config) {
		InputStream is = null;
		ByteArrayOutputStream outStream = null;
		Bitmap bm = null;
		try {
			is = staticResources.openRawResource(id);
			byte[] buffer = new byte[1024];
			int len = 0;
			outStream = new ByteArrayOutputStream();
			byte[] os = null;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);

			}

			os = outStream.toByteArray();
			outStream = new ByteArrayOutputStream();
			int length = os.length > pass ? pass : os.length;// only the first pass bytes are inverted
			for (int i = 0; i < length; i++) {
				os[i] = (byte) (os[i] ^ 255);
			}
			outStream.write(os);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (config != null) {
				opts.inPreferredConfig = config;
			}
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bm = BitmapFactory.decodeByteArray(os, 0, os.length, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
		}
		return bm;
	}

	/**
	 * Same bit flipping as the pass loader, but the result is always RGB_565 and only IOException
	 * is caught, so after a read failure os stays null when it reaches the decode.
	 */
	public static Bitmap loadBitmapEncryById(int id, int code) {
		Bitmap bm = null;
		InputStream is;
		byte[] os=null;
		try {
			is = staticResources.openRawResource(id);
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);

			}
			os = outStream.toByteArray();
			outStream = new ByteArrayOutputStream();
			int length = os.length > code ? code : os.length;// only the first code bytes are inverted
			for (int i = 0; i < length; i++) {
				os[i] = (byte) (os[i] ^ 255);
			}
			outStream.write(os);
			is.close();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		bm = BitmapFactory.decodeByteArray(os, 0, os.length, opts);
		return bm;
	}

	public static Bitmap getScaleBitmap(int id, int pass, Config config) {
		Bitmap bitmap = loadBitmapById(id, pass, config);
		Matrix matrix = new Matrix();
		// The single factor keeps the aspect ratio: swidth 720 on a 360x200 image gives 2.0 and a
		// 720x400 result.
		float scale = (float) Utils.swidth / bitmap.getWidth();
		matrix.setScale(scale, scale);
		Bitmap bit = Bitmap.createBitmap(Utils.swidth, (int) (bitmap.getHeight() * scale),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		// Turns on anti-aliasing and bitmap filtering, since drawBitmap is given a null Paint.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bitmap, matrix, null);
		return bit;
	}
}
