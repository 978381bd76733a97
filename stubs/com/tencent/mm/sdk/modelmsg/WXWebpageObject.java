package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK: a shared link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	/**
	 * The WeChat SDK also offers a constructor that takes the URL.
	 */
	public String webpageUrl;

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putString("wx_webpageUrl", webpageUrl);
	}
}
