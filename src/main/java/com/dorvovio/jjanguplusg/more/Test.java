/*
 * Test activity with two buttons: the first picks a payment channel from the preference CT, and
 * the second has no action. CT 21 runs MyAliPay for price 200 and logs the reported result, CT 11
 * initializes GameInterface and bills pay code 001 with a toast of the outcome, and any other
 * value does nothing.
 */
package com.dorvovio.jjanguplusg.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.dorvovio.jjanguplusg.R;

public class Test extends Activity{
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	private static final String LEASE_PAYCODE = "000000000000000";
	private IAPListener mListener;

	Button payButton1,payButton2;

	private IAPHandler iapHandler;
	Activity thisActivity;
	String payAlias = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.button1).setOnClickListener(button1_OnClickListener);
		findViewById(R.id.button2).setOnClickListener(button2_OnClickListener);
	}

	
	private View.OnClickListener button1_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
      int ct = Util.getPreference(Test.this, "CT");

      if(ct == 21){
        // 监听支付结果
        Handler pay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        // what is 1, as set by sendFeeResult, and arg1 carries its result code.
        int what = msg.what;
        Log.v("mymy", ":"+what+":mess:"+"obj:" + msg.arg1);
        }
        };

        MyAliPay myAlipay = new MyAliPay();
        // 200 reaches the order URL as FeeValue, and the name is URL-encoded into PNAME.
        myAlipay.alipay(pay, Test.this, 200, "asaas");

		  } 
		  else if ( ct == 31 ) {
			    
			} else if ( ct == 11 ) {
				GameInterface.initializeApp(Test.this);

				GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
					
					
					@Override
					public void onResult(int resultCode, String billingIndex, Object obj) {
						String result = "";
						switch (resultCode) {
						case 1:
							result = "购买道具：[" + billingIndex + "] 成功！";
							break;
						case 2:
							result = "购买道具：[" + billingIndex + "] 失败！";
							break;
						default:
							result = "购买道具：[" + billingIndex + "] 取消！";
							break;
						}
						Toast.makeText(Test.this, result, Toast.LENGTH_SHORT).show();
						
					}
				};

				// Billing starts right after initializeApp, with the outcome delivered to
				// payCallback.
				GameInterface.doBilling(Test.this, true, true, "001", null, payCallback);
			}
	        
		}
	};
	
	private View.OnClickListener button2_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
}
