package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the CT 12 billing SDK, which is not part of this project. An order answers unpaid
 * (cancelled) unless a test sets another code; 102 is an ordered item.
 */
public class Purchase {
	public static final int ORDER_OK = 102;
	public static final int ORDER_CANCELLED = 401;

	private static int orderResult = ORDER_CANCELLED;

	/** For tests only: the code that the next orders answer. */
	public static void setOrderResult(int code) {
		orderResult = code;
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (orderResult == ORDER_OK) {
			result.put("Paycode", paycode);
		}
		listener.onBillingFinish(orderResult, result);
	}

	public static String getReason(int code) {
		return code == ORDER_OK ? "ordered" : code == ORDER_CANCELLED ? "cancelled" : "error " + code;
	}
}
