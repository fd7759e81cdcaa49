/*
 * Response model that only exposes a list of event strings.
 */
package net.mivanor.model.api.event;

import java.util.List;

public class CreateEventResponse {

	private List<String> events;

	public List<String> getEvents()
	{
		return events;
	}
}
