/*
 * Asks for the server area with an empty body and keeps the area string from the reply, which
 * getBackArea returns after parsing.
 */
package com.galnetia.pulseflex.connection;

public class ConnectionGetAppServerArea extends SLBaseConnection {

	private String backArea;

	@Override
	protected String subChildJson() {
		return "";
	}

	@Override
	public String getURL() {
		return mURL.getAppServerArea_url;

	}

	@Override
	protected void pareChildJson() throws Exception {
		// A missing or JSON-null area becomes an empty string instead of throwing.
		backArea = mPareJson.isNull("area") ? "" : mPareJson.getString("area");
	}

	public String getBackArea() {
		return backArea;
	}
}
