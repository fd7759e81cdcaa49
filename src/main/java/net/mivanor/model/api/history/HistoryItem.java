/*
 * Gson model of one history entry, holding image strings, start and end numbers and a day label.
 */
package net.mivanor.model.api.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryItem {

	@SerializedName("images")
	private List<String> images;

	@SerializedName("start")
	private long start;

	@SerializedName("end")
	private long end;

	@SerializedName("day")
	private String day;

	public List<String> getImages() {
		return images;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public String getDay() {
		return day;
	}

	/**
	 * True only for a present, non-empty list. A missing "images" key leaves the list null, which
	 * gives false.
	 */
	public boolean hasImages(){
		return images != null && images.size() > 0;
	}
}
