/*
 * Starts a JDK HTTP server on a free loopback port. Its /json context echoes the request method
 * and form as JSON, and its /text context answers with HTML. The test sends GET and POST requests
 * through HttpJsonFetcher.requestJson, and also a request that gets a non-JSON reply and one to a
 * port with nothing listening. The server is stopped after each test.
 */
package pe.talrolor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** requestJson against a local server that answers with the method and the form it received. */
@RunWith(RobolectricTestRunner.class)
public class HttpJsonFetcherTest {
	/**
	 * Field initialisers run for each test instance, so each test gets its own server. Port 0 lets
	 * the OS choose one.
	 */
	final HttpServer server = start();
	final String url = "http://127.0.0.1:" + server.getAddress().getPort();
	/**
	 * The space and ampersand check form encoding: "a b&c" must arrive as "a+b%26c".
	 */
	final List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("name", "a b&c"), new BasicNameValuePair("n", "7"));

	static HttpServer start() {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/json", exchange -> {
				// A POST carries the form in its body, and a GET carries it as the raw query
				// string.
				String form = exchange.getRequestMethod().equals("POST")
						? new String(exchange.getRequestBody().readAllBytes(), "UTF-8") : exchange.getRequestURI().getRawQuery();
				// The form is inserted into the JSON text as is, which works here because the
				// encoded form holds no quote or backslash.
				send(exchange, "{\"method\": \"" + exchange.getRequestMethod() + "\", \"form\": \"" + form + "\"}");
			});
			server.createContext("/text", exchange -> send(exchange, "<html>not json</html>"));
			server.start();
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void send(HttpExchange exchange, String body) throws java.io.IOException {
		// The declared length is the character count, which equals the byte count only because
		// these bodies are ASCII.
		exchange.sendResponseHeaders(200, body.length());
		exchange.getResponseBody().write(body.getBytes("UTF-8"));
		exchange.close();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostReturnTheServersJsonAndANonJsonReplyKeepsTheLastObject_aFailedRequestGivesNull() throws Exception {
		JSONObject got = new HttpJsonFetcher().requestJson(url + "/json", "GET", params);
		assertEquals("GET name=a+b%26c&n=7", got.get("method") + " " + got.get("form"));
		JSONObject posted = new HttpJsonFetcher().requestJson(url + "/json", "POST", params);
		assertEquals("POST name=a+b%26c&n=7", posted.get("method") + " " + posted.get("form"));
		// Even a fresh fetcher hands back the very object from the previous request when the reply
		// is not JSON, so that object is kept beyond a single instance.
		assertSame(posted, new HttpJsonFetcher().requestJson(url + "/text", "GET", params));
		int closedPort;
		// Binds a free port and closes it at once, leaving a port where connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertNull(new HttpJsonFetcher().requestJson("http://127.0.0.1:" + closedPort + "/json", "POST", params));
		assertNull(new HttpJsonFetcher().requestJson("http://127.0.0.1:" + closedPort + "/json", "GET", params));
	}
}
