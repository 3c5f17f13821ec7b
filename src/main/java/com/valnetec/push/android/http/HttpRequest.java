/*
 * Base class for requests run by HttpWorker; each instance takes an id from RequestIdGenerator
 * when constructed, and that id later matches the result back to its worker.
 */
package com.valnetec.push.android.http;

import org.apache.http.HttpEntity;

public abstract class HttpRequest
{
	private int requestId = RequestIdGenerator.nextId();

	public abstract String getUrl();
	
	public abstract int getMethod();

	
	public abstract HttpEntity getBody();
	
	public final int getRequestId()
	{
		return this.requestId;
	}
}
