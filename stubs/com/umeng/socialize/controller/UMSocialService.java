/*
 * Stand-in for the share SDK, which is a sign-in and share service that is not rebuilt here. A
 * post is kept in the list of posts and ends at once through the listener, with code 200.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds each post from the platform and the stored media (for the two WEIXIN platforms) or image,
 * plus any text; setAppWebSite and the Config methods ignore their arguments here.
 */
public class UMSocialService {
	public static final List<String> POSTS = new ArrayList<String>();

	private final String mDescriptor;
	private final Config mConfig = new Config();
	private Object mMedia;
	private UMImage mImage;
	private String mContent;

	UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public Config getConfig() {
		return mConfig;
	}

	public void setShareMedia(WeiXinShareContent media) {
		mMedia = media;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Object what = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE ? mMedia : mImage;
		POSTS.add(platform + ": " + what + (mContent != null ? " " + mContent : ""));
		Log.i("UMSocialService", POSTS.get(POSTS.size() - 1));
		listener.onComplete(platform, 200, new SocializeEntity(mDescriptor));
	}

	public static class Config {
		public UMWXHandler supportWXPlatform(Activity activity, String appId, String url) {
			return new UMWXHandler();
		}

		public UMWXHandler supportWXCirclePlatform(Activity activity, String appId, String url) {
			return new UMWXHandler();
		}

		public void setSsoHandler(Object handler) {
		}
	}
}
