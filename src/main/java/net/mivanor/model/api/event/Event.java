/*
 * Gson-mapped event record in which each field is filled from the JSON key named in its
 * annotation, and the getters only read those fields. Two derived checks sit on top of the raw
 * data. One decides whether an end time applies, from the type and subtype pair. The other counts
 * replies and tolerates a missing list.
 */
package net.mivanor.model.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.mivanor.model.api.User;

public class Event {

	@SerializedName("_id")
	private String id;

	@SerializedName("type")
	private String type;

	@SerializedName("subtype")
	private String subtype;

	@SerializedName("comments")
	private String comments;

	/**
	 * The whole User object parsed from the "user_id" key.
	 */
	@SerializedName("user_id")
	private User user;

	@SerializedName("start")
	private long start;

	@SerializedName("end")
	private long end;

	@SerializedName("fromNow")
	private String fromNow;

	@SerializedName("timezone")
	private String timezone;

	@SerializedName("startDisplay")
	private String startDisplay;

	@SerializedName("endDisplay")
	private String endDisplay;

	@SerializedName("images")
	private List<MediaResponseItem> images;

	@SerializedName("replies")
	private List<Reply> replies;

	public String getStartDisplay() {
		return startDisplay;
	}

	public List<MediaResponseItem> getImages() {
		return images;
	}

	public String getComments() {
		return comments;
	}

	public String getEndDisplay() {
		return endDisplay;
	}

	public String getSubtype() {
		return subtype;
	}

	public User getUser() {
		return user;
	}

	public String getTimezone() {
		return timezone;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getFromNow() {
		return fromNow;
	}

	/**
	 * The static form lets callers test a type and subtype pair before any Event exists. Only an
	 * exact, case-sensitive "Sleep" with "Nap" yields true. Calling equals on the literals means
	 * null arguments give false instead of throwing.
	 */
	public static boolean isEndTimeAvailable(String type, String subtype){
		return "Sleep".equals(type)&&"Nap".equals(subtype);
	}

	/**
	 * Delegates to the static check with this event's parsed type and subtype.
	 */
	public boolean isEndTimeAvailable(){
		return Event.isEndTimeAvailable(type,subtype);
	}

	public List<Reply> getReplies() {
		return replies;
	}

	/**
	 * Returns 0 when the "replies" key was absent or null, so callers need no null check before
	 * using the count.
	 */
	public int getRepliesCount(){
		return replies == null ? 0 : replies.size();
	}
}
