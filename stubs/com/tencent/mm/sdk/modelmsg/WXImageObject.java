package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK: a shared image, kept as PNG bytes so that the bitmap may be recycled.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	/**
	 * The WeChat SDK can also build one from raw bytes or a path.
	 */
	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putByteArray("wx_imageData", imageData);
	}
}
