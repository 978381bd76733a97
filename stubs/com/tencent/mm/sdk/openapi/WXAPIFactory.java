package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK. WeChat is an app that is not here: a request starts the package
 * com.tencent.mm with the request's fields as extras, and WeChat's answer comes back as an intent
 * whose extras carry wx_type, wx_errCode and, for a login, wx_code. An intent with wx_type but no
 * wx_errCode is a request from WeChat.
 */
public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_type")) {
					return false;
				}
				if (!intent.hasExtra("wx_errCode")) {
					// Unlike the WeChat SDK, which builds a typed request, this stub always hands
					// over an empty BaseReq, and answers other than login arrive as a bare
					// BaseResp.
					handler.onReq(new BaseReq());
					return true;
				}
				BaseResp resp;
				if (intent.getIntExtra("wx_type", 0) == SendAuth.TYPE) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("wx_code");
					resp = auth;
				} else {
					resp = new BaseResp();
				}
				resp.errCode = intent.getIntExtra("wx_errCode", 0);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Unlike the WeChat SDK, this stub sends without first checking the request's
				// arguments.
				if (!isWXAppInstalled()) {
					return false;
				}
				Bundle extras = new Bundle();
				req.toBundle(extras);
				extras.putString("wx_appId", registeredAppId);
				Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(WECHAT_PACKAGE).putExtras(extras);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
