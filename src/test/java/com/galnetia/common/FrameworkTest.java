/*
 * Checks two framework pieces the app's jobs use: one BaseTask instance runs its background part
 * on a pool thread and its UI part on the main looper's thread for each of its three execute
 * methods, and HttpHelper.postJson sends a JSON body with a session cookie and returns the reply.
 * The HTTP test runs a JDK HttpServer on the loopback address, so it needs no outside network.
 */
package com.galnetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galnetia.common.http.HttpHelper;
import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.Waits;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The framework rules the jobs rest on: tasks and the JSON transport. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	/** Background part off the main thread, UI part on it, and the same task runs again. */
	@Test
	public void baseTaskRunsInBackgroundThenOnMainThreadAndAgain() {
		final Thread main = Looper.getMainLooper().getThread();
		final List<Thread> background = new ArrayList<>();
		final List<Thread> ui = new ArrayList<>();
		BaseTask task = new BaseTask() {
			@Override
			protected void doInAsyncThread() {
				// Pool threads may add at the same time, so this list is guarded; the UI list is
				// written only on the main thread.
				synchronized (background) {
					background.add(Thread.currentThread());
				}
			}

			@Override
			protected void doInUiThread() {
				ui.add(Thread.currentThread());
			}
		};
		task.executeLongTask();
		// Waits.until idles the main looper, which is what runs the posted UI part; without it the
		// count stays at zero.
		assertTrue(Waits.until(() -> ui.size() == 1));
		// The same instance runs twice more, once per remaining pool, and both UI parts are
		// awaited together below.
		task.executeShortTask();
		task.executeSingleTask();
		assertTrue(Waits.until(() -> ui.size() == 3));
		for (Thread t : background) {
			assertNotEquals(main, t);
		}
		for (Thread t : ui) {
			assertEquals(main, t);
		}
	}

	/** postJson sends the body and the session cookie, and returns the reply's body. */
	@Test
	public void postJsonSendsBodyAndCookieAndReturnsBody() throws Exception {
		final String[] seen = new String[2];
		// Port 0 lets the system pick a free port, read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen[0] = exchange.getRequestHeaders().getFirst("Cookie");
			seen[1] = read(exchange.getRequestBody());
			byte[] reply = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/c02br30/scene/getSceneList.json";
			HttpHelper.HttpResult result = HttpHelper.postJson(url, "{\"name\":\"Bedroom\"}", "abc123");
			assertNotNull(result);
			assertEquals(200, result.getCode());
			assertEquals("{\"ret\":0}", result.getString());
			result.close();
			// The third argument of postJson reaches the server as a JSESSIONID cookie.
			assertEquals("JSESSIONID=abc123", seen[0]);
			assertEquals("{\"name\":\"Bedroom\"}", seen[1]);
		} finally {
			server.stop(0);
		}
		// When the request fails, postJson returns null instead of throwing.
		assertNull(HttpHelper.postJson("http://127.0.0.1:1/nothing.json", ""));
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// read returns -1 at the end of the stream, and with a 1024-byte buffer it never returns
		// 0, so the loop stops only at the end.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
