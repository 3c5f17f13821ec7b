package com.selritra.api;

/**
 * Common services that the shell offers to a channel.
 */
public interface ICommonDelegate {
	/**
	 * CommonDelegate passes duration straight to Toast.makeText.
	 */
	public void showToast(String msg, int duration);
}
