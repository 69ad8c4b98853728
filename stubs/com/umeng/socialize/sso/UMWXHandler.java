/* Stand-in for the share SDK, which is a sign-in and share service that is not rebuilt here. */
package com.umeng.socialize.sso;

public class UMWXHandler {
	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}

	public void setContentURL(String url) {
	}
}
