/*
 * Connects a Unity game to the Weibo game SDK and to JPush from inside the Unity player activity.
 * Entry points such as InitSdk, SdkLogin, SdkPay, SdkLogout and SkdExit each post a numbered
 * message to sdkHandler. Its handleMessage runs the matching Do method, which calls
 * WeiboGameSDKAPI with one of the callback fields. Those callbacks turn SDK result codes into
 * UnitySendMessage calls on the UnityMessageReceiver object.
 */
package com.lorvenia.sanguozhi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.unity3d.player.UnityPlayer;
import com.weibo.game.sdk.WeiboGameSDKAPI;
import com.weibo.game.sdk.callback.SinaGameCallBack;
import com.weibo.game.sdk.callback.SinaUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerNativeActivity {

	private static String APP_KEY = "YOUR_APP_KEY";
	private static String APP_SECRET = "YOUR_APP_SECRET";
	private static String REDIRECT_URL = "http://m.game.weibo.cn/oauth2/default";

	/**
	 * Result codes; sdkHandler compares message numbers against SUCESS through TIMEOUT by their
	 * values 1 to 4.
	 */
	public static final int START = 0;// 开始
	public static final int SUCESS = 1;// 成功
	public static final int ERROR = 2;// 失败
	public static final int CANCEL = 3;// 取消
	public static final int TIMEOUT = 4;// 超时

	/**
	 * Ordinals run from Unknow 0 to Exit 5; InitSdk and SdkLogin send Init (1) and Login (2),
	 * while the other senders post literal numbers.
	 */
	public enum HandlerCode {
		Unknow, Init, Login, Logout, OpenWeibo, Exit;
	}

	/**
	 * Returns the channel_name meta-data, or xuanyou when it is empty; a missing key or meta-data
	 * bundle throws inside the try and also falls back to xuanyou.
	 */
	public String GetChannelName() {
		String channelName = "xuanyou";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);

			String channel = appInfo.metaData.getString("channel_name");

			if (channel.isEmpty()) {
				channel = "xuanyou";
			}

			channelName = channel;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return channelName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Weibo SDK is initialised before the base class onCreate runs.
		WeiboGameSDKAPI.init(this);

		super.onCreate(savedInstanceState);
	}

	/**
	 * With no channel meta-data this yields
	 * {"acc_flag":"17g","app_flag":"17g","stat_flag":"xuanyou"}.
	 */
	public String GetAppConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("acc_flag", "17g");
		jo.put("app_flag", "17g");
		jo.put("stat_flag", GetChannelName());

		return jo.toString();
	}

	public void BindAccount() {
		WeiboGameSDKAPI.bindAccount(this, mBindAccountCallback);
	}

	public void SwitchAccount() {

	}

	public String GetEnableInterface() {
		return "";
	}

	public void SetGameInfo(int type, String gameservername,
			String gameserverid, String rolename, String roleid,
			String rolelv, String roleviplv) {
		// Only the type flag is logged: type 1 gives SetGameInfo:1, any other value SetGameInfo:0.
		boolean newRole = type == 1;
		Log.w("Unity", "SetGameInfo:" + (newRole ? "1" : "0"));
	}

	public void SendGameInfoLog(String logID, String logKey, String logContent) {
		Log.w("Unity", "receive log : " + logContent);

		// Each top-level key of logContent is copied into the map; a value that cannot be read is
		// skipped, and text that is not a JSON object leaves the map empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jo = new JSONObject(logContent);
			Iterator<String> iter = jo.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				try {
					map.put(key, jo.get(key));
				} catch (JSONException e) {

				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// ReceiveMsg gets the text " OnStart", leading space included, on every start of the
		// activity.
		UnityPlayer.UnitySendMessage("UnityMessageReceiver", "ReceiveMsg",
				" OnStart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void GoAccountCenter() {

	}

	public String getChannelId() {
		return "sina_android";
	}

	public String getServiceId() {
		return "";
	}

	public void SkdExit(String exitInfo) {
		// Code 6 makes sdkHandler call showSdkExit; the activity finishes only when mExitCallBack
		// gets result 1.
		SendHandlerMsg(6);
	}

	void showSdkExit(String exitInfo) {
		WeiboGameSDKAPI.exit(this, mExitCallBack);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void InitSdk() {
		Message msg = Message.obtain();
		msg.what = HandlerCode.Init.ordinal();
		sdkHandler.sendMessage(msg);
	}

	void SendHandlerMsg(int code) {
		Message msg = Message.obtain();
		msg.what = code;
		sdkHandler.sendMessage(msg);
	}

	void DoInitSdk() {
		Log.e("Unity", "initsdk");
		UnityPlayer.UnitySendMessage("UnityMessageReceiver", "OnSdkInitDone",
				"init finish");
	}

	public void SdkLogin(String loginInfo) {
		// The login result reaches Unity later through mLoginCallback, not from this call.
		Log.e("Unity", "sdk login");
		Message msg = Message.obtain();
		msg.what = HandlerCode.Login.ordinal();
		sdkHandler.sendMessage(msg);
	}

	public void DoSdkLogin() {
		WeiboGameSDKAPI.login(this, mLoginCallback);
	}

	public void SdkLogout() {
		Log.e("Unity", "sdk logout");
		Message msg = Message.obtain();
		msg.what = 4;
		sdkHandler.sendMessage(msg);
	}

	public void DoSdkLogout() {
		// OnSdkLogoutDone is sent with an empty string right after logout returns, without waiting
		// for any callback.
		WeiboGameSDKAPI.logout(this);

		UnityPlayer.UnitySendMessage("UnityMessageReceiver", "OnSdkLogoutDone",
				"");
	}

	public void SdkPay(String payData) {
		Log.e("Unity", "sdk pay");
		Message msg = Message.obtain();
		// 3 equals CANCEL, which sdkHandler maps to DoSdkPay; the pay JSON rides in msg.obj.
		msg.what = 3;
		msg.obj = payData;
		sdkHandler.sendMessage(msg);
	}

	public void DoSdkPay(String payData) {
		// Defaults stay for any field not reached before a JSONException; server_id stays 1 when
		// the key is absent.
		String billno = "";
		double amount = 0.0;
		String name = "";
		String desc = "";
		int server_id = 1;
		try {
			// Expected shape:
			// {"billno":"A1","server_id":3,"cfg":{"price":6.0,"name":"...","desc":"..."}}.
			JSONObject payInfo = new JSONObject(payData);
			JSONObject cfg = payInfo.getJSONObject("cfg");

			billno = payInfo.getString("billno");

			amount = cfg.getDouble("price");
			name = cfg.getString("name");
			desc = cfg.getString("desc");

			if (payInfo.has("server_id")) {
				server_id = payInfo.getInt("server_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.w("Unity",
				  "name:"+name+" billno:"+billno+" desc:"+desc+" amount:"+amount * 100+" server_id:"+server_id
				);

		// Rounding rather than casting keeps binary fractions from losing a unit: 0.29 * 100 is
		// 28.999999999999996, which rounds to 29; a price of 6.0 becomes 600.
		long rmb = Math.round(amount * 100);
		WeiboGameSDKAPI.pay(this, rmb, name, desc, billno, server_id,
				mPayCallBack);
	}

	public void OpenWeibo(String params) {
		Log.e("Unity", "open weibo");
		Message msg = Message.obtain();
		msg.what = 5;
		sdkHandler.sendMessage(msg);
	}

	public void DoOpenWeibo() {

	}

	// message codes: 1 init, 2 login, 3 pay, 4 logout, 5 open weibo, 6 exit
	Handler sdkHandler = new Handler() {
		// Built in a field initialiser with no Looper argument, the handler binds to the thread
		// that constructs the activity, so the Do methods run there whichever thread posts the
		// message.
		@Override
		public void handleMessage(Message msg) {

			// SUCESS, ERROR, CANCEL and TIMEOUT act here only as the numbers 1 to 4, so Init's
			// ordinal reaches DoInitSdk and Login's reaches DoSdkLogin; unmatched codes are
			// dropped.
			if (msg.what == SUCESS) {
				DoInitSdk();
			} else if (msg.what == ERROR) {
				DoSdkLogin();
			} else if (msg.what == CANCEL) {
				DoSdkPay(msg.obj.toString());
			} else if (msg.what == TIMEOUT) {
				DoSdkLogout();
			} else if (msg.what == 5) {
                DoOpenWeibo();
            } else if (msg.what == 6) {
                showSdkExit("");
            }
		}
	};

	SinaGameCallBack mLoginCallback = new SinaGameCallBack() {

		@Override
		public void onResult(int resultCode, Object object) {
			// Only result 1 reaches Unity, as OnSdkLoginDone JSON with token, suid, deviceid and
			// appkey; 3 shows a cancel toast and other codes are only logged.
			switch (resultCode) {
			case 1:
				SinaUser user = (SinaUser) object;
				Log.d("sina user data", user.toString());

				JSONObject userInfos = new JSONObject();
				try {
					userInfos.put("token", user.getToken());
					userInfos.put("suid", user.getId());
					userInfos.put("deviceid", user.getDeviceId());
					userInfos.put("appkey", user.getAppKey());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage("UnityMessageReceiver",
						"OnSdkLoginDone", userInfos.toString());
				break;
			case 3:
				Toast.makeText(MainActivity.this, "用户取消登入",
						Toast.LENGTH_LONG).show();
				break;
			default:
				Log.d("login error", object.toString());
				break;
			}
		}

	};

	// 退出回调
	SinaGameCallBack mExitCallBack = new SinaGameCallBack() {

		@Override
		public void onResult(int resultCode, Object object) {
			if (resultCode == 1) {
				finish();
			}
		}
	};

	// 支付回调
	SinaGameCallBack mPayCallBack = new SinaGameCallBack() {

		@Override
		public void onResult(int resultCode, Object object) {
			// OnSdkPayDone is true for 1 and false for 3 (cancelled), 4 (arrival notice timed out)
			// and 2 (error); other codes send nothing.
			switch (resultCode) {
			case 1:
				UnityPlayer.UnitySendMessage("UnityMessageReceiver",
						"OnSdkPayDone", "true");
				break;
			case 3:
				Toast.makeText(MainActivity.this, "取消支付", Toast.LENGTH_SHORT)
						.show();
				UnityPlayer.UnitySendMessage("UnityMessageReceiver",
						"OnSdkPayDone", "false");
				break;
			case 4:
				Toast.makeText(MainActivity.this, "支付到账通知超时了，请以服务端异步通知为准",
						Toast.LENGTH_SHORT).show();
				UnityPlayer.UnitySendMessage("UnityMessageReceiver",
						"OnSdkPayDone", "false");
				break;
			case 2:
				Log.d("pay error", object.toString());
				UnityPlayer.UnitySendMessage("UnityMessageReceiver",
						"OnSdkPayDone", "false");
				break;
			}
		}
	};

	// 账号绑定回调
	SinaGameCallBack mBindAccountCallback = new SinaGameCallBack() {

		@Override
		public void onResult(int resultCode, Object object) {

			// Every result is forwarded, for example {"code":1,"rst":"..."}, where rst is
			// object.toString().
			JSONObject jo = new JSONObject();
			try {
				jo.put("code", resultCode);
				jo.put("rst", object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UnityPlayer.UnitySendMessage("UnityMessageReceiver",
					"OnSdkBindAccountDone", jo.toString());

			Log.w("Unity", resultCode + " " + object.toString());
		}
	};

	/**
	 * Returns whether packageName is among the installed packages; a null package list gives
	 * false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断是否包含指定包名
		return packageNames.contains(packageName);
	}
}
