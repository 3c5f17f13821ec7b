/*
 * Reads an XML raw resource into a flat map of name/value pairs taken from meta-data elements,
 * then answers lookups with caller-supplied defaults. Loading happens once, in the constructor.
 * The sdk variant copies only the meta-data of the section named by the caller, or of the
 * "default" section when none matches. Resource or parse failures surface from the constructor as
 * a RuntimeException.
 */
package com.ixbetro.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BasicConfig {
	private Map<String,String> values = new HashMap<String,String>();
	public BasicConfig(Context context,int rid){
		load(context,rid);
	}
	public BasicConfig(Context context,String type,String name){
		// callers such as Config pass the file name first and its folder second, the order that
		// getIdentifier takes
		load(context,context.getResources().getIdentifier(type, name, context.getPackageName()));	
	}
	/**
	 * getIdentifier returns 0 when no resource matches, and openRawResource then throws, so a bad
	 * name fails the constructor with a RuntimeException.
	 */
	public BasicConfig(Context context,String type,String name,String sdkName){
		load(context,context.getResources().getIdentifier(type, name, context.getPackageName()),sdkName);	
	}
	/**
	 * getElementsByTagName searches all descendants, so nested meta-data elements count too. A
	 * repeated name keeps the later value.
	 */
	private void load(Context context,int rid){
		Document dom = null;
		try{
			InputStream inputStream = context.getResources().openRawResource(rid);
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder(); 
			dom = documentBuilder.parse(inputStream);
			inputStream.close();
		}catch(Exception ex){
			Log.e("Config", ex.toString());
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		Element root = dom.getDocumentElement();	
		NodeList items = root.getElementsByTagName("meta-data");
		for(int i=0;i<items.getLength();i++){
			Element el = (Element)items.item(i);	
			values.put(el.getAttribute("name"),el.getAttribute("value"));
		}
	}
	private void load(Context context,int rid,String sdk){
		Document dom = null;
		try{
			InputStream inputStream = context.getResources().openRawResource(rid);
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder(); 
			dom = documentBuilder.parse(inputStream);
			inputStream.close();
		}catch(Exception ex){
			Log.e("Config", ex.toString());
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		Element root = dom.getDocumentElement();	
		Element def = null;
		NodeList items = root.getElementsByTagName("sdk");
		for(int i=0;i<items.getLength();i++){
			Element el = (Element)items.item(i);	
			String name = el.getAttribute("name");
			if("default".equals(name)){
				def = el;
			}else{
				// sdk must be non-null once a non-default section is reached, since it is the
				// receiver of equals.
				if(sdk.equals(name)){
					readConfigValue(el);
					// Clearing def and breaking makes a matching section win over a default seen
					// earlier. Sections after the match, including a later default, are never
					// read.
					def = null;
					break;
				}
			}
		}
		// fall back to the "default" sdk section when no section matched
		if(def!=null){
			readConfigValue(def);
		}
	}
	private void readConfigValue(Element sdk){
		if(sdk!=null){
			NodeList items = sdk.getElementsByTagName("meta-data");
			for(int i=0;i<items.getLength();i++){
				Element el = (Element)items.item(i);	
				values.put(el.getAttribute("name"),el.getAttribute("value"));
			}			
		}
	}
	/**
	 * A present key returns its stored value as is; only an absent key yields def.
	 */
	public String getString(String key,String def){
		if(values.containsKey(key)){
			return values.get(key);
		}else
			return def;
	}
	/**
	 * The default goes through String.valueOf and back, so def 5 returns 5. A stored non-numeric
	 * value makes parseInt throw NumberFormatException.
	 */
	public int getInt(String key,int def){
		return Integer.parseInt(getString(key,String.valueOf(def)));
	}
}
