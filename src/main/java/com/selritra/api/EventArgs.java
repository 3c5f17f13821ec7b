package com.selritra.api;

import java.util.HashMap;
import java.util.Map;

/**
 * String key/value data handed between the shell and a channel's handlers.
 */
public class EventArgs {
	private Map<String, String> eventData = new HashMap<String, String>();

	/**
	 * Returns null when the key is absent.
	 */
	public String getEventData(String key) {
		return eventData.get(key);
	}

	/**
	 * Returns the live map; changes made through it show up in this object.
	 */
	public Map<String, String> getEventData() {
		return eventData;
	}

	public void setEventData(Map<String, String> eventData) {
		// Copies the map, so later changes to the caller's map do not show here.
		this.eventData = new HashMap<String, String>(eventData);
	}

	public void addEventData(String key, String value) {
		eventData.put(key, value);
	}
}
