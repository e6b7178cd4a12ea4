/*
 * Decodes images from storage for display at a given size, reading the header first so no
 * full-resolution bitmap is built when a smaller one will do.
 */
package com.zenvonia.p2pComm.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageTools
{
	/**
	 * Decodes an image file, subsampled by powers of two while it stays at least w x h (full size
	 * when w or h is 0). Null when the file is missing or not an image.
	 */
	public static Bitmap LoadSDCardImageToSize(String pth, int w, int h)
	{
		if( pth == null || !new File(pth).isFile() ) return null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels; a file
			// that is not an image leaves them non-positive.
			BitmapFactory.decodeFile(pth, opt);
			if( opt.outWidth <= 0 || opt.outHeight <= 0 ) return null;
			int smp = 1;
			// Doubles while the next halving still meets both sizes: 4000x3000 asked for 1000x700
			// goes to 2 (2000x1500) and 4 (1000x750), then stops at 8 (500 < 1000), so it decodes
			// at 1000x750.
			while( w > 0 && h > 0 && opt.outWidth / (smp * 2) >= w && opt.outHeight / (smp * 2) >= h )
				smp *= 2;
			// Fresh options so the second pass decodes pixels.
			opt = new BitmapFactory.Options();
			opt.inSampleSize = smp;
			return BitmapFactory.decodeFile(pth, opt);
		} catch (Throwable e) {
			return null;
		}
	}
}
