/*
 * Builds an invite request for one child. It holds a list of persons, each with email and phone
 * lists. Gson then serializes it to JSON under the keys "child_id" and "invites".
 */
package net.mivanor.model.api.invite;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Invite {

	@SerializedName("child_id")
	private String childId;

	@SerializedName("invites")
	private List<InvitePerson> invites;

	/**
	 * Starts the empty list, then adds exactly one person.
	 */
	public Invite(String childId, List<String> emails, List<String> phones) {
		this(childId);
		addPerson(emails, phones);
	}

	public Invite(String childId) {
		this.childId = childId;
		// The list starts empty so that addPerson can append without a null check.
		invites = new ArrayList<>();
	}

	public void addPerson(List<String> emails, List<String> phones) {
		invites.add(new InvitePerson(emails, phones));
	}

	public String asJson(){
		return new Gson().toJson(this, Invite.class);
	}

	public static class InvitePerson {

		@SerializedName("emails")
		private List<String> emails;

		@SerializedName("phones")
		private List<String> phones;

		/**
		 * Both lists are stored by reference, not copied.
		 */
		public InvitePerson(List<String> emails, List<String> phones){
			this.emails = emails;
			this.phones = phones;
		}
	}

}
