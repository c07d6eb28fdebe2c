/*
 * Exercises the reply handling shared by cloud calls, both through SLHttpConnectionManager against
 * the test cloud and by feeding reply text straight to a scene-list connection. Each call returns
 * its connection object, whose result code and parsed fields are checked along with what it leaves
 * cached in SLSpUtils.
 */
package com.galnetia.pulseflex.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;

import java.net.ServerSocket;

/**
 * The reply rules every cloud call rests on: a non-null `ret` is the user-centre style, anything
 * else the `messageCode` style; both map their session codes to one; no answer is a timeout.
 */
public class SLBaseConnectionTest extends AppTestBase {

	private final SLHttpConnectionManager mHttp = SLHttpConnectionManager.getInstance();

	@Test
	public void retStyleRepliesMapZeroToSuccessAndTwoToTheCallsOwnFailure() {
		cloud.addUser("rules-ret@example.com", "secret12", "Fa");

		SLLoginConnection wrong = mHttp.httpLogin("rules-ret@example.com", "wrong123");
		// A wrong password gets the ret-style failure, which login maps to UCENTER_TWO with
		// "failure" and no cookie.
		assertEquals(SLUiCode.UCENTER_TWO.getCode(), wrong.getResultCode());
		assertEquals("failure", wrong.getResultInfo());
		assertNull(wrong.getBackCookie());

		SLLoginConnection right = mHttp.httpLogin("rules-ret@example.com", "secret12");
		assertEquals(SLUiCode.COMMON_SUCCESS.getCode(), right.getResultCode());
		// Later calls take the session from the COOKING setting, so the cookie from login is
		// stored there first.
		SLSpUtils.getInstance().putString("COOKING", right.getBackCookie());
		assertEquals(SLUiCode.COMMON_SUCCESS.getCode(), mHttp.httpGetUserInfo().getResultCode());
		assertEquals(SLUiCode.COMMON_SUCCESS.getCode(), mHttp.httpGetSceneList().getResultCode());
		// A successful reply is cached under these two keys.
		assertNotNull(SLSpUtils.getInstance().getString("USERINFO_JSON", null));
		assertNotNull(SLSpUtils.getInstance().getString("SCENE_INFO", null));
	}

	@Test
	public void anExpiredSessionIsOneCodeInBothStylesAndCachesNothing() {
		// A session the cloud does not know, used by both calls below.
		SLSpUtils.getInstance().putString("COOKING", "expired-session");

		SLGetUserInfoConnection info = mHttp.httpGetUserInfo();
		assertEquals(SLUiCode.COMMON_SESSION.getCode(), info.getResultCode());
		assertNull(info.getBackInfo());
		SLGetSceneListConnection scenes = mHttp.httpGetSceneList();
		assertEquals(SLUiCode.COMMON_SESSION.getCode(), scenes.getResultCode());
		assertNull(scenes.getSceneList());
		// On a session failure neither key is written, so the empty default comes back.
		assertEquals("", SLSpUtils.getInstance().getString("USERINFO_JSON", ""));
		assertEquals("", SLSpUtils.getInstance().getString("SCENE_INFO", ""));
	}

	@Test
	public void messageCodeIsReadAsTextOrNumberAndANullRetCountsAsAbsent() throws Exception {
		// A messageCode of 200 counts as success whether it arrives as a number or as text.
		assertEquals(SLUiCode.COMMON_SUCCESS.getCode(), parse("{\"messageCode\":200,\"sceneList\":[]}"));
		assertEquals(SLUiCode.COMMON_SUCCESS.getCode(), parse("{\"messageCode\":\"200\",\"sceneList\":[]}"));
		// ret null is treated like a missing ret, so messageCode 20403 decides the code.
		assertEquals(SLUiCode.PHONE_ACCOUNT_ALREADY_EXISTS.getCode(),
				parse("{\"ret\":null,\"messageCode\":\"20403\"}"));
		// Any non-null ret selects the ret style: ret 100 maps to the session code and messageCode
		// 200 is ignored.
		assertEquals(SLUiCode.COMMON_SESSION.getCode(), parse("{\"ret\":100,\"messageCode\":\"200\"}"));
	}

	@Test
	public void noAnswerCountsAsATimeout() throws Exception {
		// A null reply, as when no answer came, also sets the timeout code.
		assertEquals(SLUiCode.COMMON_TIMEOUT.getCode(), parse(null));

		int port;
		// Binding port 0 finds a free port; closing the socket at once leaves nothing listening
		// there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SLSpUtils.getInstance().putString("C02_PORT", String.valueOf(port));
		// The base URL is rebuilt from the settings, so the login below goes to the closed port.
		SLWebUrl.getInstance().resetBaseUrlBefore();
		assertEquals(SLUiCode.COMMON_TIMEOUT.getCode(), mHttp.httpLogin("rules-none@example.com", "secret12")
				.getResultCode());
	}

	/** The code a scene-list reply leaves on a fresh connection. */
	private static int parse(String reply) throws Exception {
		SLGetSceneListConnection connection = new SLGetSceneListConnection();
		// No request is sent; the text goes straight to the parser of a new connection.
		connection.pareResultJson(reply);
		return connection.getResultCode();
	}
}
