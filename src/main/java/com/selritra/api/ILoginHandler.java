/*
 * Declares the login lifecycle callbacks and the platform-init hooks, and defines an error
 * argument type that carries a numeric code.
 */
package com.selritra.api;

public interface ILoginHandler {
	//登入成功时
	public void onLogin(EventArgs args); 

	//登入出错时
	public void onLoginError(EventArgs args); 
	
	// 登入完成时
	public void onLoginCompleted(EventArgs args);
	
	// 指示进入游戏
	public void onEnterGame(String param);
	
	public void onPlatformInit();
	public boolean isNeedPlatformInit();
	
    public class LoginErrorEventArgs extends EventArgs {
 	
    	/**
    	 * Defaults to 0, which matches none of the code constants below.
    	 */
    	public int code = 0; 
    	public static final int CODE_PRAMS_ERROR = 1; 
    	public static final int CODE_UNKNOW = 2;
    	public static final int CODE_TIME_OUT = 3;
    	public static final int CODE_NOT_LOGIN = 4;
    }

}
