/*
 * Keeps the app-wide session state: the logged-in user, the current house, a list of activities
 * and the map position. On creation it first restores the user and house from two private
 * preference files. It then sets up Xinge push, using the house's cellId as a tag and registering
 * either under the user's mobile number or without an account. After that it starts the Baidu map
 * SDK, and it unregisters push again if the "setting" file says push is off. loginInfo and
 * preservationUserInfor replace the user and house and write both back as JSON, so the next
 * onCreate restores them.
 */
package com.belvirix.dlife.app;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.dlife.bean.LoginUser;
import com.qq.xg.dlife.receiver.MsgReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppContext extends ZDevAppContext {

	/**
	 * Activities that finshActivity finishes; this class never adds to or removes from the list.
	 */
	public List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Null while nobody is logged in, and also when the saved "user" JSON is missing or empty at
	 * startup.
	 */
	public LoginUser user = null;

	/**
	 * Message for the startup registration callback, created in initXinge; exactly one of
	 * onSuccess or onFail fills in its text and sends it.
	 */
	private Message registerMessage = null;
	/**
	 * Current house: the first entry of the user's rhUserHouseList, or the object restored from
	 * the "userHouse" file; its cellId is used as the push tag.
	 */
	public LoginUser.UserHouse userHouse = null;
	
	/**
	 * Calls finish on each tracked activity but leaves them in the list, so a second call finishes
	 * the same objects again.
	 */
	public void finshActivity(){
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public LatLng myPosition;

	private MsgReceiver updateListViewReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before initXinge, which reads user and userHouse to choose the push tag and the
		// account to register under.
		initUserInfo();
		initXinge();
		initEngineManager(this);
		SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A missing key reads as 1, so push stays on by default; only a stored 0 undoes the
		// registration that initXinge has just requested.
		int pushState = sp.getInt("isClose", 1);
		if (pushState == 0) {
			XGPushManager.unregisterPush(getApplicationContext());
		}
	}

	/**
	 * enginemanager 百度地图sdk初始化引擎
	 */

	public void initEngineManager(Context context) {
		// Always uses the application context, whatever context is passed in.
		SDKInitializer.initialize(getApplicationContext());
	}

	/**
	 * Each field is restored from its own preference file; the house is not derived from the
	 * user's house list here, so the two can differ if only one file was written.
	 */
	private void initUserInfo() {
		String userJson = getSharedPreferences("user", Context.MODE_PRIVATE).getString(
				"user", null);

		if (!StringUtils.isEmpty(userJson)) {
			user = BeanUtils.json2Bean(userJson, LoginUser.class);
		}

		String userHouseJson = getSharedPreferences("userHouse", Context.MODE_PRIVATE)
				.getString("userHouse", null);

		if (!StringUtils.isEmpty(userHouseJson)) {
			userHouse = BeanUtils.json2Bean(userHouseJson,
					LoginUser.UserHouse.class);
		}

	}

	/**
	 * With a non-null user it replaces the user, picks the first house (for example, a list of two
	 * houses gives index 0), re-registers push under the mobile number and saves the user JSON.
	 * With a null user only the existing userHouse is tagged and saved again.
	 */
	public void loginInfo(LoginUser user) {

		if (user != null) {
			this.user = user;
			// A user without houses has no current house.
			userHouse = user.rhUserHouseList == null || user.rhUserHouseList.isEmpty() ? null : user.rhUserHouseList.get(0);
			System.out.println("the mobileNO:" + this.user.mobileNo);

			// Drops the current registration first, so the following registerPush binds the device
			// to this user's mobile number.
			XGPushManager.unregisterPush(this);

			HandlerExtension handlerExtension = new HandlerExtension(this);
			// This registration's own message: the one of the startup registration may still be
			// unsent, and a message can be sent only once.
			final Message registerMessage = handlerExtension.obtainMessage();
			// Both callbacks only log their result through the handler; onSuccess also fetches the
			// cached registration info.
			XGPushManager.registerPush(this.getApplicationContext(),
					this.user.mobileNo, new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							registerMessage.obj = "+++ register push sucess. token:"
									+ data;
							registerMessage.sendToTarget();

							CacheManager.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							registerMessage.obj = "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg;
							registerMessage.sendToTarget();
						}
					});
			// 持久化用户信息
			SharedPreferences userpreferencess = getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			// clear() removes every other key in the "user" file, so it holds only the serialized
			// user.
			userpreferencess.edit().clear()
					.putString("user", BeanUtils.bean2Json(this.user))
					.commit();
		}
		// 持久化用户小区ID信息
		if (userHouse != null) {
			// Tags the device with the house's cellId; when the user has no houses, userHouse is
			// null and no tag is set.
			XGPushManager.setTag(this, userHouse.cellId);
			SharedPreferences userHousepreferences = getSharedPreferences(
					"userHouse", Context.MODE_PRIVATE);
			userHousepreferences.edit()
					.clear()
					.putString("userHouse",
							BeanUtils.bean2Json(userHouse)).commit();
		}

	}
	
	/**
	 * Does the same user and house persistence and tagging as loginInfo, but leaves the push
	 * registration untouched.
	 */
	public void preservationUserInfor(LoginUser user){
		if(user != null){
			this.user = user;
			userHouse = user.rhUserHouseList == null || user.rhUserHouseList.isEmpty() ? null : user.rhUserHouseList.get(0);
			
			//持久化用户信息
			SharedPreferences userpreferencess = getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			userpreferencess.edit()
					.clear()
					.putString("user", BeanUtils.bean2Json(this.user))
					.commit();
		}
		if (userHouse != null) {
			XGPushManager.setTag(this,userHouse.cellId);
			SharedPreferences userHousepreferences = getSharedPreferences(
					"userHouse", Context.MODE_PRIVATE);
			userHousepreferences.edit().clear().putString("userHouse", BeanUtils.bean2Json(userHouse)).commit();
		}
	}

	/**
	 * Clears only the "user" file and field; userHouse, its file and the push registration are
	 * left as they are.
	 */
	public void logout() {

		if (user != null) {
			SharedPreferences userpreferencess = getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			userpreferencess.edit().clear().commit();
			this.user = null;
		}

	}

	public void initXinge() {
		XGPushConfig.enableDebug(this, true);
		if (userHouse != null) {
			XGPushManager.setTag(this, userHouse.cellId);
		}

		// 注册接收消息的BroadcastReceiver，注意Action的设置
		updateListViewReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		// The receiver is registered on the application object for this single action.
		registerReceiver(updateListViewReceiver, filter);

		HandlerExtension handlerExtension = new HandlerExtension(AppContext.this);
		registerMessage = handlerExtension.obtainMessage();
		// A restored user registers under its mobileNo; otherwise the device registers without an
		// account.
		if (user != null) {
			XGPushManager.registerPush(this.getApplicationContext(),
					user.mobileNo, new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							registerMessage.obj = "+++ register push sucess. token:"
									+ data;
							registerMessage.sendToTarget();
							CacheManager.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							registerMessage.obj = "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg;
							registerMessage.sendToTarget();
						}
					});
		} else {
			XGPushManager.registerPush(this.getApplicationContext(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							registerMessage.obj = "+++ register push sucess. token:"
									+ data;
							registerMessage.sendToTarget();
							CacheManager.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							registerMessage.obj = "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg;
							registerMessage.sendToTarget();
						}
					});
		}
	}

	/**
	 * Holds the app only through a WeakReference, so a pending message does not keep it reachable.
	 * handleMessage just logs the text that the callbacks put in obj under the "TPush" tag.
	 */
	private static class HandlerExtension extends Handler {
		WeakReference<AppContext> mAppContext;

		HandlerExtension(AppContext appContext) {

			mAppContext = new WeakReference<AppContext>(appContext);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppContext theAppContext = mAppContext.get();

			if (theAppContext == null) {
				theAppContext = new AppContext();
			}
			if (msg != null) {
				// obj is always a String built by one of the register callbacks before
				// sendToTarget.
				Log.w("TPush", msg.obj.toString());
			}
		}
	}

}
