/*
 * Login response that holds a token and the user's profile data.
 */
package net.mivanor.model.api.login;

import android.text.TextUtils;

import net.mivanor.model.api.ProfileData;

public class LoginResponseData {
	private Token token;
	private ProfileData user;
	public Token getToken() {
		return token;
	}

	/**
	 * True only when a token exists and its id is neither null nor empty.
	 */
	public boolean hasToken(){
		return token != null&&!TextUtils.isEmpty(token.getId());
	}

	public ProfileData getUser() {
		return user;
	}



}
