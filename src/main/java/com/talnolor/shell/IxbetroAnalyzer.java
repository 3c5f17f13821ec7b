/*
 * Logs analytics events and forwards them, with their data parsed into key/value pairs, to the
 * registered events handler on the activity's main-thread handler.
 */
package com.talnolor.shell;

import android.util.Log;

import com.ixbetro.components.update.UpdateServiceChecker;
import com.selritra.api.IEventsHandler;
import com.selritra.api.SelritraAPI;

public class IxbetroAnalyzer {
	
	private static int _e10130count = 0;
	
	static void init() {
	}

	static void postEvent(int eventId, String eventData) {
		
		Log.i("IxbetroAnalyzer", ":postEvent:" + String.valueOf(eventId) + " " + eventData);
		
		if (eventId == 10120) {
			UpdateServiceChecker.getInstance().disconnect();
		}
				
		try {			
			final IEventsHandler handler = SelritraAPI.getEventsHandler();
			
			if (handler != null) {
				
				final IEventsHandler.EventArgs args = new IEventsHandler.EventArgs();				
				args.setEventId(eventId);
				
				// eventData has the form key1=value1|key2=value2|...
				if (eventData != null) {					
				    String[] items = eventData.split("\\|");				    
				    for (String s : items) {				    	
						// Items without exactly one "=" are skipped: "a=1|b|c=2=3|d=" keeps only
						// a=1, because split drops the trailing empty string of "d=".
						String[] pair = s.split("=");						
						if (pair.length == 2) {							
							args.addEventData(pair[0], pair[1]);
						}				    	
				    }					
				}
				
				IxbetroHelper.getActivity().getHandler().post(new Runnable() {					
					@Override
					public void run() {
						handler.onEvent(args);
					}
				});
			}
		} catch (Exception e) {		
			// Any exception while building or posting the event is logged, not rethrown.
			Log.e("IxbetroAnalyzer", "", e);
		}
	}
}
