package com.google.ads;

/** Stand-in for the old AdMob SDK's AdSize (the SDK is not served): a banner's width and height in dp. */
public class AdSize {
	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
