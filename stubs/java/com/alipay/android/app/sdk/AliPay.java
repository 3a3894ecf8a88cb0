package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay SDK, which is not part of this project. pay answers unpaid (6001, the
 * payer cancelled) unless a test sets another status; 9000 is paid.
 */
public class AliPay {
	private static String resultStatus = "6001";

	/** For tests only: the status that the next payments answer. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}
}
