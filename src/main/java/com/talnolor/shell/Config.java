/*
 * Loads key/value settings through BasicConfig and exposes them through a lazily created singleton
 * with typed fields read once per instance. instance() builds the singleton on its first call from
 * the application context and the manifest's sdk_name meta-data, so GameApplication's context must
 * be set before then.
 */
package com.talnolor.shell;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixbetro.util.BasicConfig;

public class Config extends BasicConfig {	

	private static Config _config = null;
	
	public final String LoginSettingUrl 	= getString("LoginSettingUrl", "");
	public final String BridgeUrl 		= getString("AuthUrl", "");
	public final String QD_Key 		= getString("QD_Key", "");
	public final String Game_Key 		= getString("Game_Key","");
	/**
	 * Field initialisers run after the BasicConfig constructor, so the settings are already
	 * loaded; a missing code gives 0, and a non-numeric one throws NumberFormatException during
	 * construction.
	 */
	public final int QD_Code1 = Integer.parseInt(getString("QD_Code1", "0"));
	public final int QD_Code2 = Integer.parseInt(getString("QD_Code2", "0"));
	public final String Platform 		= getString("Platform", "");
	public final String Suffix 		= getString("Suffix", "");
	public final String QD_Name			= getString("QD_Name", "nuknow");
	public final String CreateOrderUrl	= getString("CreateOrderUrl","");
	public final String QD_Property1	= getString("QD_Property1","");
	public final String QD_Property2	= getString("QD_Property2","");
	public final String QD_Property3	= getString("QD_Property3","");
	
	public Config(Context ctx, String filename, String dir, String sdkName) {
		super(ctx, filename, dir, sdkName);
	}
	
	public Config(Context ctx, String filename, String dir) {
		super(ctx, filename, dir);
	}
	
	public static Config instance() {
		
		if (_config == null) {
			
			Context ctx = GameApplication.getContext();
			
			String sdkName = "";
			
			try {
				
				ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
						ctx.getPackageName(), PackageManager.GET_META_DATA);
				
				if (info.metaData != null) {
					
					sdkName = info.metaData.getString("sdk_name");
					
					if (sdkName == null) {
						
						// Bundle.getString returns null for a numeric value, so integer meta-data
						// such as 12 becomes "12"; with no sdk_name key at all, getInt yields 0
						// and sdkName becomes "0".
						sdkName = String.valueOf(info.metaData.getInt("sdk_name"));
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			if (sdkName == null) {
				sdkName = "";
			}
			
			_config = new Config(ctx, "newbee_config", "raw", sdkName);
		}
		
		return _config;
	}
	
}
