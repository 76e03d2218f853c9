package com.brivivia.sleep.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		this.image = im;
		this.delay = del;
	}

	public Bitmap image;
	public int delay;
	/**
	 * Frames form a singly linked chain; this stays null until a following frame is attached.
	 */
	public GifFrame nextFrame = null;
}
