/*
 * No-op implementation of every common handler callback, so subclasses override only what they
 * need; isCustomAppUpdate reports false unless overridden.
 */
package com.selritra.api;

public class CommonHandlerBase implements ICommonHandler {

	@Override
	public void customAppUpdate(String newver, String url, boolean isforce) {
		
	}
	
	@Override
	public boolean isCustomAppUpdate() {
		return false;
	}

	@Override
	public void logout() {
	}

	@Override
	public void onExit(EventArgs args) {
	}

	@Override
	public void showExitDlg() {
	}

	@Override
	public void showUserCenter() {
	}

}
