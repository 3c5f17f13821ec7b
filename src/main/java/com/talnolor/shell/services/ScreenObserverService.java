package com.talnolor.shell.services;

import com.talnolor.shell.BaseActivity;

/**
 * Kept by BaseActivity (getScreenObserverService) for the activity it watches.
 */
public class ScreenObserverService {

	/**
	 * The watched activity, set once by the constructor.
	 */
	private BaseActivity mActivity;

	public ScreenObserverService(BaseActivity activity) {
		mActivity = activity;
	}
}
