/* Stand-in for the share SDK, which is a sign-in and share service that is not rebuilt here. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, SINA
}
