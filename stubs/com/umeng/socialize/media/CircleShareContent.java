/* Stand-in for the share SDK, which is a sign-in and share service that is not rebuilt here. */
package com.umeng.socialize.media;

public class CircleShareContent extends WeiXinShareContent {
	public CircleShareContent(UMImage image) {
		super(image);
	}
}
