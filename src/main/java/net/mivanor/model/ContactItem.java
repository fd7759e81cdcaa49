/*
 * Holds one address-book contact and derives a label for it. compareTo uses the same label as
 * getDisplayName, so a sorted list of contacts is ordered by what is shown.
 */
package net.mivanor.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

public class ContactItem implements Comparable<ContactItem> {
	private String firstName;
	private String lastName;
	private String displayName;
	private Uri avatar;
	private List<String> emails;
	private List<String> phones;

	public ContactItem(String firstName, String lastName, String displayName, Uri avatar, List<String> emails, List<String> phones) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
		this.avatar = avatar;
		this.emails = emails;
		this.phones = phones;
	}

	public List<String> getEmails() {
		return emails;
	}

	public List<String> getPhones() {
		return phones;
	}

	/**
	 * Returns the first entry, or null when the list is null or empty; getPhone does the same for
	 * phones.
	 */
	public String getEmail() {
		if (emails != null && emails.size() > 0) {
			return emails.get(0);
		}
		return null;
	}

	public String getPhone() {
		if (phones != null && phones.size() > 0) {
			return phones.get(0);
		}
		return null;
	}

	public Uri getAvatar() {
		return avatar;
	}

	/**
	 * False does not mean getDisplayName is empty, since the label can still fall back to an email
	 * or phone.
	 */
	public boolean isHasName() {
		return !TextUtils.isEmpty(displayName)
				|| !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName);
	}

	@NonNull
	public String getDisplayName() {
		String res;
		if (TextUtils.isEmpty(displayName)) {
			if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
				if (emails != null && emails.size() > 0) {
					res = emails.get(0);
				} else if (phones != null && phones.size() > 0) {
					res = phones.get(0);
				} else {
					res = "";
				}
			} else {
				// Joins the non-empty parts with one space: first Ann and last Lee gives Ann Lee,
				// and an empty first name with last Lee gives Lee.
				res = "";
				if (!TextUtils.isEmpty(firstName)) {
					res = firstName;
				}
				if (!TextUtils.isEmpty(lastName)) {
					if (!TextUtils.isEmpty(res)) {
						res += " ";
					}
					res += lastName;
				}
			}
		} else {
			res = displayName;
		}
		return res;
	}

	@Override
	public int compareTo(@NonNull ContactItem o) {
		// Case-sensitive string order, so a contact with no name, email or phone gets an empty
		// label and sorts first.
		return getDisplayName().compareTo(o.getDisplayName());
	}
}
