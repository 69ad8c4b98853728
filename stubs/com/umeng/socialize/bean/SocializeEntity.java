/* Stand-in for the share SDK, which is a sign-in and share service that is not rebuilt here. */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
