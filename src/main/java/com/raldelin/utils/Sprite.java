/*
 * Holds one scaled copy of a bitmap. flip replaces that copy with a mirrored one, so every later
 * draw uses the mirrored image.
 */
package com.raldelin.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A bitmap scaled to a given width or height, keeping its aspect.
 */
public class Sprite {

	public static final int HORIZONTAL = 0;

	private Bitmap bitmap;

	/**
	 * @param byHeight true scales the bitmap to size in height, false to size in width
	 */
	public Sprite(Bitmap source, float size, boolean byHeight) {
		// Example: a 100 by 50 source scaled by width to 200 gives scale 2 and a 200 by 100
		// bitmap. Math.max keeps each side at least 1 pixel.
		float scale = size / (byHeight ? source.getHeight() : source.getWidth());
		bitmap = Bitmap.createScaledBitmap(source,
				Math.max(1, Math.round(source.getWidth() * scale)),
				Math.max(1, Math.round(source.getHeight() * scale)), true);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** Draws the sprite with its top-left corner at (x, y). */
	public void draw(Canvas canvas, float x, float y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

	/** Mirrors the sprite: HORIZONTAL swaps left and right, any other axis top and bottom. */
	public void flip(int axis) {
		Matrix mirror = new Matrix();
		if (axis == HORIZONTAL) {
			mirror.preScale(-1, 1);
		} else {
			mirror.preScale(1, -1);
		}
		// The matrix mirrors the bitmap within its own bounds, so the result keeps the same size.
		// Flipping twice on the same axis restores the original image.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mirror, true);
	}
}
