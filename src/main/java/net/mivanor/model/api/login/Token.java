/*
 * Gson model of a token that exposes only its id and user id. The version, created and expires
 * values are parsed but have no getters.
 */
package net.mivanor.model.api.login;

import com.google.gson.annotations.SerializedName;

public class Token {
	@SerializedName("__v")
	private int v;

	@SerializedName("_id")
	private String id;

	@SerializedName("user_id")
	private String userId;

	private String created;

	private String expires;

	public String getUserId() {
		return userId;
	}

	public String getId() {
		return id;
	}
}
