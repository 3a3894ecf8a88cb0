package mm.purchasesdk;

import java.util.HashMap;

/** Stand-in for the CT 12 billing SDK's listener, which is not part of this project. */
public interface OnPurchaseListener {
	void onBillingFinish(int code, HashMap arg1);
}
