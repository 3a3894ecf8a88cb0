/*
 * Receives the results of the purchase SDK's init, billing, query and unsubscribe steps. The init
 * result is turned into text and posted to the handler given to the constructor as message 10000.
 * The billing result drives GpTouchRenderer with one status pair for success and another for
 * failure, and prints a summary. Query and unsubscribe results are only printed. The download and
 * apply hooks do nothing.
 */
package com.dorvovio.jjanguplusg.mm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvovio.jjanguplusg.Natives;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchRenderer;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 计费接口回调。初始化、计费、查询、退订等操作完成后，会调用相对应的回调函数
 * 
 */
public class IAPListener implements OnPurchaseListener {

	private final String TAG = "IAPListener";
	private Handler iapHandler;
	private Natives context;

	public IAPListener(Context context, Handler mHandler) {
		// The cast means the context passed in must be a Natives instance, or construction throws
		// ClassCastException.
		this.context = (Natives) context;
		this.iapHandler = mHandler;
	}
	
	// 初始化完成后会回调此方法，结果通过 iapHandler 发送
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		Message msg = iapHandler.obtainMessage(10000);
		String ret = "初始化结果：" + Purchase.getReason(code);
		msg.obj= ret;
		// sendToTarget delivers the message to iapHandler's handleMessage on that handler's
		// thread.
		msg.sendToTarget();
	}

	/*
	 * 交易完成后回调，code 为 102 或 104 时表示订购成功
	 */
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String ret = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);

		// Only codes 102 and 104 count as a successful order. Every other code takes the failure
		// branch, which gets its text from Purchase.getReason.
		if (code == 102
				|| code == 104) {
			// Each map value is appended only when it is non-null and non-blank. For example,
			// LeftDay "30" with OrderId "A1" gives "订购结果：订购成功,剩余时间 ： 30,OrderID ： A1".
			if (arg1 != null) {
				// 剩余天数
				String leftDay = (String) arg1.get("LeftDay");
				if (leftDay != null && leftDay.trim().length() != 0) {
					ret += ",剩余时间 ： " + leftDay;
				}
				String orderID = (String) arg1
						.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					ret += ",OrderID ： " + orderID;
				}
				// 返回支付代码
				String payCode = (String) arg1
						.get("Paycode");
				if (payCode != null && payCode.trim().length() != 0) {
					ret += ",Paycode:" + payCode;
				}
				String tradeID = (String) arg1
						.get("TradeID");
				if (tradeID != null && (tradeID.trim().length() != 0)) {
					ret += ",tradeID:" + tradeID;
				}
				
				String ordertype = (String) arg1
						.get("OrderType");
				if (ordertype != null && (ordertype.trim().length() != 0)) {
					ret += ",ORDERTYPE:" + ordertype;
				}
				
			}
			// A new renderer is created for each callback and given the success pair 1024, 1.
			new GpTouchRenderer().handlePurchaseState(1024, 1);
		} else {
			// On failure the whole text is replaced, so no map fields appear in it.
			ret = "订购结果：" + Purchase.getReason(code);
			new GpTouchRenderer().handlePurchaseState(1025, -1);
		}
		System.out.println(ret);
	}

	/*
	 * 查询完成后回调，code 为 101 时表示该商品已购买
	 */
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);
		String ret = "查询成功,该商品已购买";
		// For code 101 the map is read without a null check, so the SDK must supply it with that
		// code.
		if (code == 101) {

			// 剩余天数
			String leftDay = (String) arg1.get("LeftDay");
			if (leftDay != null && leftDay.trim().length() != 0) {
				ret += ",剩余时间 ： " + leftDay;
			}
			String orderID = (String) arg1
					.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				ret += ",OrderID ： " + orderID;
			}
			// 返回支付代码
			String payCode = (String) arg1
					.get("Paycode");
			if (payCode != null && payCode.trim().length() != 0) {
				ret += ",Paycode:" + payCode;
			}
		} else {
			// Any code other than 101 prints only the SDK's reason text.
			ret = "查询结果：" + Purchase.getReason(code);
		}
		System.out.println(ret);
	}

	public void onBeforeDownload() {

	}

	public void onAfterDownload() {

	}

	public void onBeforeApply() {

	}

	public void onAfterApply() {

	}

	/**
	 * 退订完成后回调
	 */
	public void onUnsubscribeFinish(int code) {
		String ret = "退订结果：" + Purchase.getReason(code);
		// The unsubscribe result is only printed. No handler message or renderer call is made.
		System.out.println(ret);
	}

}
