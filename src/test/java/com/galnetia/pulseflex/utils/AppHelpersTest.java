/*
 * Checks two app-wide helpers under Robolectric. The shared settings store must read back string,
 * boolean and int writes and forget a removed key. The request handler must send a GET to a local
 * HTTP server and give the reply body to the success callback on the main looper's thread.
 */
package com.galnetia.pulseflex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnetia.pulseflex.Waits;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The app-wide helpers the screens rest on: settings and Volley requests. */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

	/** Writes are read back at once, and a removed key falls back to the default. */
	@Test
	public void settingsAreReadBackAndRemoved() {
		SLSpUtils sp = SLSpUtils.getInstance();
		sp.putString("COOKING", "session-1");
		sp.putBoolean("FIRST", false);
		sp.putInt("COUNT", 7);
		assertEquals("session-1", sp.getString("COOKING", ""));
		assertFalse(sp.getBoolean("FIRST", true));
		assertEquals(7, sp.getInt("COUNT", 0));
		sp.removeKey("COOKING");
		// Once the key is removed, the getter returns the default passed here, "".
		assertEquals("", sp.getString("COOKING", ""));
	}

	/** A GET's body reaches the callback on the main thread. */
	@Test
	public void getRequestDeliversBodyOnMainThread() throws Exception {
		// Port 0 lets the system choose a free port, which the URL below reads back from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = "{\"Enabled\":\"1\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		// These are one-element arrays because the anonymous callback can capture only effectively
		// final locals, yet it must record the body and the thread.
		final String[] body = new String[1];
		final Thread[] thread = new Thread[1];
		try {
			SLRequestHandler.getInstance().sendRequest(Request.Method.GET,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/app?gapless",
					new SLRequestHandler.RequestCompletedCallback() {
						@Override
						public void onSuccess(String response) {
							body[0] = response;
							thread[0] = Thread.currentThread();
						}

						@Override
						public void onFailure(VolleyError error) {
							// A failure still fills body[0], so the wait ends and the body check
							// fails showing "failed".
							body[0] = "failed";
						}
					});
			assertTrue(Waits.until(() -> body[0] != null));
		} finally {
			// Stopping in finally frees the port even when the wait assertion throws.
			server.stop(0);
		}
		assertEquals("{\"Enabled\":\"1\"}", body[0]);
		assertEquals(Looper.getMainLooper().getThread(), thread[0]);
	}
}
