/*
 * Holds counts of notes, memos, videos and photos from the profile JSON, plus a since value kept
 * as a raw string.
 */
package net.mivanor.model.api;

import com.google.gson.annotations.SerializedName;

public class Stats{

	/**
	 * A count reads 0 when its key is missing.
	 */
	@SerializedName("notes")
	private int notes;

	@SerializedName("memos")
	private int memos;

	@SerializedName("videos")
	private int videos;

	@SerializedName("photos")
	private int photos;

	@SerializedName("since")
	private String since;

	public int getNotes(){
		return notes;
	}

	public int getMemos(){
		return memos;
	}

	public int getVideos(){
		return videos;
	}

	public int getPhotos(){
		return photos;
	}

	public String getSince(){
		return since;
	}

}
