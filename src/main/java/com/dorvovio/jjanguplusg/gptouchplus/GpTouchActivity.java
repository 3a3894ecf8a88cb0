/*
 * Serves as the base game activity: it records the screen size, exposes the latest instance
 * through a static reference, and routes hardware keys. The volume keys change the music volume.
 * The back key either finishes the activity at once or, when the native game reports state 1, asks
 * for confirmation. The confirmation goes through either the billing library's exit prompt or a
 * local dialog, chosen from values read through Util. Other helpers pass the installed APK path to
 * native code and test whether a package is installed.
 */
package com.dorvovio.jjanguplusg.gptouchplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.dorvovio.jjanguplusg.Natives;
import com.dorvovio.jjanguplusg.more.Util;

import java.util.Calendar;
import java.util.List;

public class GpTouchActivity extends Activity {
	
	public static String s_name = "";
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static GpTouchActivity myActivity = null;

	private boolean mIsBackKeyPressed = false;
	private long mCurTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Size is read from the default display in raw pixels, not density-independent units.
		// myActivity is overwritten by every new instance, so it refers to the one created most
		// recently.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		myActivity = this;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

	/**
	 * The volume keys, and the back key on its second path, return true, which marks the key as
	 * handled so the system skips its default action. Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Adjusts the music stream whatever is playing, and FLAG_SHOW_UI shows the system
			// volume panel.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			// When the arm check is in use, has not passed, and an alert is showing, the activity
			// finishes at once and false is returned, leaving the key unconsumed.
			if (GpTouchGameInit.IsUseArm() && !GpTouchGameInit.IsArmPassed() && GpTouchGameInit.IsShowAlert()) {
				myActivity.destroyApp();
				bReturn = false;
			}
			else {
				// Otherwise the native side decides: only a state of 1 opens the exit
				// confirmation, and any other value ignores the key while still consuming it.
				int ret = Natives.nativeCheckGameState();
				if (ret == 1) {
					showExitDialog();
				}
			}
			break;
		default:
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	private void backKeyPressed() {
		if(mIsBackKeyPressed == false) {
			mIsBackKeyPressed = true;
			mCurTime = Calendar.getInstance().getTimeInMillis();
			Toast.makeText(this, "'?\ufffd\ub85c'\ufffd?\ufffd\ufffd \ubc84\ud2bc???\ufffd\ubc88 ???\ufffd\ub974?\ufffd\uba74 \uc885\ub8cc?\ufffd\ub2c8??", Toast.LENGTH_LONG).show();
			backKeyStartTimer();
		}
		else {
			if(Calendar.getInstance().getTimeInMillis() <= mCurTime + 2000) {
				finish();
			}
		}
	}

	private void backKeyStartTimer(){
		mTimerHandler.sendEmptyMessageDelayed( 1 , 2000 );
	}

	private Handler mTimerHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				mIsBackKeyPressed = false;
				break;
			}
		}
	};
	
	private void showExitDialog() {
		// Both values come from Util with Natives.myNative. For example, CT 11 with getExit 0 uses
		// the library exit prompt, while CT 11 with getExit 1, or any other CT, uses the local
		// dialog.
		int cType = Util.getPreference(Natives.myNative, "CT");		
		String strCT = String.valueOf(cType);
		Log.v("feeinfo", strCT + ":" + String.valueOf(Util.getExit(Natives.myNative)));

		if (cType == 11 && Util.getExit(Natives.myNative) != 1) {
			// Exit is handed to GameInterface, and confirming there finishes the activity through
			// destroyApp.
			GameInterface.exit(myActivity, new GameInterface.GameExitCallback() {
				
				@Override
				public void onConfirmExit() {
					myActivity.destroyApp();
				}
				
				@Override
				public void onCancelExit() {
					// 游戏继续
				}
			});
		} else {
			// In the local dialog the positive button finishes through destroyApp. The negative
			// listener is empty, so that button only closes the dialog, which AlertDialog buttons
			// do by default.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("您确认退出游戏吗？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									myActivity.destroyApp();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog.show();
		}
	}

	private void showDialog(String title, String message) {
		Dialog dialog = null;

		dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();

		dialog.show();
	}
	
	/**
	 * setCancelable(false) blocks the back key and outside taps, so OK, which finishes the
	 * activity, is the only way out of this dialog.
	 */
	public void showDialogExitForUPlus(String title, String message) {
		Dialog dialog = null;

		dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create();

		dialog.show();
	}

	public void destroyApp() {
		finish();
	}
	
	/**
	 * Looks up the installed package's APK path (sourceDir) and passes it to native code. An
	 * unknown package prints the stack trace and throws a RuntimeException, so native code is not
	 * called.
	 */
	protected void setPackgeName(String packageName) {
		PackageManager packageManager = getApplication()
				.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(
					"Unable to locate assets, aborting...");
		}

		String apkFilePath = applicationInfo.sourceDir;
		Log.w("apk path", apkFilePath);
		Natives.nativeSetPaths(apkFilePath);
		
	}
	
	public void purchase_TTP(int codenum) {
	}
	
	/**
	 * Matches by substring, not equality: checking "com.example" returns true when
	 * "com.example.app" is installed. The loop stops at the first match and returns false when
	 * none matches.
	 */
	public boolean checkInstallApp(String packageName) {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		int nSize = appList.size();
		
		for (int i = 0; i < nSize; i++) {
			if (appList.get(i).packageName.indexOf(packageName) != -1)
				return true;
		}
		return false;
	}
}
