/*
 * Holds a URL and a string for an HttpRequest, and sends the string as the request body.
 */
package com.valnetec.push.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * POST of a string body to a URL.
 */
public class DataRequest extends HttpRequest
{
	private String url;
	private String data;

	public DataRequest(String url, String data)
	{
		this.url = url;
		this.data = data;
	}

	@Override
	public String getUrl()
	{
		return this.url;
	}

	@Override
	public int getMethod()
	{
		return 2;
	}

	@Override
	public HttpEntity getBody()
	{
		// A new entity is built on each call, with the text encoded as UTF-8.
		return new StringEntity(this.data, "UTF-8");
	}
}
