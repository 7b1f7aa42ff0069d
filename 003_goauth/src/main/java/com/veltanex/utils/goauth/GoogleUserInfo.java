/*
 * Jackson maps Google's userinfo JSON onto these fields: snake_case keys go through the
 * @JsonProperty names, other keys match the field names, and unknown keys are skipped. The two
 * token fields sit beside the profile data so a caller can keep the user and the credentials that
 * read it as one object.
 */
package com.veltanex.utils.goauth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user info of Google's userinfo v3 response, with the tokens it was read with.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleUserInfo
{
	private String sub;
	
	private String name;
	
	/**
	 * JSON key given_name, not givenName, fills this field.
	 */
	@JsonProperty("given_name")
	private String givenName;
	
	@JsonProperty("family_name")
	private String familyName;
	
	private String picture;
	
	private String email;
	
	/**
	 * A primitive, so it reads false when the key is missing from the response.
	 */
	@JsonProperty("email_verified")
	private boolean emailVerified;
	
	private String locale;
	
	/**
	 * Jackson would only fill this from a key named accessToken; otherwise it stays null until the
	 * setter is called.
	 */
	private String accessToken;
	
	private String refreshToken;
	
	public String getSub()
	{
		return sub;
	}
	
	public void setSub(String sub)
	{
		this.sub = sub;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getGivenName()
	{
		return givenName;
	}
	
	public void setGivenName(String givenName)
	{
		this.givenName = givenName;
	}
	
	public String getFamilyName()
	{
		return familyName;
	}
	
	public void setFamilyName(String familyName)
	{
		this.familyName = familyName;
	}
	
	public String getPicture()
	{
		return picture;
	}
	
	public void setPicture(String picture)
	{
		this.picture = picture;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public boolean isEmailVerified()
	{
		return emailVerified;
	}
	
	public void setEmailVerified(boolean emailVerified)
	{
		this.emailVerified = emailVerified;
	}
	
	public String getLocale()
	{
		return locale;
	}
	
	public void setLocale(String locale)
	{
		this.locale = locale;
	}
	
	public String getAccessToken()
	{
		return accessToken;
	}
	
	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}
	
	public String getRefreshToken()
	{
		return refreshToken;
	}
	
	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}
}
