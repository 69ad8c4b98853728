/* Stand-in for the share SDK, which is a sign-in and share service that is not rebuilt here. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final String mDescription;

	public UMImage(Context context, Bitmap bitmap) {
		mDescription = "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	public UMImage(Context context, int resId) {
		mDescription = "image res " + resId;
	}

	public String toString() {
		return mDescription;
	}
}
