/*
 * Runs an Alipay purchase in three hops and reports one result code to the caller's Handler.
 * alipay stores that Handler and the product name and starts AlipayTask, whose background step
 * requests an order string from a payment server using the price, identifiers from Util and the
 * URL-encoded name. onPostExecute passes that string to the AliPay SDK on a new thread and posts
 * the returned result to mAlipayHandler. That handler reads resultStatus and forwards 1 for 9000,
 * 2 for 6001 and 3 otherwise through sendFeeResult.
 */
package com.dorvovio.jjanguplusg.more;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyAliPay{
	private Handler payHandler;
	private String pName;

	public void alipay(Handler payHandler, Activity activity, int price, String pName) {
		this.payHandler = payHandler;
		this.pName = pName;

		new AlipayTask(activity, price).execute();
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs MyAliPay, which must have one.
	 */
	Handler mAlipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String sResult = (String) msg.obj;

			switch (msg.what) {
			case 1:
			{
				// E.g. a result containing resultStatus={9000};memo={...} yields 9000.
				String resultStatus = getContent(sResult, "resultStatus={", "};memo");
				
				if (TextUtils.equals(resultStatus, "9000")) {
					sendFeeResult(1, "Alipay success");
				} else if (TextUtils.equals(resultStatus, "6001")) {
					sendFeeResult(2, "User cancel");
				} else {
					sendFeeResult(3, "Alipay failed");
				}
				return;
			}
			default:
			{
				sendFeeResult(3, "Alipay failed");
			}
			}
		}
	};

	// 截取所需字段
	private String getContent(String src, String startTag, String endTag) {
		// Returns the text between startTag and the first endTag, or everything after startTag
		// when endTag is null; an exception, such as endTag lying before the start, falls back to
		// the whole src.
		String content = src;
		try {
			int start = src.indexOf(startTag);
			start = start + startTag.length();

			if (endTag!=null) {
				int end = src.indexOf(endTag);
				content = src.substring(start, end);
			} else {
				content = src.substring(start);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * Sends what 1, arg1 as the code (1 success, 2 cancelled, 3 failed) and obj as a description;
	 * does nothing without a handler.
	 */
	public void sendFeeResult(int errCode, String desc){
		if(payHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errCode;
			msg.obj = desc;
			payHandler.sendMessage(msg);
		}
	}	
	private class AlipayTask extends AsyncTask<Void, Void, String> {
		private int price;
		private Activity activity;

		public AlipayTask(int price) {
			this.price = price;
		}

		public AlipayTask(Activity activity, int price) {
			this.price = price;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the response body as the order string, or an empty string when the request
		 * throws or returns null; the null case also reports code 3 at once.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String UID= "";
		    String product = "";
            try {
				product = URLEncoder.encode(pName,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = "http://pay.example/pay/alipay/getorder.jsp?FeeValue="+price+"&UID="+UID+"&IMSI1=AA"+ Util.getImsi(activity)+"BB&TID="+ Util.getTid(activity)+"&PID="+ Util.getPid(activity)+"&PNAME="+product;
		    
			Log.v("alipay", "url:"+url);
            HttpRequest resp = null;
			String info = "";
			try {
				resp = HttpRequest.send(activity, url, null);
				if(resp == null){
					sendFeeResult(3, "Alipay failed");
					return info;
				}
				info = resp.getResponseString();
				Log.v("alipay", "urlinfo:"+info);
			} catch (Exception e) {
			    
			}
			return info;
		}

		@Override
		protected void onPostExecute(final String info) {
			new Thread() {
				@Override
				public void run() {
					Log.v("alipay", "urlinfo2:"+String.valueOf(activity));
					Log.v("alipay", "urlinfo1:"+info);
					AliPay payTask = new AliPay(activity, mAlipayHandler);
					String result = payTask.pay(info);

					// what 1 routes the result into the resultStatus branch of mAlipayHandler.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mAlipayHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
