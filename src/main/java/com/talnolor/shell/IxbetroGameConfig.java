/*
 * Static accessors over the Config singleton; each call goes through Config.instance(), so the
 * first call triggers loading.
 */
package com.talnolor.shell;

public class IxbetroGameConfig {

	public static void init()
	{
		// Do Nothing here
	}
	
	public static boolean getBooleanConfig(String key)
	{
		// Boolean.valueOf is true only for "true" in any letter case; a missing key yields "" and
		// so false.
		return Boolean.valueOf(Config.instance().getString(key, ""));
	}
	
	public static String getBridgeUrl()
	{
		return Config.instance().BridgeUrl;
	}
	
	public static String getGameKey()
	{
		return Config.instance().Game_Key;
	}
	
	public static int getIntConfig(String key)
	{
		// A missing or non-numeric key makes Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(Config.instance().getString(key, ""));
	}
	
	public static String getLoginSettingUrl()
	{
		return Config.instance().LoginSettingUrl;
	}
	
	public static String getPlatform()
	{
		return Config.instance().Platform;
	}
	
	public static int getQDCode1()
	{
		return Config.instance().QD_Code1;
	}
	
	public static int getQDCode2()
	{
		return Config.instance().QD_Code2;
	}
	
	public static String getQDKey()
	{
		return Config.instance().QD_Key;
	}	
	
	public static String getStringConfig(String key)
	{
		return Config.instance().getString(key, "");
	}	
	
	public static String getSuffix()
	{
		return Config.instance().Suffix;
	}		
	
	public static String getAppKey()
	{
		// Reads the same QD_Property2 setting as the Config field of that name.
		return Config.instance().getString("QD_Property2", "");
	}
	/*
	 * 是否显示用户中心
	 */
	public static boolean needShowUserCenter()
	{
		return Boolean.valueOf(Config.instance().getString("Is_ShowUserCenter", "false"));
	}
	/*
	 * 是否显示自定义充值界面
	 */
	public static boolean needShowCustomTopupView()
	{
		return Boolean.valueOf(Config.instance().getString("Is_ShowCustomTopupView", "false"));
	}	
}
