/* Stand-in for the share SDK, which is a sign-in and share service that is not rebuilt here. */
package com.umeng.socialize.media;

public class WeiXinShareContent {
	private final UMImage mImage;
	private String mContent = "";

	public WeiXinShareContent(UMImage image) {
		mImage = image;
	}

	public void setAppWebSite(String url) {
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public String toString() {
		return mImage + " " + mContent;
	}
}
