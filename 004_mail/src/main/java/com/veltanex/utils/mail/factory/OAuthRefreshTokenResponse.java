/*
 * Plain bean carrying the result of an OAuth token refresh: an access token, its token type and an
 * expires-in value, which stays 0 when never set.
 */
package com.veltanex.utils.mail.factory;

public class OAuthRefreshTokenResponse {
	
private String accesstoken;
	
	private String tokeType;
	
	private int expiresIn;

	
	public String getAccesstoken() {
		return accesstoken;
	}

	public String getTokeType() {
		return tokeType;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public void setTokeType(String tokeType) {
		this.tokeType = tokeType;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

}
