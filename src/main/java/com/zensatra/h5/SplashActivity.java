/*
 * Fades in a splash image, starts analytics, and on first run holds startup behind a privacy
 * dialog. Confirming the dialog stores the first-run flag and moves on to the permission check.
 * Quitting or cancelling goes to exit(), which either ends the process in mandatory mode or falls
 * through to the same check. The check then calls gotoGame() whether permissions are granted or
 * denied, registering device and channel parameters before opening MainActivity.
 */
package com.zensatra.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.zensatra.common.log.JLog;
import com.zensatra.common.permissions.OnPermission;
import com.zensatra.common.permissions.XXPermissions;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.FileUtil;
import com.zensatra.demo.R;
import com.zensatra.entity.ToastClass;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.OAIDSDKHelper;
import com.zensatra.manager.AnalyticsManager;
import com.zensatra.widget.CenterWebViewDialog;

import java.util.HashMap;
import java.util.List;

public class SplashActivity extends Activity {

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.jzyx_splash);
		if(!OAIDSDKHelper.isLibraryLoaded()){
			OAIDSDKHelper.preLoad();
		}

		appendAnimation();
		// 初始化统计
		AnalyticsManager.getInstance(this);
		
		// The "is_firstrun" flag is set to 1 only after the dialog returns TOAST_DISMISS_CONFIRM;
		// TOAST_DISMISS_QUIT or cancelling leaves it at 0, so the dialog shows again next launch.
		if (DataHelper.getIntergerSF(this, "is_firstrun", 0) == 0) {
			ToastClass toastClass = ToastClass.getInstance(this);
			toastClass.setDialogListener(new ToastClass.DialogListener() {

				@Override
				public void onSuccess(String backData) {
					if (ToastClass.TOAST_DISMISS_CONFIRM.equals(backData)) {
						DataHelper.setIntergerSF(SplashActivity.this, "is_firstrun", 1);
						checkPermission();

					} else if (ToastClass.TOAST_DISMISS_QUIT.equals(backData)) {
						exit();
					}
				}

				@Override
				public void onCancel() {
					exit();
				}
			});
			// The dialog's result arrives through the listener set above, so nothing else runs
			// until the user responds.
			CenterWebViewDialog.newInstance(this, toastClass, JZAPI.API_PRIVACY, "initdlg");
		} else {
			checkPermission();
		}
	}

	private void appendAnimation() {
		// Fades from fully transparent to opaque over 2000 ms; with a repeat count of 0 the
		// REVERSE mode never applies, so it plays once.
		AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
		alpha.setRepeatMode(Animation.REVERSE);
		alpha.setRepeatCount(0);
		alpha.setDuration(2000);
		ImageView imageView = findViewById(R.id.jzyx_splash_img);
		imageView.setAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
	}

	private void checkPermission() {
		String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE};
		// Both the granted and denied callbacks below call gotoGame, so a refused permission does
		// not block entry to the game.
		if(hasPermission(this, permissions)){
			gotoGame();
		}else {
			XXPermissions  xxPermissions= XXPermissions.with(this);
			// constantRequest is applied only when the application reports mandatory mode.
			if(H5Application.getApplication().isMandatory()){
				xxPermissions.constantRequest();
			}
			xxPermissions.permission(permissions).request(new OnPermission() {
				@Override
				public void hasPermission(List<String> granted, boolean all) {
					JLog.d("SplashActivity>>>>>>","hasPermission:"+granted.toString()+">>>>>>>"+all);
					gotoGame();
				}
				@RequiresApi(api = Build.VERSION_CODES.M)
				@Override
				public void noPermission(List<String> denied, boolean never) {
					gotoGame();
				}
			});
		}
	}

	private void initAppParams(){
		String channelId = FileUtil.getMetaInfStr(this,"data");
		HashMap<String, Object> info = new HashMap<String, Object>();
		// Device identifiers reach the analytics pre-init as a map keyed "androidid" and "imei".
		info.put("androidid", DeviceUtil.getAndroidId(this));
		info.put("imei", DeviceUtil.getDeviceNo(this));
		// 预初始化统计
		AnalyticsManager.PreInit(this,info);
		// 设置APP参数
		AppInfo.getInstance().setAppParams(channelId);

	}

	private void gotoGame() {
		try {
			// initAppParams runs before MainActivity is started, so the analytics pre-init and
			// channel parameters are set by then; any exception is only printed and leaves the
			// splash screen open.
			initAppParams();
			startActivity(new Intent(this, MainActivity.class));
			// The fade transition follows startActivity and finish so it replaces the default
			// animation for this switch.
			this.finish();
			// 退出时动画效果
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private boolean hasPermission(Context context, String[] permissions) {
		// Before Android 6.0 (API 23) permissions are granted at install time, so no runtime check
		// is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以上需要判断
			return true;
		}
		return XXPermissions.isHasPermission(context, permissions);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * In mandatory mode, declining ends the activity and the process; otherwise startup continues
	 * to the permission check, with the first-run flag still 0.
	 */
	private void exit(){
		if(H5Application.getApplication().isMandatory()){
			finish();
			System.exit(0);
		}else{
			checkPermission();
		}
	}
}
