package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the pay pages, which are not part of this project, on loopback: the Alipay order
 * page (/pay/alipay/getorder.jsp, reached through the JVM's proxy settings http.proxyHost and
 * http.proxyPort) answers an order for the product and fee asked, and the item-buy page
 * (/itembuy.asp, reached through the setting gptouch.itembuy.url) takes the reported form. Each
 * request's fields, with "path", are kept in received.
 * Run: java stubs/server/loopback/PayPages.java PORT
 */
public class PayPages {
	public final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();
	private final HttpServer server;
	private final AtomicInteger orderNumber = new AtomicInteger();

	public PayPages(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pay/alipay/getorder.jsp", exchange -> {
			Map<String, String> fields = take(exchange, exchange.getRequestURI().getRawQuery(), "UTF-8");
			answer(exchange, "out_trade_no=" + orderNumber.incrementAndGet() + "&subject=" + fields.get("PNAME")
					+ "&total_fee=" + fields.get("FeeValue"));
		});
		server.createContext("/itembuy.asp", exchange -> {
			take(exchange, new String(readAll(exchange.getRequestBody()), "ISO-8859-1"), "EUC-KR");
			answer(exchange, "OK");
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	private Map<String, String> take(HttpExchange exchange, String form, String charset) throws IOException {
		Map<String, String> fields = new HashMap<>();
		fields.put("path", exchange.getRequestURI().getPath());
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		received.add(fields);
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		PayPages pages = new PayPages(Integer.parseInt(args[0]));
		System.out.println("pay pages on 127.0.0.1:" + pages.getPort());
		Thread.currentThread().join();
	}
}
