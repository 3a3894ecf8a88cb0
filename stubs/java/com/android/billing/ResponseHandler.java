package com.android.billing;

/** Stand-in for the store's in-app billing response handler, which is not part of this project. */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}
}
