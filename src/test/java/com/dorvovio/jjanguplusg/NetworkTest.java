/*
 * Exercises GpTouchNetwork and the shared Natives.network link against loopback servers. A packet
 * sent with doSendTCP comes back as its body from getResponse in both server byte orders. A
 * connect to a port with no listener fails quickly. In full-network mode a request waits for a
 * slow reply. SendPurchaseData posts its form to the item-buy page named by a system property.
 * Natives is launched before each test so that Natives.network exists.
 */
package com.dorvovio.jjanguplusg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvovio.jjanguplusg.network.GpTouchNetwork;

import loopback.GameServer;
import loopback.PayPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Before
	public void launch() {
		Robolectric.buildActivity(Natives.class).setup();
	}

	@Test
	public void aPacketComesBackThroughTheLinkInBothByteOrders() throws Exception {
		for (boolean bigEndian : new boolean[] { false, true }) {
			// Port 0 lets the system choose a free port, which getPort reads back.
			GameServer server = new GameServer(0, bigEndian);
			try {
				// The client's byte order must match the server's before connecting; the finally
				// block puts it back to false for later tests.
				GpTouchNetwork.setServerEndian(bigEndian);
				assertTrue(GpTouchNetwork.GpTouchServer("127.0.0.1", server.getPort()));
				// A body of 300 bytes: its length reads as 11265 in the other byte order.
				byte[] body = new byte[300];
				for (int i = 0; i < body.length; i++) body[i] = (byte) i;
				// A 9-byte header comes before the body. The short at offset 3 is set to 7 and the
				// short at offset 5 to the body length; every other header byte stays zero.
				byte[] packet = new byte[9 + body.length];
				System.arraycopy(GpTouchNetwork.short2byte((short) 7), 0, packet, 3, 2);
				System.arraycopy(GpTouchNetwork.short2byte((short) body.length), 0, packet, 5, 2);
				System.arraycopy(body, 0, packet, 9, body.length);
				Natives.network.doSendTCP(packet);
				byte[] response = null;
				// getResponse is null until a reply has arrived; 100 polls of 50 ms allow about 5
				// seconds.
				for (int i = 0; i < 100 && response == null; i++) {
					Thread.sleep(50);
					response = Natives.network.getResponse();
				}
				// The response holds the body alone, without the 9-byte header.
				assertArrayEquals(body, response);
				assertFalse(Natives.network.isBusy());
				assertTrue(GpTouchNetwork.GpTouchNetworkDisconnect());
			} finally {
				server.close();
				GpTouchNetwork.setServerEndian(false);
			}
		}
	}

	@Test
	public void aServerThatDoesNotListenAnswersFalse() throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a port that has just been free and now has
		// no listener.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		long start = System.currentTimeMillis();
		assertFalse(GpTouchNetwork.GpTouchServer("127.0.0.1", port));
		// A refused connect has to fail within 5 seconds, not wait for a long timeout.
		assertTrue(System.currentTimeMillis() - start < 5000);
		// With a request waiting, the network thread's own connect fails too, and it stops.
		Natives.network.doSendTCP(new byte[9]);
		assertEquals(false, Engine.within5Seconds(() -> GpTouchNetwork.GpTouchServer("127.0.0.1", port)));
		assertFalse(Natives.network.isBusy());
	}

	@Test
	public void aFullNetworkRequestWaitsForALateReply() throws Exception {
		try (ServerSocket late = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// Full-network mode is global, so the finally block turns it off again.
			GpTouchNetwork.setFullNetwork(true);
			assertTrue(GpTouchNetwork.GpTouchServer("127.0.0.1", late.getLocalPort()));
			Socket peer = late.accept();
			byte[] packet = new byte[9 + 3];
			// Offset 5 carries the body length 3, and the last byte is 42. The peer echoes the
			// whole packet, so the expected body is 0, 0, 42.
			packet[5] = 3;
			packet[11] = 42;
			Natives.network.doSendTCP(packet);
			byte[] request = new byte[packet.length];
			new DataInputStream(peer.getInputStream()).readFully(request);
			// Waiting 300 ms makes the reply late, and the request has to wait for it.
			Thread.sleep(300);
			peer.getOutputStream().write(request);
			byte[] response = null;
			for (int i = 0; i < 100 && response == null; i++) {
				Thread.sleep(50);
				response = Natives.network.getResponse();
			}
			assertArrayEquals(new byte[] { 0, 0, 42 }, response);
			assertTrue(GpTouchNetwork.GpTouchNetworkDisconnect());
		} finally {
			GpTouchNetwork.setFullNetwork(false);
		}
	}

	@Test
	public void thePurchaseReportReachesTheItemBuyPage() throws Exception {
		PayPages pages = new PayPages(0);
		// SendPurchaseData takes the item-buy URL from this property, so its form goes to the
		// local page; finally clears the property.
		System.setProperty("gptouch.itembuy.url", "http://127.0.0.1:" + pages.getPort() + "/itembuy.asp");
		try {
			Natives.network.SendPurchaseData();
			// PayPages queues each received form with its request path under "path"; poll gives
			// null if nothing arrives within 5 seconds.
			Map<String, String> form = pages.received.poll(5, TimeUnit.SECONDS);
			assertEquals("/itembuy.asp", form.get("path"));
			assertEquals("com.dorvovio.jjanguplusg", form.get("code"));
			assertEquals("100", form.get("purchase_code"));
			assertEquals("GMT", form.get("telecom"));
			assertEquals("!/HACEGIKMO", form.get("phonenumber"));
		} finally {
			System.clearProperty("gptouch.itembuy.url");
			pages.close();
		}
	}
}
