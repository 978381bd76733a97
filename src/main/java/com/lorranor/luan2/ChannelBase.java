/*
 * Bridges the game's channel calls to the UC game SDK and the WeChat entry activity. `init` starts
 * the SDK once, and `activityCreate` and `activityDestory` register and unregister
 * `eventReceiver`. Login, logout, exit and init results come back later through that receiver's
 * `@Subscribe` handlers, which report to `ChannelUtils`. Payment runs in two steps: `payExtend`
 * parses the player JSON into static fields, then `PayData` returns a signature, and its callback
 * builds the SDK pay request from those fields. `hasinit` is shared by `init`, `keybackActivity`,
 * `ucSdkInit` and the init-failure handler.
 */
package com.lorranor.luan2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.lorranor.ldt3.aligames.wxapi.WXEntryActivity;
import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.sdk.ChannelUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelBase implements IWXAPIEventHandler {
	/**
	 * Set before the SDK reports anything, so it means init was started, not that it succeeded.
	 * `keybackActivity` uses it to choose between the SDK exit dialog and the tips.
	 */
	private boolean hasinit = false;
	/**
	 * Passed to the SDK as its debugMode flag and turned into the "0" or "1" suffix on the login
	 * sid.
	 */
	private boolean debugMode = false;

	private ProgressDialog progressDialog;
	/**
	 * These static payment fields are read inside the `PayData` callback when it runs. The
	 * callback therefore sends whatever the most recent `payExtend` stored, shared across all
	 * instances.
	 */
	private static String roleId = "";
	private static String price = "";
	private static String iapid = "";
	private static String serverId = "";
	private static String orderId = "";
	private static String accountId = "";
	private static String sign = "";
	private static String sign_type = "";


	public static void addObbSearchPath() {
	}

	public static void enterUncompObb() {
	}


	/**
	 * Set to 1 by the order-created handler and formatted into the pay response there.
	 */
	private int result = 0;
	/**
	 * Copy of the last `orderId`, so the order-created handler can report the order that
	 * `payExtend` started.
	 */
	private String m_orderId = "";

	public void activityConfigurationChanged(Configuration newConfig) {

	}

	public void activityCreate(Bundle savedInstanceState) {
		WXEntryActivity.createWXAPI(this);
		/*
         * 注册SDK事件监听器, 注意: 1. 应该在创建ActivityGroup对象调用之前, 即应该在Activity的onCreate()处
         * 2. 应该在unregisterSDKEventReceiver与之成对出现 3. 可以在Eclipse 的LogCat窗口过滤
         * UCGameSDK, 查看SDK运行过程中的日志信息或异常信息
         */
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
	}

	public boolean activityExist() {
		return false;
	}

	public void activityDestory() {
		/*
		 * 注销SDK事件监听器,注意:应该在与registerSDKEventReceiver之成对出现的地方调用
		 */
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}

	public void activityOnReStart() {

	}

	public void activityOnStart() {

	}

	public void activityPause() {

	}

	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	public void activityResume() {

	}

	public void activityStop() {

	}

	public void finishNewGuid(String para)
	{
		System.out.println("finishNewGuid");
	}

	public void enterGame(String para)
	{

	}

	/**
	 * Only the first call starts the SDK. hasinit is cleared again when initSdk throws or the init
	 * event reports a failure, so a later call retries. The real init outcome arrives later as an event.
	 */
	public void init(String para)
	{
		if(hasinit)
		{
			return ;
		}
		hasinit = true;
		ucSdkInit(debugMode);
	}

	public void keybackActivity() {
		// When init was never started, the tips are shown instead of calling the SDK. The outcome
		// of the SDK exit arrives later through the exit handlers below.
		if(hasinit)
		{
			try {
				UCGameSdk.defaultSdk().exit(AppActivity.getActivity(), null);
			} catch (AliLackActivityException e) {
				e.printStackTrace();
			} catch (AliNotInitException e) {
				e.printStackTrace();
			}
		}
		else
		{
			ChannelUtils.actionActivity.showTips();
		}

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

	}


	public void onNewIntent(Intent intent) {
		WXEntryActivity.IWXAPINewIntent(this);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public void saveInstanceState(Bundle outState) {

	}

	public void pay(String id, String name, String coin, String ext, String ext3, String notifyUrl) {

	}

	public void platformExit() {

	}

	/**
	 * The logout result arrives through the `eventReceiver` handlers. If the SDK throws, the
	 * exception is only printed and the game gets no response.
	 */
	public void logout() {

		try {
			UCGameSdk.defaultSdk().logout(AppActivity.getActivity(), null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * `extra` is not used. A successful login reaches the game only through the sid handler in
	 * `eventReceiver`.
	 */
	public void showLoginView(String extra) {
		try {
			UCGameSdk.defaultSdk().login(AppActivity.getActivity(), null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three function names open a dialog or page first. Every call, matched or not, is then also
	 * passed to `WXEntryActivity.extenInter`.
	 */
	public void extenInter(String functionName, String strValue) {
		if(functionName.equals("showUserPrompt")) {
			// The callback does nothing, but `showGamePrompt` still saves the agreement flag
			// before calling it.
			ChannelExtend.showGamePrompt(AppActivity.getActivity(),new AgreeCallback() {
				@Override
				public void onOk() {
				}
			});
		}else if(functionName.equals("showUserAgree")) {
			ChannelExtend.showAgreement(AppActivity.getActivity());
		}else if(functionName.equals("showUserPrivacy")) {
			ChannelExtend.showPrivacy(AppActivity.getActivity());
		}
		WXEntryActivity.extenInter(functionName,strValue);
	}

	/**
	 * Example: serverId "s1", roleId "r9", iapid "p3" give callbackInfo "s1_r9_p3". If a key is
	 * missing, `getString` throws at that key, and later fields keep their previous values.
	 * `PayData` is still called with whatever was put into `data` so far.
	 */
	public void payExtend(String id, String playerUserJson) {
		JSONObject data = new JSONObject();
		try {
			JSONObject joGameData = new JSONObject(playerUserJson);
			roleId = joGameData.getString("roleId");
			// required fields, read only to validate the payload
			joGameData.getString("roleName");
			joGameData.getString("roleLevel");
			joGameData.getString("diamond");
			price = joGameData.getString("price");
			iapid = joGameData.getString("iapid");
			serverId = joGameData.getString("serverId");
			joGameData.getString("productId");
			joGameData.getString("productName");
			orderId = joGameData.getString("orderId");
			accountId = joGameData.getString("accountId");
			// Kept for the order-created handler, which reports this id.
			m_orderId = orderId;
			data.put("patform", "2004");
			data.put("accountId", accountId);
			data.put("amount", price);
			data.put("callbackInfo", String.format("%s_%s_%s", serverId,roleId,iapid));
			data.put("cpOrderId", orderId);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// Only state 0 continues to the SDK pay call; any other state ends silently.
		PayData.getPayDataCommon(data, new PayDataCallBack() {
			@Override
			public void getPayDataResult(int state, String result) {
				if (state == 0) {
					try {
						JSONObject jSign = new JSONObject(result);
						sign = jSign.getString("sign");
						sign_type = jSign.getString("sign_type");
						// An empty sign stops here with a tip. A `JSONException` above is only
						// printed, and the pay call then proceeds with whatever `sign` and
						// `sign_type` already hold.
						if(sign.isEmpty())
						{
							showTip("获取sign失败");
							return ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SDKParams sdkParams = new SDKParams();
					// Same "server_role_iapid" string as was sent in `data`, so both requests
					// carry matching callbackInfo.
					sdkParams.put("callbackInfo", String.format("%s_%s_%s", serverId,roleId,iapid));
					sdkParams.put("notifyUrl", "");
					sdkParams.put("amount", price);
					sdkParams.put("cpOrderId", orderId);
					sdkParams.put("accountId", accountId);
					sdkParams.put("signType", sign_type);
					sdkParams.put("sign", sign);

					try {
						UCGameSdk.defaultSdk().pay(AppActivity.getActivity(), sdkParams);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (AliLackActivityException e) {
						e.printStackTrace();
					} catch (AliNotInitException e) {
						e.printStackTrace();
					}

					// Sent as soon as the pay call returns or throws, whatever the outcome. The
					// order-created handler can send another response for the same order.
					ChannelUtils.onPayRespone(String.format("{\"result\":\"%d\",\"orderId\":\"%s\"}", 1, orderId));
				}
			}
		});
	}

	public void userCenter() {

	}

	public void roleInitFinish(String roleData) {

	}

	/**
	 * Sets the channel platform when the object is constructed, before any other method runs.
	 */
	public ChannelBase() {
		ChannelAndroid.setPlatform(ChannelAndroid.CHANNEL_ANDROID_UC);
	}

	/**
	 * Each call creates a new dialog and replaces the field, so `hideLoading` only cancels the
	 * most recent one.
	 */
	protected void showLoading() {
		progressDialog = new ProgressDialog(ChannelUtils.getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void showLoading(String message) {
		progressDialog = new ProgressDialog(ChannelUtils.getActivity());
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * When no dialog is showing it does nothing, so repeated calls are harmless.
	 */
	protected void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Posts the toast through `runOnUiThread`, so callers on any thread can use it.
	 */
	private void showTip(final String tips)
	{
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.getActivity(),tips,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 初始化UC SDK
	 * @param debugMode
	 *            - 是否以调试模式初始化
	 */
	private void ucSdkInit(boolean debugMode) {
		/**
		 * ParamInfo 对象包含了初始化SDK的参数
		 */
		ParamInfo gameParamInfo = new ParamInfo();
		// 游戏在UC开放平台的ID,必须要填写(必须为纯数字,例如为123456, 而不能为123456_11
		gameParamInfo.setGameId(827537);
		// 游戏的CP标识,必填。可以通过 联调前信息收集表 获得
		gameParamInfo.setCpId(59897);
		// 游戏的服务器编号,必须要填写(必须为纯数字),默认传0
		gameParamInfo.setServerId(0);

		// 可选参数: 是否启用支付历史纪录 默认为false关闭,如果开启此功能,则需要在UC开放平台也做相应的配置
		gameParamInfo.setEnablePayHistory(true);
		// 可选参数: 启用切换用户功能 默认不调用为false,云平台测试,上线时请咨询运营,需要打开此功能设置为true,并在联调前信息收集表中填写true
		gameParamInfo.setEnableUserChange(true);
		// 可选参数： 是游戏为横屏：UCOrientation.LANDSCAPE;or 竖屏：UCOrientation.PORTRAIT;
		// 如果没设置默认为横屏：UCOrientation.LANDSCAPE
		gameParamInfo.setOrientation(UCOrientation.PORTRAIT);

		// The SDK receives two entries: the debugMode flag and the `ParamInfo` built above.
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("debugMode", debugMode);
		sdkParams.put("gameParams", gameParamInfo);


		// Only `AliLackActivityException` is caught here, and it clears `hasinit` so a later
		// `init` retries.
		try {
			UCGameSdk.defaultSdk().initSdk(AppActivity.getActivity(), sdkParams);
		} catch (AliLackActivityException e) {
			hasinit = false;
			showTip("初始化失败");
			e.printStackTrace();
		}
	}

	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		@Subscribe(event = 1)
		private void onInitSucc() {
			ChannelUtils.onInitedRespone("");
		}

		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			hasinit = false;
			showTip(msg);
			// Both success and failure send an empty init response, so the payload alone does not
			// show the outcome.
			ChannelUtils.onInitedRespone("");
		}

		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			// With `debugMode` false, sid "abc" is reported as "abc_1"; in debug mode it becomes
			// "abc_0".
			String mode = "1";
			if(debugMode)
			{
				mode = "0";
			}
			Log.e("UCGameSDK", "UCGameSDK 登陆 debugMode:"+mode + "\n");
			// An empty sid sends no login response.
			if (sid.length() > 0) {
				ChannelUtils.onLoginRespone("已登陆","", sid + "_"+mode, "");
			}
		}

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo order) {

		}

		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {

		}

		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo order) {
			// A null order is ignored, so no pay response is sent for it.
			if (null != order) {
				result = 1; // 订单成功
				ChannelUtils.onPayRespone(String.format("{\"result\":\"%d\",\"orderId\":\"%s\"}", result, m_orderId));
			}
		}

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			ChannelUtils.onLogoutRespone();

		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {

		}

		@Subscribe(event = 15)
		private void onExitSucc() {
			// Finishes the activity and then kills the process, so nothing after this call runs.
			AppActivity.getActivity().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Subscribe(event = 16)
		private void onExitCanceled() {

		}
	};
}
