package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UC game SDK, a sign-in and billing service that is not served here. Its answers
 * go as events to the registered receivers' methods whose {@link Subscribe} carries the event's
 * number: 1 init, 2 init failed, 4 login, 7 order created, 8 pay left unpaid, 13 logout,
 * 14 logout failed, 15 exit. It takes no payment: pay ends unpaid unless a test calls
 * {@link #setCreateOrder(boolean)}.
 */
public class UCGameSdk {
	private static final UCGameSdk SDK = new UCGameSdk();

	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
	private boolean inited = false;
	private String sid = "";
	private boolean createOrder = false;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	/** For tests only: let pay create the order (event 7) instead of leaving it unpaid. */
	public void setCreateOrder(boolean createOrder) {
		this.createOrder = createOrder;
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException("initSdk needs an activity");
		}
		Object gameParams = params == null ? null : params.get("gameParams");
		if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
			inited = true;
			post(1);
		} else {
			post(2, "初始化参数缺少游戏ID");
		}
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		// Unlike the UC SDK, which shows its own login screen, login here succeeds at once on
		// every call with a new random sid.
		sid = UUID.randomUUID().toString().replace("-", "");
		post(4, sid);
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		if (sid.isEmpty()) {
			post(14);
		} else {
			sid = "";
			post(13);
		}
	}

	public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		post(15);
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		for (String key : new String[] {"amount", "cpOrderId", "accountId", "sign"}) {
			Object value = params.get(key);
			if (value == null || value.toString().isEmpty()) {
				throw new IllegalArgumentException(key + " is required");
			}
		}
		Object signType = params.get("signType");
		if (!"MD5".equals(signType) && !"RSA".equals(signType)) {
			throw new IllegalArgumentException("signType must be MD5 or RSA: " + signType);
		}
		post(createOrder ? 7 : 8, new OrderInfo());
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (activity == null) {
			throw new AliLackActivityException("no activity");
		}
		if (!inited) {
			throw new AliNotInitException("initSdk first");
		}
	}

	private void post(int event, Object... args) {
		for (SDKEventReceiver receiver : receivers) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe != null && subscribe.event() == event) {
					try {
						method.setAccessible(true);
						method.invoke(receiver, args);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("event " + event, e);
					}
				}
			}
		}
	}
}
