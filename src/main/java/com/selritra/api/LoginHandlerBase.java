/*
 * Gives empty defaults for the login callbacks; subclasses must still implement onPlatformInit and
 * isNeedPlatformInit.
 */
package com.selritra.api;

public abstract class LoginHandlerBase implements ILoginHandler {

	@Override
	public void onEnterGame(String param) {
	}

	@Override
	public void onLogin(EventArgs args) {
	}

	@Override
	public void onLoginCompleted(EventArgs args) {
	}

	@Override
	public void onLoginError(EventArgs args) {
	}
	
}
