package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK: a message to share in a chat or on the timeline.
 */
public class SendMessageToWX {
	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		/**
		 * This stub lacks the WeChat SDK's favourite scene and its Resp class.
		 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putInt("wx_type", TYPE);
			bundle.putInt("wx_scene", scene);
			message.toBundle(bundle);
		}
	}
}
