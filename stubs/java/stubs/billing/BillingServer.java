/*
 * Stand-in for the billing server of the carrier-billing payment library, for tests: an HTTP server
 * on 127.0.0.1 (any free port). The library reaches it in test mode (BasePayment.enableTestMode("moltest1")
 * makes its URL http) through the JVM's http.proxyHost / http.proxyPort, set by the test to this server.
 * POST .../payments/carrierbilling answers the SMS number and text, the order id and a transaction id;
 * GET .../payments (the confirmation) answers the payment status, the amount and the currency.
 * It checks the request's signature first (401 with an error text when it is wrong) and signs its answers,
 * both with the secret it is given: MD5 hex of the signed values in key order, then the secret.
 * A payment is unpaid ("01") unless the test calls setPaid(orderId).
 */
package stubs.billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingServer {
	private static final String[] CHARGE_KEYS = { "amount", "applicationCode", "referenceId", "serialNumber",
			"timestamp", "version" };
	private static final String[] CONFIRM_KEYS = { "orderId", "transactionId" };

	private final HttpServer server;
	private final String secretKey;
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final Map<String, String> amounts = new ConcurrentHashMap<>();

	/** The number of confirmation requests answered. */
	public volatile int confirmations;

	public BillingServer(String secretKey) throws IOException {
		this.secretKey = secretKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setPaid(String orderId) {
		paid.add(orderId);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		boolean charge = exchange.getRequestURI().getPath().endsWith("/payments/carrierbilling");
		String query = charge ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new TreeMap<>();
		for (String pair : String.valueOf(query).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Map<String, String> signed = new TreeMap<>();
		for (String key : charge ? CHARGE_KEYS : CONFIRM_KEYS) {
			signed.put(key, params.get(key));
		}
		if (!sign(signed).equals(params.get("signature"))) {
			send(exchange, 401, "{\"code\":\"40103\",\"message\":\"Invalid signature.\"}");
			return;
		}
		Map<String, String> answer = new TreeMap<>();
		String orderId = params.get(charge ? "referenceId" : "orderId");
		answer.put("orderId", orderId);
		if (charge) {
			amounts.put(orderId, params.get("amount"));
			answer.put("transactionId", "T" + System.nanoTime());
			answer.put("smsNumber", "32288");
			answer.put("smsContent", "PAY " + orderId + " " + params.get("amount"));
		} else {
			confirmations++;
			answer.put("transactionId", params.get("transactionId"));
			answer.put("paymentStatus", paid.contains(orderId) ? "00" : "01");
			answer.put("amount", amounts.get(orderId));
			answer.put("currencyCode", "MYR");
		}
		answer.put("signature", sign(answer));
		send(exchange, 200, new JSONObject(answer).toString());
	}

	private String sign(Map<String, String> values) {
		StringBuilder text = new StringBuilder();
		for (String value : values.values()) {
			text.append(value);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(text.append(secretKey).toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
