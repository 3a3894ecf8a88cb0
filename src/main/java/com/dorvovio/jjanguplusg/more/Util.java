package com.dorvovio.jjanguplusg.more;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorvovio.jjanguplusg.network.GpTouchNetwork;
import com.dorvovio.jjanguplusg.spread.RecordData;

/**
 * Fee settings (RecordData, SharedPreferences "fee") and device facts for the purchase routes.
 */
public class Util {

	/** The int stored under key in the fee settings; 0 when absent or not a number. */
	public static int getPreference(Context context, String key) {
		return GpTouchNetwork.parseInt(RecordData.getPreference(context, key), 0);
	}

	/**
	 * The "EXIT" fee setting as an int, 0 when unset.
	 */
	public static int getExit(Context context) {
		return getPreference(context, "EXIT");
	}

	/** The subscriber id, or the empty string where the system refuses it. */
	public static String getImsi(Activity activity) {
		// getSubscriberId throws SecurityException without the phone-state permission.
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// The system returns null where no subscriber id is available.
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The raw stored strings, not parsed.
	 */
	public static String getTid(Activity activity) {
		return RecordData.getPreference(activity, "TID");
	}

	public static String getPid(Activity activity) {
		return RecordData.getPreference(activity, "PID");
	}
}
