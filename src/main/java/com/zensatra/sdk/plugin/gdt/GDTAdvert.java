/*
 * Forwards game lifecycle, login, registration, progress and payment events to the GDT action SDK
 * (GDTAction, ActionUtils) and posts some of them as JSON to a server URL through the inherited
 * report(). ApplicationOnCreate must run first: it initialises the SDK from the caller's analytics
 * data or the bundled default and sets the static isGDTInited flag. init then builds the shared
 * mReportJson from device identifiers, and only when the flag is set and a url is given does it
 * store mReportUrl and send an "act" report. KBIEvent, register, payRequest and paySuccess change
 * that same JSON object and post it only when mReportUrl is set.
 */
package com.zensatra.sdk.plugin.gdt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.plugin.PluginAnalytics;
import com.zensatra.sdk.plugin.PluginExecutor;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通
 */
public class GDTAdvert extends PluginAnalytics {

	private static final String TAG = "GDTAdvert";
	/**
	 * Set only by init, and only when the SDK was initialised and a url was passed; every later
	 * report is skipped while this is empty.
	 */
	private String mReportUrl;
	/**
	 * One payload shared by all reports: each event overwrites "action" and adds its own keys.
	 * Keys from earlier events, such as uid, event_name or money, are still present in later
	 * reports until init replaces the object.
	 */
	private JSONObject mReportJson;
	/**
	 * Static, so it is shared by every instance; ApplicationOnCreate sets it true after
	 * GDTAction.init and false when the config JSON fails to parse.
	 */
	private static boolean isGDTInited;

	@Override
	public void init(Context context, HashMap params, PluginExecutor.executeCallback callback) {
		if (params != null) {
			// analytics_data is only logged here; the SDK itself is initialised in
			// ApplicationOnCreate.
			Object data = params.get("analytics_data");
			String oaid = (String) params.get("oaid");
			String imei = (String) params.get("imei");
			String androidid = (String) params.get("androidid");
			String ctype = (String) params.get("ctype");
			String gid = (String) params.get("gid");
			String url = (String) params.get("url");
			if (data instanceof JSONObject) {
				JSONObject jsonData = (JSONObject) data;
				if (jsonData != null) {
				    if (TextUtils.isEmpty(oaid)) {
                        JLog.d(TAG, "jsonData: " + jsonData.optString("appid"));
                    } else {
				        JLog.d(TAG, "oaid: " + oaid);
                    }
				}
			}

			JLog.d(TAG, "init  isGDTInited: " + isGDTInited);
			// A fresh object on every init drops keys gathered from earlier events.
			mReportJson = new JSONObject();
			if (isGDTInited) {
                try {
                    // putOpt skips null values, so an identifier missing from params is left out
                    // of the payload instead of being sent as null.
                    mReportJson.putOpt("action", "act");
                    mReportJson.putOpt("imei", imei);
                    mReportJson.putOpt("oaid", oaid);
                    mReportJson.putOpt("androidid", androidid);
                    mReportJson.putOpt("gid", gid);
                    mReportJson.putOpt("ctype", ctype);
                    // Without a url nothing is reported now, and mReportUrl stays unset, so later
                    // events send nothing either.
                    if (!TextUtils.isEmpty(url)) {
                        mReportUrl = url;
                        JLog.d(TAG, "url: " + url + ">>mReportJson:" + mReportJson.toString());
                        report(context, url, "act", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object resp) {
                                JLog.d(TAG, resp + "");
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "act error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "act report error: ", e);
                }
            }
		} else {
			JLog.e(TAG, "params null");
		}
	}

	@Override
	public void ApplicationOnCreate(Context context, HashMap params, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, "ApplicationOnCreate:" + params);
		try {
			Object data;
			// A missing key, a Java null or the literal string "null" takes the fallback.
			if (params != null && params.get("analytics_data") != null && !"null".equals(params.get("analytics_data"))) {
				data = params.get("analytics_data");
			} else {
				// Fallback config bundled in AdvPluginContent; if the decoded text is not valid
				// JSON the catch below clears isGDTInited.
				String dataResult = Utils.decodeToString(AdvPluginContent.getData());
				data = new JSONObject(dataResult);
			}

            // analytics_data of any other type, such as a String, skips initialisation and leaves
            // isGDTInited as it was.
            if (data instanceof JSONObject) {
                JSONObject object = (JSONObject) data;
                if (object != null) {
                    String actionSetID = object.optString("UserActionSetID");
                    String appSecretKey = object.optString("AppSecretKey");
                    String channelId = object.optString("ChannelId");
                    JLog.d(TAG, "jsonData: " + object.toString());
                    // The action set ID and secret key must both be present; otherwise the SDK is
                    // initialised with empty strings and no channel, and the flag is still set
                    // true.
                    if (!TextUtils.isEmpty(actionSetID) && !TextUtils.isEmpty(appSecretKey)) {
                        GDTAction.init(context.getApplicationContext(), actionSetID, appSecretKey, channelId);
                    } else {
                        GDTAction.init(context.getApplicationContext(), "", "");
                    }
                    isGDTInited = true;
                } else {
                    JLog.e(TAG, "ApplicationOnCreate init GDT error");
                }
            }

		} catch (JSONException e) {
			isGDTInited = false;
			JLog.e(TAG, "ApplicationOnCreate: ", e);
		}
	}

	@Override
	public String getCategory(Context mContext) {
		return "analytics";
	}

	@Override
	public String getName(Context mContext) {
		return "gdt";
	}

	@Override
	public int getVersion(Context mContext) {
		return 6;
	}


	@Override
	public void KBIEvent(Context context, HashMap extras, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, "KBIEvent: event_name: " + extras.get("event_name"));
        // An event without event_name is dropped silently.
        if (extras == null || !extras.containsKey("event_name")) {
            return;
        }
		// Concatenation turns a null value into the text "null".
		String event_name = "" + extras.get("event_name");
        if (mReportJson != null) {
            try {
                // put overwrites "action", and event_name stays in the shared payload for later
                // reports.
                mReportJson.put("action", "abi_event");
                mReportJson.put("event_name", event_name);
                if (!TextUtils.isEmpty(mReportUrl)) {
                    report(context, mReportUrl, "abi_event", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                        @Override
                        public void onSucceed(Object resp) {
                            JLog.d(TAG, resp + "");
                        }

                        @Override
                        public void onFailed(HttpClientError error) {
                            JLog.e(TAG, "reg error: " + error.messages);
                        }
                    });
                }
            } catch (JSONException e) {
                JLog.e(TAG, "reg report error: ", e);
            }
        }
	}

	@Override
	public void submitGameInfo(Context context, HashMap extras, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, "submitGameInfo: " + "dataType: " + extras.get("dataType") + "GameServerId: " + extras.get("GameServerId") + "GameServerName: " + extras.get("GameServerName") + "guild: " + extras.get("guild") + "RoleId: " + extras.get("RoleId") + "RoleLevel: " + extras.get("RoleLevel") + "RoleName: " + extras.get("RoleName") + "totalConSume: " +
				extras.get("totalConSume") + "totalRecharge: " + extras.get("totalRecharge") + "vipLevel: " + extras.get("vipLevel"));
		// dataType is parsed from its string form: a non-numeric value throws
		// NumberFormatException, and numbers outside 1–5 match no case and log nothing.
		switch (Integer.parseInt("" + extras.get("dataType"))) {
			case 1:
				// Steps 1, 3 and 4 are logged as finished quests, with the dataType as quest id
				// and a Chinese label as the description.
				ActionUtils.onQuestFinish("1", "game_event", "select_server", 0, "选服", true);
				break;
			case 2:
				ActionUtils.onCreateRole("" + extras.get("RoleName"));
				break;
			case 3:
				ActionUtils.onQuestFinish("3", "game_event", "enter_game", 0, "进入游戏", true);
				break;
			case 4:
				ActionUtils.onQuestFinish("4", "game_event", "end_course", 0, "结束教程", true);
				break;
			case 5:
				// RoleLevel must be an integer string here, or parseInt throws.
				ActionUtils.onUpdateLevel(Integer.parseInt("" + extras.get("RoleLevel")));
				break;
		}
	}

	/**
	 * Shared by payRequest and paySuccess; methodName decides whether the SDK purchase is logged
	 * and is recorded in the payload's "from_" key.
	 */
	private void paySubmit(String methodName, Context context, HashMap extras, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, methodName + ": " + "Amount: " + extras.get("Amount") + "ProductID: "
				+ extras.get("ProductID") + "ProductName: " + extras.get("ProductName") + "ProductDesc: "
				+ extras.get("ProductDesc") + "GameServerId: " + extras.get("GameServerId") + "GameServerName: "
				+ extras.get("GameServerName") + "RoleId: " + extras.get("RoleId") + "RoleName: " + extras.get("RoleName") + "order_num: " + extras.get("order_num"));

		String productId = "" + extras.get("ProductID");
		String productName = "" + extras.get("ProductName");
		String productDesc = "" + extras.get("ProductDesc");
		int money;
		int money_yuan;
		// Amount is read as whole yuan. For example, "30" parses to 30 and becomes 3000 below,
		// while "6.5" or a missing Amount fails both parses and gives 0.
		String amount = "" + extras.get("Amount");
		try {
			money_yuan = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            money_yuan = 0;
			JLog.e(TAG, "pay num error: " + e.getMessage());
        }
		if (money_yuan == 0) {
			try {
				money_yuan = Integer.valueOf(amount);
			} catch (NumberFormatException e) {
				JLog.e(TAG, "pay num error: " + e.getMessage());
			}
		}
		// Converts yuan to the smallest currency unit (×100), which is the value passed to
		// onPurchase and sent as "money".
		money = money_yuan * 100;
		// The purchase is logged to GDT once, when the payment succeeds, even when the amount
		// parsed as 0, and whether or not a report URL exists.
		if ("paySuccess".equals(methodName)) {
			ActionUtils.onPurchase("normal", productName, productId, 1, "normal", "CNY", money, true);
		}
        if (mReportJson != null) {
            try {
                // The tag is "GDTAdvert_payRequest" or "GDTAdvert_paySuccess", so the server can
                // tell the two stages apart.
                mReportJson.put("from_", "GDTAdvert_" + methodName);
                mReportJson.put("action", "pay");
                mReportJson.put("money", money);
                // A missing order_num is a null value, and Android's JSONObject.put removes the
                // key instead of storing null.
                mReportJson.put("order_num", extras.get("order_num"));
                if (!TextUtils.isEmpty(mReportUrl)) {
                    JLog.e("testTAG","report: "+ mReportJson.toString());
                    report(context, mReportUrl, "pay", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                        @Override
                        public void onSucceed(Object resp) {
                            JLog.d(TAG, resp + "");
                        }
                        @Override
                        public void onFailed(HttpClientError error) {
                            JLog.e(TAG, "reg error: " + error.messages);
                        }
                    });
                }
            } catch (JSONException e) {
                JLog.e(TAG, "reg report error: ", e);
            }
        }
	}

	@Override
	public void login(Context mContext, HashMap extras, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, "login");
		// Logged with an empty method name; a missing uid becomes the user id "null".
		ActionUtils.onLogin("", true);
		GDTAction.setUserUniqueId(extras.get("uid") + "");
	}

	@Override
	public void logout(Context mContext, HashMap extras, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, "logout");
	}

	@Override
	public void exitGame(Context mContext, HashMap extras, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, "exitGame");
	}

	@Override
	public void payRequest(Context context, HashMap extras, PluginExecutor.executeCallback callback) {
			paySubmit("payRequest", context, extras, callback);
	}

	@Override
	public void paySuccess(Context context, HashMap extras, PluginExecutor.executeCallback callback) {
			paySubmit("paySuccess", context, extras, callback);
	}

	@Override
	public void register(Context mContext, HashMap extras, PluginExecutor.executeCallback callback) {
		JLog.d(TAG, "register: " + "method: " + extras.get("method") + " " + "status: " + extras.get("status") + " ");
        if (extras != null) {
            // A missing method is sent as the text "null".
            ActionUtils.onRegister("" + extras.get("method"), true);
            GDTAction.setUserUniqueId(extras.get("uid") + "");
            if (mReportJson != null) {
                try {
                    mReportJson.put("action", "reg");
                    // uid stays in the shared payload, so later pay and event reports carry it
                    // too.
                    mReportJson.put("uid", extras.get("uid"));
                    if (!TextUtils.isEmpty(mReportUrl)) {
                        report(mContext, mReportUrl, "reg", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object resp) {
                                JLog.d(TAG, resp + "");
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "reg error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "reg report error: ", e);
                }
            }
        }
	}

	@Override
	public void onCreate(Context context) {
		JLog.d(TAG, "onCreate");
	}

	@Override
	public void onResume(Context mContext) {
		JLog.d(TAG, "onResume");
		// Logs one START_APP action on every resume, so each return to the foreground counts as a
		// start.
		GDTAction.logAction("START_APP");
	}

	@Override
	public void onPause(Context mContext) {
		JLog.d(TAG, "onPause");
	}

	public void SplashResume(Context context, HashMap extras, PluginExecutor.executeCallback callback) {
		Log.d(TAG, "SplashResume");
		GDTAction.logAction("START_APP");
	}

	@Override
	public void onDestroy(Context mContext) {
		JLog.d(TAG, "onDestroy");
	}

	@Override
	public void analytics(Context mContext, HashMap entryMap, PluginExecutor.executeCallback callback) {

	}

	@Override
	public HashMap<String, String> getData(Context context) {
		// This plugin offers no data map, so callers receive null.
		return null;
	}
}
