/*
 * Loads the signed-in user's profile. The request sends no fields of its own. pareChildJson copies
 * each reply value into the object from SLUserInfo.getInstance(), and getBackInfo returns that
 * same object, or null before the reply is parsed.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.info.SLUserInfo;

public class SLGetUserInfoConnection extends SLBaseConnection{

	private SLUserInfo backInfo;
	@Override
	protected String subChildJson() {
		return "";
	}

	@Override
	public String getURL() {
		return mURL.find_userinfo_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		backInfo = SLUserInfo.getInstance();
		
		// isNull is true for a missing key and for a JSON null, so either case stores an empty
		// string instead of throwing.
		backInfo.setEmail(mPareJson.isNull("user") ? "" : mPareJson.getString("user"));
		// Only a value of exactly 1 counts as verified. A missing flag becomes -1, so a missing
		// flag, 0 and -1 all give false, and the phone flag below works the same way.
		backInfo.setEmailAuth((mPareJson.isNull("is_email_auth_suc") ? -1 : mPareJson.getInt("is_email_auth_suc")) == 1);
		backInfo.setPhoneAuth((mPareJson.isNull("is_phone_auth_suc") ? -1 : mPareJson.getInt("is_phone_auth_suc")) == 1);
		backInfo.setNickName(mPareJson.isNull("nick_name") ? "" : mPareJson.getString("nick_name"));
		backInfo.setOtherContact(mPareJson.isNull("other_contact") ? "" : mPareJson.getString("other_contact"));
		backInfo.setPhoneNumber(mPareJson.isNull("phone") ? "" : mPareJson.getString("phone"));
		backInfo.setPofileUrl(mPareJson.isNull("pofile_path") ? "" : mPareJson.getString("pofile_path"));
		// A missing id is stored as 0.
		backInfo.setUserId(!mPareJson.isNull("userId") ? mPareJson.getInt("userId") : 0);
	}

	public SLUserInfo getBackInfo() {
		return backInfo;
	}
	
}
