/*
 * Lazily created singleton that runs up to five HttpWorker threads at a time and keeps further
 * requests waiting in arrival order. Each worker posts its result to a ResultHandler bound to the
 * calling thread's looper, or to the main looper when that thread has none. The handler removes
 * the finished worker by request id, starts the next waiting worker, and then calls onSuccess or
 * onFailure on that looper's thread.
 */
package com.valnetec.push.android.http;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class HttpRequestManager
{
	private static HttpRequestManager instance = null;
	private List<HttpWorker> waitingWorkers = null;
	private List<HttpWorker> runningWorkers = null;
	private int maxConcurrent = 5;

	protected HttpRequestManager()
	{
		waitingWorkers = new ArrayList<HttpWorker>();
		runningWorkers = new ArrayList<HttpWorker>();
	}

	public static HttpRequestManager getInstance()
	{
		if (instance == null) {
			instance = new HttpRequestManager();
		}

		return instance;
	}
	
	private HttpWorker createWorker(HttpRequest request,
			HttpCallback callback)
	{
		// Capturing the looper here makes callbacks run on the thread that called execute, as long
		// as that thread has a looper.
		Looper looper = Looper.myLooper();
		if (looper == null)
		{
			looper = Looper.getMainLooper();
		}

		Handler handler = new ResultHandler(looper);
		return new HttpWorker(request, handler, callback);
	}

	protected HttpWorker removeWorker(int requestId)
	{
		HttpWorker worker = null;
		synchronized (this)
		{
			for (int i = 0; i < runningWorkers.size(); i++)
			{
				worker = runningWorkers.get(i);
				// Only running workers are searched and the first one with a matching id is
				// removed; null is returned when no running worker has that id.
				if ((worker != null) && (worker.getRequest().getRequestId() == requestId))
				{
					runningWorkers.remove(i);
					return worker;
				}
			}

			return null;
		}
	}

	public synchronized void execute(HttpRequest request, HttpCallback callback)
	{
		if (runningWorkers.size() < maxConcurrent)
		{
			HttpWorker worker = createWorker(request, callback);
			runningWorkers.add(worker);
			worker.start();
		}
		else
		{
			// When five workers are already running, the new worker is stored unstarted;
			// startNextWaiting starts it after a running worker finishes.
			HttpWorker worker = createWorker(request, callback);
			waitingWorkers.add(worker);
		}
	}

	protected void startNextWaiting()
	{
		synchronized (this)
		{
			int waitingCount = waitingWorkers.size();
			int runningCount = runningWorkers.size();
			if ((waitingCount > 0) && (runningCount < maxConcurrent))
			{
				HttpWorker worker = waitingWorkers.get(0);
				if (worker != null)
				{
					runningWorkers.add(worker);
					worker.start();
				}
				
				// The head entry is removed whether or not it was started.
				waitingWorkers.remove(0);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public final class ResultHandler extends Handler
	{
		private HttpRequestManager owner = null;
		public ResultHandler(Looper looper) {
			super(looper);
			owner = HttpRequestManager.this;
		}

		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			int requestId = data.getInt("REQUEST_ID");

			HttpWorker worker = owner.removeWorker(requestId);
			if(worker != null)
			{
				HttpRequest request = worker.getRequest();
				// The next waiting worker starts before this callback runs, so a slow callback
				// does not hold back queued requests.
				owner.startNextWaiting();

				if (request != null && worker.getCallback() != null)
				{
					boolean success = data.getBoolean("SUCCESS");
					if (success)
					{
						String responseData = data.getString("DATA");
						worker.getCallback().onSuccess(responseData);
					}
					else
					{
						worker.getCallback().onFailure();
					}
				}
			}
		}
	}
}
