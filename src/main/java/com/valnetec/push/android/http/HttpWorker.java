/*
 * Thread that performs one HttpRequest with its own Apache HttpClient and reports the result
 * through a Handler message. Method code 1 sends a GET and code 2 sends a POST with the request
 * body. Status 200 or 212 counts as success, and only then is the response body read as UTF-8. The
 * message bundle carries the REQUEST_ID, STATUS_CODE, SUCCESS and DATA keys that ResultHandler
 * reads. The client's connection manager is shut down once the message has been sent.
 */
package com.valnetec.push.android.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpWorker extends Thread
{
	private boolean aborted = false;
	private HttpRequest request;
	private Handler handler;
	private HttpClient client;
	private HttpCallback callback;

	public HttpWorker(HttpRequest request, Handler handler, HttpCallback callback)
	{
		this.request = request;
		this.handler = handler;
		this.callback = callback;
	}
	
	public HttpRequest getRequest()
	{
		return this.request;
	}
	
	public HttpCallback getCallback()
	{
		return this.callback;
	}

	public void run()
	{   
		// 创建支持HTTP参数的对象   
		BasicHttpParams params = new BasicHttpParams();   
		// 设置连接超时和 Socket 超时   
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);   
		// The read timeout is 20 000 ms, the same as the connect timeout; either timeout ends in
		// the IOException branch as a failure.
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);   
		HttpConnectionParams.setTcpNoDelay(params, true);

		client = new DefaultHttpClient(params); 
		
		// These defaults report status 400, no success and empty data whenever no status is
		// received.
		int retStatusCode = 400;
		boolean success = false;
		int requestId = this.request.getRequestId();
		String responseData = "";
		try
	    {
			HttpResponse response = null;
			// Any other method code leaves response null, so reading its status throws and the
			// general catch reports a failure.
			switch(request.getMethod())
			{
			case 1:
			{
				HttpGet getMethod = new HttpGet(request.getUrl());
				response = client.execute(getMethod);
			}
			break; 
			case 2:
			{
				HttpPost postMethod = new HttpPost(request.getUrl());
				postMethod.setEntity(request.getBody());
				response = client.execute(postMethod); 
			}
			break;
			}
			retStatusCode = response.getStatusLine().getStatusCode();
		    // Any other code, such as 404, is a failure, and its body is not read.
		    success = 200 == retStatusCode
		    				|| 212 == retStatusCode;
		    if (success && response.getEntity() != null) {
		    	responseData = EntityUtils.toString(response.getEntity(), "UTF-8");
		    }
	    }
	    catch(ClientProtocolException e)
	    {
	    	CCLog.e("http exception " + e.getMessage());
	    	success = false;
	    	retStatusCode = 400;
	    }
	    catch(IOException e)
	    {
	    	CCLog.e("http exception " + e.getMessage());
	    	success = false;
	    	retStatusCode = 400;
	    }
	    catch(Exception e)
	    {
	    	CCLog.e("http exception " + e.getMessage());
	    	success = false;
	    	retStatusCode = 400;
	    }
		
		Message msg = null;
		Bundle bundle = new Bundle();
		bundle.putInt("REQUEST_ID", requestId);
		bundle.putInt("STATUS_CODE", retStatusCode);
		bundle.putBoolean("SUCCESS", success);
		// DATA stays empty unless the request succeeded and returned a body.
		bundle.putString("DATA", responseData);
		if (handler != null) {
			msg = new Message();
			msg.setData(bundle);
			handler.sendMessage(msg);  
		}
		// Each worker creates its own client, so this shutdown releases only this request's
		// connections.
		client.getConnectionManager().shutdown(); 
	}
}
