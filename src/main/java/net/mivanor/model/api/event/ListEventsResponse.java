/*
 * Response model for an event listing, holding the applied filter strings, a child record and the
 * list of events, each read from its named JSON key.
 */
package net.mivanor.model.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.mivanor.model.api.child.Child;

public class ListEventsResponse {

	@SerializedName("filters")
	private List<String> filters;

	@SerializedName("child")
	private Child child;

	@SerializedName("events")
	private List<Event> events;

	public List<String> getFilters() {
		return filters;
	}

	public List<Event> getEvents() {
		return events;
	}

	public Child getChild() {
		return child;
	}

}
