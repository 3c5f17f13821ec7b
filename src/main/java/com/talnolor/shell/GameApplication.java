/*
 * Holds the process-wide Application as a static Context, set in onCreate or, if still unset, by
 * setApplicationInstance; Config reads it.
 */
package com.talnolor.shell;

import android.app.Application;
import android.content.Context;

public class GameApplication extends Application {

	private static Application _instance;
	
	public static Context getContext() {
		return _instance;
	}
	
	public static void setApplicationInstance(Application app) {
	    if (_instance == null) {
	        _instance = app;
	    }
	}
		
	@Override
	public void onCreate() {
		
		super.onCreate();
		_instance = this;
	}

}
