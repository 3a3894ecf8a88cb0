/*
 * Starts a purchase and then closes at once: the extras of the launching intent must hold a
 * "feeCode" string. It passes that code to the shared Purchase object and listener held as static
 * fields on Natives. The order result is reported through that listener, not to this activity, so
 * the activity ends right after placing the order.
 */
package com.dorvovio.jjanguplusg.mm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.dorvovio.jjanguplusg.Natives;

import mm.purchasesdk.Purchase;

public class Demo extends Activity {

	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";

	private static final String LEASE_PAYCODE = "YOUR_PAYCODE";
	private static final int PRODUCT_NUM = 1;

	// 计费基础类
	public static Purchase purchase;

	// 商品代码
	private int mProductNum = 1;

	public static final int ITEM0 = 1;
	public static final int ITEM1 = 2;

	private String mPaycode;

	private Context context;
	// 计费接口监听类
	private IAPListener mListener;

	private ProgressDialog mProgressDialog;

	private EditText mPaycodeView;

	private EditText mProductNumView;

	// 这里仅为Demo的演示使用
	private Button billButton, billNextButton, cleanButton, queryButton,
			unsubButton;

	private final String TAG = "Demo";

	// 用传入的 feeCode 发起订购，然后立即关闭
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		// The launching intent must carry extras, because getExtras returns null when there are
		// none, and reading "feeCode" from a null bundle throws.
		Bundle bundle = this.getIntent().getExtras();

		String feeCode = bundle.getString("feeCode");
		bundle.getString("mProductNum");
		Log.v("mytag", "111:"+feeCode);
		// The order's outcome comes back through the listener passed here, so nothing below waits
		// for it.
		Natives.purchase.order(Natives.myNative, feeCode, Natives.mListener);
        // Finishing at once leaves no screen of this activity visible after the order call
        // returns.
        this.finish();

	}

}
