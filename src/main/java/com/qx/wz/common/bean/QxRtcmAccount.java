/*
 * Plain holder for RTCM service account details: seven private strings, each set and read through
 * its own accessor with no checks, so every field stays null until its setter runs.
 */
package com.qx.wz.common.bean;

public class QxRtcmAccount {
	
	private String mAppkey;
	private String mDeviceId;
	private String mDeviceType;
	private String mServiceType;
	private String mNtripUserName;
	private String mNtripPassword;
	/**
	 * Expiry is kept as unparsed text here, unlike the long expireTime of NtripAccount.
	 */
	private String mExpireTime;

	public String getAppkey() {
		return mAppkey;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public String getServiceType() {
		return mServiceType;
	}

	public String getNtripUserName() {
		return mNtripUserName;
	}

	public String getNtripPassword() {
		return mNtripPassword;
	}

	public String getExpireTime() {
		return mExpireTime;
	}

	public void setAppkey(String apppkey) {
		this.mAppkey = apppkey;
	}

	/**
	 * Stores into mDeviceId, which getDeviceId returns despite the different casing of ID.
	 */
	public void setDeviceID(String devid) {
		this.mDeviceId = devid;
	}

	public void setDeviceType(String type) {
		this.mDeviceType = type;
	}

	public void setServiceType(String servicetype) {
		this.mServiceType = servicetype;
	}

	public void setNtripUserName(String ntripusername) {
		this.mNtripUserName = ntripusername;
	}

	public void setNtripPassword(String ntrippassword) {
		this.mNtripPassword = ntrippassword;
	}

	public void setExpireTime(String expiretime) {
		this.mExpireTime = expiretime;
	}

	
	
}
