/*
 * Gson model of a connected person nested under "connection_id", holding id, names, email and
 * picture paths, all read through getters only. Unlike the dashboard ConnectionsItem, it has no
 * relationship field.
 */
package net.mivanor.model.api.child;

import com.google.gson.annotations.SerializedName;

public class ConnectionsIdItem {

	@SerializedName("email")
	private String email;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("_id")
	private String id;

	@SerializedName("first_name")
	private String firstName;


	@SerializedName("thumb")
	private String thumb;

	@SerializedName("image")
	private String image;

	public String getId(){
		return id;
	}

	public String getLastName(){
		return lastName;
	}

	public String getFirstName(){
		return firstName;
	}

	public String getEmail(){
		return email;
	}

	public String getThumb() {
		return thumb;
	}

	public String getImage() {
		return image;
	}
}
