/*
 * Receives game events; the nested EventArgs adds an integer event id to the base string map.
 */
package com.selritra.api;

public interface IEventsHandler {
	// 游戏事件
	public void onEvent(EventArgs args);

	public class EventArgs extends com.selritra.api.EventArgs {
		private int eventId;

		public int getEventId() {
			return eventId;
		}

		public void setEventId(int eventId) {
			this.eventId = eventId;
		}
	}
}
