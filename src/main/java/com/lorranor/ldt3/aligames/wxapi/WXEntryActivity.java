/*
 * Connects the game to WeChat login and sharing through the WeChat SDK. Static entry points called
 * on the game's activity share one IWXAPI in wxapi, so createWXAPI must run before showLoginView
 * or extenInter use it. The result of each request comes back through an instance of this
 * activity, whose onResp reads the static wxSendReqType set when the request was sent to choose
 * login or share handling. Login trades the returned code for tokens on a worker thread, stores
 * them in the "WX" preferences, then fetches nickname and unionid and hands them to ChannelUtils
 * through the handler; later logins reuse the stored refresh token.
 */
package com.lorranor.ldt3.aligames.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.imtoy.wechatdemo.util.JsonUtils;
import com.imtoy.wechatdemo.util.Util;
import com.lorranor.luan2.AppActivity;
import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.sdk.ChannelUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Scope and state are sent with every SendAuth.Req built in showLoginView.
	 */
	private static final String WEIXIN_SCOPE = "snsapi_userinfo";
	private static final String WEIXIN_STATE = "login_state";
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String PARTNER_Id = "YOUR_PARTNER_ID";
	/**
	 * Edge length in pixels of the square thumbnail built for image and webpage shares.
	 */
	protected static final int THUMB_SIZE = 100;

	/**
	 * Created once by createWXAPI on the game's activity and used by all static methods, unlike
	 * api below, which each onCreate of this activity replaces to parse its own incoming intent.
	 */
	private static IWXAPI wxapi;

	private static IWXAPI api;

	public static final int WX_LOGIN = 1; // 登陆
	public static final int WX_SHARE = 2;// 分享
	/**
	 * Holds the kind of the last request sent (0 before any); onResp reads it to decide whether a
	 * response is a login or a share.
	 */
	public static int wxSendReqType = 0;
	/**
	 * Copied from the share parameters and echoed back as "shareType" in every share result sent
	 * to ChannelUtils.
	 */
	public static String shareWxType ="";
	public static final int RETURN_OPENID_ACCESSTOKEN = 0;
	public static final int RETURN_NICKNAME_UID = 1;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the instance, so the
	 * worker threads below post here to move each login step and the final ChannelUtils call back
	 * onto that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Second login step: a token pair from getResult or getResultForParam starts the
			// userinfo request.
			case RETURN_OPENID_ACCESSTOKEN:
				Bundle newData = (Bundle) msg.obj;
				String access_token = newData.getString("access_token");
				String openid = newData.getString("openid");
				getUID(openid, access_token);
				break;

			case RETURN_NICKNAME_UID:
				Bundle newData2 = (Bundle) msg.obj;
				String nickname = newData2.getString("nickname");
				String unionid = newData2.getString("unionid");
				String access_token2 = newData2.getString("access_token");
				String openid2 = newData2.getString("openid");
				// The openid goes to the game as a JSON object {"openid": ...} in the last
				// argument, beside the nickname, unionid and token.
				JSONObject json = new JSONObject();
				try {
					json.put("openid",openid2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ChannelUtils.onLoginRespone(nickname, unionid, access_token2, json.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent parses the intent that started this activity and calls onReq or onResp on
		// this instance.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to an already running instance is parsed here instead of in
		// onCreate.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("motu", "wx onReq");
		// Requests coming from WeChat are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		JSONObject json = new JSONObject();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// A failed login clears the stored tokens, so the next showLoginView sends a fresh
			// OAuth request instead of a refresh.
			if(wxSendReqType!=WX_SHARE){
				setWxParam("", "", "");
			}
			try {
				json.put("shareType",shareWxType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(wxSendReqType==WX_SHARE){
				// Only share requests report the failure to the game, tagged with the share type.
				ChannelUtils.onExtenInterRespone("SharingFailed", json.toString());															
			}
			Toast.makeText(AppActivity.getActivity(), "发送被拒绝", Toast.LENGTH_SHORT).show();
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if(wxSendReqType!=WX_SHARE){
				setWxParam("", "", "");
			}
			try {
				json.put("shareType",shareWxType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(wxSendReqType==WX_SHARE){
				ChannelUtils.onExtenInterRespone("SharingCanceled", json.toString());														    	
			}
			Toast.makeText(AppActivity.getActivity(), "发送取消", Toast.LENGTH_SHORT).show();
			break;

		// On success a login response is cast to SendAuth.Resp for its code, which holds only
		// while wxSendReqType matches the request that produced this response.
		case BaseResp.ErrCode.ERR_OK:
			try {
				json.put("shareType",shareWxType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(wxSendReqType==WX_LOGIN){
				getResult(((SendAuth.Resp) resp).code);
				Toast.makeText(AppActivity.getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
				Log.e("motu", "登录成功");
			}else if(wxSendReqType==WX_SHARE){
				Log.e("motu", "分享成功");
				Toast.makeText(AppActivity.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
				ChannelUtils.onExtenInterRespone("SharingSucceed", json.toString());										    
			}
			break;

		default:
			if(wxSendReqType!=WX_SHARE){
				setWxParam("", "", "");
			}
			try {
				json.put("shareType",shareWxType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(wxSendReqType==WX_SHARE){
				ChannelUtils.onExtenInterRespone("SharingFailed", json.toString());															
			}
			Toast.makeText(AppActivity.getActivity(), "发送返回", Toast.LENGTH_SHORT).show();
			break;
		}
		// Every branch ends here; work started by getResult keeps running on its own thread and
		// reports through the handler.
		finish();
	}

	/**
	 * Exchanges the authorization code for openid, access_token and refresh_token, stores all
	 * three, then posts RETURN_OPENID_ACCESSTOKEN so getUID runs next. A network error, or a JSON
	 * error such as a missing key, shows the login view again; a null result posts nothing.
	 */
	private void getResult(final String code) {

		new Thread() {
			public void run() {

				String path = "https://api.weixin.qq.com/sns/oauth2/access_token";
				path = path + "?appid=" + APP_ID + "&secret=" + APP_SECRET + "&code="
						+ code + "&grant_type=authorization_code";

				JSONObject jsonObject;
				try {
					jsonObject = JsonUtils.initSSLWithHttpClinet(path);
					if (null != jsonObject) {
						String openid = jsonObject.getString("openid").trim();
						String access_token = jsonObject.getString("access_token").trim();
						String refresh_token = jsonObject.getString("refresh_token").trim();

						// Saving the refresh token here is what sends the next showLoginView down
						// the refresh path.
						setWxParam(openid, access_token ,refresh_token);

						Message msg = handler.obtainMessage();
						msg.what = RETURN_OPENID_ACCESSTOKEN;
						Bundle data = new Bundle();
						data.putString("openid", openid);
						data.putString("access_token", access_token);
						msg.obj = data;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				} catch (IOException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				} catch (JSONException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				}
			}
		}.start();

	}

	/**
	 * Fetches the user profile with the token pair; a reply lacking "nickname" or "unionid" throws
	 * JSONException and shows the login view again instead of finishing login.
	 */
	private void getUID(final String openid, final String access_token) {
		new Thread() {
			public void run() {
				String path = "https://api.weixin.qq.com/sns/userinfo";
				path = path + "?access_token=" + access_token + "&openid=" + openid;
				JSONObject jsonObject;
				try {
					jsonObject = JsonUtils.initSSLWithHttpClinet(path);
					String nickname = jsonObject.getString("nickname");
					String unionid = jsonObject.getString("unionid");

					Message msg = handler.obtainMessage();
					msg.what = RETURN_NICKNAME_UID;
					Bundle data = new Bundle();
					data.putString("nickname", nickname);
					data.putString("unionid", unionid);
					data.putString("openid", openid);
					data.putString("access_token", access_token);
					msg.obj = data;
					handler.sendMessage(msg);

					Log.e("gfmotu", "openid = " + openid);
					Log.e("gfmotu", "unionid = " + unionid);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				} catch (IOException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				} catch (JSONException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				}
			}
		}.start();
	}

	/**
	 * Builds the refresh request from r_token and the app id; a successful reply posts the new
	 * openid and access_token to the handler, joining the same getUID step as a first login.
	 */
	public void getResultForParam(final String openid, final String access_token,final String r_token) {

		new Thread() {
			public void run() {

				String path = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + APP_ID + "&" +
						"grant_type=refresh_token&refresh_token="+r_token;
				

				JSONObject jsonObject;
				try {
					jsonObject = JsonUtils.initSSLWithHttpClinet(path);
					if (null != jsonObject) {
						// An error reply, for example for an expired refresh token, clears the
						// stored tokens so the next showLoginView takes the OAuth path.
						if(jsonObject.has("errcode")){
							setWxParam("", "", "");
							ChannelAndroid.sharePlatform().showLoginView("wx");
							return;
						}
						String openid = jsonObject.getString("openid").trim();
						String access_token = jsonObject.getString("access_token").trim();

						Message msg = handler.obtainMessage();
						msg.what = RETURN_OPENID_ACCESSTOKEN;
						Bundle data = new Bundle();
						data.putString("openid", openid);
						data.putString("access_token", access_token);
						msg.obj = data;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				} catch (IOException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				} catch (JSONException e) {
					e.printStackTrace();
					ChannelAndroid.sharePlatform().showLoginView("wx");
				}
			}
		}.start();

	}
	/**
	 * Writes all three values under the "WX" preferences of the game's activity; commit writes
	 * synchronously. Callers pass three empty strings to forget a login, since showLoginView tests
	 * only whether refreshToken is empty.
	 */
	public void setWxParam(String openId,
			String accessToken,
			String refreshToken) {
		SharedPreferences wxKey = AppActivity.getActivity().getSharedPreferences("WX", MODE_PRIVATE);
		
		SharedPreferences.Editor editor = wxKey.edit();
		editor.putString("openId", openId);
		editor.putString("accessToken", accessToken);
		editor.putString("refreshToken", refreshToken);
		editor.commit();
	}
	
	/**
	 * Appends the current time in milliseconds to the type, so "img" at 12345 ms gives "img12345";
	 * a null type gives just "12345".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Only the first call creates, registers and handles an intent; later calls change nothing, so
	 * the handler passed first is the one used here.
	 */
	public static void createWXAPI(IWXAPIEventHandler eventHandler){
		if(wxapi==null){
			wxapi = WXAPIFactory.createWXAPI(AppActivity.getActivity(), APP_ID);
			wxapi.registerApp(APP_ID);
			wxapi.handleIntent(AppActivity.getActivity().getIntent(), eventHandler);
		}		
	}
	
	/**
	 * Makes sure wxapi exists, then passes the game activity's current intent to the SDK with the
	 * given handler.
	 */
	public static void IWXAPINewIntent(IWXAPIEventHandler eventHandler){
		createWXAPI(eventHandler);
		wxapi.handleIntent(AppActivity.getActivity().getIntent(), eventHandler);
	}
	
	/**
	 * Returns false only when WeChat is not installed; any other outcome returns true, including a
	 * platform name other than "wx", which does nothing.
	 */
	public static boolean showLoginView(String platformName) {
		if (platformName.equals("wx")) {
			
			if (!wxapi.isWXAppInstalled()) {
				Toast.makeText(AppActivity.getActivity(), "未安装微信，请先安装", Toast.LENGTH_SHORT).show();
				return false;
			}
			SharedPreferences wxKey = AppActivity.getActivity().getSharedPreferences("WX", MODE_PRIVATE);
			String openId = wxKey.getString("openId", "");
			String accessToken = wxKey.getString("accessToken", "");
			String refreshToken = wxKey.getString("refreshToken", "");
			// no stored refresh token: send oauth request, otherwise refresh the token
			if (refreshToken.equals("")) {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = WEIXIN_SCOPE;
				req.state = WEIXIN_STATE;
				wxapi.sendReq(req);
				// Marks the pending request as a login so onResp reads the code from the response.
				wxSendReqType = WX_LOGIN;
				
			} else {
				// The refresh runs on a plain new instance, whose handler then carries the login
				// on to getUID.
				new WXEntryActivity().getResultForParam(openId, accessToken,refreshToken);
			}
		}
	
		return true;
	}
	/**
	 * Dispatches on the method name; names other than the three below are ignored. For
	 * SupportWeixin, installedWx is 1 when WeChat is installed and 0 when not.
	 */
	public static void extenInter(String methodName, String param) {	
		if (methodName.equals("SupportWeixin")) {			
			ChannelUtils.onExtenInterRespone("SupportWeixin", String.format("{\"supportWx\":\"1\",\"installedWx\":\"%d\"}", wxapi.isWXAppInstalled() ? 1 : 0));
		} else if (methodName.equals("SupportShare")) {
			ChannelUtils.onExtenInterRespone("SupportShare", "{\"support\":\"1\"}");		
		}else if(methodName.equals("share")){
	    	if (!wxapi.isWXAppInstalled()) {
				Toast.makeText(AppActivity.getActivity(), "未安装微信，请先安装", Toast.LENGTH_SHORT).show();
				return;
			}	
			String timeLine = "", webpage = "", linkUrl = "", title = "", desc = "", imageName = "";			
			// Set before parsing, so any share response that follows is reported as a share
			// result.
			wxSendReqType = WX_SHARE;	    	    
	    	try {
				// A missing key throws at that getString and leaves the remaining fields empty; a
				// missing "webpage" matches no branch below, so nothing is sent.
				JSONObject obj = new JSONObject(param);
				shareWxType = obj.getString("shareType") ;
				timeLine = obj.getString("timeLine");
				webpage = obj.getString("webpage");				
				imageName = obj.getString("imageName");
				linkUrl = obj.getString("linkUrl");
				title = obj.getString("title");
				desc = obj.getString("desc");			
			} catch (JSONException e) {			
				e.printStackTrace();
			}
			// webpage chooses the content: "text" sends a text message, "0" the image file at
			// imageName, "1" a link with the app icon as thumbnail.
			if ("text".equals(webpage)) {
				WXTextObject textObj = new WXTextObject();
				textObj.text = "";

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = "";

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				// timeLine "1" posts to the timeline; any other value sends to a chat session.
				if ("1".equals(timeLine)) {// 朋友圈
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				wxapi.sendReq(req);
			}else if ("0".equals(webpage)) {
				// 分享图片
				Bitmap bmp = null;
				File imgF = new File(imageName);
				if (imgF.canRead()) {
					Log.d("zy", "可读");
					if (imgF.exists()) {
						bmp = BitmapFactory.decodeFile(imageName);
					} else {
						Toast.makeText(AppActivity.getActivity(), "截图不存在", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AppActivity.getActivity(), "截图不可读取", Toast.LENGTH_SHORT).show();
				}
				// Any read or decode failure leaves bmp null, and the share ends here without a
				// request.
				if (bmp == null) {
					return;
				}
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				// The thumbnail is scaled to 100 by 100 whatever the source's aspect ratio, and
				// the full bitmap is recycled once the thumbnail exists.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				if ("1".equals(timeLine)) {// 朋友圈
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				wxapi.sendReq(req);
			} else if ("1".equals(webpage)) {
				Resources resources = AppActivity.getActivity().getResources();
				String packageName = AppActivity.getActivity().getPackageName();
				WXWebpageObject webpageObj = new WXWebpageObject();
				webpageObj.webpageUrl = linkUrl;

				WXMediaMessage msg = new WXMediaMessage(webpageObj);
				msg.title = title;
				msg.description = desc;
				// The icon is found by resource name "app_icon" in drawable; if it cannot be
				// decoded a toast is shown and the link is still sent, without a thumbnail.
				Bitmap bmp = BitmapFactory.decodeResource(
						resources,
						resources.getIdentifier("app_icon", "drawable",packageName));
				if (bmp == null) {
					Toast.makeText(AppActivity.getActivity(), "图片不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,THUMB_SIZE, THUMB_SIZE, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				if ("1".equals(timeLine)) {// 朋友圈
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				wxapi.sendReq(req);
			}
		}		
    }
}
