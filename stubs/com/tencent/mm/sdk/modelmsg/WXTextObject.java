package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK: shared text.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	/**
	 * The WeChat SDK also offers a constructor that takes the text.
	 */
	public String text;

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putString("wx_text", text);
	}
}
