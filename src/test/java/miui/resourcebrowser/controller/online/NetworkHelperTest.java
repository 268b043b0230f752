package miui.resourcebrowser.controller.online;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.AppInnerContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Requests go to each host the host proxy prefers in turn. The server on 127.0.0.1 fails the
 * requests that name it "localhost" (the request's own host); the preferences list "127.0.0.1"
 * as a proxy host.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
	private HttpServer server;
	private final List<String> hosts = new ArrayList<String>();
	/**
	 * Read by the handler on every request, so a test can change them before its first call.
	 */
	private int failure = 503;
	private String okHost = "127.0.0.1";

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host");
			// Every URL here names a port, so the Host header has a colon. Cutting at the colon
			// turns "localhost:PORT" into "localhost".
			hosts.add(host.substring(0, host.indexOf(':')));
			byte[] body = "ok".getBytes();
			exchange.sendResponseHeaders(host.startsWith(okHost) ? 200 : failure, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		Context app = RuntimeEnvironment.getApplication();
		// The current time is stored under pref_last_get_host before any request is made.
		app.getSharedPreferences("pref_host", 0).edit().putLong("pref_last_get_host", System.currentTimeMillis()).commit();
		for (String pref : new String[] { "HOST_API_WIFI", "HOST_API_DATA" }) {
			SharedPreferences hostPref = app.getSharedPreferences(pref, 0);
			hostPref.edit().putInt("127.0.0.1", 0).commit();
		}
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private RequestUrl url() {
		// Built anew on each call, so the preferred-URL lookup below sees the same request shape
		// as the fetch.
		return new RequestUrl("http://localhost:" + server.getAddress().getPort() + "/thm/list", 0, RequestUrl.HostProxyType.API_PROXY);
	}

	@Test
	public void failingHostFallsOverToTheNextAndDropsBehindIt() throws Exception {
		assertEquals("ok", RequestUrlHelper.getContent(NetworkHelper.getUrlInputStream(url())));
		assertEquals(List.of("localhost", "127.0.0.1"), hosts);
		String first = AppInnerContext.getInstance().getResourceHostProxyManager().getPreferedUrls(url()).get(0).getBaseUrl();
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/thm/list", first);
	}

	@Test
	public void clientErrorIsThrownWithoutTryingOtherHosts() throws Exception {
		// No host matches "none", so every host would fail. The single request recorded below
		// shows that a 404 stops the search at the first host.
		failure = 404;
		okHost = "none";
		try {
			NetworkHelper.getUrlInputStream(url());
			fail();
		} catch (HttpStatusException e) {
			assertEquals(404, e.getResponseCode());
		}
		assertEquals(1, hosts.size());
	}
}
