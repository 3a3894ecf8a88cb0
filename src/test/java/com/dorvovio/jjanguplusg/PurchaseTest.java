/*
 * Covers each purchase route that Natives picks from the stored CT preference. CT 11 bills through
 * GameInterface, CT 12 starts the Demo activity with a fee code, and CT 31 posts the item code to
 * the activity's handler. Any other value fetches an order page and pays through AliPay. The
 * billing routes report nativePurchaseState 1024 1 when paid and 1025 -1 when not. The test also
 * covers the back-key exit prompt, the volume keys and the first button of the Test screen. HTTP
 * goes through the PayPages proxy, which records each order form.
 */
package com.dorvovio.jjanguplusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorvovio.jjanguplusg.mm.Demo;
import com.dorvovio.jjanguplusg.more.Test;
import com.dorvovio.jjanguplusg.spread.RecordData;

import cn.cmgame.billing.api.GameInterface;
import com.alipay.android.app.sdk.AliPay;
import loopback.PayPages;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * A local HTTP server that every plain HTTP request reaches through the proxy properties; its
	 * received queue holds the forms.
	 */
	private PayPages pages;
	/**
	 * Made again at each launch so that it records only the calls that come after setup.
	 */
	private Engine engine;

	@Before
	public void startPayPages() throws Exception {
		pages = new PayPages(0);
		// HTTP connections follow these proxy properties, so order-page fetches reach PayPages
		// whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(pages.getPort()));
	}

	@After
	public void stopPayPages() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		pages.close();
		// The SDK results are static, so they go back to the unpaid defaults before the next test.
		GameInterface.setBillingResult(GameInterface.BILLING_RESULT_CANCELLED);
		Purchase.setOrderResult(Purchase.ORDER_CANCELLED);
		AliPay.setResultStatus("6001");
	}

	private Natives launch(String ct, String exit) {
		Context app = RuntimeEnvironment.getApplication();
		// CT and EXIT are stored before the activity is built, so the launch already finds them.
		RecordData.setPreference(app, "CT", ct);
		RecordData.setPreference(app, "EXIT", exit);
		Natives activity = Robolectric.buildActivity(Natives.class).setup().get();
		engine = new Engine();
		return activity;
	}

	private void buy(int code) throws Exception {
		// Asks Engine to call GpTouchRequestPurchase with the item id "jjangu_p_" plus the code,
		// for example jjangu_p_5900.
		Engine.call("GpTouchRequestPurchase", 1, "jjangu_p_" + code, new byte[] { 1 });
	}

	// Runs the main looper until the engine has the purchase state.
	private void awaitEngine(String expected) throws Exception {
		List<String> seen = new java.util.ArrayList<>();
		// lines() drains, so lines are collected across rounds. Up to 100 rounds of 50 ms give
		// about 5 seconds, and each round idles the main looper so that results posted to it get
		// delivered.
		for (int i = 0; i < 100 && !seen.contains(expected); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			seen.addAll(engine.lines());
			Thread.sleep(50);
		}
		assertTrue(seen.toString(), seen.contains(expected));
	}

	@org.junit.Test
	public void ct11BillsThroughGameInterface() throws Exception {
		launch("11", "0");
		buy(5900);
		// With the default cancelled result the first buy reports unpaid; the same item succeeds
		// once the result is set to success.
		assertEquals(List.of("nativePurchaseState 1025 -1"), engine.lines());
		GameInterface.setBillingResult(GameInterface.BILLING_RESULT_SUCCESS);
		buy(5900);
		assertEquals(List.of("nativePurchaseState 1024 1"), engine.lines());
	}

	@org.junit.Test
	public void ct12OrdersThroughDemoWithTheFeeCode() throws Exception {
		Natives activity = launch("12", "0");
		buy(3900);
		// The CT 12 route starts Demo for the order and chooses the fee code by item, so 3900 and
		// 1111 get different codes.
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(Demo.class.getName(), order.getComponent().getClassName());
		assertEquals("30000290660023", order.getStringExtra("feeCode"));
		// Creating Demo from the captured intent runs the order, and its result is expected before
		// create returns.
		Robolectric.buildActivity(Demo.class, order).create();
		assertEquals(List.of("nativePurchaseState 1025 -1"), engine.lines());

		Purchase.setOrderResult(Purchase.ORDER_OK);
		buy(1111);
		order = shadowOf(activity).getNextStartedActivity();
		assertEquals("30000290660022", order.getStringExtra("feeCode"));
		Robolectric.buildActivity(Demo.class, order).create();
		assertEquals(List.of("nativePurchaseState 1024 1"), engine.lines());
	}

	@org.junit.Test
	public void ct31PostsTheCodeToTheGamesHandler() throws Exception {
		Natives activity = launch("31", "0");
		buy(9900);
		// CT 31 posts a message whose what is the item code itself.
		assertTrue(activity.mHandler.hasMessages(9900));
	}

	@org.junit.Test
	public void otherCtPaysThroughAlipayWithTheOrderPage() throws Exception {
		launch("0", "0");
		// TID is stored after launch and still reaches the form, so it is read when the order is
		// built.
		RecordData.setPreference(RuntimeEnvironment.getApplication(), "TID", "t1");
		buy(3900);
		awaitEngine("nativePurchaseState 1025 -1");
		// The order fetch goes through the proxy, so its form reaches pages.received with the
		// item's name and fee.
		Map<String, String> order = pages.received.poll(5, TimeUnit.SECONDS);
		assertEquals("10\u4e07\u91d1\u5e01", order.get("PNAME"));
		assertEquals("200", order.get("FeeValue"));
		assertEquals("t1", order.get("TID"));
		assertEquals("\u8ba1\u8d39\u53d6\u6d88", ShadowToast.getTextOfLatestToast());

		// Status 9000 pays; 4000 and the default 6001 both report unpaid, each with a different
		// toast.
		AliPay.setResultStatus("9000");
		buy(1111);
		awaitEngine("nativePurchaseState 1024 1");
		assertEquals("5\u4e07\u91d1\u5e01", pages.received.poll(5, TimeUnit.SECONDS).get("PNAME"));
		assertEquals("\u8ba1\u8d39\u6210\u529f", ShadowToast.getTextOfLatestToast());

		AliPay.setResultStatus("4000");
		buy(2000);
		awaitEngine("nativePurchaseState 1025 -1");
		assertTrue(ShadowToast.showedToast("\u7531\u4e8e\u7f51\u7edc\u6216\u5176\u4ed6\u539f\u56e0\uff0c\u65e0\u6cd5\u8ba1\u8d39\uff01"));
	}

	@org.junit.Test
	public void anUnreachableOrderPageFailsThePurchase() throws Exception {
		// The port is free once the socket closes, so the proxy refuses the connection and the
		// order page can't be fetched.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		launch("0", "0");
		buy(3900);
		awaitEngine("nativePurchaseState 1025 -1");
		assertTrue(ShadowToast.showedToast("\u7531\u4e8e\u7f51\u7edc\u6216\u5176\u4ed6\u539f\u56e0\uff0c\u65e0\u6cd5\u8ba1\u8d39\uff01"));
	}

	private AlertDialog pressBack(Natives activity) {
		// reset drops earlier dialogs, so getLatestAlertDialog returns the one that this key press
		// opened.
		ShadowAlertDialog.reset();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted, such as finishing the activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@org.junit.Test
	public void backAsksBeforeQuittingAndVolumeKeysChangeTheMusicVolume() {
		Natives activity = launch("0", "0");
		AlertDialog dialog = pressBack(activity);
		assertEquals("\u60a8\u786e\u8ba4\u9000\u51fa\u6e38\u620f\u5417\uff1f", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// CT 11 uses the billing SDK's prompt unless EXIT is 1.
		activity = launch("11", "0");
		dialog = pressBack(activity);
		// The SDK's dialog shows its own message, so the test only rules out the game's prompt.
		assertFalse("\u60a8\u786e\u8ba4\u9000\u51fa\u6e38\u620f\u5417\uff1f".equals(shadowOf(dialog).getMessage()));
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		activity = launch("11", "1");
		assertEquals("\u60a8\u786e\u8ba4\u9000\u51fa\u6e38\u620f\u5417\uff1f", shadowOf(pressBack(activity)).getMessage());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 leaves room to go one step up and one step down.
		int volume = 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		// Each volume key moves the music stream by a single step.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@org.junit.Test
	public void testScreenButton1FollowsItsCtRoute() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// CT also picks button1's route. With 21 it sends an order form through the proxy, and
		// with 11 it shows a toast.
		RecordData.setPreference(app, "CT", "21");
		Test screen = Robolectric.buildActivity(Test.class).setup().get();
		screen.findViewById(R.id.button1).performClick();
		Map<String, String> order = null;
		// The form arrives later, so the looper is idled between 50 ms polls, for up to about 5
		// seconds.
		for (int i = 0; i < 100 && order == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			order = pages.received.poll(50, TimeUnit.MILLISECONDS);
		}
		assertEquals("asaas", order.get("PNAME"));

		RecordData.setPreference(app, "CT", "11");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("\u8d2d\u4e70\u9053\u5177\uff1a[001] \u53d6\u6d88\uff01", ShadowToast.getTextOfLatestToast());
	}
}
