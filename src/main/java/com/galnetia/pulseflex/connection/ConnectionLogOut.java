/*
 * Posts to mURL.logout_url with an empty body and reads nothing from the reply.
 */
package com.galnetia.pulseflex.connection;

public class ConnectionLogOut extends SLBaseConnection {
	@Override
	protected String subChildJson() {
		return "";
	}

	@Override
	public String getURL() {
		return mURL.logout_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}
}
