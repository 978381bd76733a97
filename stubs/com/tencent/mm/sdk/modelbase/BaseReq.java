package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK (WeChat is an app that is not here): a request to or from WeChat.
 * Its fields travel as the extras of the intent that starts WeChat.
 */
public class BaseReq {
	/**
	 * The WeChat SDK's request also has checkArgs, which this stub lacks, so no request is ever
	 * validated.
	 */
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putString("wx_transaction", transaction);
	}
}
