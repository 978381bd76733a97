package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK: a shared message with its text, image or web page.
 */
public class WXMediaMessage {
	public interface IMediaObject {
		void toBundle(Bundle bundle);
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/**
	 * This stub has no checkArgs, so the size of thumbData is never checked, unlike in the WeChat
	 * SDK.
	 */
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	void toBundle(Bundle bundle) {
		bundle.putString("wx_title", title);
		bundle.putString("wx_description", description);
		bundle.putByteArray("wx_thumbData", thumbData);
		mediaObject.toBundle(bundle);
	}
}
