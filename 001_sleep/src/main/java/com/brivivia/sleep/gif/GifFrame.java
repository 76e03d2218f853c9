/*
 * Pairs a Bitmap with an int delay and a link to the next frame, forming a chain.
 */
package com.brivivia.sleep.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}

	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
