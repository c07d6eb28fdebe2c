package com.galnetia.pulseflex.info;

/**
 * The signed-in user's profile, one instance for the whole app. getUserInfo replies and the cached
 * USERINFO_JSON are written onto it, so every holder sees the latest values.
 */
public class SLUserInfo {

	private static SLUserInfo mInstance;

	private String email;

	private boolean emailAuth;

	private boolean phoneAuth;

	private String nickName;

	private String otherContact;

	private String phoneNumber;

	/** 头像地址 (the reply's "pofile_path") */
	private String pofileUrl;

	private int userId;

	private SLUserInfo() {
	}

	public static synchronized SLUserInfo getInstance() {
		if (mInstance == null) {
			mInstance = new SLUserInfo();
		}
		return mInstance;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailAuth(boolean emailAuth) {
		this.emailAuth = emailAuth;
	}

	public void setPhoneAuth(boolean phoneAuth) {
		this.phoneAuth = phoneAuth;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOtherContact() {
		return otherContact;
	}

	public void setOtherContact(String otherContact) {
		this.otherContact = otherContact;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPofileUrl() {
		return pofileUrl;
	}

	public void setPofileUrl(String pofileUrl) {
		this.pofileUrl = pofileUrl;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
