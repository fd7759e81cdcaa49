/*
 * Maps the user profile JSON: id, names, email, password, role, image and thumb strings, the
 * token, and nested Settings, Stats and a list of DashboardChild entries. Gson fills every field
 * through its key. Only first and last name can change afterward, through their setters.
 */
package net.mivanor.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.login.Settings;

public class ProfileData {

	public Settings getSettings() {
		return settings;
	}

	@SerializedName("settings")
	private Settings settings;

	@SerializedName("password")
	private String password;

	@SerializedName("role")
	private String role;

	/**
	 * Null, not empty, when the JSON has no children key.
	 */
	@SerializedName("children")
	private List<DashboardChild> children;

	/**
	 * Created and updated stay as the raw strings from the JSON; nothing here parses them.
	 */
	@SerializedName("created")
	private String created;

	/**
	 * Read from the __v key; stays 0 when the key is absent.
	 */
	@SerializedName("__v")
	private int v;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("_id")
	private String id;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("updated")
	private String updated;

	@SerializedName("email")
	private String email;

	@SerializedName("token")
	private String token;

	@SerializedName("stats")
	private Stats stats;

	@SerializedName("image")
	private String image;

	@SerializedName("thumb")
	private String thumb;

	public String getPassword(){
		return password;
	}

	public String getRole(){
		return role;
	}

	public List<DashboardChild> getChildren(){
		return children;
	}

	public String getCreated(){
		return created;
	}

	public int getV(){
		return v;
	}

	public String getLastName(){
		return lastName;
	}

	public String getId(){
		return id;
	}

	public String getFirstName(){
		return firstName;
	}

	public String getUpdated(){
		return updated;
	}

	public String getEmail(){
		return email;
	}

	public String getToken(){
		return token;
	}

	public Stats getStats(){
		return stats;
	}

	public String getImage() {
		return image;
	}

	public String getThumb() {
		return thumb;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
