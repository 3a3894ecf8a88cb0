package com.android.billing;

import android.content.Context;

/**
 * Stand-in for the store's in-app billing service, which is not part of this project: billing is
 * not supported and no purchase can be requested.
 */
public class BillingService {

	public class RequestPurchase {
		public String mProductId;
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		return false;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return false;
	}
}
