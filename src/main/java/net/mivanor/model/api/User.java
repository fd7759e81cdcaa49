/*
 * Holds a user's id, names and thumb as read from JSON, and builds a long and a short display form
 * of the name.
 */
package net.mivanor.model.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class User{

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("_id")
	private String id;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("thumb")
	private String thumb;

	public String getLastName(){
		return lastName;
	}

	public String getId(){
		return id;
	}

	public String getFirstName(){
		return firstName;
	}

	@Override
	public String toString(){
		return 
			"User{" +
			"last_name = '" + lastName + '\'' + 
			",_id = '" + id + '\'' + 
			",first_name = '" + firstName + '\'' + 
			"}";
		}

	public String getThumb() {
		return thumb;
	}

	/**
	 * Keeps the first name whole and cuts the trimmed last name to its initial and a dot: first
	 * Ann with last ' lee ' gives 'Ann l.', and with no first name the result is just 'l.'.
	 */
	public String getFullNameShort() {
		String name = "";
		if (!TextUtils.isEmpty(firstName)) {
			name += firstName;
		}
		if (lastName != null && lastName.trim().length() > 0) {
			if (name.length() > 0) {
				name += ' ';
			}
			name += lastName.trim().substring(0, 1);
			name += '.';
		}
		return name;
	}

	/**
	 * Unlike the short form, this does not trim the last name, so its spaces are kept; with both
	 * names null or empty it returns an empty string.
	 */
	public String getFullName() {
		String name = "";
		if (!TextUtils.isEmpty(firstName)) {
			name += firstName;
		}
		if (!TextUtils.isEmpty(lastName)) {
			if (name.length() > 0) {
				name += ' ';
			}
			name += lastName;
		}
		return name;
	}
}
